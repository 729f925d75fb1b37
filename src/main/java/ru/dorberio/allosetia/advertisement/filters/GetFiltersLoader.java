/*
 * Background loader that POSTs a rubric id to the filters endpoint and returns the raw response
 * body. It yields the body only for HTTP 200, and null for any other status or an I/O failure,
 * which FiltersActivity treats as no connection.
 */
package ru.dorberio.allosetia.advertisement.filters;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import ru.dorberio.allosetia.advertisement.AsyncLoader;
import ru.dorberio.allosetia.advertisement.MyHttpClient;

public class GetFiltersLoader extends AsyncLoader<String> {

    public final static String ARGS_RUBRIC_ID = "arg_rubric_id";
    private MyHttpClient mHttpClient;
    private String rubricId;

    /**
     * Each loader owns its own client, configured once here with UTF-8 and the timeouts and reused
     * by each load.
     */
    public GetFiltersLoader(Context context, Bundle args) {
        super(context);
        rubricId = args.getString(ARGS_RUBRIC_ID);
        mHttpClient = new MyHttpClient();
        mHttpClient.setEncodingAndTimeout();
    }

    @Override
    public String loadInBackground() {
        String responseBody;
        try {
            HttpPost httpPost = new HttpPost(MyHttpClient.GET_FILTERS_ON_RUBRIC);
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("id", rubricId));
            // Sends the body as application/x-www-form-urlencoded in UTF-8, e.g. id=12.
            httpPost.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));
            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            // The body is read before the status is checked, so error pages are also downloaded
            // and then dropped.
            responseBody = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            httpResponse.getEntity().consumeContent();
            switch (statusCode) {
                case 200:
                    return responseBody;
                default:
                    return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
