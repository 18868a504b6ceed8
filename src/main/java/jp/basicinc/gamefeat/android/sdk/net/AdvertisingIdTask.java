/*
 * Produces a device identifier off the UI thread, then saves it and reports it to the server on
 * the UI thread. It prefers the Google Play services advertising ID and falls back to a random
 * UUID when that lookup throws. Either way hyphens are removed, so a random UUID becomes 32 hex
 * characters.
 */
package jp.basicinc.gamefeat.android.sdk.net;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

class AdvertisingIdTask extends AsyncTask<Void, Void, String> {
    final AdManager manager;

    AdvertisingIdTask(AdManager manager) {
        this.manager = manager;
    }

    protected String loadAdvertisingId(Void... args) {
        String newUUID;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(manager.context);
            newUUID = adInfo.getId().toString();
            newUUID = newUUID.replace("-", "");
        } catch (Exception e) {
            newUUID = UUID.randomUUID().toString();
            newUUID = newUUID.replace("-", "");
        }
        return newUUID;
    }

    protected void onUuidLoaded(String uuid) {
        // Set on the field as well as in preferences, because reportUuid uses the field without
        // reloading it.
        manager.uuid = uuid;
        manager.saveUuid(manager.uuid);
        manager.reportUuid(new UuidListener(this));
    }

    @Override protected String doInBackground(Void... params) {
        return loadAdvertisingId(params);
    }

    @Override protected void onPostExecute(String uuid) {
        onUuidLoaded(uuid);
    }
}
