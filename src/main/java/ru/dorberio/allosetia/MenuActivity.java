/*
 * Runs the app's main menu screen. onCreate builds the action bar, the search box with
 * autocomplete, voice and filter controls, the five section buttons, the rubric chooser dialog and
 * the rubric grid. When the network is up it also starts a user-data upload and an update check.
 * Taps route through the shared onClick switch. Voice input, the filters screen and the grid
 * editor report back through onActivityResult, and a map launch may wait on a location-permission
 * result. The filters array and the reused intent field are shared by these handlers, and a
 * retained events task is passed between instances across configuration changes.
 */
package ru.dorberio.allosetia;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.dorberio.allosetia.advertisement.rubrics.RubricsActivity;
import ru.dorberio.allosetia.advertising.BannerInterface;
import ru.dorberio.allosetia.advertising.BannersDataSource;
import ru.dorberio.allosetia.advertising.CheckUpdate;
import ru.dorberio.allosetia.afisha.LoadAfishaAsyncTask;
import ru.dorberio.allosetia.commonSearch.GetSearchResults;
import ru.dorberio.allosetia.commonSearch.Loader.GetAutoCompleteSearchAsyncTasck;
import ru.dorberio.allosetia.database.UserDataDBHelper;
import ru.dorberio.allosetia.database.UserDataSource;
import ru.dorberio.allosetia.filters.FiltersActivity;
import ru.dorberio.allosetia.mainMenuRubrics.taxiRubric.AutoDialDialog;
import ru.dorberio.allosetia.map.googleMap.GoogleMapActivity;
import ru.dorberio.allosetia.map.mapBox.MapBoxView;
import ru.dorberio.allosetia.preferences.AboutActivity;
import ru.dorberio.allosetia.preferences.Prefs;
import ru.dorberio.allosetia.preferences.PrefsOld;
import ru.dorberio.allosetia.rssnews.EntriesListActivity;

/**
 * Acts as the click listener for most menu views, telling them apart by view id in onClick, and
 * supplies setBanner for BannerInterface, which onResume calls on every return to the screen.
 */
