/*
 * Runs BitmapDownloader off the main thread and reports the outcome to a listener. onStart comes
 * before the download, then on the UI thread either onLoaded or onLoadFailed, followed by onFinish
 * in both cases.
 */
package jp.basicinc.gamefeat.android.sdk.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

	private BitmapLoadListener listener;

	public BitmapLoadTask(final BitmapLoadListener listener) {
		this.listener = listener;
	}
	
    /**
     * As with any AsyncTask, an instance can be executed only once; a second call throws
     * IllegalStateException.
     */
    public void load(String url) {
        execute(url);
    }

    @Override
    protected Bitmap doInBackground(String... arg) {
        return downloadBitmap(arg);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverBitmap(result);
    }

    @Override
    protected void onPreExecute() {
    	listener.onStart();
    }

	/**
	 * Only the first URL is used.
	 */
	protected Bitmap downloadBitmap(String... url) {
        return BitmapDownloader.download(url[0]);
    }

	protected void deliverBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			listener.onLoadFailed();
		} else {
			listener.onLoaded(bitmap);
		}
		listener.onFinish();
	}
	
}
