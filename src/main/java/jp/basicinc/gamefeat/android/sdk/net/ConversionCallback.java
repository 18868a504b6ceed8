/*
 * Updates the stored pending conversions ("cpi") after a conversion report for one key. On success
 * onLoaded removes the entry; onFinish, which HttpTask calls after either outcome, then stamps
 * cv_time only for a first report (cvTime 0) whose entry still exists. A successful first report
 * therefore deletes the entry, while a failed one keeps it with cv_time above 0, so
 * sendPendingConversions will resend it.
 */
package jp.basicinc.gamefeat.android.sdk.net;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import org.json.JSONObject;

class ConversionCallback implements StringLoadListener {
    final AdManager manager;
    private final String adKey;
    /**
     * The time the report was sent with; 0 marks a first report.
     */
    private final long cvTime;

    ConversionCallback(AdManager manager, String adKey, long cvTime) {
        this.manager = manager;
        this.adKey = adKey;
        this.cvTime = cvTime;
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onLoaded(String result) {
        try {
            JSONObject pendingConversions = manager.loadPendingConversions();
            if (pendingConversions == null) {
                pendingConversions = new JSONObject();
            }

            pendingConversions.remove(adKey);

            SharedPreferences prefs = manager.getPreferences();
            Editor e = prefs.edit();
            e.putString("cpi", pendingConversions.toString());
            e.commit();
        } catch (Exception e1) {
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
        try {
            JSONObject pendingConversions = manager.loadPendingConversions();
            if (pendingConversions == null) {
                pendingConversions = new JSONObject();
            }

            // Throws once onLoaded has removed the entry; the catch below then leaves the store
            // unchanged.
            JSONObject conv = pendingConversions.getJSONObject(adKey);

            if (cvTime == 0) {
                conv.put("cv_time", System.currentTimeMillis());
                pendingConversions.remove(adKey);
                pendingConversions.put(adKey, conv);

                SharedPreferences prefs = manager.getPreferences();
                Editor e = prefs.edit();
                e.putString("cpi", pendingConversions.toString());
                e.commit();
            }
        } catch (Exception e) {
        }
    }
}
