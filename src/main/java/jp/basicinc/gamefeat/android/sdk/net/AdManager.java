/*
 * Coordinates an ad SDK: it reads the site id and API address from the app's manifest meta-data,
 * keeps settings and server replies in a per-package SharedPreferences file, and sends ad, UUID,
 * click and conversion requests through HttpTask. start saves the use flags and calls initialize,
 * which builds the user agent. If there is no saved UUID, initialize runs AdvertisingIdTask, which
 * ends in reportUuid; otherwise it runs loadAds. Either reply is stored by parseAdJson. A click
 * URL parsed by parseAdUri or parseAdUrl leaves a pending conversion, which sendConversionsFor
 * reports and ConversionCallback then updates. A context must be set (start, setup or getInstance)
 * before any method that touches preferences.
 */
package jp.basicinc.gamefeat.android.sdk.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.basicinc.gamefeat.android.sdk.asset.DeviceUtils;
import jp.basicinc.gamefeat.android.sdk.endpoint.Endpoint;
import jp.basicinc.gamefeat.android.sdk.view.AdIconView;
import jp.basicinc.gamefeat.android.sdk.view.GameFeatAppActivity;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper classes in this package read and write its package-private fields directly, such as
 * context, uuid and handler.
 */
public class AdManager {

    /**
     * Set by the first AdManager constructed, through getInstance or directly; getInstance sets
     * the context only when it creates the instance itself, so a context passed to later calls is
     * ignored.
     */
    private static AdManager instance = null;

    private static int state = 1;

    /**
     * Taken from the meta-data gamefeat_site_id by loadSiteId, or set by setSiteId, and appended
     * to every request URL as site_id.
     */
    private String siteId;

    /** Base address of the ad API; the meta-data gamefeat_api_url replaces it in loadSiteId. */
    private String apiUrl = "https://www.adnetwork.example/api/v1/";

    /** アプリケーションサイトバージョン */
    public String siteVersion;

    /**
     * The one-shot task scheduled by startTimer; stopTimer uses it being non-null to know a timer
     * exists.
     */
    private TimerTask mTimerTask;

    /**
     * Created on the thread of the first startTimer call; ReportTimerTask posts through it so
     * showIcons runs on that thread rather than on the Timer thread.
     */
    Handler handler;

    /** Activityインスタンス */
    Context context;

    /** 動作モード */
    private Endpoint mode = Endpoint.DEFAULT;

    /** UserAgent */
    public String userAgent = "";

    /** 端末UUID */
    public String uuid;

    private JSONArray icons;

    private Calendar lastLoad;

    /**
     * Delay in seconds before the timer fires; startTimer turns 30 into 30 * 1000 = 30000 ms.
     */
    private int interval = 30;

    /**
     * Left at -1 by every method here; getCount returns it.
     */
    private int count = -1;

    /**
     * Passed to each AdIconView.setDisplayText in showIcons.
     */
    private Boolean firstRequest = true;

    /**
     * False until startTimer sets it; showIcons then requests the "Icons" set instead of "Popups".
     */
    private Boolean useIcon = false;

    /**
     * The first instance becomes the shared one; iconViews starts empty, so getAdJson leaves out
     * the count parameter while it stays so.
     */
    public AdManager() {
        if (instance == null) {
            instance = this;
        }
        iconViews = new ArrayList<AdIconView>();
    }

    /**
     * Creates the shared instance lazily and gives it the context only on that first call.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
            instance.setContext(context);
        }
        return instance;
    }

    public HttpTask httpTask = null;

    private boolean isLoad = false;

    private List viewList = null;

    /**
     * AdIconView objects filled by showIcons in index order; their number is sent to the server as
     * count.
     */
    private List iconViews;

    private Calendar lastLoadTime = null;

    /**
     * Returns "" when no UUID has been saved yet, which hasUuid treats as missing.
     */
    private String loadUuid() {
        SharedPreferences prefs = getPreferences();
        return prefs.getString("uuid", "");
    }

    /**
     * commit writes synchronously, so a loadUuid right after sees the new value.
     */
    final void saveUuid(String uuid) {
        SharedPreferences prefs = getPreferences();
        Editor e = prefs.edit();
        e.putString("uuid", uuid);
        e.commit();
    }