public class MenuActivity extends AppCompatActivity implements View.OnClickListener,
        BannerInterface {

    /**
     * Request codes let onActivityResult tell the returning screens apart, so they must stay
     * distinct: voice is 0, filters is 1 and a new grid rubric is 2. The grid code is public so
     * code outside this class can start a screen whose result lands here.
     */
    private static final int VOICE_REQUEST_CODE = 0;
    public static final int NEW_RUBRIC_IN_GRID_REQUEST_CODE = 2;
    private static final int FILTERS_REQUEST_CODE = 1;
    /**
     * Passed to CheckUpdate as its only execute argument, and only when a network connection is
     * available.
     */
    public final static String DB_UPDATE_INDEX_URL = "http://updates.example/app_updates/info.html";
    private Context context;


    public GoogleAnalytics googleAnalytics;
    public Tracker mTracker;
    private MaterialDialog.Builder ad;
    /**
     * Only the reference is final; the four boolean slots in this shared array can still be
     * written by any code that reaches it.
     */
    public static final boolean[] defaultFilters={false, false, false, false};
    /**
     * Four search filter flags. RubricGrid gets this array object once, in onCreate, and each
     * GetSearchResults gets the object current at search time. Because onActivityResult swaps in a
     * new array rather than copying into this one, the grid keeps the array it was given.
     */
    private boolean[] filters={false, false, false, false};
    private ImageView remove_all_txt;
    /**
     * Shared by nearly every handler; each one assigns it just before startActivity, so its value
     * matters only inside that handler.
     */
    private Intent intent;

    /**
     * Handed to the next instance through onRetainCustomNonConfigurationInstance and relinked at
     * the end of onCreate, so the task can outlive a rotation.
     */
    private LoadAfishaAsyncTask loadAfishaAsyncTask;
    private UserDataSource userDataSource;
    /**
     * Set in onRequestPermissionsResult and read only there.
     */
    boolean checkedNotPermission ;
    //appbar
    private ProgressBar searchProgressBar;
    private AutoCompleteTextView editTextSearch;

    /**
     * Singleton source of the current city id and map id; onResume refreshes it through
     * updateAllOptions.
     */
    private Options options;
    private RubricGrid rubricGrid;

    public MenuActivity() {

    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // The activity analytics report runs from onStart to onStop, on every visit.
        googleAnalytics = GoogleAnalytics.getInstance(MenuActivity.this);

        //appbar

        ActionBar actionBar = getSupportActionBar();
        // Swaps the standard title for the custom layout menu_actionbar, which holds the search
        // field and its icons found below.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setIcon(R.drawable.ic_abc_home_disabled);
        actionBar.setCustomView(R.layout.menu_actionbar);
        // Общие настройки





        context = MenuActivity.this;

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context).build();
        // The global ImageLoader must be initialised before anything calls getInstance for work,
        // including the cache clearing in onOptionsItemSelected.
        ImageLoader.getInstance().init(config);

        // Used for launch counters on each section and for the server upload below.
        userDataSource = new UserDataSource(UserDataDBHelper.getInstance(this));
        options = Options.getInstance(this);


        // All five section buttons send their taps to this activity's onClick, which picks the
        // action by view id.
        ImageButton btnNews = (ImageButton) findViewById(R.id.im_rss_news);
        btnNews.setOnClickListener(this);
        ImageButton btnMap = (ImageButton) findViewById(R.id.im_map);
        btnMap.setOnClickListener(this);
        ImageButton btnRubrics = (ImageButton) findViewById(R.id.im_guide);
        btnRubrics.setOnClickListener(this);
        ImageButton btnEvents = (ImageButton) findViewById(R.id.im_afisha);
        btnEvents.setOnClickListener(this);
        ImageButton btnAdvertisement = (ImageButton) findViewById(R.id.im_advertisement);
         btnAdvertisement.setOnClickListener(this);
        //дополнительные кнопки фунций
        //очистить поле ввода
        remove_all_txt = (ImageView) findViewById(R.id.remove_all_txt);
        // Emptying the field fires the TextWatcher below, which sees length 0 and hides this
        // button again.
        remove_all_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextSearch.setText("");
            }
        });
        ImageView voiceSearch = (ImageView) findViewById(R.id.voice_search);
        voiceSearch.setOnClickListener(this);

        ImageView search = (ImageView) findViewById(R.id.search);
        search.setOnClickListener(this);
        ImageView filter = (ImageView) findViewById(R.id.filter);
        filter.setOnClickListener(this);

        editTextSearch = (AutoCompleteTextView)findViewById(R.id.editTextSearch);

        // Starts hidden because the search field starts empty; the watcher then keeps it in step
        // with the text.
        remove_all_txt.setVisibility(View.GONE);

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing one character makes the length 1 and shows the clear button; deleting
                // back to nothing hides it.
                if(s.length() > 0) {
                    remove_all_txt.setVisibility(View.VISIBLE);
                } else {
                    remove_all_txt.setVisibility(View.GONE);
                }

            }
        });
        searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        // Fills the autocomplete suggestions for the search field, using the progress bar while it
        // loads; it starts with an empty string.
        new GetAutoCompleteSearchAsyncTasck(context, editTextSearch, searchProgressBar).execute("");

        // Lets the keyboard's Enter key run the same search as tapping the search icon.
        editTextSearch.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)  {

                // Only key-down is handled, so one press of Enter runs one search instead of one
                // for down and another for up. Returning true consumes the key, so no newline
                // reaches the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_ENTER:
                            // Calls the activity's onClick with the search icon, which takes the
                            // R.id.search branch and reads the field's current text.
                            onClick(search);
                            return true;
                        default:
                            break;
                    }
                return false;
            }
        });

        //инициализируем диалог
        ad=new MaterialDialog.Builder(context);

        ad.title("Выберите раздел");
        ad.positiveText("Рубрики");
        ad.neutralText("Категории");
        ad.negativeText ("Организации");
        ad.btnStackedGravity(GravityEnum.START);

        // Each choice first bumps its own launch counter, then opens a list activity. The "button"
        // extra sets the list's mode and "is_from_menu" is true in all three.
        ad.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {

                // Counts launches of the alphabetical rubric list before opening it with from set
                // to list and button set to alf_rub.
                userDataSource.updateLaunches("rubrAlphLaunches");

                intent = new Intent(context, RubricsListActivity.class);
                intent.putExtra("from", "list");
                intent.putExtra("button", "alf_rub");
                intent.putExtra("actionbar", "Рубрикатор");
                intent.putExtra("is_from_menu", true);
                startActivity(intent);
            }

            @Override
            public void onNeutral(MaterialDialog materialDialog) {
                // Opens the thematic rubric list at trubr_id 1 and counts the launch under its own
                // key.
                userDataSource.updateLaunches("rubrThemeLaunches");

                intent = new Intent(context, TRubricsListActivity.class);
                intent.putExtra("trubr_id", 1);
                intent.putExtra("button", "tem_rub");
                intent.putExtra("actionbar", "Рубрикатор");
                intent.putExtra("is_from_menu", true);
                startActivity(intent);

            }

            @Override
            public void onNegative(MaterialDialog materialDialog) {
                // Opens the organizations index with rubr_id 0 and mode alf_uk, after counting the
                // launch.
                userDataSource.updateLaunches("alphUkLaunches");

                intent = new Intent(context, OrganizationsListActivity.class);
                intent.putExtra("rubr_id", 0);
                intent.putExtra("button", "alf_uk");
                intent.putExtra("actionbar", "Указатель");
                intent.putExtra("is_from_menu", true);
                startActivity(intent);


            }
        });
        /*
            Если есть интернет, проверяем обновления в базе и синхронизируем с сервером
            при необходимости

         */
        if (NetworkState.isNetworkAvailable(context)) {
            // With a connection, local user data is pushed to the server first, and then the
            // update check starts.
            userDataSource.checkAndLoadToServer();

            // From API 11 plain execute runs AsyncTasks one at a time on a shared thread, so the
            // thread-pool executor keeps the update check from queuing behind the autocomplete
            // task. Older versions run execute in parallel already.
            if (Build.VERSION.SDK_INT >= 11) {
                CheckUpdate checkUpdate = new CheckUpdate(MenuActivity.this);
                checkUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DB_UPDATE_INDEX_URL);
            } else {
                CheckUpdate checkUpdate = new CheckUpdate(MenuActivity.this);
                checkUpdate.execute(DB_UPDATE_INDEX_URL);
            }
        }

        // The taxi auto-dial flow comes back to this screen with from set to taxi_auto_dial and
        // the phone numbers still to call.
        String showOrgFromTaxi = getIntent().getStringExtra("from");
        if ((showOrgFromTaxi != null) && showOrgFromTaxi.equals("taxi_auto_dial")) {
            ArrayList<String> phones_array = getIntent().getStringArrayListExtra("phones_array");

            String dialogTextInfo = getString(R.string.taxi_auto_dial_reccall);
            AutoDialDialog callAutoDialDialog;
            // With numbers left the dialog gets the recall text and the list; with an empty list
            // it gets null and asks whether to start the round over.
            if (phones_array.size() != 0) {
                callAutoDialDialog = new AutoDialDialog(MenuActivity.this,
                        dialogTextInfo, phones_array);

            } else {
                callAutoDialDialog = new AutoDialDialog(MenuActivity.this,
                        "Список такси закончился. Вызывать по новому кругу?", null);
            }
            // After showing, the from extra is removed from the launch intent so a later onCreate
            // on the same intent, such as after rotation, does not show the dialog again.
            callAutoDialDialog.show();

            // помечаем что что-то произошло и удаляем лишний запуск интента
            getIntent().removeExtra("from");

        }

        // The grid fills the table from the options and the shared filters array; onActivityResult
        // later updates single cells through setImageButtonNotEmpty.
        TableLayout rubricImageButtonLayout = (TableLayout) findViewById(R.id.rubricTableLayout);
        rubricGrid = new RubricGrid(this, rubricImageButtonLayout, options, filters);
        rubricGrid.fillTable();


        // досстаем из памяти асинхронную задачу, если она светится

        loadAfishaAsyncTask = (LoadAfishaAsyncTask) getLastCustomNonConfigurationInstance();
        // After a configuration change the retained events task is relinked to this new instance
        // so its results reach the live screen.
        if (loadAfishaAsyncTask != null) {
            loadAfishaAsyncTask.linkAnotherActivity(this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The main banners are picked again at random every time the screen returns to the
        // foreground, and then the options are reloaded.
        setBanner();

        options.updateAllOptions();

    }
    public void setBannerFromResource(){
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The task is unlinked before it is handed over, so it holds no reference to the instance
        // being destroyed; null is returned when there is no task.
        if (loadAfishaAsyncTask != null) {
            loadAfishaAsyncTask.unLinkActivity();
        }

        return loadAfishaAsyncTask;

    }
    /**
     * Clears the reference, so a later configuration change retains nothing.
     */
    public void setLoadAfishaAsyncTaskToNull() {
        loadAfishaAsyncTask = null;
    }


    @Override
    public void startActivity(Intent intent)  {
        // Every startActivity(Intent) call in this class, including the dialog callbacks and
        // banner taps, passes through here and gets the slide-left transition.
        // startActivityForResult does not pass through here, so the filter and voice screens open
        // with the default animation.
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
	public void onBackPressed(){
		super.onBackPressed();
        // Leaving the menu uses the mirrored slide-right transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

    public void onClick(View v) {
        switch (v.getId() ) {
            case R.id.voice_search:
                startVoiceRecognitionActivity();
                break;
            case R.id.search:
                // The text is trimmed and wrapped in a one-item list because GetSearchResults
                // takes a list of phrases, as voice search does. For example, "  cafe " becomes
                // ["cafe"], and a blank field does nothing.
                String textFilter = editTextSearch.getText().toString().trim();
                ArrayList<String> searchString = new ArrayList<String>();
                searchString.add(textFilter);
                if (!textFilter.equalsIgnoreCase("")) {
                    // A tracker is created on each search and sends one event whose action is the
                    // query text.
                    mTracker = googleAnalytics.newTracker(R.xml.global_tracker);
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Search_query")
                            .setAction(searchString.get(0))
                            .build());
                    // Mode 0 marks a typed search, while voice search passes 1. The current city
                    // and the current filters array go with it.
                    GetSearchResults orgList = new GetSearchResults(context, options.getCityId(), 0, filters);
                    orgList.execute(searchString);

                }
                break;

            case R.id.filter:
                // Sends the current flags to the filter screen; the edited array comes back under
                // "result" and is handled in onActivityResult.
                this.intent = new Intent(this.context, FiltersActivity.class);
                this.intent.putExtra("filters", filters);
                startActivityForResult(intent, FILTERS_REQUEST_CODE);
                break;

            case R.id.im_rss_news:
                intent = new Intent(MenuActivity.this, EntriesListActivity.class);
                startActivity(intent);
                break;
            case R.id.im_advertisement:
                try {
                    intent = new Intent(MenuActivity.this, RubricsActivity.class);
                    startActivity(intent);
                } catch (NullPointerException e) {
                }
                break;
            case R.id.im_afisha:
                loadAfishaAsyncTask = new LoadAfishaAsyncTask(this);
                loadAfishaAsyncTask.execute();
                break;

            case R.id.im_map:
                // From API 23, if fine location is not granted, the map is not opened here; the
                // permission is requested and the map opens from onRequestPermissionsResult. Below
                // API 23 permissions come with installation, so the map opens straight away.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && getBaseContext().checkSelfPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    {
                        int hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                        int hasCallPhonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);

                        List<String> permissions = new ArrayList<>();

                        // Only fine location is ever added to the request list, so this prompt
                        // asks for that one permission.
                        if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        }

                        if (!permissions.isEmpty()) {
                            requestPermissions(permissions.toArray(new String[permissions.size()]),
                                    RequiredPermissionKey.REQUIRED_PERMISSION);
                        }
                    } else  {
                        // Map id 1 opens the Google map activity and any other id opens the MapBox
                        // view; both get show set to map and count a map launch.
                        int mapChoice = options.getMapId();
                        userDataSource.updateLaunches("mapLaunches");
                        if (mapChoice == 1) {
                            intent = new Intent(MenuActivity.this, GoogleMapActivity.class);
                            intent.putExtra("show", "map");
                            startActivity(intent);
                        } else {
                            intent = new Intent(MenuActivity.this, MapBoxView.class);
                            intent.putExtra("show", "map");
                            startActivity(intent);
                        }
                    }
                break;

            case R.id.im_guide:
                // Shows the three-way chooser built in onCreate.
                ad.show();
                break;
            default:
                break;
        }
    }

    /**
     * Fire an intent to start the voice recognition activity.
     */
    private void startVoiceRecognitionActivity()

    {
        // Asks the system recognizer for free-form speech; the candidate phrases come back to
        // onActivityResult under VOICE_REQUEST_CODE.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice recognition Demo...");
        startActivityForResult(intent, VOICE_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the code used by the map button is handled here; any other request code goes to the
        // superclass.
        switch (requestCode) {
            case RequiredPermissionKey.REQUIRED_PERMISSION:
                checkedNotPermission=false;
                // The flag is reset only before the loop, so after one denial it stays true for
                // the rest of the entries. The map button requests only location, so the loop runs
                // once: granted opens the map, and denied shows a toast naming the permission.
                for (int i=0; i<permissions.length; i++) {
                    if (grantResults[i]== PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    }else if (grantResults[i]== PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                        checkedNotPermission=true;
                    }
                    if (checkedNotPermission) {
                        /*
                            предложим пользователю разрешить
                         */

                        String namePermission="";
                        // Only fine location is mapped to a readable name for the toast text.
                        if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))
                            namePermission="Место расположения";
                        Toast.makeText(this.getBaseContext(),
                                "Требует разрешение: "+namePermission , Toast.LENGTH_LONG).show();
                    } else {
                        int mapChoice = options.getMapId();
                        userDataSource.updateLaunches("mapLaunches");
                        if (mapChoice == 1) {
                            intent = new Intent(MenuActivity.this, GoogleMapActivity.class);
                            intent.putExtra("show", "map");
                            startActivity(intent);
                        } else {
                            intent = new Intent(MenuActivity.this, MapBoxView.class);
                            intent.putExtra("show", "map");
                            startActivity(intent);
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Handle the results from the voice recognition activity.
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The recognizer's whole candidate list is searched at once, in mode 1 to mark voice
        // input, with the current city and filters.
        if (requestCode == VOICE_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            if (matches != null) {
                GetSearchResults getSearchResults = new GetSearchResults(context, options.getCityId(), 1, filters);
                getSearchResults.execute(matches);
            }
        }
        if (requestCode == FILTERS_REQUEST_CODE && resultCode == RESULT_OK) {
            // Replaces the field with the array from the filter screen, so later searches use it;
            // the grid keeps the array it got at creation.
            filters = data.getBooleanArrayExtra("result");

        }
        if (requestCode == NEW_RUBRIC_IN_GRID_REQUEST_CODE && resultCode == RESULT_OK) {
            // The returned index counts cells row by row across a grid four wide. For example,
            // index 6 gives row x = 1 and column y = 2.
            int newRubrIndex = data.getIntExtra("index_in_grid", -1);
            String rubrType = data.getStringExtra("type");
            // the grid has 4 columns
            int x = newRubrIndex / RubricGrid.RUBRICS_GRID_NUM_COLUMNS;
            int y = newRubrIndex % RubricGrid.RUBRICS_GRID_NUM_COLUMNS;
            rubricGrid.setImageButtonNotEmpty(x, y, rubrType);
        }
        // The superclass is called for every request code, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setBanner() {
        // If initCurrentXML reports failure, the method returns and leaves the banner views and
        // their listeners as they were.
        BannersDataSource bannersDataSource = BannersDataSource.getInstance(context);
        if (!bannersDataSource.initCurrentXML()) {
            return;
        }
        ArrayList<HashMap<String, String>> banners = bannersDataSource.getBanners();
        // only banners for place "1" go to the main menu
        ArrayList<HashMap<String, String>> mainBanners = new ArrayList<>();
        // Keeps only the banners whose place value is "1"; all other places are skipped for this
        // screen.
        for (int i = 0; i < banners.size(); i++) {
            HashMap<String, String> banner = banners.get(i);
            if (banner.get("place").equals("1")) {
                mainBanners.add(banner);
            }
        }
        String banOrgId = null;
        String banOrgId2 = null;
        Bitmap bannerImage = null;
        Bitmap bannerImage2 = null;
        if (mainBanners.size() != 0) {
            // Picks an index in [0, size). For example, with 3 banners and a random value of 0.7
            // the index is 2. The pick is then removed so the second choice below cannot repeat
            // it.
            int index = (int) (Math.random() * mainBanners.size());
            banOrgId = mainBanners.get(index).get("org_id");
            bannerImage = bannersDataSource.getImage(mainBanners.get(index).get("url"));
            mainBanners.remove(index);
        }
        // The second pick comes from what is left and goes under the rubric grid.
        if (mainBanners.size() != 0) {
            int index = (int) (Math.random() * mainBanners.size());
            banOrgId2 = mainBanners.get(index).get("org_id");
            bannerImage2 = bannersDataSource.getImage(mainBanners.get(index).get("url"));
        }
        ImageView mainBanner2 = (ImageView) findViewById(R.id.im_mainBanner_2);
        ImageView mainBannerSuper = (ImageView) findViewById(R.id.im_mainBanner_super);
        ImageView mainBanner1 = (ImageView) findViewById(R.id.im_mainBanner_1);
        // A loaded first image replaces the super banner: the super view is hidden and mainBanner2
        // is shown. Without an image, the visibilities stay as they were.
        mainBanner2.setImageBitmap(bannerImage);
        if (bannerImage != null) {
            mainBanner2.setImageBitmap(bannerImage);
            mainBannerSuper.setVisibility(View.INVISIBLE);
            mainBanner2.setVisibility(View.VISIBLE);
        }
        mainBanner1.setImageBitmap(bannerImage2);
        // Taps on the super banner are consumed with no action.
        mainBannerSuper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The org ids are copied into finals so the anonymous listeners can capture them.
        // mainBanner2 opens the first pick's organization and mainBanner1 opens the second pick's;
        // a view without a pick does nothing.
        final String banOrgIdFinal = banOrgId;
        mainBanner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banOrgIdFinal == null) return;
                Intent orgIntent = new Intent(context, OrganizationActivity.class);
                orgIntent.putExtra("org_id", Long.parseLong(banOrgIdFinal));
                startActivity(orgIntent);
            }
        });
        final String banOrgIdFinal2 = banOrgId2;
        mainBanner1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banOrgIdFinal2 == null) return;
                Intent orgIntent = new Intent(context, OrganizationActivity.class);
                orgIntent.putExtra("org_id", Long.parseLong(banOrgIdFinal2));
                startActivity(orgIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);

        // Returns the superclass result after inflating the items handled in
        // onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true. Home is consumed with no action.
        switch (item.getItemId()) {

            case android.R.id.home:
                return true;

            case R.id.abc_settings:
                // Below API 11 the older preference screen PrefsOld opens; otherwise Prefs opens.
                if (Build.VERSION.SDK_INT < 11) {
                    startActivity(new Intent(MenuActivity.this, PrefsOld.class));
                } else {
                    startActivity(new Intent(MenuActivity.this, Prefs.class));
                }
                return true;

            case R.id.abc_clear_cache:
                // Empties both the disk and the memory caches of the loader initialised in
                // onCreate.
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.clearDiscCache();
                imageLoader.clearMemoryCache();
                return true;

            case R.id.abc_favourites:
                // Favourites counts a launch and opens the list in fav mode, then breaks to the
                // final return false, unlike the other items, which return true.
                userDataSource.updateLaunches("favLaunches");

                intent = new Intent(this, OrganizationsListActivity.class);
                intent.putExtra("button", "fav");
                intent.putExtra("actionbar", "Избранное");
                startActivity(intent);
                break;


            case R.id.about_company:
                intent = new Intent(MenuActivity.this, ActivityAbout.class);
                startActivity(intent);
                return true;

            case R.id.abc_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                return true;

            case R.id.abc_action_voice_search:
                startVoiceRecognitionActivity();
                return true;

            default:
                // The superclass result is ignored, so unhandled items also reach the final return
                // false.
                super.onOptionsItemSelected(item);
        }
        return false;
    }
    @Override
    protected void onStart() {
        super.onStart();
        googleAnalytics.reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        // Closes the analytics report started in onStart.
        super.onStop();
        // for google analytics report
        googleAnalytics.reportActivityStop(this);
    }

}
