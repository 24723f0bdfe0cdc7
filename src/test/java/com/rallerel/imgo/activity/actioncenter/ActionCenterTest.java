/*
 * Robolectric tests of the SDK's float ball, action centre, pay records, feedback form and VIP
 * screen with its recommended-game downloads. setUp clears the SDK and float-ball singletons by
 * reflection so no state from an earlier test carries over, then starts the game and logs in a
 * visitor. Orders and payment flags are created by direct HTTP calls to the pay server the tests
 * use, and helpers send raw touches and force the VIP grid into a layout so that its cells exist
 * as child views.
 */
package com.rallerel.imgo.activity.actioncenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.click;
import static testsupport.Screens.nextStarted;
import static testsupport.Screens.nextStartedName;
import static testsupport.Screens.type;
import static testsupport.Screens.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.rallerel.imgo.activity.actioncenter.ui.ActionCenterActivity;
import com.rallerel.imgo.activity.actioncenter.ui.UserFeedbackActivity;
import com.rallerel.imgo.activity.actioncenter.ui.VipActivity;
import com.rallerel.imgo.activity.bill.ui.PayRecordActivity;
import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.utils.MySharedPreferences;
import com.rallerel.mg.sdk.utils.MGFloatViewManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import testsupport.Await;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class ActionCenterTest {
	private Activity game;
	private HunanTVSDK sdk;
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Sets the static fields mInstance and mgFloatViewManager to null so that each getInstance
		// builds a fresh object for this test.
		for (Class<?> singleton : new Class<?>[] { HunanTVSDK.class, MGFloatViewManager.class }) {
			Field field = singleton.getDeclaredField(singleton == HunanTVSDK.class ? "mInstance" : "mgFloatViewManager");
			field.setAccessible(true);
			field.set(null, null);
		}
		game = Screens.startGame(calls);
		sdk = HunanTVSDK.getInstance();
		Screens.visitorLogin(calls);
		// Drops activities started during login, so nextStarted returns only activities the test
		// triggers.
		shadowOf(game).clearNextStartedActivities();
	}

	private String userId() {
		return new MySharedPreferences(game).getUserInfo().getUuid();
	}

	/** an order for this user at the stand-in server, as the pay screens make them */
	private String order(String product, boolean paid) throws Exception {
		// Posts a JSON body with this user's id, amount 600 and the product name, then extracts
		// the order number from the answer text.
		HttpURLConnection conn = (HttpURLConnection) new URL("https://pay-service.example/s/pay/alipayOrder").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("{\"paramMap\":{\"user_id\":\"" + userId() + "\",\"amount\":600,\"product_name\":\"" + product + "\"}}")
					.getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Keeps only the digits after out_trade_no=; if the pattern does not match, replaceAll
		// returns the whole answer unchanged.
		String outTradeNo = answer.replaceAll(".*out_trade_no=(\\d+).*", "$1");
		if (paid) {
			// Flags the order as paid through the same markpaid call that the WeChat H5 pay test
			// uses.
			Await.get("https://pay-service.example/standin/markpaid?outTradeNo=" + outTradeNo);
		}
		return outTradeNo;
	}

	private static int rows(Activity activity, String recycler) {
		// Counts the adapter's items, not the laid-out child views.
		return ((RecyclerView) view(activity, recycler)).getAdapter().getItemCount();
	}

	private static void touch(View view, int action, float x, float y) {
		// Event at time 0 with meta state 0; x and y are relative to the view that receives it.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void tap(View view) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			touch(view, action, 1, 1);
			// Idles the main looper after each event so work posted by the touch runs before the
			// next event.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** the VIP screen with its four recommended games laid out */
	private static RecyclerView vipGrid(Activity vip) {
		RecyclerView grid = (RecyclerView) view(vip, "rallerel_recyclerview_vip");
		Await.until(() -> grid.getAdapter().getItemCount() == 4);
		// Forces a 1000 by 1000 measure and layout so cells are bound as child views that
		// getChildAt can return.
		grid.measure(1000, 1000);
		grid.layout(0, 0, 1000, 1000);
		return grid;
	}

	private static View cellView(Activity vip, View cell, String name) {
		// Finds a view by resource name inside one cell, so a test acts on that grid item rather
		// than on the first match in the activity.
		return cell.findViewById(com.rallerel.imgo.activity.utils.CusRes.getInstance(vip).getResViewID(name));
	}

	@Test
	public void theFloatBallShowsWhileTheGameRunsAndExitAsksFirst() {
		List<String> exits = new ArrayList<>();
		// onResume shows the ball as an application overlay window; onPause and exit hide it,
		// cancelling exit restores it, and confirming exit finishes the game.
		sdk.onResume(game);
		View ball = MGFloatViewManager.getInstance(game).mgFloatView;
		assertEquals(View.VISIBLE, ball.getVisibility());
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) ball.getLayoutParams()).type);
		// past the collapse to the edge arrow; a first tap brings the logo back, a second opens the centre
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tap(((ViewGroup) ball).getChildAt(0));
		tap(((ViewGroup) ball).getChildAt(0));
		// Two taps are needed: the first brings the collapsed ball back, and only the second
		// starts ActionCenterActivity.
		assertEquals(ActionCenterActivity.class.getName(), nextStarted(game).getComponent().getClassName());
		// past the snap to the edge, its slide and the collapse again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.VISIBLE, ball.getVisibility());
		assertTrue(ball.isAttachedToWindow());
		sdk.onPause(game);
		assertEquals(View.GONE, ball.getVisibility());

		sdk.onResume(game);
		sdk.exit(game, () -> exits.add("exitCancel"));
		assertEquals(View.GONE, ball.getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("exitCancel"), exits);
		assertEquals(View.VISIBLE, ball.getVisibility());
		sdk.exit(game, () -> exits.add("exitCancel"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		sdk.onDestory(game);
		assertEquals(View.GONE, ball.getVisibility());
	}

	@Test
	public void theBallFollowsASidewaysDrag() {
		sdk.onResume(game);
		View ball = MGFloatViewManager.getInstance(game).mgFloatView;
		View root = ((ViewGroup) ball).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Taps first to bring the ball out of its collapsed edge state; then a move from x 1 to
		// 101 shifts the window's x by exactly 100.
		tap(root);
		touch(root, MotionEvent.ACTION_DOWN, 1, 1);
		touch(root, MotionEvent.ACTION_MOVE, 101, 1);
		assertEquals(100, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
		touch(root, MotionEvent.ACTION_UP, 101, 1);
	}

	@Test
	public void theActionCentreListsActivitiesAndRoutesItsButtons() {
		Activity centre = Robolectric.buildActivity(ActionCenterActivity.class).setup().get();
		String nickname = new MySharedPreferences(game).getUserInfo().getNickname();
		assertEquals("用户昵称：" + nickname, ((TextView) view(centre, "rallerel_actioncenter_account_name_tv")).getText().toString());
		assertEquals(View.VISIBLE, view(centre, "rallerel_actioncenter_visitorbind_tv").getVisibility());
		// Four rows again after onRefresh, not eight, shows that a refresh replaces the list
		// rather than adding to it.
		Await.until(() -> rows(centre, "rallerel_base_recyclerview") == 4);
		((ActionCenterActivity) centre).onRefresh();
		Await.until(() -> rows(centre, "rallerel_base_recyclerview") == 4);

		// The visitor gets the phone-users-only toast from the more button; the other buttons open
		// the video portal, pay records, customer dialog or close the centre.
		click(centre, "rallerel_actioncenter_more_btn");
		assertEquals("该活动仅限手机用户参与", ShadowToast.getTextOfLatestToast());
		shadowOf(centre).clearNextStartedActivities();
		click(centre, "rallerel_actioncenter_activity_btn");
		assertEquals("http://www.video-portal.example/app/", nextStarted(centre).getData().toString());
		click(centre, "rallerel_actioncenter_record_btn");
		// Compares class names with the package prefix removed, so the expected values stay short.
		assertEquals(".bill.ui.PayRecordActivity", nextStartedName(centre).replace("com.rallerel.imgo.activity", ""));
		click(centre, "rallerel_actioncenter_serivce_btn");
		assertEquals(".account.ui.DialogActivity", nextStartedName(centre).replace("com.rallerel.imgo.activity", ""));
		click(centre, "rallerel_actioncenter_switch_btn");
		assertTrue(centre.isFinishing());
	}

	@Test
	public void payRecordsShowEachTabAPageAtATime() throws Exception {
		// One paid and twelve unpaid orders. The checks pin the adapter counts per tab: 2 on the
		// default tab, 11 on the failed tab, 13 after loading more, and back to 11 after a refresh
		// resets to the first page.
		order("paid coins", true);
		for (int i = 0; i < 12; i++) {
			order("coins " + i, false);
		}
		Activity records = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
		Await.until(() -> rows(records, "rallerel_base_recyclerview") == 2);
		click(records, "rallerel_bill_payrecord_failed_tv");
		Await.until(() -> rows(records, "rallerel_base_recyclerview") == 11);
		((PayRecordActivity) records).onLoadRefresh();
		Await.until(() -> rows(records, "rallerel_base_recyclerview") == 13);
		((PayRecordActivity) records).onRefresh();
		Await.until(() -> rows(records, "rallerel_base_recyclerview") == 11);
	}

	@Test
	public void feedbackIsSentOnceEveryFieldHoldsText() {
		Activity form = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
		type(form, "rallerel_feedback_name", "player");
		// Clearing the name after typing it brings up the invalid-name tip.
		type(form, "rallerel_feedback_name", "");
		assertEquals("请输入有效的姓名", ((TextView) view(form, "rallerel_feedback_name_tips")).getText().toString());
		type(form, "rallerel_feedback_name", "player");
		type(form, "rallerel_feedback_phone", "13800000000");
		// Commit stays disabled until all three fields hold text. Whitespace-only content enables
		// it, but commit then rejects it with an empty-content toast and leaves no progress dialog
		// showing.
		assertFalse(view(form, "rallerel_feedback_commit").isEnabled());
		type(form, "rallerel_feedback_content", "   ");
		assertTrue(view(form, "rallerel_feedback_commit").isEnabled());
		click(form, "rallerel_feedback_commit");
		Await.until(() -> "反馈内容不能为空".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(form, "rallerel_feedback_content", "the game is great");
		click(form, "rallerel_feedback_commit");
		Await.until(() -> "反馈成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(form.isFinishing());
	}

	@Test
	public void vipCodesAreGivenAndShownAgainInTheHistory() {
		Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		Await.until(() -> rows(vip, "rallerel_recyclerview_vip") == 4);
		assertEquals("下载游戏领会员", ((TextView) view(vip, "tv_title")).getText().toString());
		// Asking for a code shows a dialog containing VIP followed by digits; the regex extracts
		// that code, and the positive button copies it to the clipboard.
		click(vip, "tv_btn");
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		String code = message.replaceAll(".*兑换码为：(VIP\\d+)，.*", "$1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertEquals(code, ((ClipboardManager) vip.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// reset forgets the code dialog, so the wait below can only be satisfied by the history
		// dialog.
		ShadowAlertDialog.reset();
		click(vip, "tv_history");
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(code));
	}

	@Test
	public void aRecommendedGameIsDownloadedPausedResumedAndInstalled() {
		Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		vipGrid(vip);
		TextView state = (TextView) view(vip, "tv");
		ProgressPieView pie = (ProgressPieView) view(vip, "ppv");
		shadowOf(vip).clearNextStartedActivities();
		// The icon starts the download, the pie pauses it below 100, and the state text resumes
		// it, with a network dialog confirmed if one shows, until the label reads install.
		click(vip, "iv");
		Await.until(() -> pie.getProgress() > 0);
		click(vip, "ppv");
		assertEquals("继续", state.getText().toString());
		int paused = pie.getProgress();
		assertTrue(paused < 100);
		click(vip, "tv");
		AlertDialog notWifi = ShadowAlertDialog.getLatestAlertDialog();
		if (notWifi != null && notWifi.isShowing()) {
			notWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		Await.until(() -> "安装".contentEquals(state.getText()));
		Intent install = nextStarted(vip);
		// The finished file is offered to the package installer as an APK of 200 × 1024 = 204800
		// bytes.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(200 * 1024, new java.io.File(install.getData().getPath()).length());
		// The download report reaches the server some time after the install prompt, so it is
		// polled; the hits entry is checked only once the download entry is present.
		Await.until(() -> Await.get("https://pay-service.example/standin/activity").contains("download game-1"));
		assertTrue(Await.get("https://pay-service.example/standin/activity").contains("hits game-1"));
	}

	@Test
	public void aDownloadTappedOfflineSaysSo() {
		Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		View cell = vipGrid(vip).getChildAt(2);
		// With no active network info, both GHNetWorkUtils checks return false, so the tap reports
		// that there is no connection instead of downloading.
		shadowOf((ConnectivityManager) vip.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		cellView(vip, cell, "iv").performClick();
		// Advances main-looper time by two seconds before reading the toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadEndsOnAVipScreenOpenedAfterItStarted() {
		Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		View cell = vipGrid(vip).getChildAt(3);
		cellView(vip, cell, "iv").performClick();
		Await.until(() -> ((ProgressPieView) cellView(vip, cell, "ppv")).getProgress() > 0);
		// A second VIP screen opened during the download still follows it: its cell 3 reaches the
		// install label.
		Activity again = Robolectric.buildActivity(VipActivity.class).setup().get();
		View shown = vipGrid(again).getChildAt(3);
		Await.until(() -> "安装".contentEquals(((TextView) cellView(again, shown, "tv")).getText()));
	}

	@Test
	public void anInstalledGameOpensInsteadOfDownloading() {
		// Registers com.example.game2 with a MAIN/LAUNCHER activity; that filter lets
		// getLaunchIntentForPackage, which GHPackageUtils uses, find an intent, so the cell shows
		// open and a tap launches the game instead of downloading it.
		ComponentName main = new ComponentName("com.example.game2", "com.example.game2.Main");
		ShadowPackageManager packages = shadowOf(game.getPackageManager());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.game2";
		packages.installPackage(installed);
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);

		Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
		View cell = vipGrid(vip).getChildAt(1);
		assertEquals("打开", ((TextView) cellView(vip, cell, "tv")).getText().toString());
		shadowOf(vip).clearNextStartedActivities();
		cellView(vip, cell, "iv").performClick();
		assertEquals(main, nextStarted(vip).getComponent());
	}
}
