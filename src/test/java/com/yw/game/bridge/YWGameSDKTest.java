/*
 * Robolectric tests of YWGameSDK, a static bridge to plug-ins that PluginManager installs and
 * loads. Init checks the server for a newer plug-in and installs it if it passes checks, otherwise
 * it loads the shipped default. getInstance creates the plug-in's entry class as an IYWGameAPI,
 * and YWGameSDK's static calls forward to that instance. GamePlugin's static chargeState chooses
 * the outcome of a charge. Tests that involve updates count the server's report log before and
 * after, since the log accumulates across tests.
 */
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
import unnamed.ChannelHelper;
import unnamed.PathUtil;

@RunWith(RobolectricTestRunner.class)
public class YWGameSDKTest {
	/**
	 * The plug-in id that the update tests use.
	 */
	private static final String OFFERED = PluginConfig.YWGAMEPLUGIN_SDK_NO_OKHTTP;
	private Activity activity;

	@Before
	public void setUp() {
		// plug-in state lives as long as the process; each test starts with none loaded
		PluginManager.clearOldPlugin();
		// Clears the cached API so getInstance cannot return one built in an earlier test.
		YWGameSDK.iywGameAPI = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		GamePlugin.chargeState = YWGameSDK.CHARGE_CANCEL;
	}

	private static <T> T await(AtomicReference<T> ref) {
		// Callbacks may arrive on another thread; null means no answer yet, so the value being
		// awaited must be non-null.
		Await.until(() -> ref.get() != null);
		return ref.get();
	}

	private static String reports() {
		return Await.get("http://sdk.game-vendor.example/standin/reports");
	}

