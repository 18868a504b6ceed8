/*
 * Discards every HTTP outcome; reportClick uses it because a click reply needs no handling.
 */
package jp.basicinc.gamefeat.android.sdk.net;

class EmptyCallback implements StringLoadListener {
    final AdManager manager;

    EmptyCallback(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onLoaded(String result) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
