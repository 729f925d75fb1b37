/*
 * Loads the rubric list on a background thread. It sends an HTTP GET with a Basic Authorization
 * header built from the base64 string in the args bundle, then parses the body into a
 * RubricsLoaderResponse. A non-200 status, an I/O error or a JSON error yields null, which
 * RubricsActivity reports as no connection.
 */
package ru.dorberio.allosetia.advertisement.rubrics;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

import ru.dorberio.allosetia.advertisement.AsyncLoader;
import ru.dorberio.allosetia.advertisement.MyHttpClient;

public class GetRubricsLoader extends AsyncLoader<RubricsLoaderResponse> {
    public static final String ARGS_BASE64_STR = "base64_str";

    private String base64Str;
    private MyHttpClient mHttpClient;

    private RubricsLoaderResponse rubricResponse;

    public GetRubricsLoader(Context context, Bundle args) {
        super(context);

        base64Str = args.getString(ARGS_BASE64_STR);

        mHttpClient = new MyHttpClient();

        mHttpClient.setEncodingAndTimeout();
    }

    @Override
    public RubricsLoaderResponse loadInBackground() {
        try {
            HttpGet request = new HttpGet("http://ads.example/index.php/main/device/get_categories");

            request.addHeader("Authorization", "Basic " + base64Str);

            HttpResponse response = mHttpClient.execute(request);

            // The body is read before the status check, and the entity is consumed, so the
            // connection's content is released even when null is returned.
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            int statusCode = response.getStatusLine().getStatusCode();
            response.getEntity().consumeContent();

            if (statusCode != 200) {
                return null;
            }

            // The result is kept in a field, but each load overwrites it.
            rubricResponse = new RubricsLoaderResponse(responseBody);
        } catch (IOException e) {
            e.printStackTrace();

            rubricResponse = null;
        } catch (JSONException e) {
            e.printStackTrace();

            rubricResponse = null;
        }

        return rubricResponse;
    }
}
