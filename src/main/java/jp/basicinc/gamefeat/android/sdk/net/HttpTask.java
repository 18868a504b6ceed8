/*
 * Runs one GET or POST through HttpUtil on a background thread and reports to a StringLoadListener
 * on the UI thread: onStart first, then onLoaded with the body or onLoadFailed, then onFinish. The
 * parameters are the method, the URL and an optional POST body. Being an AsyncTask, each instance
 * can be executed only once.
 */
package jp.basicinc.gamefeat.android.sdk.net;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * HTTPリクエストを行うクラス
 *
 */
public class HttpTask extends AsyncTask<String, Void, HashMap> {
    /** ロード完了ハンドラ */
    private StringLoadListener callback;
    private String getMethod = "GET";
    private String postMethod = "POST";

    /**
     * Shared by every task: requestWithUserAgent replaces it, and requestGet reuses whatever value
     * was set last.
     */
    private static String userAgent;

    public HttpTask(StringLoadListener callback) {
        this.callback = callback;
    }

	protected HashMap doRequest(String... params) {
		String method = "GET";
		String url = "";
		String postData = "";
		
		HttpUtil.setUserAgent(userAgent);				
		method = params[0];
		url = params[1];
		HashMap map = null;
		
		if (method.indexOf(getMethod) >= 0) {			
			map = HttpUtil.get(url);
		} else if (method.indexOf(postMethod) >= 0) {
			postData = params.length >= 3 ? params[2] : "";			
			map = HttpUtil.postJson(url, postData);					
		}else{
			return null;
		}
        // Any status other than HttpUtil.STATUS_OK is turned into null, which onResult reports as
        // a failure.
        if(Integer.valueOf((String)map.get(HttpUtil.STATUS_CODE_KEY)) != HttpUtil.STATUS_OK){
        	return null;
        }
		return map;
	}
    
    public void requestGet(String url) {
    	this.execute(getMethod, url);
    }
    
    public void requestWithUserAgent(String url, String userAgent) {
    	HttpTask.userAgent = userAgent;
    	this.execute(getMethod, url);
    }

    /**
     * Runs on the UI thread; a null result means failure, and onFinish always follows either
     * outcome.
     */
    protected void onResult(HashMap result) {
        if (result == null) {
            callback.onLoadFailed();
        } else {
            callback.onLoaded((String)result.get(HttpUtil.RESULT_KEY));
        }
        callback.onFinish();
    }

	@Override
	protected HashMap doInBackground(String... params) {
		return this.doRequest(params);
	}
	

    @Override
    protected void onPostExecute(HashMap result) {
        onResult(result);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPreExecute() {
        callback.onStart();
    }
}
