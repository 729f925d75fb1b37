/*
 * Shows one level of the thematic rubric tree read from the database and lets the user descend
 * through it. The parent rubric id arrives in the intent. LoadTRubricsList queries that rubric's
 * children in the background while a non-cancelable progress dialog is shown, then fills the list
 * through SpecialAdapter, shows up to two matching banners and sends an analytics event. A tapped
 * rubric with children opens another instance of this activity, and a leaf opens
 * OrganizationsListActivity.
 */
package ru.dorberio.allosetia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dorberio.allosetia.advertising.BannersDataSource;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.TRubricsDataSource;
import ru.dorberio.allosetia.dependencies.GoogleAnalytic;

/**
 * Класс активити списка тематических рубрик. При выборе рубрики, у которой есть дочерние элементы, открывается их список.
 * Иначе запускается активити списка организаций по выбранной тематической рубрике.
 */
public class TRubricsListActivity extends AppCompatActivity {

	private Context context;

	/**
	 * Rubric whose children are listed. It comes from the "trubr_id" extra, with 1 when the extra
	 * is absent, and is also used to pick banners.
	 */
	private Long tRubrId;
	private SpecialAdapter scAdapter;
	private ListView tRubricNamesListView;
	private TRubricsDataSource datasource;
	/**
	 * Filled on the background thread, then read by the adapter and the click listener; it is
	 * closed only in onDestroy.
	 */
	private Cursor cursor;
	private ProgressDialog pDialog;
	private Intent intent;
	private Fonts fonts=new Fonts(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_rubr_list);
		intent = getIntent();
		context = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		datasource = new TRubricsDataSource(AllOsetiaDBHelper.getInstance(context));

