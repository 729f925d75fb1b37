/*
 * Runs an update for UpdateActivity behind a progress dialog with a Cancel button. In the
 * background it fetches the new XML when needed and calls useData for the images and the database.
 * On success it stores the new XML and database names in Options, reopens the database and deletes
 * the previous database file. It implements MyPublishInterface so that BannersDataSource can
 * publish progress and poll isCancelled on this task. Either way it ends by calling the activity's
 * onBackPressed.
 */
package ru.dorberio.allosetia.advertising;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import ru.dorberio.allosetia.NetworkState;
import ru.dorberio.allosetia.Options;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;

public class LoadBanners extends AsyncTask<String, Integer, Boolean> implements MyPublishInterface{

	private Activity activity;
	private MaterialDialog pDialog;
	private BannersDataSource bDS;
	private String newXMLName;
	
	public LoadBanners(Activity activity, String newXMLName){
		this.activity = activity;
		this.bDS = BannersDataSource.getInstance(activity);
		this.newXMLName = newXMLName;
	}
	
    /**
     * Before starting background thread
     * Show Progress Bar Dialog
     * */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        


            
    	    // Because of cancelable(false), back presses and outside taps do not dismiss the
    	    // dialog. Only the Cancel button calls cancel(true), which BannersDataSource notices
    	    // through isCancelled; onCancelled then runs instead of onPostExecute.
    	    pDialog = new MaterialDialog.Builder(activity)
        		.title("Загрузка обновлений ...")
        		.cancelable(false)
        		.progress(false, 100, true)
        		.negativeText("Отмена")
        		.buttonsGravity(GravityEnum.START)
        		.cancelListener(new DialogInterface.OnCancelListener() {
     				@Override
     				public void onCancel(DialogInterface dialog) {
     					
     					cancel(true);
     					
     				}
     			})
     			.callback(new MaterialDialog.ButtonCallback() {
     				@Override
     				public void onNegative(MaterialDialog dialog) {
     					cancel(true);
     				}
     			})
     			.show();
        

    }

    /**
     * Downloading file in background thread
     * */
    @Override
    protected Boolean doInBackground(String... f_url) {



    	
    	
	    	// Three cases: with no cached XML the network is required to download it. With a
	    	// cached XML and no network, the cached copy is reused. With a cached XML and a
	    	// network, it is downloaded again.
	    	if(!bDS.xmlCheck(newXMLName)){
	
	
	        		if(!NetworkState.isNetworkAvailable(activity)) return false;
	        		if(!bDS.downloadXML(this, newXMLName)) return false;
		        	if(!bDS.useData(this, newXMLName)) return false;
		        		
		        		
		        		
		 }else{
	 		
		          	if(!NetworkState.isNetworkAvailable(activity)){

			        	if(!bDS.useData(this, newXMLName)) return false;
			        		

		          	}else{
		          		
					        if(!bDS.downloadXML(this, newXMLName)) return false;
					        
					        	if(!bDS.useData(this, newXMLName)) return false;

		            		
		          	}
		          	
	 	}
    	
    	
	        
        return true;
    }

    /**
     * Updating progress bar
     * */
    
    @Override
    public void myPublish(int progress) {
    	
    	// Called from the background thread; publishProgress passes the value to onProgressUpdate
    	// on the UI thread.
    	publishProgress(progress);
    	
    }
    
    @Override
    public void onProgressUpdate(Integer... progress) {
    	
        // Values are on the 0–100 scale set by progress(false, 100, true).
        pDialog.setProgress(progress[0]);
        
    }

    /**
     * After completing background task
     * Dismiss the progress dialog
     * **/
    @Override
    protected void onPostExecute(Boolean successfull) {

    	if(pDialog != null){
    		pDialog.dismiss();
    	}

		if(successfull){

			// The old name is read before Options is overwritten so that its file can be deleted
			// afterwards.
			String oldDatabaseName = Options.getInstance(activity).getXmlDataBaseName();
			Options.getInstance(activity).addXmlSourceName(newXMLName);
			// Matches the file name that downloadDataBase wrote for the same db link.
			Options.getInstance(activity).addDatabaseName(BannersDataSource.MD5(bDS.getDatabaseLink()));

			AllOsetiaDBHelper.getInstance(activity).reOpenDataBase();
			// Any previous database except the one fixed name compared here is deleted after the
			// reopen.
			if(!oldDatabaseName.equals("022f6dfc11e40f9a045bc17fd9f1388e")){
				AllOsetiaDBHelper.deleteDataBase(oldDatabaseName);
			}
		}else{

    		// Every false result shows this no-internet message, whatever the cause.
    		Toast toastOnError = Toast.makeText(activity, "Нет соединения с интернетом", Toast.LENGTH_SHORT);
    		toastOnError.setGravity(Gravity.CENTER, 0, 0);
        	toastOnError.show();
        	
        }
		// Closes UpdateActivity through its onBackPressed, which adds the slide transition.
		activity.onBackPressed();
    	
    }



	@Override
	protected void onCancelled() {
		super.onCancelled();
		activity.onBackPressed();
	}
}
