/*
 * Relays the reportUUID reply to an AdEventListener; a successful reply is stored through
 * parseAdJson before onSuccess, so a reply with the four ad sections also fills the stored ad
 * data.
 */
package jp.basicinc.gamefeat.android.sdk.net;

class UuidRequestCallback implements StringLoadListener {
    final AdManager manager;
    private final AdEventListener listener;

    UuidRequestCallback(AdManager manager, AdEventListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onLoadFailed() {
        listener.onError();
    }

    @Override
    public void onLoaded(String result) {
        manager.parseAdJson(result);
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
