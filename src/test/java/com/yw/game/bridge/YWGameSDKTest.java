package com.yw.game.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;

import com.yw.game.plugin.ActivityForStandard;
import com.yw.game.plugin.PluginConfig;
import com.yw.game.plugin.PluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.plugin.GamePlugin;
import testsupport.Await;
import unnamed.PathUtil;

@RunWith(RobolectricTestRunner.class)
public class YWGameSDKTest {
	private static final String OFFERED = PluginConfig.YWGAMEPLUGIN_SDK_NO_OKHTTP;
	private Activity activity;

	@Before
	public void setUp() {
		// plug-in state lives as long as the process; each test starts with none loaded
		PluginManager.clearOldPlugin();
		YWGameSDK.iywGameAPI = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		GamePlugin.chargeState = YWGameSDK.CHARGE_CANCEL;
	}

	private static <T> T await(AtomicReference<T> ref) {
		Await.until(() -> ref.get() != null);
		return ref.get();
	}

	private static String reports() {
		return Await.get("http://sdk.game-vendor.example/standin/reports");
	}

	private static void writePlugin(String path, String version) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
			zip.putNextEntry(new ZipEntry(PluginConfig.PLUGINWEB_MAINIFEST_FILE));
			zip.write(("{\"version\":\"" + version + "\",\"entryClassName\":\"standin.plugin.GamePlugin\"}").getBytes("UTF-8"));
		}
	}

	@Test
	public void initWithNothingNewerLoadsTheDefaultPluginAndBridgesEveryCall() throws Exception {
		AtomicReference<Boolean> inited = new AtomicReference<>();
		YWGameSDK.init(activity, "game-1", false, false, inited::set);
		assertTrue(await(inited));
		assertEquals(Integer.valueOf(1), PluginManager.getLoadedPlugin().get(PluginConfig.YWGAMEPLUGIN_SDK));
		IYWGameAPI api = YWGameSDK.getInstance(PluginConfig.YWGAMEPLUGIN_SDK);
		assertTrue(api instanceof GamePlugin);

		List<String> got = new ArrayList<>();
		YWGameSDK.setServerId("s1", "u1");
		YWGameSDK.setRoleName("s1", "hero", "u1");
		YWGameSDK.onResume();
		YWGameSDK.login(msg -> got.add(msg));
		JSONObject login = new JSONObject(got.remove(0));
		assertEquals("game-1", login.getString("gameId"));
		assertEquals("hero", login.getString("roleName"));
		assertTrue(login.getBoolean("resumed"));
		YWGameSDK.login(new JSONObject().put("account", "a1"), msg -> got.add(msg));
		assertEquals("a1", new JSONObject(got.remove(0)).getJSONObject("params").getString("account"));

		YWGameSDK.charge("s1", 6f, "item", "coins", "o1", state -> got.add("charge " + state));
		YWGameSDK.noServerCharge(6f, "coins", "item", (state, s) -> got.add("noServerCharge " + state + " " + s));
		GamePlugin.chargeState = YWGameSDK.CHARGE_SUCCESS;
		YWGameSDK.charge("s1", 6f, "item", "coins", "o2", state -> got.add("charge " + state));
		assertEquals(List.of("charge 0", "noServerCharge 0 6.0*coins*item", "charge 1"), got);

		got.clear();
		YWGameSDK.share(new JSONObject(), v -> got.add(v.optString("action")));
		YWGameSDK.openBBS(new JSONObject(), v -> got.add(v.optString("action")));
		YWGameSDK.getFriendsList(new JSONObject(), v -> got.add(v.optString("action")));
		YWGameSDK.sendMessageToPlatform(new JSONObject(), v -> got.add(v.optString("action")));
		YWGameSDK.logout(new YWGameLogoutCallback() {
			public void logoutSuccessed() {
				got.add("logoutSuccessed");
			}

			public void logoutError(String error) {
				got.add("logoutError");
			}

			public void logoutCanceled() {
				got.add("logoutCanceled");
			}
		});
		assertEquals(List.of("share", "openBBS", "getFriendsList", "sendMessageToPlatform", "logoutSuccessed"), got);

		YWGameSDK.onDestroy();
		assertNull(PluginManager.getLoadedPlugin());
		assertNull(YWGameSDK.getInstance(PluginConfig.YWGAMEPLUGIN_SDK));
	}

	@Test
	public void aNewerPluginIsDownloadedAndItsSignatureChecked() throws Exception {
		AtomicReference<Boolean> inited = new AtomicReference<>();
		YWGameSDK.initSDK(activity, "game-1", inited::set);
		assertTrue(await(inited));
		// at SDK 35 the signature can't be read, so the download is refused and the default one loads
		assertTrue(reports(), reports().contains(OFFERED + " 0"));
		assertTrue(reports(), reports().contains(OFFERED + " 3"));
		assertFalse(new File(PathUtil.getRealPath(OFFERED)).exists());
		assertEquals(Integer.valueOf(1), PluginManager.getLoadedPlugin().get(OFFERED));
		assertNotNull(YWGameSDK.getInstance(OFFERED));
	}

	@Test
	public void installKeepsTheNewestPluginAndLoadPrefersIt() throws Exception {
		assertNull(PluginManager.getPlugin(OFFERED).getInfo());
		writePlugin(PathUtil.getRealPath(OFFERED), "2");
		assertTrue(PluginManager.getPlugin(OFFERED).install());
		assertEquals("2", PluginManager.getPlugin(OFFERED).getInfo().version);
		assertTrue(PluginManager.loadPlugin(OFFERED));
		assertEquals(Integer.valueOf(2), PluginManager.getLoadedPlugin().get(OFFERED));

		// nothing downloaded: nothing to install, the installed one stays
		assertFalse(PluginManager.getPlugin(OFFERED).install());
		assertEquals("2", PluginManager.getPlugin(OFFERED).getInfo().version);
		// an id that is neither installed nor shipped can't load
		assertFalse(PluginManager.loadPlugin("no_such_plugin"));
	}

	@Test
	public void updateUrlIsTheStandardOneWithNoChannel() throws Exception {
		AtomicReference<String> url = new AtomicReference<>();
		YWGameSDK.getUpdateUrl(activity, "42", url::set);
		assertEquals("http://games.example/game/42/standard", await(url));
	}

	@Test
	public void anActivityForStandardUsesThePluginsResources() {
		assertTrue(PluginManager.loadPlugin(PluginConfig.YWGAMEPLUGIN_SDK));
		Resources resources = PluginManager.getResources();
		assertNotNull(resources);
		ActivityForStandard standard = Robolectric.buildActivity(ActivityForStandard.class).setup().get();
		assertSame(resources, standard.getResources());
	}
}
