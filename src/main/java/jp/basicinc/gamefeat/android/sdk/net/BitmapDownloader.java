/*
 * Downloads an image over HTTP on the calling thread and decodes it into a Bitmap. It returns null
 * when the request fails, times out, gets an unexpected status or cannot be decoded. Each call
 * builds its own client with 10-second connect and read timeouts, so calls share only the static
 * user agent.
 */
package jp.basicinc.gamefeat.android.sdk.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BitmapDownloader {
	
	private static String userAgent; 


	private static int TIMEOUT_MS = 10000;
	
	public BitmapDownloader() {		
	}

    public static Bitmap download(String url) {
        Bitmap bitmap = null;

        // HTTPパラメータを構築
        final HttpClient httpClient = new DefaultHttpClient();
        final HttpParams httpParams = httpClient.getParams();
        
        // sync call timeout
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);

        httpParams.setParameter(HttpUtil.USER_AGENT_KEY, userAgent);


        // Every exception is printed and swallowed, so the method never throws and reports failure
        // only through a null return.
        try {
            final HttpGet httpGet = new HttpGet(url);
            final HttpResponse response = httpClient.execute(httpGet);

            // Only 200 and 304 reach the decoder; any other status leaves bitmap null.
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                case HttpStatus.SC_NOT_MODIFIED:
                {
                    final InputStream is = response.getEntity().getContent();
                    // decodeStream returns null for data it cannot decode, which the caller sees
                    // the same as a failed request.
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                }
                break;
            }
        } catch (SocketTimeoutException e){
            // ignore and do nothing
            e.printStackTrace();
        } catch(IOException e){
            // ignore and do nothing
            e.printStackTrace();
        } catch(Exception e){
            // ignore and do nothing
            e.printStackTrace();
        }

        return bitmap;
    }
}
