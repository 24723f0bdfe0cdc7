/*
 * Shows a list of games as icons, each with a pie-shaped progress view and a status label, and
 * runs each game's download, pause, resume, install and open actions from taps on those views.
 * Binding reads the download manager's stored record for the game and the device's installed
 * package list, and sets which view is visible and what the label says. The label's text is also
 * the state that its click handler switches on. Each package file is named by the MD5 of the
 * game's app URL plus ".apk" under APKPATH, and the delete, download and install code all rebuild
 * that same name. While a download runs, the progress view is attached to the download's request
 * callback, and a completion callback changes the label to INSTALL.
 */
package com.rallerel.imgo.activity.actioncenter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.google.gson.JsonObject;
import com.rallerel.imgo.activity.net.NetWorkManager;
import com.rallerel.imgo.activity.net.RequestUrlBuild;
import com.rallerel.imgo.activity.net.listener.DataResponceListener;
import com.rallerel.imgo.activity.utils.CusRes;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.talvibex.download.GHDownloadCallBack;
import com.talvibex.download.GHDownloadInfo;
import com.talvibex.download.GHDownloadManager;
import com.talvibex.download.GHDownloadRequestCallBack;
import com.talvibex.download.GHDownloadService;
import com.talvibex.download.GHGameInfo;
import com.talvibex.download.GHMd5Utils;
import com.talvibex.download.GHNetWorkUtils;
import com.talvibex.download.GHPackageUtils;
import com.talvibex.download.GHStaticClass;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and binds a view holder for each game in the list, and keeps the list and a shared
 * download manager for click handlers to use later.
 */
