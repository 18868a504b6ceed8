/*
 * Relays an ad request's HTTP outcome to an AdEventListener, storing the reply through
 * AdManager.parseAdJson before reporting success.
 */
package jp.basicinc.gamefeat.android.sdk.net;

class AdRequestCallback implements StringLoadListener {
    final AdManager manager;
    private final AdEventListener listener;

    AdRequestCallback(AdManager manager, AdEventListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onLoadFailed() {
        listener.onError();
    }

    @Override
    public void onLoaded(String json) {
        // Stored first, so by onSuccess the new icons and saved JSON are already in place.
        manager.parseAdJson(json);
        listener.onSuccess();
    }

    @Override
    public void onStart() {
        listener.onStart();
    }

    @Override
    public void onFinish() {
        listener.onFinish();
    }
}
