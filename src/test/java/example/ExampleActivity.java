/*
 * Exercises four SDKs from one onCreate: QdSdk logs in, pays, fetches the budan list and then
 * marks order-1 delivered; GMInf logs in and redeems a code; YWGameSDK initialises and then logs
 * in and charges; and the account SDK runs its own chain of nested callbacks. pending is raised by
 * the number of callbacks each block expects before its calls are made, and every expected
 * callback lowers it through done.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.rallerel.imgo.activity.sdk.HunanTVSDK;
import com.rallerel.imgo.activity.sdk.ReportInfo;
import com.rallerel.imgo.activity.sdk.bean.OrderInfo;
import com.rallerel.imgo.activity.sdk.bean.PaymentInfo;
import com.rallerel.imgo.activity.sdk.bean.UserInfo;
import com.rallerel.imgo.activity.sdk.interfac.InitCallBack;
import com.rallerel.imgo.activity.sdk.interfac.LoginCallBack;
import com.rallerel.imgo.activity.sdk.interfac.LogoutCallBack;
import com.rallerel.imgo.activity.sdk.interfac.PayCallBack;
import com.vellalia.callback.LcaoPayCallback;
import com.yw.game.bridge.YWGameSDK;
import com.vellalia.sdk.GMInf;
import com.vellalia.sdk.QdSdk;
import com.vellalia.sdk.QdSdkBase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The example host: a plain game activity that calls the SDK the way a game does and prints every
 * callback it gets. The stand-in server answers its requests.
 */
public class ExampleActivity extends Activity {
	/** GMInf's keys, as the stand-in server is set up. */
	static final String MD5_KEY = "stand-in-md5-key";
	static final String TEA_KEY = "stand-in-teakey!";

	/**
	 * Expected callbacks still outstanding: 4 for QdSdk and GMInf, 3 for YWGameSDK and 5 for the
	 * account SDK. It reaches zero only if every expected callback fires exactly once.
	 */
	final AtomicInteger pending = new AtomicInteger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QdSdkBase.getInstance().init(getApplication());
		final QdSdk sdk = QdSdk.getInstance();
		sdk.onCreate(this);
		sdk.letUserLogin();
		print("getQd", sdk.getQd());
		print("getVersion", sdk.getVersion());
		// Raised before the calls are made, because pay can answer synchronously inside the call,
		// and the counter would otherwise drop below its true value.
		pending.addAndGet(4);
		sdk.pay("order-1", "coins-60", "60 coins", 600, new LcaoPayCallback() {
			@Override
			public void payFaild(String msg) {
				done("payFaild", msg);
			}

			@Override
			public void payCancel() {
				done("payCancel");
			}

			@Override
			public void paySuccess(String orderId, String payCode) {
				done("paySuccess", orderId, payCode);
			}
		});
		sdk.getBuDanList(list -> {
			done("onBuDan", list);
			// order-1 is delivered only after the list arrives, so this listing still contains it.
			sdk.onDeliverComplete("order-1");
		});
		// GMInf reuses QdSdk's channel and version, so both SDKs report the same client.
		GMInf.getInstance().init(MD5_KEY, TEA_KEY).setUserId("player-1").setQd(sdk.getQd())
				.setClientVer(sdk.getVersion()).setServerUrl("http://gm.example/gm");
		GMInf.getInstance().login(result -> done("GMInf.login", result));
		GMInf.getInstance().exchange("GIFT2026", result -> done("GMInf.exchange", result));

		pending.addAndGet(3);
		// Login and charge are issued inside the init callback, after the plug-in has loaded.
		YWGameSDK.initSDK(this, "game-1", success -> {
			done("YWGameSDK.initCompleted", success);
			YWGameSDK.login(msg -> done("YWGameSDK.loginResultCallBack", msg));
			YWGameSDK.charge("server-1", 6f, "coins-60", "coins", "order-2",
					state -> done("YWGameSDK.rechargeCallBack", state));
		});

		accountSdk();
	}

	/** The account SDK: init, then login; once logged in, a report, a payment, logout, the float ball and exit. */
	void accountSdk() {
		final HunanTVSDK sdk = HunanTVSDK.getInstance();
		// Five steps succeed in turn: init, login, one pay outcome, logout and exit cancel. A
		// failure branch ends the chain early, so pending stays above zero.
		pending.addAndGet(5);
		sdk.init(this, "app-1", new InitCallBack() {
			public void initSuccess() {
				done("HunanTVSDK.initSuccess");
				sdk.login(ExampleActivity.this, new LoginCallBack() {
					public void loginSuccess(UserInfo userInfo) {
						done("HunanTVSDK.loginSuccess", userInfo.getLoginaccount());
						sdk.reportCoins(new ReportInfo());
						PaymentInfo info = new PaymentInfo();
						info.setLoginAccount(userInfo.getLoginaccount());
						info.setMoney("600");
						info.setProductName("60 coins");
						info.setProductId("coins-60");
						// Whichever of the three pay outcomes arrives, logout follows, so the
						// chain goes on.
						sdk.pay(ExampleActivity.this, info, new PayCallBack() {
							public void paySuccess(OrderInfo orderInfo) {
								done("HunanTVSDK.paySuccess");
								logout(sdk);
							}

							public void payFailed(int code, String msg) {
								done("HunanTVSDK.payFailed", code, msg);
								logout(sdk);
							}

							public void cancel() {
								done("HunanTVSDK.cancel");
								logout(sdk);
							}
						});
					}

					public void loginFailed(int code, String msg) {
						done("HunanTVSDK.loginFailed", code, msg);
					}

					public void loginCancel() {
						done("HunanTVSDK.loginCancel");
					}
				});
			}

			public void initFaile(int code) {
				done("HunanTVSDK.initFaile", code);
			}
		});
	}

	void logout(HunanTVSDK sdk) {
		sdk.logout(this, new LogoutCallBack() {
			public void logoutSuccess() {
				done("HunanTVSDK.logoutSuccess");
				sdk.onResume(ExampleActivity.this);
				sdk.showFloatView(ExampleActivity.this);
				// The callback runs when exit is cancelled; it is the last of the five account
				// steps.
				sdk.exit(ExampleActivity.this, () -> done("HunanTVSDK.exitCancel"));
			}

			public void logoutFailed(int code, String msg) {
				done("HunanTVSDK.logoutFailed", code, msg);
			}
		});
	}

	void done(String name, Object... args) {
		// Must be called once for each callback counted in pending.
		print(name, args);
		pending.decrementAndGet();
	}

	static void print(String name, Object... args) {
		// print("getQd", "7001") gives "[example] getQd(7001)". append(Object) writes a null
		// argument as "null".
		StringBuilder sb = new StringBuilder("[example] ").append(name).append('(');
		for (int i = 0; i < args.length; i++) {
			sb.append(i > 0 ? ", " : "").append(args[i]);
		}
		System.out.println(sb.append(')'));
	}
}
