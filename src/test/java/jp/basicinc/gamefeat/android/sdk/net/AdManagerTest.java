/*
 * Robolectric tests of AdManager against a local AdServer whose address is written into the app's
 * gamefeat_api_url meta-data before each test. setUp clears AdManager's static instance by
 * reflection, so each test gets a fresh manager built from that meta-data, and tearDown stops the
 * server. The tests drive the manager through the wallpaper tap, the app-wall WebView, stored
 * preferences and direct calls. They then check the paths the server recorded and the JSON cached
 * in the manager's preferences. waitUntil connects the background HTTP work to Robolectric's
 * paused main looper.
 */
package jp.basicinc.gamefeat.android.sdk.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import adserver.AdServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.basicinc.gamefeat.android.sdk.view.GameFeatAppActivity;
import jp.co.rentarex.android.livewallpaper.zoolwp01.AdActivity;
import jp.co.rentarex.android.livewallpaper.zoolwp01.ZooLiveWallpaper01;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	AdServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		serve();
		// every test starts with no shared instance, as a new process does
		java.lang.reflect.Field instance = AdManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts a stand-in server and points the SDK's meta-data at it. */
	void serve() throws Exception {
		server = new AdServer();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("gamefeat_api_url", server.url());
	}

	/** Runs the main looper while background requests finish, until the condition holds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Ten seconds on the wall clock; past that the assertion fails the test with "timed out"
		// instead of letting it hang.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeping gives the background request time to finish; idling then runs the callbacks
			// it posted to the main looper, which would otherwise stay queued.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	List<String> requests(String prefix) {
		List<String> found = new ArrayList<>();
		// Iterates over a snapshot of the recorded requests, so requests added while the loop runs
		// don't disturb it.
		for (String request : new ArrayList<>(server.requests)) {
			if (request.startsWith(prefix)) {
				found.add(request);
			}
		}
		return found;
	}

	AdManager managerWithUuid(String uuid) {
		AdManager manager = AdManager.getInstance(app);
		// With a uuid already stored, start requests ads instead of making and reporting a new id,
		// as the first test shows; b7 reappears as btn_id in the wall URL and in click reports.
		manager.getPreferences().edit().putString("uuid", uuid).putString("json_gf_button_id", "b7").commit();
		return manager;
	}

	@Test
	public void moreAppsIconStartsTheSdkAndOpensTheAppWall() throws Exception {
		WallpaperService.Engine engine = Robolectric.setupService(ZooLiveWallpaper01.class).onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 540, 960);
		// On a 540x960 surface this tap lands on the more-apps icon, which starts AdActivity.
		engine.onCommand(WallpaperManager.COMMAND_TAP, 410, 60, 0, null, false);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());

		AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
		AdManager manager = AdManager.getInstance(app);
		SharedPreferences prefs = manager.getPreferences();
		// Setting up AdActivity leaves these preferences behind: icons off, a user agent with the
		// SDK prefix, and site id 1000.
		assertFalse(prefs.getBoolean("useIcon", true));
		assertTrue(prefs.getString("useragent", "").startsWith("Andorid; GameFeatSDK; "));
		assertEquals("1000", manager.getSiteId());

		// no id stored yet: one is made, saved and reported, and the answer is cached
		waitUntil(() -> prefs.contains("json_icons"));
		String uuid = prefs.getString("uuid", "");
		// The new id is 32 lowercase hex digits, and exactly one reportUUID request carries it.
		assertTrue(uuid.matches("[0-9a-f]{32}"));
		assertTrue(requests("reportUUID.json?uuid=" + uuid + "&site_id=1000&").size() == 1);
		// After that, AdActivity opens the app wall and finishes itself.
		assertEquals(GameFeatAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// with an id stored, start requests ads
		manager.start(app, false, false, false);
		waitUntil(() -> requests("requestAdsAll.json?uuid=" + uuid + "&site_id=1000&").size() == 1);
	}

	@Test
	public void appWallLoadsTheWallAndTakesItsOwnLinks() throws Exception {
		AdManager manager = managerWithUuid("u1");
		manager.start(app, false, false, false);
		GameFeatAppActivity wall = Robolectric.buildActivity(GameFeatAppActivity.class).setup().get();
		WebView web = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		// Built from the stored uuid, site id 1000, site_ver 1.0, button id b7 and SDK version
		// 3.3.0; its host is the fixed wall address, not the local server.
		String wallUrl = "https://www.gamefeat.net/api/v1/requestAds/?uuid=u1&site_id=1000&site_ver=1.0&btn_id=b7&sdk_ver=3.3.0";
		assertEquals(wallUrl, shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// The loading dialog shows on onPageStarted and is dismissed on onPageFinished.
		client.onPageStarted(web, wallUrl, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		client.onPageFinished(web, wallUrl);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A gamefeat link without a url parameter counts as a market click: a pending conversion
		// with cv_time 0 is stored, the market URI for the package is opened, and reportClick
		// carries the package, ad id, design and button.
		assertTrue(client.shouldOverrideUrlLoading(web, "gamefeat://ad?id=com.example.app1&ad_id=ad_icon_1&design_id=3&btn_id=b7"));
		assertEquals(0, manager.loadPendingConversions().getJSONObject("com.example.app1").getLong("cv_time"));
		assertEquals("market://details?id=com.example.app1", shadowOf(wall).getNextStartedActivity().getDataString());
		waitUntil(() -> requests("reportClick/?pid=com.example.app1&uuid=u1&site_id=1000&ad_id=ad_icon_1&design_id=3&btn_id=b7").size() == 1);

		// With a url parameter, the link is URL-decoded and opened, and reportUrlClick is sent
		// instead.
		assertTrue(client.shouldOverrideUrlLoading(web, "gamefeat://ad?id=com.example.app2&ad_id=ad_url_2&url=https%3A%2F%2Fexample.com%2Fapp2"));
		assertEquals("https://example.com/app2", shadowOf(wall).getNextStartedActivity().getDataString());
		waitUntil(() -> requests("reportUrlClick/?pid=com.example.app2&").size() == 1);

		// Returning false for any other scheme leaves the WebView to load the page itself.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/page"));
	}

	@Test
	public void conversionsAreSentUntilConfirmedAndExpiredOnesDropped() throws Exception {
		AdManager manager = managerWithUuid("u1");
		manager.start(app, false, false, false);
		// Records a pending conversion for the package; the ad_popup_ prefix selects
		// reportPopupCv, and the ad_id sent is only the 5 after that prefix.
		manager.parseAdUri("gamefeat://ad?id=com.example.a&ad_id=ad_popup_5");
		manager.sendConversionsFor("com.example.a");
		// The entry is removed once the send has succeeded.
		waitUntil(() -> !manager.loadPendingConversions().has("com.example.a"));
		assertTrue(requests("reportPopupCv/?pid=com.example.a&uuid=u1&site_id=1000&ad_id=5&cv_time=").size() == 1);

		// An entry with expire 1 counts as expired: sendConversionsFor drops it at once, as the
		// assertion that follows shows.
		manager.getPreferences().edit().putString("cpi", "{\"com.example.old\":{\"ad_id\":\"7\",\"expire\":1,\"cv_time\":0}}").commit();
		manager.sendConversionsFor("com.example.old");
		assertFalse(manager.loadPendingConversions().has("com.example.old"));

		// a failed send is stamped, and only stamped ones are sent again
		manager.parseAdUri("gamefeat://ad?id=com.example.b&ad_id=ad_icon_6");
		// No send is ever made for this entry, so its cv_time stays 0.
		manager.parseAdUri("gamefeat://ad?id=com.example.c&ad_id=8");
		// With the server stopped, the send for b fails and b's cv_time gets a non-zero stamp.
		server.stop();
		manager.sendConversionsFor("com.example.b");
		waitUntil(() -> manager.loadPendingConversions().optJSONObject("com.example.b").optLong("cv_time") > 0);
		// The new server starts with an empty request list, so the counts below cover only the
		// resend.
		serve();
		manager.loadSiteId();
		manager.sendPendingConversions();
		waitUntil(() -> !manager.loadPendingConversions().has("com.example.b"));
		assertEquals(1, requests("reportIconCv/?pid=com.example.b&uuid=u1&site_id=1000&ad_id=6&cv_time=").size());
		assertTrue(manager.loadPendingConversions().has("com.example.c"));
		// Only b's reportIconCv reached the new server; c, never stamped, was not sent.
		assertEquals(1, server.requests.size());
	}

	@Test
	public void iconTimerStartsAfterEachSuccessfulIconRequest() throws Exception {
		AdManager manager = managerWithUuid("u1");
		manager.start(app, false, true, false);
		// handler becomes non-null when the icon timer starts, which LoadAdsListener does after a
		// successful ad request while icons are enabled.
		waitUntil(() -> manager.handler != null);
		JSONArray icons = manager.loadIcons();
		assertEquals("ad_icon_1", icons.getJSONObject(0).getString("ad_id"));
		assertEquals(1, requests("requestAdsAll.json?uuid=u1&site_id=1000&useCustom=0&useIcon=1&usePopup=0&popup=").size());
		// The first batch ends with isFirstRequest=1.
		assertTrue(server.requests.get(0).endsWith("&isFirstRequest=1"));

		// With handler cleared, the wait below can see the timer being started again, by
		// IconsListener once the request from showIcons succeeds.
		manager.handler = null;
		manager.showIcons(icons);
		waitUntil(() -> manager.handler != null);
		// Stopping the timer keeps further requests from changing server.requests before the next
		// assertion reads it.
		manager.stopTimer();
		// the next batch sends the cached icon impressions, and isFirstRequest only once
		assertTrue(server.requests.get(1).endsWith("&icon=ad_icon_1&self_icon=1000&custom=&isFirstRequest=0"));
	}

	@Test
	public void requestTellsItsListenerStartThenItsResultThenFinish() throws Exception {
		AdManager manager = managerWithUuid("u1");
		List<String> events = new ArrayList<>();
		AdEventListener listener = new AdEventListener() {
			public void onSuccess() { events.add("success"); }
			public void onError() { events.add("error"); }
			public void onStart() { events.add("start"); }
			public void onFinish() { events.add("finish"); }
		};
		// AdRequestCallback reports start, then success or error, then finish; a path the server
		// doesn't know gives error.
		new HttpTask(new AdRequestCallback(manager, listener)).requestGet(server.url() + "requestAdsAll.json?uuid=u1");
		waitUntil(() -> events.contains("finish"));
		assertEquals(Arrays.asList("start", "success", "finish"), events);

		events.clear();
		new HttpTask(new AdRequestCallback(manager, listener)).requestGet(server.url() + "missing.json");
		waitUntil(() -> events.contains("finish"));
		assertEquals(Arrays.asList("start", "error", "finish"), events);
	}

	@Test
	public void adCacheAndLinksKeepTheirRules() throws Exception {
		AdManager manager = managerWithUuid("u1");
		manager.parseAdJson("{\"Customs\":[],\"Icons\":[{\"ad_id\":\"old\"}],\"Popups\":{},\"Imp\":{}}");
		// This response has no Popups, and the cache still holds the first response's icons
		// afterwards.
		manager.parseAdJson("{\"Customs\":[],\"Icons\":[{\"ad_id\":\"new\"}],\"Imp\":{}}");
		assertEquals("old", manager.loadIcons().getJSONObject(0).getString("ad_id"));

		// A link outside the gamefeat scheme gives an Ad with empty id and ad id and stores no
		// conversion, so with nothing ever stored the pending conversions are null.
		Ad ad = manager.parseAdUri("https://example.com/?id=com.example.x&ad_id=9");
		assertEquals("", ad.getId());
		assertEquals("", ad.getAdId());
		assertNull(manager.loadPendingConversions());
	}
}
