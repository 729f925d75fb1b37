package ru.dorberio.allosetia.advertisement.items;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import ru.dorberio.allosetia.advertisement.AsyncLoader;
import ru.dorberio.allosetia.advertisement.MyHttpClient;

public class GetItemsLoader extends AsyncLoader<String> {

    public final static String ARGS_URL = "arg_url";
    private MyHttpClient mHttpClient;
    private String url;

    public GetItemsLoader(Context context, Bundle args) {
        super(context);
        url = args.getString(ARGS_URL);
        mHttpClient = new MyHttpClient();
        mHttpClient.setEncodingAndTimeout();
    }

    @Override
    public String loadInBackground() {
        try {
            HttpResponse httpResponse = mHttpClient.execute(new HttpGet(url));
            String responseBody = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            httpResponse.getEntity().consumeContent();
            return statusCode == 200 ? responseBody : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
