/*
 * Uploads the collected statistics in the background. The constructor builds the JSON string from
 * the given UserDataSource on the calling thread; doInBackground posts it to the server as the
 * UTF-8 form field "key" and returns the HTTP status code. onPostExecute then advances the send
 * date and clears the counters only on status 200. Any exception during sending returns null, so
 * nothing is reset and the data stays for the next upload.
 */
package ru.dorberio.allosetia.database;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

import ru.dorberio.allosetia.StatJSONObject;

public class UserDataSourceSendTask extends AsyncTask<Void, Void, Integer> {
	
	private String jsonToSend;
	private UserDataSource userDataSource;
	private String server;
	
	public UserDataSourceSendTask(String _server, UserDataSource _userDataSource) {
		super();
		// Stays null if JSON generation fails; String.valueOf lets the log line print "null".
		jsonToSend = null;
		server = _server;
		userDataSource = _userDataSource;
		StatJSONObject json = new StatJSONObject(userDataSource);
		try {
			jsonToSend = json.generateJSONString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("JSON", String.valueOf(jsonToSend));
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
	    URL url;
	    int statusCode;
	    try {
	    	  url = new URL(server);
		      
		      HttpClient client = new DefaultHttpClient();
		      HttpPost post = new HttpPost(url.toURI());
		      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		      nameValuePairs.add(new BasicNameValuePair("key", jsonToSend));
		      post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		      HttpResponse response = client.execute(post);
		      StatusLine stat = response.getStatusLine();
		      statusCode = stat.getStatusCode();
	    } catch(Exception e) {
	    	  Log.d("Error sending the file", String.valueOf(e.getMessage()));
	    	  // null marks a failed request, as opposed to a server status code.
	    	  return null;
	    }
	    return statusCode;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Any other result, e.g. null or 500, leaves the send date unchanged, so the next
		// checkAndLoadToServer call tries again.
		if(result != null && result.equals(HttpURLConnection.HTTP_OK)) {
			userDataSource.updateSendDate();
			userDataSource.clearTables();
		}
	}
}