	/**
	 * Writes a zip holding only the manifest JSON with the version and entry class name. The entry
	 * class must already be loadable, as standin.plugin.GamePlugin is.
	 */
	private static void writePlugin(String path, String version, String entryClassName) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
			zip.putNextEntry(new ZipEntry(PluginConfig.PLUGINWEB_MAINIFEST_FILE));
			zip.write(("{\"version\":\"" + version + "\",\"entryClassName\":\"" + entryClassName + "\"}").getBytes("UTF-8"));
		}
	}

	private static int count(String text, String part) {
		// split with limit -1 keeps trailing empty strings, so a match at the very end is counted
		// too. For example, "a b a" split on "a" gives ["", " b ", ""], which has 3 pieces and
		// therefore 2 matches.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void initWithNothingNewerLoadsTheDefaultPluginAndBridgesEveryCall() throws Exception {
		AtomicReference<Boolean> inited = new AtomicReference<>();
		// With nothing newer offered, init loads the shipped YWGAMEPLUGIN_SDK, whose loaded
		// version is 1.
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
		// The login reply echoes the game id, the role name set earlier and the resumed flag,
		// which shows that state given before login reaches the plug-in.
		JSONObject login = new JSONObject(got.remove(0));
		assertEquals("game-1", login.getString("gameId"));
		assertEquals("hero", login.getString("roleName"));
		assertTrue(login.getBoolean("resumed"));
		YWGameSDK.login(new JSONObject().put("account", "a1"), msg -> got.add(msg));
		assertEquals("a1", new JSONObject(got.remove(0)).getJSONObject("params").getString("account"));

		// The default chargeState, CHARGE_CANCEL, reports 0. noServerCharge also passes back
		// price*name*item built from its arguments, so (6f, "coins", "item") gives
		// "6.0*coins*item". After the switch to CHARGE_SUCCESS, charge reports 1.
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
		// Each forwarded call answers with its own action name, and logout reports success.
		assertEquals(List.of("share", "openBBS", "getFriendsList", "sendMessageToPlatform", "logoutSuccessed"), got);

		YWGameSDK.onDestroy();
		// onDestroy unloads everything: the loaded map becomes null and getInstance no longer
		// returns an API.
		assertNull(PluginManager.getLoadedPlugin());
		assertNull(YWGameSDK.getInstance(PluginConfig.YWGAMEPLUGIN_SDK));
	}

	@Test
	public void aNewerPluginIsDownloadedAndItsSignatureChecked() throws Exception {
		// Counts of the reports named started and refused for OFFERED, taken before init so that
		// only this run's additions are compared.
		int started = count(reports(), OFFERED + " 0");
		int refused = count(reports(), OFFERED + " 3");
		AtomicReference<Boolean> inited = new AtomicReference<>();
		YWGameSDK.initSDK(activity, "game-1", inited::set);
		assertTrue(await(inited));
		// the whole file arrives; it carries no signature, so it is refused and the default one loads
		assertEquals(reports(), started + 1, count(reports(), OFFERED + " 0"));
		assertEquals(reports(), refused + 1, count(reports(), OFFERED + " 3"));
		// The refused download is deleted, and the shipped version 1 is loaded under the offered
		// id instead.
		assertFalse(new File(PathUtil.getRealPath(OFFERED)).exists());
		assertEquals(Integer.valueOf(1), PluginManager.getLoadedPlugin().get(OFFERED));
		assertNotNull(YWGameSDK.getInstance(OFFERED));
	}

	@Test
	public void anUpdateIsCheckedWhileAnotherPluginIsLoaded() throws Exception {
		// Another plug-in is already loaded, yet initSDK still starts an update check for OFFERED.
		assertTrue(PluginManager.loadPlugin(PluginConfig.YWGAMEPLUGIN_SDK));
		int started = count(reports(), OFFERED + " 0");
		AtomicReference<Boolean> inited = new AtomicReference<>();
		YWGameSDK.initSDK(activity, "game-1", inited::set);
		assertTrue(await(inited));
		assertEquals(started + 1, count(reports(), OFFERED + " 0"));
	}

	@Test
	public void anEntryClassThatCannotBeMadeGivesNoInstance() throws Exception {
		writePlugin(PathUtil.getRealPath(OFFERED), "3", "no.such.Entry");
		// Installing and loading succeed even though the entry class does not exist. Only
		// getInstance fails, returning null rather than throwing.
		assertTrue(PluginManager.getPlugin(OFFERED).install());
		assertTrue(PluginManager.loadPlugin(OFFERED));
		assertNull(YWGameSDK.getInstance(OFFERED));
	}

	@Test
	public void installKeepsTheNewestPluginAndLoadPrefersIt() throws Exception {
		// Nothing is installed yet, so there is no info.
		assertNull(PluginManager.getPlugin(OFFERED).getInfo());
		writePlugin(PathUtil.getRealPath(OFFERED), "2", "standin.plugin.GamePlugin");
		assertTrue(PluginManager.getPlugin(OFFERED).install());
		assertEquals("2", PluginManager.getPlugin(OFFERED).getInfo().version);
		assertTrue(PluginManager.loadPlugin(OFFERED));
		// The installed version 2 is loaded ahead of the shipped version 1.
		assertEquals(Integer.valueOf(2), PluginManager.getLoadedPlugin().get(OFFERED));

		// nothing downloaded: nothing to install, the installed one stays
		assertFalse(PluginManager.getPlugin(OFFERED).install());
		assertEquals("2", PluginManager.getPlugin(OFFERED).getInfo().version);
		// an id that is neither installed nor shipped can't load
		assertFalse(PluginManager.loadPlugin("no_such_plugin"));
	}

	@Test
	public void updateUrlIsTheStandardOneWithNoChannelOrAnotherThanA7() throws Exception {
		AtomicReference<String> url = new AtomicReference<>();
		YWGameSDK.getUpdateUrl(activity, "42", url::set);
		assertEquals("http://games.example/game/42/standard", await(url));
		// A channel of "1001" still gives the standard URL. The finally block resets the channel,
		// so other tests run without one.
		ChannelHelper.initChannel(activity, "1001");
		try {
			url.set(null);
			YWGameSDK.getUpdateUrl(activity, "42", url::set);
			assertEquals("http://games.example/game/42/standard", await(url));
		} finally {
			ChannelHelper.initChannel(activity, null);
		}
	}

	@Test
	public void anActivityForStandardUsesThePluginsResources() {
		// The plug-in must be loaded before the activity is built, so that its Resources exist to
		// be handed out.
		assertTrue(PluginManager.loadPlugin(PluginConfig.YWGAMEPLUGIN_SDK));
		Resources resources = PluginManager.getResources();
		assertNotNull(resources);
		ActivityForStandard standard = Robolectric.buildActivity(ActivityForStandard.class).setup().get();
		// ActivityForStandard returns the very Resources object PluginManager holds, not a copy.
		assertSame(resources, standard.getResources());
	}
}
