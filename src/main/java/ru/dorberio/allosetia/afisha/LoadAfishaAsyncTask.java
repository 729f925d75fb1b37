/*
 * Downloads the afisha XML on a background thread while a non-cancelable progress dialog is shown.
 * When it finishes, it either opens AfishaActivity or shows a no-connection toast. If the download
 * throws, the task falls back to a previously saved XML when one exists and marks the data as old.
 * unLinkActivity and linkAnotherActivity let the owning MenuActivity detach and reattach;
 * reattaching creates a new dialog for the new activity. onPostExecute uses whichever activity is
 * linked at that moment and asks it to clear its reference to this task.
 */
package ru.dorberio.allosetia.afisha;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import ru.dorberio.allosetia.MenuActivity;

public class LoadAfishaAsyncTask extends AsyncTask<String, Integer, LoadAfishaResultHolder> {

	private ProgressDialog pDialog;
	private AfishaDataSource aDS;
	private MenuActivity menuActivity;
	/**
	 * This is true only when the download failed and the saved XML is being used instead.
	 */
	private Boolean oldData;

	public LoadAfishaAsyncTask(MenuActivity menuActivity) {
		this.menuActivity = menuActivity;
		pDialog = new ProgressDialog(menuActivity);
		aDS = AfishaDataSource.getInstance();
	}

	public void unLinkActivity() {
		menuActivity = null;
	}

	public void linkAnotherActivity(MenuActivity menuActivity) {
		this.menuActivity = menuActivity;
		pDialog = new ProgressDialog(menuActivity);
		prepareAndShowDialog();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		prepareAndShowDialog();
	}

	@Override
	protected LoadAfishaResultHolder doInBackground(String... message) {


		try {
            aDS.downloadXML();
            oldData = false;
		} catch (Exception ex) {
        	ex.printStackTrace();
        	oldData = true;
        	// Проверить сущестует ли локальный файл xml
			if (!aDS.isXmlExist()) {
                return new LoadAfishaResultHolder(true, null, "fail");
			}
		}
		// useData runs after both the download path and the fallback path. If it returns false,
		// the result is "fail" even though the download succeeded.
		if (!aDS.useData()) return new LoadAfishaResultHolder(true, null, "fail");
        return new LoadAfishaResultHolder(oldData, null, "success");
	}
	
    @Override
    protected void onPostExecute(LoadAfishaResultHolder holder) {
        // Only "success" opens the afisha. The "old_data" extra tells the next screen whether the
        // data came from the saved file.
        if (holder.getEMessage().equals("success")) {
            Intent intent = new Intent(menuActivity, AfishaActivity.class);
            intent.putExtra("old_data", holder.isDataOld());
			menuActivity.startActivity(intent);
        } else {
            Toast toast = Toast.makeText(menuActivity, "Нет соединения с интернетом",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // close the progress dialog
        if (pDialog != null)
            pDialog.dismiss();
        menuActivity.setLoadAfishaAsyncTaskToNull();

    }

	private void prepareAndShowDialog() {
		pDialog.setMessage("Открытие афиши ...");
		pDialog.setCancelable(false);
		pDialog.show();
	}

}
