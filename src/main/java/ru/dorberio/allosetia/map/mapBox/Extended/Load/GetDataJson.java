/*
 * Runs an HTTP GET in the background and hands the response body to callbacks. The first argument
 * is the URL and any further arguments are joined with "&" into the query string. The constructor
 * checks connectivity and cancels the task when offline. doInBackground sends the request and
 * publishes progress codes, and onProgressUpdate turns those codes into progress bar changes and
 * error callbacks on the UI thread. onPostExecute or onCancelled then gives the final body, or
 * null, to callBackFunc. The error callback only takes effect if setErrorCallBack is called before
 * execute.
 */
package ru.dorberio.allosetia.map.mapBox.Extended.Load;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.map.mapBox.MapBoxView;

/**
 * Parameters are the URL followed by query pairs, progress values are statusProgressUpdate codes,
 * and the result is the response body or null.
 */
public class GetDataJson extends AsyncTask<String, Integer, String> {
    /**
     * callBackFunc gets the result on the UI thread. callBackFuncAsync gets the body from the
     * worker thread on success, or null from onProgressUpdate on error.
     */
    private CallBackFunc callBackFunc, callBackFuncAsync;
    private ProgressBar progressBar;
    private Context baseContext;
    /**
     * Optional; it stays null unless setErrorCallBack is called.
     */
    private CallBackFunc callBackFuncError;

    public GetDataJson(Context context,
                       ProgressBar progressBar,
                       CallBackFunc callBackFuncAsync,
                       CallBackFunc callBackFunc)
    {
        baseContext=context;
        // When the task is cancelled here, doInBackground skips the request because isCancelled is
        // true, and onCancelled runs instead of onPostExecute.
        if(!MapBoxView.connectInternetChecked(context))
        {
            publishProgress(statusProgressUpdate.ERROR_PROGRESS);
            cancel(true);
        }
        this.progressBar = progressBar;
        this.callBackFuncAsync = callBackFuncAsync;
        this.callBackFunc = callBackFunc;
    }

    /**
     * Returns this so the call can be chained, for example new
     * GetDataJson(...).setErrorCallBack(cb).execute(url).
     */
    public GetDataJson setErrorCallBack(CallBackFunc callBackFuncError)
    {
        this.callBackFuncError=callBackFuncError;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String...args)
    {
        if(!isCancelled()) {
            publishProgress(statusProgressUpdate.START_PROGRESS);
            try {
                // A null URL returns null at once, so callBackFunc receives null from
                // onPostExecute.
                if (args[0] == null) {
                    return null;
                }
                else {
                    String query = null;
                    // With a single argument this array has length 0 and the copy does nothing, so
                    // query stays null and no "?" is appended.
                    String [] args_body = new  String[args.length-1];

                    System.arraycopy(args, 1, args_body, 0, args.length-1);
                    if(args.length>1)
                        query=TextUtils.join("&", args_body);

                    URL url = null;
                    if(query!=null)
                    {
                        url = new URL(args[0] + "?" + query);
                    }
                    else
                        url = new URL(args[0]);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // This replaces the process-wide default cookie handler with one that accepts
                    // all cookies, and it does so again on every request.
                    java.net.CookieManager cookieManager = new java.net.CookieManager(null, CookiePolicy.ACCEPT_ALL);
                    java.net.CookieHandler.setDefault(cookieManager);
                    conn.setRequestMethod("GET");

                    // 1000 * 60 * 5 is 300000 ms, so both the read and connect timeouts are five
                    // minutes.
                    conn.setReadTimeout(1000 * 60 * 5);
                    conn.setConnectTimeout(1000 * 60 * 5);
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    conn.setUseCaches(false);

                    conn.setDoInput(true);
                    int response = conn.getResponseCode();
                    // A non-200 response publishes the error progress and falls through to the
                    // final return null.
                    if (response == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream bo = null;
                        String response_http = null;
                        try {
                            bo = new ByteArrayOutputStream();

                            // The buffer is 4096 bytes unless the stream reports bytes available,
                            // in which case it is that count. For example, 512 available gives a
                            // 512-byte buffer, and the loop keeps reading until the stream is
                            // exhausted.
                            int available = 1024 * 4;
                            if (conn.getInputStream().available() > 0) {
                                available = conn.getInputStream().available();
                            }

                            Log.i("DATA_JSON_LOAD", "available " + conn.getInputStream().available() + "\n my available = " + available);
                            byte[] buffer = new byte[available];

                            int bytesRead = 0;

                            // The loop stops on the first read that returns 0 or -1.
                            while ((bytesRead = conn.getInputStream().read(buffer)) > 0) {
                                bo.write(buffer, 0, bytesRead);
                            }
                            Log.i("DATA_JSON_LOAD", "url= " + args[0] + "\n bytesRead = " + bytesRead);

                            // The collected bytes are decoded as UTF-8 regardless of any charset
                            // the server sends.
                            response_http = new String(bo.toByteArray(), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                            publishProgress(statusProgressUpdate.ERROR_PROGRESS);
                            return null;
                        } finally {
                            try {
                                bo.flush();
                                bo.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                        // This runs on the worker thread, before onPostExecute delivers the same
                        // body to callBackFunc.
                        if (callBackFuncAsync != null) {
                            callBackFuncAsync.load(response_http);
                        }
                        // An IOException in the read has returned above, so only a read response
                        // reaches the success callbacks.
                        publishProgress(statusProgressUpdate.STOP_PROGRESS);
                        return response_http;
                    } else
                        publishProgress(statusProgressUpdate.ERROR_PROGRESS);
                }
            } catch (ConnectException ex) {
                ex.printStackTrace();
                publishProgress(statusProgressUpdate.ERROR_PROGRESS);
            } catch (IOException exe) {
                exe.printStackTrace();
                publishProgress(statusProgressUpdate.ERROR_PROGRESS);
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        try {
            // The Integer value is unboxed and compared with the int codes of
            // statusProgressUpdate.
            if (values[0] == statusProgressUpdate.START_PROGRESS) {
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
            } else if (values[0] == statusProgressUpdate.STOP_PROGRESS) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            } else if (values[0] == statusProgressUpdate.ERROR_PROGRESS) {
                // The error path reports the localized message to the error callback and null to
                // the async callback; callBackFunc receives its null from onPostExecute or
                // onCancelled.
                if (callBackFuncError != null)
                    callBackFuncError.load(baseContext.getString(R.string.errorLoaddata));

                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (callBackFuncAsync != null)
                    callBackFuncAsync.load(null);
            }
        }catch(NullPointerException ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the UI thread; s is null after any failure in doInBackground.
        if (callBackFunc != null)
            callBackFunc.load(s);
    }

    @Override
    protected void onCancelled(String s) {
        // Called instead of onPostExecute after cancel. s is the doInBackground result, which is
        // null when the request was skipped.
        super.onCancelled(s);
        if (callBackFunc != null)
            callBackFunc.load(s);

    }


    /**
     * Receives the response body, null, or the localized error message, depending on which
     * callback slot it fills.
     */
    public interface CallBackFunc
    {
        void load(final String val);
    }

    /**
     * Progress codes published by doInBackground and decoded in onProgressUpdate.
     */
    public interface statusProgressUpdate
    {
        int START_PROGRESS=0,STOP_PROGRESS=1, ERROR_PROGRESS=2;
    }
}
