/*
 * Performs blocking HTTP GET and form-encoded POST requests and reports each outcome as a map of
 * two string entries: a status code under STATUS_CODE_KEY and the response body under RESULT_KEY.
 * Each request builds a fresh client with 10-second timeouts and the user agent last passed to
 * setUserAgent, which is shared static state. postJson turns JSON object text into form fields
 * before sending. Failures never throw; they map to negative status codes with an empty body.
 */
package jp.basicinc.gamefeat.android.sdk.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * ネットワーク通信汎用クラス
 */
public class HttpUtil {

    public static String STATUS_CODE_KEY = "status_code";
    public static String RESULT_KEY = "result";

    /**
     * Stored as strings in the result map, so STATUS_OK reads back as "1" and STATUS_TIMEOUT as
     * "-2".
     */
    public static int STATUS_OK = 1;
    public static int STATUS_ERROR = -1;
    public static int STATUS_TIMEOUT = -2;
    public static int STATUS_IO_ERROR = -3;

    /**
     * Used for both the connect and the read timeout, so a request can wait up to ten seconds for
     * each.
     */
    private static int TIMEOUT_MS = 10000;

    public static String USER_AGENT_KEY = "http.useragent";

    private static String userAgent;

    /**
     * JSONデータにてWEBサーバからデータを取得
     *
     * @param url
     * @param json_param
     * @return HashMap<String, String>
     */
    public static HashMap postJson(String url, String json_param) {

        HttpClient httpClient;
        HttpPost httpPost;

        // HTTPパラメータを構築
        httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);
        httpParams.setParameter(USER_AGENT_KEY, userAgent);

        // RESULT_KEY is added after the try, so every path returns both keys.
        HashMap returnParam = new HashMap();
        String strResult = "";
        try {
            httpPost = new HttpPost(url);

            List postParams = new ArrayList(1);
            JSONObject json_data;
            // Text that is not a valid JSON object is replaced with an empty object, so the POST
            // is sent with no fields rather than failing.
            try {
                json_data = new JSONObject(json_param);
            } catch (Exception e) {
                json_data = new JSONObject();
            }
            // Each top-level key becomes one form field: arrays and nested objects keep their JSON
            // text, other values use toString. So {"a":1,"b":[1,2]} is sent as a=1&b=%5B1%2C2%5D
            // after URL encoding.
            for(Iterator it = json_data.keys();it.hasNext();) {
                String key = (String)it.next();
                Object value = json_data.get(key);
                if(value instanceof JSONArray) {
                    postParams.add(new BasicNameValuePair(key, ((JSONArray)value).toString()));
                } else {
                    postParams.add(new BasicNameValuePair(key, value.toString()));
                }
            }

            // Names and values are percent-encoded as UTF-8 in an
            // application/x-www-form-urlencoded body.
            httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
            // リクエスト実行
            HttpResponse response = httpClient.execute(httpPost);
            // レスポンスを文字列で保持
            switch (response.getStatusLine().getStatusCode()) {
                // Only 200 counts as success; any other status, 304 included, gives STATUS_ERROR
                // and an empty result.
                case HttpStatus.SC_OK:
                    returnParam.put(STATUS_CODE_KEY, STATUS_OK + "");

                    InputStream is = response.getEntity().getContent();
                    try {
                        InputStreamReader input = new InputStreamReader(is);
                        BufferedReader reader = new BufferedReader(input);
                        StringBuilder resultBuffer = new StringBuilder();
                        // readLine drops line terminators, so a body made of the lines "a" and "b"
                        // comes back as "ab"; the reader uses the platform's default charset.
                        String line = reader.readLine();
                        while (line != null) {
                            resultBuffer.append(line);
                            line = reader.readLine();
                        }

                        strResult = resultBuffer.toString();
                    } finally {
                        // closing the content also releases the connection
                        is.close();
                    }
                    break;
                default:
                    returnParam.put(STATUS_CODE_KEY, STATUS_ERROR + "");
                    strResult = "";
                    break;
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so this handler must come
            // before the IOException one to be reached.
            e.printStackTrace();
            returnParam.put(STATUS_CODE_KEY, STATUS_TIMEOUT + "");
        } catch (IOException e) {
            e.printStackTrace();
            returnParam.put(STATUS_CODE_KEY, STATUS_IO_ERROR + "");
        } catch (Exception e) {
            // Anything else, such as an invalid URL rejected by HttpPost, is reported as
            // STATUS_ERROR.
            e.printStackTrace();
            returnParam.put(STATUS_CODE_KEY, STATUS_ERROR + "");
        }

        // On every failure path strResult is still empty here, even when reading failed partway,
        // so errors always carry an empty result.
        returnParam.put(RESULT_KEY, strResult);

        return returnParam;
    }
    
    /**
     * Affects only requests started after this call, in both get and postJson.
     */
    public static void setUserAgent(String ua) {
    	userAgent = ua;
    }

    /**
     * GETリクエスト
     *
     * @param url
     * @return HashMap<String, String>
     */
    public static HashMap get(String url) {

        HashMap returnParam = new HashMap();

        String strResult = "";

        HttpClient httpClient;
        HttpGet httpGet;

        // HTTPパラメータを構築
        httpClient = new DefaultHttpClient();

        HttpParams httpParams = httpClient.getParams();
        // sync call timeout
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);
        
        httpParams.setParameter(USER_AGENT_KEY, userAgent);

        try {
            // An invalid URL makes HttpGet throw before any request is sent, which the last catch
            // reports as STATUS_ERROR.
            httpGet = new HttpGet(url);
            // リクエスト実行
            HttpResponse response = httpClient.execute(httpGet);
            // レスポンスを文字列で保持
            switch (response.getStatusLine().getStatusCode()) {
                // Same body handling as postJson: only 200 reads the body, joining lines without
                // their breaks.
                case HttpStatus.SC_OK:
                    returnParam.put(STATUS_CODE_KEY, STATUS_OK + "");

                    InputStream is = response.getEntity().getContent();
                    try {
                        InputStreamReader input = new InputStreamReader(is);
                        BufferedReader reader = new BufferedReader(input);
                        StringBuilder resultBuffer = new StringBuilder();
                        String line = reader.readLine();
                        while (line != null) {
                            resultBuffer.append(line);
                            line = reader.readLine();
                        }

                        strResult = resultBuffer.toString();
                    } finally {
                        // closing the content also releases the connection
                        is.close();
                    }
                    break;
                default:
                    returnParam.put(STATUS_CODE_KEY, STATUS_ERROR + "");
                    break;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            returnParam.put(STATUS_CODE_KEY, STATUS_TIMEOUT + "");
        } catch (IOException e) {
            e.printStackTrace();
            returnParam.put(STATUS_CODE_KEY, STATUS_IO_ERROR + "");
        } catch (Exception e) {
            e.printStackTrace();
            returnParam.put(STATUS_CODE_KEY, STATUS_ERROR + "");
        }

        returnParam.put(RESULT_KEY, strResult);

        return returnParam;
    }
}
