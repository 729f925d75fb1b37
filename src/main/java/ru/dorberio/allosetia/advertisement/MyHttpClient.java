/*
 * Apache HttpClient subclass that also holds the server's endpoint URLs and a helper that applies
 * UTF-8, HTTP/1.1 and timeout settings. Callers create an instance, call setEncodingAndTimeout,
 * then execute requests against these URLs.
 */
package ru.dorberio.allosetia.advertisement;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class MyHttpClient extends DefaultHttpClient {
    public static final String IP = "http://ob.board.example/index.php";
    public static final String GET_RUBRICS_URL = IP + "/main/device/get_categories";

    public static final String GET_FILTERS_ON_RUBRIC = IP + "/main/device/ajax_device_get_cat_par";

    public static final int TIMEOUT_CONN = 5000;
    public static final int TIMEOUT_SOCKET = 6000;

    public static final String GET_ITEMS_IN_RUBRIC_URL(String category)
    {return IP + "/main/device/get_ad?text_of_find=&category="+category+"&sort=0";}

    public static final String GET_ITEM_URL(String id)
    {return IP + "/main/device/get_ad_one?id="+id+"&view=1";}

    public MyHttpClient(){
        super();
    }

    /**
     * Keeps the given manager's scheme registry but swaps in a thread-safe connection manager, so
     * one client can serve requests from several threads.
     */
    public MyHttpClient(ClientConnectionManager conMan, HttpParams params) {
        super(new ThreadSafeClientConnManager(params, conMan.getSchemeRegistry()), params);
    }

    public void setEncodingAndTimeout() {
        HttpParams params = getParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        // Turns off Expect: 100-continue, so POST bodies go out without first waiting for a server
        // go-ahead.
        params.setBooleanParameter("http.protocol.expect-continue", false);
        // Timeouts are in milliseconds: 5 s to connect, then 6 s allowed between bytes while
        // reading.
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONN);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
        setParams(params);
    }
}
