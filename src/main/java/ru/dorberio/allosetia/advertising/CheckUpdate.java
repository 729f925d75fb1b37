/*
 * Asks a server whether a newer update exists. doInBackground GETs params[0] and returns the body
 * as text, or an empty string on an IO error. On the UI thread, a numeric body is taken as the id
 * of a new update XML and turned into that XML's URL. A yes/no dialog is offered when no cached
 * XML parses or when its update date differs from the body. Choosing yes opens UpdateActivity with
 * the URL in the "new_xml_name" extra.
 */
package ru.dorberio.allosetia.advertising;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CheckUpdate extends AsyncTask<String, Integer, String>{
	
	private MaterialDialog.Builder dialogBuilder;
	private Activity activity;
	private String newXmlName = null;
	
	public CheckUpdate(Activity activity){
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute()
	{
	    super.onPreExecute();
	}
	

	@Override
	protected String doInBackground(String... params) {
		
	
			  HttpClient httpClient = new DefaultHttpClient();
			    // The caller must pass the check URL as the first parameter.
			    HttpGet request = new HttpGet(params[0]);
			    String html = "";
			    try {
			      HttpResponse response = httpClient.execute(request);
			      HttpEntity entity = response.getEntity();
			      html = EntityUtils.toString(entity, "UTF-8");
			    } catch (IOException e) {
			      e.printStackTrace();
			    }
			    httpClient.getConnectionManager().shutdown();
			    return html;
		
		
		
	}
			  
			  @Override
	     protected void onPostExecute(String html)
	     {
				  
				  // An empty body from a failed request fails parseDouble, so no dialog appears.
				  // Any numeric text, such as "1.5", is accepted.
				  if(!isNumeric(html)) return;
				
				  newXmlName = "http://updates.example/app_updates/"+html+"/update.xml";

		          BannersDataSource bDS = BannersDataSource.getInstance(this.activity.getApplicationContext());


		    		    	dialogBuilder = new MaterialDialog.Builder(activity);				    	
		    		    	dialogBuilder.title("Доступно обновление. Скачать?");			                  
		    		    	dialogBuilder.positiveText("Да");
		                  dialogBuilder.negativeText("Нет");
		                  dialogBuilder.buttonsGravity(GravityEnum.START);
		                  dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
		      				@Override
		      				public void onPositive(MaterialDialog dialog) {
		      					
		      					if(newXmlName!=null){


        						Intent intent = new Intent(activity, UpdateActivity.class);
        						intent.putExtra("new_xml_name", newXmlName);
        						activity.startActivity(intent);

		      					}
		      					
		      				}
		      				
		      				@Override
		      				public void onNegative(MaterialDialog dialog) {

      								
		      				}
		      			});
		                  
				// initCurrentXML also replaces the parsed document held by the shared
				// BannersDataSource.
				if(!bDS.initCurrentXML()){
					// The dialog is not shown on an activity that is already finishing.
					if(!activity.isFinishing()){
							dialogBuilder.show();
					}
				}else{
					// This is a plain string comparison: a cached date of "100" against a body of
					// "101" offers the update.
					if(!bDS.getXmlDate().equals(html)){
						if(!activity.isFinishing()){
								dialogBuilder.show();
						}
					}
				}
	     }
			  
			  
		public static boolean isNumeric(String s) {
			    try {
			        Double.parseDouble(s);
			    } catch (NumberFormatException nfe) {
			        return false;
			    }
			    return true;
			}

}
