/*
 * Receives an ad request's progress: onStart, then onSuccess or onError, then onFinish.
 */
package jp.basicinc.gamefeat.android.sdk.net;

import java.util.EventListener;

public interface AdEventListener extends EventListener {

    public void onSuccess();

    public void onError();

    /** start */
    public void onStart();

    /**
     * finish
     */
    public void onFinish();

}