		new LoadTRubricsList().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor != null)
			cursor.close();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Адаптер для списка тематических рубрик, которые выводятся на экран.
	 */
	public class SpecialAdapter extends SimpleCursorAdapter {

		private LayoutInflater mInflater;
		private int mLayout;
		private Typeface tfMedium;
		
		public SpecialAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {

			// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the given cursor for content
			// changes.
			super(context, layout, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
			this.mLayout = layout;
			this.tfMedium = fonts.getBig();
			
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View newView(Context context, Cursor cur, ViewGroup parent) {

			View row = mInflater.inflate(mLayout, null);
			TextView tv = (TextView)row.findViewById(R.id.tv_trubr_name);
			tv.setTypeface(tfMedium);
			return row;
		}
	}

	/**
	 * Класс для загрузки списка тематических рубрик в фоновом потоке.
	 * Запрашиваемые тематические рубрики получаются из БД и заносятся в курсор, который передается в адаптер.
	 */
	class LoadTRubricsList extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pDialog = new ProgressDialog(TRubricsListActivity.this);
			pDialog.setMessage("Загрузка ...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot leave or tap while the query runs.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			tRubrId = intent.getLongExtra("trubr_id", 1);
			// The result is stored in the activity field; AsyncTask runs onPostExecute on the main
			// thread after this returns, so the cursor is set before it is read there.
			cursor = datasource.getTRubrics(tRubrId);
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			pDialog.dismiss();
			this.setBanner();

			String[] from = new String[] {"tcat_name"};
			int[] to = new int[] {R.id.tv_trubr_name};
			// The event label joins the id and the screen title, for example "trubr_id 5 "
			// followed by the title from the "actionbar" extra.
			new GoogleAnalytic(TRubricsListActivity.this,context).sendTracker("Open_rubric", "trubr_id "+String.valueOf(tRubrId)+" "+intent.getStringExtra("actionbar"),"Thematic rubrics page");
			scAdapter = new SpecialAdapter(context, R.layout.trubr_list_item, cursor, from, to);
			tRubricNamesListView = (ListView)findViewById(R.id.lvMain);
			tRubricNamesListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, final int position, long id) {
					cursor.moveToPosition(position);
					// The rubrics form a nested set, where right minus left equals 1 only for a
					// rubric without children. For example, left 4 and right 5 is a leaf and opens
					// its organizations, while left 2 and right 7 opens another rubric list for
					// that id.
					if (datasource.getRight(cursor) - datasource.getLeft(cursor)!= 1){
						Log.d("list","TRUBR = " + cursor.getLong(0));
						Intent intent = new Intent(context, TRubricsListActivity.class);
						intent.putExtra("trubr_id", cursor.getLong(0));
						intent.putExtra("actionbar", cursor.getString(cursor.getColumnIndex("tcat_name")));
						startActivity(intent);
						
					} else {
						Intent intent=new Intent(context, OrganizationsListActivity.class);
						Log.d("list","RUBR = " + cursor.getLong(0));

						// For a leaf, column 0 is the rubric id. It is used to look up the title
						// for the action bar and the linked rubrics passed as "rubr_id", and it is
						// passed again as "tRubr".
						Cursor c = datasource.getTRubricName(cursor.getLong(0));
						c.moveToFirst();//в ActionBar выводиться называние тематической рубрики
						intent.putExtra("rubr_id", datasource.getRubrics(cursor.getLong(0)));
						intent.putExtra("button", "alf_rub_them");
						intent.putExtra("actionbar", c.getString(0));
						intent.putExtra("setLabel", "thematic rubrics page");
						intent.putExtra("tRubr", cursor.getLong(0));
						c.close();
						startActivity(intent);
					}
					
				}
				
			});
			tRubricNamesListView.setAdapter(scAdapter);
		}
		/**
		 * Shows up to two random banners assigned to this rubric. If the banner XML cannot be
		 * loaded, it returns and leaves the banner views as they are in the layout.
		 */
		private void setBanner() {
			
			Log.d("list",","+"баннер для "+String.valueOf(tRubrId));
			BannersDataSource bannerds = BannersDataSource.getInstance(context);
			if(!bannerds.initCurrentXML()) return;
			ArrayList<HashMap<String, String>> list = bannerds.getBanners();

            //отбираем из этого списка баннеры, которые касаются только текущей тематической рубрики
            ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();
            for(int i=0; i<list.size(); i++){
            	HashMap<String, String> map = list.get(i);
            	// Only banners whose place is "2" and whose place_id equals the current rubric id
            	// are kept.
            	if(map.get("place").equals("2")){
	            	if(map.get("place_id").equals(tRubrId.toString())){
	            		myList.add(map);
	            	}
            	}
            }

            //вытаскиваем 1 рандомный
            Bitmap im1 = null;
            final String org_id1;
            if(myList.size()!=0){
                // Picks an index in 0..size-1; with 3 matches and a random value of 0.7, index 2
                // is chosen.
                int randomNum = (int)(Math.random()*myList.size());
                org_id1 = myList.get(randomNum).get("org_id");
                im1 = bannerds.getImage(myList.get(randomNum).get("url"));
                // The first pick is removed, so the second banner is always a different entry of
                // the list.
                myList.remove(randomNum);
            }else{
            	org_id1=null;
            }

            //вытаскиваем второй рандомный
            Bitmap im2 = null;
            final String org_id2;
            if(myList.size()!=0){
                int randomNum = (int)(Math.random()*myList.size());
                org_id2 = myList.get(randomNum).get("org_id");
                im2 = bannerds.getImage(myList.get(randomNum).get("url"));
                myList.remove(randomNum);
            }else{
            	org_id2=null;
            }

            ImageView im_lvBaner = (ImageView) findViewById(R.id.im_lvBanner);
            // A banner view is made visible only when its image could be loaded.
            if(im1!=null){
            	im_lvBaner.setVisibility(View.VISIBLE);
            	im_lvBaner.setImageBitmap(im1);
            }

            // A tap opens the organization linked to the first banner.
            im_lvBaner.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent =new Intent(context, OrganizationActivity.class);
					intent.putExtra("org_id", Long.parseLong(org_id1));
					intent.putExtra("setLabel", "banner from thematic rubrics");
					startActivity(intent);
                }
            });

            ImageView im_lvBaner2 = (ImageView) findViewById(R.id.im_lvBanner2);
            if(im2!=null){
            	im_lvBaner2.setVisibility(View.VISIBLE);
            	im_lvBaner2.setImageBitmap(im2);
            }

            // A tap opens the organization linked to the second banner.
            im_lvBaner2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
					Intent intent =new Intent(context, OrganizationActivity.class);
					intent.putExtra("org_id", Long.parseLong(org_id2));
					intent.putExtra("setLabel", "banner from thematic rubrics");
					startActivity(intent);
                }
            });

			
		}
	
	}

}