    Boolean popupEnabled = false;

    /**
     * Sent as isFirstRequest=1 on this instance's first getAdJson and 0 on every later one.
     */
    private Boolean isFirstRequest = true;

    /**
     * Stores a requestAdsAll or reportUUID reply that must hold the arrays Customs and Icons and
     * the objects Popups and Imp; invalid JSON or any missing key is swallowed and changes
     * nothing.
     */
    final void parseAdJson(String json) {

        JSONArray customs;
        JSONArray icons;
        try {
            JSONObject adJson = new JSONObject(json);

            // All four reads happen before any write, so a reply lacking one key leaves every
            // stored copy and the icons field as they were.
            customs = adJson.getJSONArray("Customs");
            icons = adJson.getJSONArray("Icons");
            JSONObject popups = adJson.getJSONObject("Popups");
            JSONObject imp = adJson.getJSONObject("Imp");

            // Each section is committed on its own edit; loadImpJson later reads json_imp to fill
            // the next request's impression parameters, and loadIcons reads json_icons for
            // showIcons.
            SharedPreferences prefs = getPreferences();
            prefs.edit().putString("json_customs", customs.toString()).commit();
            prefs.edit().putString("json_icons", icons.toString()).commit();
            prefs.edit().putString("json_popups", popups.toString()).commit();
            prefs.edit().putString("json_imp", imp.toString()).commit();
            setIcons(icons);
        } catch (JSONException e) {
        }
    }

    /**
     * Gives an empty object when nothing is stored or the stored text is not valid JSON, so every
     * lookup in getAdJson then throws and its impression values stay empty.
     */
    private JSONObject loadImpJson() {
        JSONObject imp = new JSONObject();

        try {
            SharedPreferences prefs = getPreferences();
            String json = prefs.getString("json_imp", "");
            imp = new JSONObject(json);
        } catch (JSONException e) {
        }
        return imp;
    }

    /**
     * Reads the flag that start saved.
     */
    final Boolean isIconEnabled() {
        SharedPreferences prefs = getPreferences();
        return prefs.getBoolean("useIcon", false);
    }