public class VipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext = null;
	private List<GHGameInfo> list = null;
	private MySharedPreferences pres = null;
	private BitmapUtils bitmaputiUtils;
	/**
	 * The three label texts work as state keys, since the label's click handler compares the shown
	 * text against them; editing one changes which action a tap triggers.
	 */
	private final String INSTALL = "安装";
	private final String RESUME = "继续";
	private static final String OPEN = "打开";
	/**
	 * Looked up once from GHDownloadService and used for every lookup, start, stop and resume of a
	 * download.
	 */
	private GHDownloadManager downloadManager;
	
	public VipAdapter(Context context, List<GHGameInfo> list,BitmapUtils bitmap){
		System.out.println("------------------onBindViewHolder----------------------");
		mContext = context;
		this.list = list;
		this.bitmaputiUtils = bitmap;
		pres = new MySharedPreferences(mContext);
		// The field starts as null, so this check always passes here and the manager is always
		// fetched at construction.
		if (downloadManager == null) {
			downloadManager = GHDownloadService.getDownloadManager(mContext);
		}
	}

	@Override
	public int getItemCount() {
		// The list passed to the constructor must not be null; every position the adapter reports
		// indexes straight into it.
		return list.size();
	}
	
	/**
	 * Sets the holder's views from stored download state first and then from the installed package
	 * list, so an installed game shows OPEN even when its record is SUCCESS or paused.
	 */
	private void initBtnState(final MyViewHolder holder, GHGameInfo info) {
		System.out.println("==========initBtnState=================");
		if (info == null) return;
		
		if (downloadManager.checkDownloadInfoFromDB(info)) {//数据库是否有记录
			GHDownloadInfo downloadInfo = downloadManager.getDownLoadInfo(info);
			if (downloadInfo != null) {
				HttpHandler.State state = downloadInfo.getState();
				switch (state) {
				case LOADING: //下载中
				{
				    System.out.println("==========显示下载进度=================");
					/**------------------记录下载进度信息---------------------*/
					long recordProgress = downloadInfo.getProgress();
					long recordFileLength = downloadInfo.getFileLength();
					// Multiplying before dividing in long keeps the whole-number percentage, e.g.
					// 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
					int progress = (int) (recordProgress * 100 / recordFileLength);
					
					holder.getPpv().setProgress(progress);
					// Re-attaches this holder's progress view to the running download so updates
					// keep reaching a freshly bound row.
					regHandler(holder, downloadInfo);
					
					holder.getPpv().setVisibility(View.VISIBLE);
					holder.getTv_pasue().setVisibility(View.GONE);
				}
					break;
				// Both a failed and a cancelled download show the literal that equals RESUME, so a
				// tap on the label takes the resume branch.
				case FAILURE:
				case CANCELLED:
					System.out.println("==========下载暂停中=================");
					holder.getTv_pasue().setText("继续");
					holder.getTv_pasue().setVisibility(View.VISIBLE);
					break;
				case SUCCESS://成功
					holder.getTv_pasue().setText(INSTALL);
					holder.getTv_pasue().setVisibility(View.VISIBLE);
					break;
				}
			}
		} 

		// Runs for every game, including those with no download record, so installing a game by
		// other means still gives it the OPEN label.
		List<String> packagesName = GHPackageUtils.getPackagesName(mContext);
		if (packagesName != null && packagesName.contains(info.getPackageName())) {
			System.out.println("======================true");
			//安装了
			holder.getTv_pasue().setText(OPEN);
			holder.getTv_pasue().setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 删除本地已下载的安装包
	 */
	private boolean delNativeFileIfExist(GHGameInfo info) {
		// Returns true when the folder or the named file is missing, and otherwise returns the
		// delete result for the first file that matches.
		File folder = new File(GHStaticClass.APKPATH);
		if (folder.exists()) {
			File[] files = folder.listFiles();
			for (File file : files) {
				// Matches only the MD5-of-URL name that doDownload and doInstall also use, so
				// other files in the folder are left alone.
				if (file.exists() && file.isFile() && file.getName().equals(GHMd5Utils.md5(info.getAppUrl()) + ".apk")) {
					boolean ret = file.getAbsoluteFile().delete();
					System.gc();
					return ret;
				}
			}
		}
		return true;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		System.out.println("------------------onBindViewHolder----------------------");
		if(viewHolder instanceof MyViewHolder) {
			final MyViewHolder holder = (MyViewHolder) viewHolder;  
			// Holders are recycled, and initBtnState only ever makes views visible, so both are
			// hidden first to avoid showing an earlier row's state.
			holder.getPpv().setVisibility(View.GONE);
			holder.getTv_pasue().setVisibility(View.GONE);
			initBtnState(holder, list.get(position));
			
			if (!TextUtils.isEmpty(list.get(position).getIcon())) {
				ImageView imageView = holder.getIv();
				bitmaputiUtils.display(imageView, list.get(position).getIcon());
			}
			//下载逻辑
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("====================url:"+list.get(position).getAppUrl());
					// checkOpen launches the game itself when it is installed, so this branch only
					// needs to return.
					boolean isOpen = checkOpen(position);
					if (isOpen) {
						System.out.println("=================游戏已经安装，直接打开");
						return;
					} else {
						System.out.println("=================游戏没安装，检查本地是否有包");
						// A package already on the device skips the network and goes to doInstall,
						// which checks the file size before installing.
						boolean checkNativeifExist = downloadManager.checkNativeifExist(list.get(position));
						if (checkNativeifExist == true) {
							System.out.println("===========本地已有包，直接安装======================");
							doInstall(list.get(position));
							return;
						}
						System.out.println("==============本地没包，去下载=====================");
						holder.getPpv().setVisibility(View.VISIBLE);
						// The old package file is removed and the server hit is sent before a
						// fresh download is queued.
						delNativeFileIfExist(list.get(position));//删除原sd的安装包
						uploadHit(list.get(position).getBatchId(), 
								pres.getUserInfo().getUuid(),
								list.get(position).getId(),
								pres.getUserInfo().getLoginaccount(),
								pres.getUserInfo().getNickname()
								);//辅助下载
						// The download starts one second later on the main thread; nothing waits
						// for the uploadHit response.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								doDownload(position, holder);
							}
						}, 1000);
					}
				}
				// Queues a new download for the game at this position and binds its progress to
				// the holder; a null game or an empty app URL does nothing.
				private void doDownload(final int position, final MyViewHolder holder) {
					if (list.get(position) == null ||
							TextUtils.isEmpty(list.get(position).getAppUrl())) 
						return;
					
					// The game is stored as the progress view's tag, which lets other code tell
					// which game a recycled view belongs to.
					holder.getPpv().setTag(list.get(position));
					downloadManager.checkAndDelNativeApk(list.get(position));
					boolean available = GHNetWorkUtils.isNetAvailable(mContext);
					if (!available) {
						Toast.makeText(mContext, "无网络连接", Toast.LENGTH_LONG).show();
						return ;
					}
					GHGameInfo info = list.get(position);
					// Same name rule as delNativeFileIfExist and doInstall, so the installer later
					// finds the file this download writes.
					String path = GHMd5Utils.md5(info.getAppUrl()) + ".apk";
					try {
						GHDownloadInfo downLoadInfo = downloadManager
								.addNewDownloadForGame(info.getAppUrl(), "?id=" + info.getId(),
										// 文件保存路径
										path, GHStaticClass.APKPATH, true, false,
										info.getName(), info.getGameSize(), info.getFakeDownload(), info.getPackageName(),
										info.getIcon(), info.getVersionCode()
										, new GHDownloadRequestCallBack(null,null));
						// Binding happens right after adding the download, so progress and
						// completion reach this holder from the start.
						regHandler(holder, downLoadInfo);
					} catch (DbException e) {
						e.printStackTrace();
						// If the download can't be recorded in the database, the progress view
						// shown by the click is hidden again.
						holder.getPpv().setVisibility(View.GONE);
					}
				}
			});
			//暂停view
			holder.getPpv().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the progress view pauses the download and swaps in the RESUME label.
					GHDownloadInfo downLoadInfo = downloadManager.getDownLoadInfo(list.get(position));
					try {
						downloadManager.stopDownload(downLoadInfo);
						holder.getTv_pasue().setText(RESUME);
						holder.getTv_pasue().setVisibility(View.VISIBLE);
						holder.getPpv().setVisibility(View.GONE);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
			
			holder.getTv_pasue().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The trimmed label text picks the action, so it must match INSTALL, RESUME or
					// OPEN exactly.
					String trim = holder.getTv_pasue().getText().toString().trim();
					if (INSTALL.equals(trim)) {
						doInstall(list.get(position));
					} else if (RESUME.equals(trim)) {
						GHDownloadInfo downLoadInfo = downloadManager.getDownLoadInfo(list.get(position));
						try {
							// The current handler is stopped before resume() starts it again, so
							// the earlier transfer is not left running next to the new one.
							downloadManager.stopDownload(downLoadInfo);//重新开始
						} catch (DbException e) {
							e.printStackTrace();
						}
						holder.getPpv().setVisibility(View.VISIBLE);
						holder.getTv_pasue().setVisibility(View.GONE);
						// The views change before resume() checks the network, so a toast or a
						// cancelled Wi-Fi dialog leaves the progress view showing.
						resume(list.get(position), holder);
					} else if (OPEN.equals(trim)) {
						//打开操作
						GHPackageUtils.doStartApplicationWithPackageName(mContext, list.get(position).getPackageName());
					}
				}
				
			});
		}
	}
	/**
	 * 绑定下载的handler
	 * @param holder
	 * @param downLoadInfo
	 */
	private void regHandler(final MyViewHolder holder, GHDownloadInfo downLoadInfo) {
		// Works only when the download already has an HttpHandler; otherwise the holder gets no
		// progress updates from this call.
		HttpHandler<File> handler = downLoadInfo.getHandler();
		if (handler != null) {
			final GHDownloadInfo downloadinfo = downLoadInfo;
			
			/**------------------注册handler-------------------*/
			RequestCallBack<File> requestCallBack = handler.getRequestCallBack();
			// Only a ManagerCallBack gets the completion callback that hides the progress view and
			// sets INSTALL; any request callback still gets the progress view as a weakly held
			// user tag.
			if (requestCallBack instanceof GHDownloadManager.ManagerCallBack) {
				GHDownloadManager.ManagerCallBack mBack = (GHDownloadManager.ManagerCallBack) requestCallBack;
				
				GHDownloadRequestCallBack callBack = new GHDownloadRequestCallBack(new GHDownloadCallBack() {
					@Override
					public void onStart() {
						System.out.println("-----------------onStart--------------------");
					}
					
					@Override
					public void loading(int iloading) {
					}
					
					@Override
					public void downProgress(int progress) {
						System.out.println("-----------------downProgress--------------------" + progress);
					}
					
					@Override
					public void downloadComplete() {
						System.out.println("-----------------downloadComplete--------------------");
						holder.getPpv().setVisibility(View.GONE);
						holder.getTv_pasue().setText(INSTALL);
					}
				}, downloadinfo);
				
				// Replaces any earlier base callback, so after rebinding only the latest holder
				// gets the completion change.
				mBack.setBaseCallBack(callBack);
			}
			/** --------------设置tag------------ */
			requestCallBack.setUserTag(new WeakReference<ProgressPieView>(holder.getPpv()));
		}
	}

	/**
	 * Returns true only when the game's package is installed, and launches it as a side effect
	 * before returning.
	 */
	private boolean checkOpen(final int position) {
		boolean isOpen = false;
		
		List<String> packagesName = GHPackageUtils.getPackagesName(mContext);
		if (packagesName != null 
				&& packagesName.contains(list.get(position).getPackageName())
				) {
			//直接打开
			GHPackageUtils.doStartApplicationWithPackageName(mContext, list.get(position).getPackageName());
			isOpen = true;
		}
		
		return isOpen;
	}

	/**
	 * Resumes after checking the network: without a connection it shows a toast, and off Wi-Fi it
	 * asks first in a dialog whose confirm button calls trueResume.
	 */
	private void resume(final GHGameInfo info, final MyViewHolder holder) {
		//用户网络状况
		boolean available = GHNetWorkUtils.isNetAvailable(mContext);
		if (!available) {
			Toast.makeText(mContext, "无网络连接", Toast.LENGTH_LONG).show();
			return;
		}
		
		boolean isWifi = GHNetWorkUtils.isWifiAvailable(mContext);
		if (!isWifi) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("非wifi情况下，是否继续下载");
			builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dismisses the dialog only while the context's Activity is still open; this
					// check treats mContext as an Activity.
					if (dialog != null && mContext != null && !((Activity)mContext).isFinishing()) {
						dialog.dismiss();
					}
					trueResume(info, holder);
				}
			});
			builder.setNegativeButton("取  消",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null && mContext != null && !((Activity)mContext).isFinishing()) {
						dialog.dismiss();
					}
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			trueResume(info,holder);
		}
	}
	
	/**
	 * Resumes the stored download with a callback that flips this holder to INSTALL when it
	 * completes, then reattaches the holder's progress view to the new handler.
	 */
	private void trueResume(GHGameInfo info,final MyViewHolder holder) {
		// Looks the manager up again in case it has been cleared since construction.
		if (downloadManager == null) {
			downloadManager = GHDownloadService.getDownloadManager(mContext);
		}
		if (info == null) {
			Toast.makeText(mContext, "无下载路径", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			// The callback passed here gets null download info, unlike the one built in
			// regHandler.
			downloadManager.resumeDownload(downloadManager.getDownLoadInfo(info), new GHDownloadRequestCallBack(new GHDownloadCallBack() {
				
				@Override
				public void onStart() {
					System.out.println("-----------------onStart--------------------");
				}
				
				@Override
				public void loading(int iloading) {
				}
				
				@Override
				public void downProgress(int progress) {
					System.out.println("-----------------progress--------------------"+progress);
				}
				
				@Override
				public void downloadComplete() {
					System.out.println("-----------------downloadComplete--------------------");
					holder.getPpv().setVisibility(View.GONE);
					holder.getTv_pasue().setText(INSTALL);
				}
			}, null));
			//重新绑定
			GHDownloadInfo downInfo = downloadManager.getDownLoadInfo(info);
			HttpHandler<File> handler = downInfo.getHandler();
			RequestCallBack<File> requestCallBack = handler.getRequestCallBack();
			if (requestCallBack instanceof GHDownloadManager.ManagerCallBack) {
				GHDownloadManager.ManagerCallBack mBack = (GHDownloadManager.ManagerCallBack) requestCallBack;
				// Sets a no-op base callback only when none is set, so a later regHandler call
				// still has a slot to replace.
				if (mBack.getBaseCallBack() == null) {
					mBack.setBaseCallBack(new GHDownloadRequestCallBack(new GHDownloadCallBack() {
						@Override
						public void onStart() {
						}
						@Override
						public void loading(int iloading) {
						}
						@Override
						public void downProgress(int progress) {
						}
						@Override
						public void downloadComplete() {
						}
					}, null));
				}
				
			}
			/** --------------设置tag------------ */
			requestCallBack.setUserTag(new WeakReference<ProgressPieView>(holder.getPpv()));
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Installs the downloaded package through the system installer after a size check; a null game
	 * does nothing.
	 */
	private void doInstall(GHGameInfo info) {
		if (info != null) {
			//检验安装包完整性
	        File file = new File(GHStaticClass.APKPATH + GHMd5Utils.md5(info.getAppUrl()) + ".apk");
	        long length = file.length();
	        // A size that differs from the game's recorded size counts as damaged, e.g. 9,800,000
	        // bytes on disk against 10,000,000 expected deletes the file and returns.
	        if (length != info.getSize()) {
	        	Toast.makeText(mContext, "安装包损坏，请重新下载", Toast.LENGTH_LONG).show();
	        	delNativeFileIfExist(info);//删除原sd的安装包
	        	return;
	        }
			
			//安装操作
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        // NEW_TASK lets the installer start from a non-Activity context.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setDataAndType(Uri.parse("file://" + GHStaticClass.APKPATH + GHMd5Utils.md5(info.getAppUrl()) + ".apk"),
	                "application/vnd.android.package-archive");//填入具体的APK SDCARD地址
	        mContext.startActivity(intent);
		}
	}
	/**
	 * Sends the batch, user and game identifiers to the activity URL under the "hits" tag; both
	 * callbacks ignore the result, so a failure has no effect on the download.
	 */
	private void uploadHit(String batchId,String userId, String gameId,String userName, String nickName) {
		// 辅助下载
		String messtag = "hits";
		String url = RequestUrlBuild.getUrl_activity();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("batchId", batchId);
		params.put("userId",userId);
		params.put("gameId",gameId);
		params.put("userName", userName);
		params.put("nickName", nickName);
		new NetWorkManager(mContext, messtag, url, params, new DataResponceListener() {

			@Override
			public void onSuccess(JsonObject dataInfo) {

			}

			@Override
			public void onFailed(String throwable) {
			
			}

		});
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		System.out.println("------------------onBindViewHolder----------------------");
		// The layout ID is resolved by name through CusRes at runtime, not through a generated R
		// constant.
		View v = LayoutInflater.from(parent.getContext())
				.inflate(CusRes.getInstance(mContext).getResLayoutId("rallerel_item_vip"), parent, false);

		MyViewHolder holder = new MyViewHolder(v);
		return holder;
	}

	/**
	 * Holds the icon, status label and progress view for one row; the label starts hidden and its
	 * text decides what a tap does.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		private ImageView iv;
		private TextView tv_pasue;
		private ProgressPieView ppv;

		public MyViewHolder(View itemView) {
			super(itemView);
			// View IDs are also resolved by name, so the layout must define views named "iv", "tv"
			// and "ppv".
			iv = (ImageView) itemView.findViewById(CusRes.getInstance(mContext).getResViewID("iv"));
			tv_pasue = (TextView) itemView.findViewById(CusRes.getInstance(mContext).getResViewID("tv"));
			ppv = (ProgressPieView) itemView.findViewById(CusRes.getInstance(mContext).getResViewID("ppv"));
			//设置进度控件的颜色
			ppv.setBackgroundColor(CusRes.getInstance(mContext).getResColor("orange"));
			ppv.setProgressColor(Color.WHITE);
			ppv.setStrokeWidth(5);
			ppv.setStrokeColor(Color.WHITE);
		}

		public TextView getTv_pasue() {
			return tv_pasue;
		}

		public void setTv_pasue(TextView tv_pasue) {
			this.tv_pasue = tv_pasue;
		}

		public ImageView getIv() {
			return iv;
		}

		public void setIv(ImageView iv) {
			this.iv = iv;
		}

		public ProgressPieView getPpv() {
			return ppv;
		}

		public void setPpv(ProgressPieView ppv) {
			this.ppv = ppv;
		}
	}

}
