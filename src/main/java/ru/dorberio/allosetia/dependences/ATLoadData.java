/*
 * Fetches a URL with an HTTP GET on an AsyncTask worker thread and reads the whole response body
 * as UTF-8 text. It then passes that text through a two-step callback: the callback's async method
 * transforms the text on the worker thread, and its sync method receives the final value on the
 * main thread after the task ends. On connection failures it publishes a not-connected progress
 * code and the result stays null.
 */
package ru.dorberio.allosetia.dependences;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ATLoadData extends AsyncTask<String, Integer, String> {
    /**
     * These are progress codes for publishProgress; the code below only ever publishes
     * PROGRESS_RESULT_NOT_CONNECT.
     */
    public static final int PROGRESS_RESULT_RIGHT = 0;
    public static final int PROGRESS_RESULT_FAILS = 1;
    public static final int PROGRESS_RESULT_RELOAD = 2;
    public static final int PROGRESS_RESULT_NOT_CONNECT = 3;

    public interface CallBack<A> {
        public A async(A data);

        public void sync(A data);
    }

    CallBack<String> callBack = null;

    public ATLoadData(CallBack<String> taskCompleted) {
        this.callBack = taskCompleted;
    }

    @Override
    protected String doInBackground(String... params) {
        String resultData = null;
        if (params[0] != null && !isCancelled()) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            StringBuilder result = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setReadTimeout(10000);
                String charset = "UTF-8";
                urlConnection.setRequestProperty("Accept-Charset", charset);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
                urlConnection.setDoInput(true);
                try {
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"), 8);
                        String line;
                        result = new StringBuilder();
                        // readLine drops line terminators, so a body of "a\nb" is joined as "ab".
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        resultData = result.toString();
                        // Whatever the async hook returns replaces the raw body and is the value
                        // that sync later receives.
                        resultData = callBack.async(resultData);
                    }
                } catch (ConnectException e) {
                    e.printStackTrace();
                    publishProgress(PROGRESS_RESULT_NOT_CONNECT);
                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                publishProgress(PROGRESS_RESULT_NOT_CONNECT);
            } catch (IOException e) {
                e.printStackTrace();
                publishProgress(PROGRESS_RESULT_NOT_CONNECT);
            }
        }
        // Stays null when params[0] is null, the task was already cancelled, the status is not
        // 200, or any exception was caught, so sync must accept null.
        return resultData;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        callBack.sync(result);
    }
}
