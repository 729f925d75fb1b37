/*
 * Update screen: sets the action bar title and up button, then immediately starts LoadBanners with
 * the XML URL from the "new_xml_name" extra. The task closes the screen through onBackPressed.
 */
package ru.dorberio.allosetia.advertising;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import ru.dorberio.allosetia.R;

public class UpdateActivity extends AppCompatActivity {
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
            setContentView(R.layout.activity_afisha);
    		ActionBar actionBar = getSupportActionBar();
    		actionBar.setDisplayHomeAsUpEnabled(true);
    		actionBar.setTitle("Обновление");
        
        
        String newXMLName = getIntent().getStringExtra("new_xml_name");


        // From Honeycomb on, execute() runs tasks one after another, so the thread pool lets this
        // task run alongside other AsyncTasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
             new LoadBanners(UpdateActivity.this, newXMLName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
             new LoadBanners(UpdateActivity.this, newXMLName).execute();
        }

    }

    
    @Override
	   public void onBackPressed() {
	       super.onBackPressed();
	       overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	   }
}
