package jp.basicinc.gamefeat.android.sdk.net;

/**
 * Follows the uuid report: once it has succeeded, starts the icon timer when icons are enabled.
 */
class UuidListener extends LoadAdsListener {

    UuidListener(AdvertisingIdTask task) {
        super(task.manager);
    }
}