    /**
     * Builds the requestAdsAll.json URL from the saved use flags, the UUID, the site id, the icon
     * view count and the impression URLs kept from the previous reply, then sends it;
     * AdRequestCallback stores the reply through parseAdJson before notifying the listener.
     */
    private void getAdJson(String type, AdEventListener listener) {
        SharedPreferences prefs = getPreferences();
        Boolean useCustom = prefs.getBoolean("useCustom", false);
        Boolean useIcon = prefs.getBoolean("useIcon", false);
        Boolean usePopup = prefs.getBoolean("usePopup", false);

        String countParam = "";

        if (iconViews.size() > 0) {
            countParam = "&count=" + iconViews.size();
        }
        // Reloaded on each call, so a UUID that AdvertisingIdTask saved after initialize is used
        // here.
        uuid = loadUuid();

        // Reads the meta-data again on every request, so a value given to setSiteId is replaced
        // whenever the manifest names a site id.
        loadSiteId();
        siteId = getSiteId();

        String url;
        String impPopupUrl = "";
        String impIconPopupUrl = "";
        String impSelfPopupUrl = "";

        String impIconUrl = "";
        String impSelfIconUrl = "";

        String impCustomUrl = "";
        String impUrls = "";

        JSONObject jsonImp = loadImpJson();

        // Icons reads imp_icon and imp_icon_self from Imp.Icons; Popups reads four keys from
        // Imp.Popups; Customs reads Imp.Customs as a string. On a missing key the trace is printed
        // and the values read before it are kept. loadAds passes null, which matches no branch.
        try {
            if (type == "Icons") {
                JSONObject imp = jsonImp.getJSONObject(type);
                impIconUrl = imp.getString("imp_icon");
                impSelfIconUrl = imp.getString("imp_icon_self");
            } else if (type == "Popups") {
                JSONObject imp = jsonImp.getJSONObject(type);
                impIconPopupUrl = imp.getString("imp_icon");
                impSelfPopupUrl = imp.getString("imp_popup_self");
                impPopupUrl = imp.getString("imp_popup");
                impSelfIconUrl = imp.getString("imp_icon_self");
            } else if (type == "Customs") {
                impCustomUrl = jsonImp.getString(type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cleared before the request is sent, so a failed first request still counts as the first.
        int isFirstRequestInt = isFirstRequest ? 1 : 0;
        isFirstRequest = false;

        // Values are inserted as stored, without encoding; on a first call with no stored Imp the
        // result is popup=&icon_popup=&self_popup=&icon=&self_icon=&custom=&isFirstRequest=1.
        impUrls = String.format("popup=%s&icon_popup=%s&self_popup=%s&icon=%s&self_icon=%s&custom=%s&isFirstRequest=%d", impPopupUrl,
                impIconPopupUrl, impSelfPopupUrl, impIconUrl, impSelfIconUrl, impCustomUrl, isFirstRequestInt);

        // Each flag becomes 1 or 0; with three icon views countParam adds &count=3, otherwise
        // nothing.
        url = apiUrl + "requestAdsAll.json?uuid=" + uuid + "&site_id=" + siteId + "&useCustom=" + (useCustom ? 1 : 0)
                + "&useIcon=" + (useIcon ? 1 : 0) + "&usePopup=" + (usePopup ? 1 : 0) + countParam + "&" + impUrls;
        new HttpTask(new AdRequestCallback(this, listener)).requestWithUserAgent(url, getUserAgent());
    }

    /**
     * Registers the current uuid with the server together with the saved flags, siteVersion and
     * the stored json_gf_button_id ("" if unset). It uses the uuid and siteId fields as they stand
     * without reloading them, and UuidRequestCallback passes the reply to parseAdJson as it would
     * an ad reply.
     */
    void reportUuid(final AdEventListener listener) {
        String url;

        SharedPreferences prefs = getPreferences();
        Boolean useCustom = prefs.getBoolean("useCustom", false);
        Boolean useIcon = prefs.getBoolean("useIcon", false);
        Boolean usePopup = prefs.getBoolean("usePopup", false);

        HttpTask task = new HttpTask(new UuidRequestCallback(this, listener));

        String button_id = getButtonId();

        url = apiUrl + "reportUUID.json?uuid=" + uuid + "&site_id=" + siteId + "&useCustom=" + (useCustom ? 1 : 0) + "&useIcon="
                + (useIcon ? 1 : 0) + "&usePopup=" + (usePopup ? 1 : 0) + "&site_ver=" + siteVersion + "&btn_id=" + button_id;

        task.requestWithUserAgent(url, getUserAgent());
    }

    private Boolean isInitialized = false;

    /**
     * The order matters: the context is needed for preferences, and the user agent must be saved
     * before any request because getAdJson and reportUuid read it back through getUserAgent.
     */
    private void initialize(Context context) {
        setContext(context);
        isInitialized = true;

        /** アプリケーションサイトID */
        try {
            loadSiteId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        uuid = loadUuid();

        userAgent = buildUserAgent();
        // The appends stop at the first exception from the telephony lookups, and whatever was
        // added before it is kept.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            userAgent += "Operator=" + tm.getSimOperator() + "; ";
            userAgent += "OperatorName=" + tm.getSimOperatorName() + "; ";
            userAgent += "PhoneType=" + tm.getPhoneType() + "; ";
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Kept in preferences, so getUserAgent returns this full string to later requests,
        // including after a restart, until initialize runs again.
        saveUserAgent(userAgent);

        // Without a network no request is made at all. Without a UUID, AdvertisingIdTask makes one
        // and reports it; with one, ads are requested at once.
        if (DeviceUtils.isNetworkAvailable(context)) {
            if (!hasUuid()) {
                fetchAdvertisingId();
            } else {
                loadAds(null);
            }
        }
    }

    private Timer timer;

    private void setContext(Context context) {
        this.context = context;
    }

    private void saveUserAgent(String userAgent) {
        SharedPreferences prefs = getPreferences();
        Editor e = prefs.edit();
        e.putString("useragent", userAgent);
        e.commit();
    }

    /**
     * Base part of the user agent, also the fallback in getUserAgent; on API 21 it ends in "API
     * LEVEL 21; ".
     */
    private static String buildUserAgent() {
        return "Andorid; " + "GameFeatSDK; " + Build.MODEL + "; " + "API LEVEL " + android.os.Build.VERSION.SDK_INT + "; ";
    }

    /**
     * getAdJson receives a null type, so the request carries empty impression values.
     */
    private void loadAds(String type) {
        getAdJson(type, new LoadAdsListener(this));
    }

    /**
     * Runs on a background thread; its result arrives on the UI thread and goes to reportUuid.
     */
    private void fetchAdvertisingId() {
        new AdvertisingIdTask(this).execute();
    }

    /**
     * Needs context to be set first; for a package named a.b the file is gamefeat_sdk_a.b.
     */
    final SharedPreferences getPreferences() {
        return context.getSharedPreferences("gamefeat_sdk_" + context.getPackageName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Falls back to the base string when initialize has not saved a full one.
     */
    public String getUserAgent() {
        SharedPreferences prefs = getPreferences();
        return prefs.getString("useragent", buildUserAgent());
    }

    /**
     * Builds the ad page URL on the current mode's endpoint from the fields as they are now, with
     * sdk_ver fixed in the string.
     */
    public String getAdUrl(String button_id) {
        String url = this.mode.getUrl() + "?uuid=" + this.uuid + "&site_id=" + siteId + "&site_ver=" + this.siteVersion + "&btn_id=" + button_id
                + "&sdk_ver=" + "3.3.0";

        return url;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a context that is not an Activity.
     */
    public void openUrl(Context context, String url) {

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }

    /**
     * Reports the click before leaving the app; any exception, such as no activity handling
     * market: links, is swallowed.
     */
    public void openMarket(Context context, Ad ad) {
        try {
            reportClick(ad);
            openUrl(context, "market://details?id=" + ad.getId().toString());
        } catch (Exception e) {
        }
    }

    public void openLink(Context context, Ad ad, String url) {
        try {
            reportClick(ad);
            openUrl(context, url);
        } catch (Exception e) {
        }
    }

    /**
     * Entry point: setup sets the context so the flags can be saved, and the saved flags are what
     * every later request reads.
     */
    public void start(Context context, boolean useCustom, boolean useIcon, boolean usePopup) {

        setup(context);

        this.siteVersion = DeviceUtils.getAppVersion(context);

        SharedPreferences prefs = getPreferences();
        prefs.edit().putBoolean("useCustom", useCustom).commit();
        prefs.edit().putBoolean("useIcon", useIcon).commit();
        prefs.edit().putBoolean("usePopup", usePopup).commit();

        initialize(context);
    }

    public void setLastLoad(Calendar load) {
        this.lastLoad = load;
    }

    /**
     * Path under apiUrl used by reportClick; setReportUrlType switches it.
     */
    private String reportUrl = "reportClick/";

    /**
     * Sends without waiting: EmptyCallback ignores the reply and any failure.
     */
    public void reportClick(Ad ad) {
        HttpTask task = new HttpTask(new EmptyCallback(this));
        task.requestGet(apiUrl + reportUrl + "?pid=" + ad.getId() + "&uuid=" + uuid + "&site_id=" + siteId + "&ad_id=" + ad.getAdId() + "&design_id="
                + ad.getDesignId() + "&btn_id=" + ad.getBtnId());
    }

    public void sendRequest(BitmapLoadListener listener, String url) {
        BitmapLoadTask task = new BitmapLoadTask(listener);
        task.load(url);
    }

    public void setMode(Endpoint mode) {
        this.mode = mode;
    }

    /**
     * Called by parseAdJson after each stored reply, stamping lastLoad with the current time.
     */
    public void setIcons(JSONArray iconArray) {
        this.setLastLoad(Calendar.getInstance());
        this.icons = iconArray;
    }

    /**
     * Falls back to preferences when the field is empty, and keeps the loaded value in the field.
     */
    public boolean hasUuid() {
        if (uuid == null || uuid.length() == 0) {
            uuid = loadUuid();
            return (uuid != null && uuid.length() != 0);
        }

        return true;
    }

    /**
     * Sets the context, which must be done before any call that reads preferences.
     */
    public void setup(Context context) {

        siteVersion = DeviceUtils.getAppVersion(context);
        this.setContext(context);
    }

    /**
     * Pairs each icon view with the array entry at the same index, after resetting it, and then
     * requests the next set of ads. With four views and two entries, views 0 and 1 get icons and
     * views 2 and 3 stay reset. An entry missing any of the six keys leaves its view reset.
     */
    public void showIcons(JSONArray iconArray) {
        // Bound to the calling thread, which must have a Looper; when run from the timer this is
        // the thread that created handler.
        final Handler ha = new Handler();

        int i = 0;
        Iterator<AdIconView> it = iconViews.iterator();
        while (it.hasNext()) {
            AdIconView iconView = it.next();
            iconView.reset();
            iconView.setDisplayText(firstRequest);
            if (i < iconArray.length()) {
                try {
                    final String imageUrl = iconArray.getJSONObject(i).getString("app_icon_url");
                    final String redirectUrl = iconArray.getJSONObject(i).getString("redirect_url");
                    final String appName = iconArray.getJSONObject(i).getString("app_name");
                    final String linkType = iconArray.getJSONObject(i).getString("link_type");
                    final String packageName = iconArray.getJSONObject(i).getString("package_name");
                    final String adId = iconArray.getJSONObject(i).getString("ad_id");

                    ha.post(new Runnable() {
                        public void run() {
                            iconView.setIcon(imageUrl, redirectUrl, linkType, appName, packageName, adId);
                        }
                    });
                } catch (Exception e) {
                }
            }
            // Advances even when an entry fails, so views stay matched to their indexes.
            i++;
        }
        // Requests the next set of ads: "Icons" once startTimer has run, "Popups" before that.
        getAdJson(useIcon ? "Icons" : "Popups", new IconsListener(this));

    }

    /**
     * Schedules a single refresh interval seconds ahead and cancels any earlier one first, so at
     * most one is pending; handler is made once, on the thread of the first call.
     */
    protected void startTimer() {
        if (handler == null) {
            handler = new Handler();
        }
        stopTimer();
        useIcon = true;
        timer = new Timer(false);
        mTimerTask = new ReportTimerTask(this);
        timer.schedule(mTimerTask, interval * 1000);
    }

    /**
     * Cancels the task and its Timer, whose non-daemon thread then ends.
     */
    protected void stopTimer() {
        // The check is on mTimerTask because timer is still null before the first startTimer.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            timer.cancel();
            mTimerTask = null;
        }
    }

    // uriをチェックする
    public boolean isNotGamefeatScheme(String url) {
        if (url.indexOf("gamefeat://") != 0) {

            return true;
        }

        return false;
    }

    // URLのパラメータからURLを抜き出す
    public String parseUrlParam(String webViewUrl) {
        List<NameValuePair> query = null;
        String url = "";
        try {
            query = URLEncodedUtils.parse(new URI(webViewUrl), "UTF-8");
            for (NameValuePair nameValuePair : query) {
                if (nameValuePair.getName().compareTo("url") == 0) {
                    url = nameValuePair.getValue();
                    break;
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Picks the report path from the ad id's prefix and strips the prefix: "ad_icon_42" goes to
     * reportIconCv with ad_id=42, and an id without a known prefix goes to reportCv unchanged.
     */
    private void sendConversion(String id, String adId, long time) {
        // The callback is built before time is replaced, so it keeps the original value; a 0 here
        // makes ConversionCallback.onFinish stamp cv_time after this first send.
        HttpTask task = new HttpTask(new ConversionCallback(this, id, time));

        if (time == 0) {
            time = System.currentTimeMillis();
        }
        if (adId.startsWith("ad_popup_")) {
            adId = adId.replace("ad_popup_", "");
            task.requestGet(apiUrl + "reportPopupCv/?pid=" + id + "&uuid=" + uuid + "&site_id=" + siteId + "&ad_id=" + adId
                    + "&cv_time=" + time);
        } else if (adId.startsWith("ad_icon_")) {
            adId = adId.replace("ad_icon_", "");
            task.requestGet(apiUrl + "reportIconCv/?pid=" + id + "&uuid=" + uuid + "&site_id=" + siteId + "&ad_id=" + adId
                    + "&cv_time=" + time);
        } else if (adId.startsWith("ad_url_")) {
            adId = adId.replace("ad_url_", "");
            task.requestGet(apiUrl + "reportUrlCv/?pid=" + id + "&uuid=" + uuid + "&site_id=" + siteId + "&ad_id=" + adId
                    + "&cv_time=" + time);
        } else {
            task.requestGet(apiUrl + "reportCv/?pid=" + id + "&uuid=" + uuid + "&site_id=" + siteId + "&ad_id=" + adId
                    + "&cv_time=" + time);
        }
    }

    /**
     * Keeps one entry per id in the "cpi" preference, replacing any earlier one. The entry expires
     * 1000 * 60 * 60 * 24 = 86,400,000 ms (24 hours) from now and has cv_time 0, meaning not yet
     * reported.
     */
    private void storePendingConversion(String id, String adId) {
        JSONObject pendingConversions = loadPendingConversions();
        if (pendingConversions == null) {
            pendingConversions = new JSONObject();
        }
        try {
            if (pendingConversions.has(id)) {
                pendingConversions.remove(id);
            }
            JSONObject data = new JSONObject();
            data.put("ad_id", adId);
            // 有効期間を 24hr
            data.put("expire", System.currentTimeMillis() + 1000 * 60 * 60 * 24);
            data.put("cv_time", 0);
            pendingConversions.put(id, data);

            SharedPreferences prefs = getPreferences();
            Editor e = prefs.edit();
            e.putString("cpi", pendingConversions.toString());
            e.commit();
        } catch (Exception e1) {
        }
    }

    /**
     * Returns null when nothing is stored or the text is not valid JSON; every caller then starts
     * from an empty object.
     */
    final JSONObject loadPendingConversions() {

        JSONObject pendingConversions = null;
        try {
            SharedPreferences prefs = getPreferences();
            pendingConversions = new JSONObject(prefs.getString("cpi", ""));
        } catch (Exception e) {
        }

        return pendingConversions;
    }

    /**
     * Resends only entries whose cv_time is above 0, which ConversionCallback sets after a first
     * report fails; it does not check expiry. Entries still at 0 wait for sendConversionsFor.
     */
    public void sendPendingConversions() {
        JSONObject pendingConversions = loadPendingConversions();
        if (pendingConversions == null) {
            pendingConversions = new JSONObject();
        }
        @SuppressWarnings("unchecked")
        Iterator<String> it = pendingConversions.keys();
        while (it.hasNext()) {

            String key = it.next();
            JSONObject conv;
            try {

                conv = pendingConversions.getJSONObject(key);
                long cvTime = conv.getLong("cv_time");
                if (cvTime > 0) {
                    sendConversion(key, conv.getString("ad_id"), cvTime);
                }

            } catch (Exception e) {
            }
        }
    }

    public void openAppActivity(Context context) {
        Intent intent = new Intent(context, GameFeatAppActivity.class);
        context.startActivity(intent);
    }

    public Ad parseAdUri(String url) {
        String id = "";
        String adId = "";
        String designId = "";
        String button_id = "";

        if (url.indexOf("gamefeat://") == 0) {
            List<NameValuePair> query = null;
            try {
                query = URLEncodedUtils.parse(new URI(url), "UTF-8");
                Iterator<NameValuePair> itr = query.iterator();
                adId = "";
                id = "";
                designId = "";
                button_id = "";
                while (itr.hasNext()) {

                    NameValuePair params = itr.next();

                    if (params.getName().compareTo("ad_id") == 0) {

                        adId = params.getValue();
                        continue;
                    }
                    if (params.getName().compareTo("id") == 0) {

                        id = params.getValue();

                        continue;
                    }

                    if (params.getName().compareTo("design_id") == 0) {

                        designId = params.getValue();
                        continue;
                    }
                    if (params.getName().compareTo("btn_id") == 0) {
                        button_id = params.getValue();
                        continue;

                    }
                }
                storePendingConversion(id, adId);
            } catch (Exception e) {
            }
        }
        return new Ad(id, adId, designId, button_id);
    }

    /**
     * Same parsing as parseAdUri but for any URL, without the scheme check; a URI that fails to
     * parse gives an Ad with empty fields and stores nothing.
     */
    public Ad parseAdUrl(String url) {
        String id = "";
        String adId = "";
        String designId = "";
        String button_id = "";

        List<NameValuePair> query = null;
        try {
            query = URLEncodedUtils.parse(new URI(url), "UTF-8");
            Iterator<NameValuePair> itr = query.iterator();
            adId = "";
            id = "";
            designId = "";
            button_id = "";
            while (itr.hasNext()) {

                NameValuePair params = itr.next();

                if (params.getName().compareTo("ad_id") == 0) {

                    adId = params.getValue();
                    continue;
                }
                if (params.getName().compareTo("id") == 0) {

                    id = params.getValue();

                    continue;
                }

                if (params.getName().compareTo("design_id") == 0) {

                    designId = params.getValue();
                    continue;
                }
                if (params.getName().compareTo("btn_id") == 0) {
                    button_id = params.getValue();
                    continue;

                }
            }
            storePendingConversion(id, adId);
        } catch (Exception e) {
        }
        return new Ad(id, adId, designId, button_id);
    }

    // 端末に保存されているプレセットアイコンデータを読み出す。
    public JSONArray loadIcons() {

        JSONArray icons = new JSONArray();
        try {
            SharedPreferences prefs = getPreferences();
            String json = prefs.getString("json_icons", "");
            icons = new JSONArray(json);
        } catch (JSONException e) {
        }
        return icons;
    }

    /**
     * Leaves siteId unchanged when the metadata is missing or unreadable, and the API address
     * when it names none.
     */
    public void loadSiteId() {

        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) {
                if (bundle.get("gamefeat_api_url") != null) {
                    // apiUrl is replaced before the site id is read, so a bundle lacking
                    // gamefeat_site_id still changes the API address.
                    apiUrl = bundle.get("gamefeat_api_url").toString();
                }
                siteId = bundle.get("gamefeat_site_id").toString();

            }
        } catch (Exception e) {
        }
    }

    public String getSiteId() {
        return siteId;
    }

    /**
     * Acts only on the entry keyed by packageName. Before expiry it sends the conversion with its
     * stored cv_time, so 0 on a first send; after expiry it removes the entry through the
     * iterator. An entry stored at t with expire t + 86,400,000 is sent when this is called at t +
     * 1000.
     */
    public void sendConversionsFor(String packageName) {
        JSONObject pendingConversions = loadPendingConversions();
        if (pendingConversions == null) {
            pendingConversions = new JSONObject();
        }
        @SuppressWarnings("unchecked")
        Iterator<String> it = pendingConversions.keys();
        while (it.hasNext()) {

            String key = it.next();
            if (key.equals(packageName)) {
                JSONObject conv;
                try {
                    conv = pendingConversions.getJSONObject(key);
                    long current = System.currentTimeMillis();
                    long expire = conv.getLong("expire");
                    if (current < expire) {

                        sendConversion(key, conv.getString("ad_id"), conv.getLong("cv_time"));
                    } else {
                        it.remove();
                    }
                } catch (Exception e) {
                }
            }
        }

        // Written back even when nothing changed, which is how the removal of an expired entry is
        // kept.
        SharedPreferences prefs = getPreferences();
        Editor e = prefs.edit();
        e.putString("cpi", pendingConversions.toString());
        e.commit();

    }

    /**
     * Returns "" when no button id has been stored.
     */
    public String getButtonId() {
        SharedPreferences prefs = getPreferences();
        return prefs.getString("json_gf_button_id", "");

    }

    /**
     * "url" selects reportUrlClick/ and any other value reportClick/.
     */
    public void setReportUrlType(String type) {
        if (type.equals("url")) {
            this.reportUrl = "reportUrlClick/";
        } else {
            this.reportUrl = "reportClick/";
        }
    }

    public int getCount() {
        return this.count;
    }

    public void setSiteId(String id) {
        this.siteId = id;
    }

    public void onAdSelected(String packageName) {
    }

}
