package jp.basicinc.gamefeat.android.sdk.net;

/**
 * Starts the icon timer once an ad request has succeeded, when icons are enabled.
 */
class LoadAdsListener implements AdEventListener {
    final AdManager manager;

    LoadAdsListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess() {
        if (manager.isIconEnabled()) {
            manager.startTimer();
        }
    }

    @Override
    public void onError() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
