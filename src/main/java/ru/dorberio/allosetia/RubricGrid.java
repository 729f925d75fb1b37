/*
 * Builds and manages a 2×4 grid of image buttons inside a table layout. Each slot shows either a
 * rubric shortcut or an add-rubric placeholder. Slot contents live in SharedPreferences under a
 * prefix plus the slot index: the constructor seeds defaults once, fillTable reads them to build
 * the buttons, and setImageButtonNotEmpty writes them back and wires each rubric's click action. A
 * long click puts the grid into edit mode, which reveals hidden empty slots, and a further long
 * click in that mode clears a slot; exitFromEditMode hides empty slots again. fillTable must run
 * before any method that reads the button array.
 */
package ru.dorberio.allosetia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dorberio.allosetia.commonSearch.GetSearchResults;
import ru.dorberio.allosetia.dependencies.GoogleAnalytic;
import ru.dorberio.allosetia.mainMenuRubrics.MMRubricsListActivity;
import ru.dorberio.allosetia.mainMenuRubrics.taxiRubric.AutoDialDialog;

public class RubricGrid {

    /**
     * Rows times columns gives eight slots, numbered 0 to 7 row by row; the constructor's defaults
     * fill exactly these indexes.
     */
    public static final int RUBRICS_GRID_NUM_COLUMNS = 4;
    public static final int RUBRICS_GRID_NUM_ROWS = 2;
    /**
     * Each button is this many dp on each side; fillTable converts it to pixels using the screen
     * density.
     */
    public static final int IMAGE_SIZE_IN_DP = 70;
    public static final int IMAGE_PADDING_IN_DP = 3;

    /**
     * A slot's preference key is this prefix plus its index, e.g. slot 5 is stored under
     * "rubric_ao_grid_index_5"; a missing key means the slot is empty.
     */
    private static final String RUBRIC_GRID_PREF_PREFIX = "rubric_ao_grid_index_";
    private Context context;
    private Options options;
    /**
     * Holds the buttons created by fillTable so later calls can find a slot by row and column;
     * every entry stays null until fillTable runs.
     */
    private ImageButton[][] rubricGrid = new ImageButton[RUBRICS_GRID_NUM_ROWS][RUBRICS_GRID_NUM_COLUMNS];
    /**
     * Set by the first long click on a filled slot and cleared only by exitFromEditMode; while it
     * is true, long clicks clear slots instead of entering edit mode.
     */
    private boolean isRubricGridEditMode = false;
    private TableLayout rubricTableLayout;
    private SharedPreferences mPrefernces;
    private AppCompatActivity activity;
    private boolean[] filters;
    private static final String TAG = "RubricGrid";
    /**
     * Both maps are keyed by the rubric name stored in the preferences: this one gives the icon,
     * rubricsIds gives the id sent as "rubr_id". A name missing from rubricsIds leaves its slot
     * without a click action, as described in setImageButtonNotEmpty.
     */
    private static HashMap<String, Integer> rubricsLayoutResources = new HashMap<String, Integer>();
    private static HashMap<String, Integer> rubricsIds = new HashMap<String, Integer>();

    static {
        rubricsLayoutResources.put("Медицина", R.drawable.menu_rubrics_grid_im_pharmacy);
        rubricsIds.put("Медицина", 6474);
        rubricsLayoutResources.put("Рестораны", R.drawable.menu_rubrics_grid_im_restaurants);
        rubricsIds.put("Рестораны", 3720);
        rubricsLayoutResources.put("Такси", R.drawable.menu_rubrics_grid_im_m_taxi);
        rubricsIds.put("Такси", 4250);
        rubricsLayoutResources.put("Гостиницы", R.drawable.menu_rubrics_grid_im_hotels);
        rubricsIds.put("Гостиницы", 1470);
        rubricsLayoutResources.put("Аптеки", R.drawable.menu_rubrics_grid_im_pharmacy);
        rubricsIds.put("Аптеки", 740);
        rubricsLayoutResources.put("Банкоматы", R.drawable.menu_rubrics_grid_im_bankomats);
        rubricsIds.put("Банкоматы", 5009);
        rubricsLayoutResources.put("АЗС", R.drawable.menu_rubrics_grid_im_azs);
        rubricsIds.put("АЗС", 500);
        rubricsLayoutResources.put("Шиномонтаж", R.drawable.menu_rubrics_grid_im_tyre_fit);
        rubricsIds.put("Шиномонтаж", 611);
        rubricsLayoutResources.put("Экстренные телефоны", R.drawable.menu_rubrics_grid_im_emergency_numbers);
        rubricsIds.put("Экстренные телефоны", 3720);
        rubricsLayoutResources.put("Доставка еды", R.drawable.menu_rubrics_grid_im_food_delivery);
        rubricsIds.put("Доставка еды", 3720);
    }

    /**
     * Takes its preferences from options and keeps the activity, because the click handlers start
     * activities and dialogs from it.
     */
    public RubricGrid(AppCompatActivity activity, TableLayout rubricTableLayout, Options options, boolean[] filters) {
        this.rubricTableLayout = rubricTableLayout;
        this.activity = activity;
        context = rubricTableLayout.getContext();
        this.options = options;
        this.filters = filters;
        mPrefernces = options.getPreferences();

        // The marker key, not the slot keys, decides whether this is the first run, so a user who
        // has cleared every slot keeps an empty grid and the defaults are never written again.
        if (!mPrefernces.contains("KEY_FIRST_RUN_AO")) {
            SharedPreferences.Editor editor = mPrefernces.edit();

            editor.putString(RUBRIC_GRID_PREF_PREFIX + "0", "Медицина");
            editor.putString(RUBRIC_GRID_PREF_PREFIX + "1", "Рестораны");
            editor.putString(RUBRIC_GRID_PREF_PREFIX + "2", "Аптеки");
            editor.putString(RUBRIC_GRID_PREF_PREFIX + "3", "Банкоматы");
            editor.putString(RUBRIC_GRID_PREF_PREFIX + "4", "Такси");
            editor.putString(RUBRIC_GRID_PREF_PREFIX + "5", "Гостиницы");
            editor.putString(RUBRIC_GRID_PREF_PREFIX + "6", "АЗС");
            editor.putString(RUBRIC_GRID_PREF_PREFIX + "7", "Шиномонтаж");

            editor.putBoolean("KEY_FIRST_RUN_AO", true);
            // apply updates the in-memory preferences at once, so a fillTable called right after
            // the constructor already sees the defaults.
            editor.apply();
        }

    }

    /**
     * Creates one TableRow per grid row and one ImageButton per slot, stores each button in
     * rubricGrid and appends each finished row to the table layout. Every button ends up tagged
     * "empty" or "not_empty", and setInEditMode and exitFromEditMode rely on that tag.
     */
    public void fillTable() {
        // Filling rubrics table
        for (int rubricsTableRowCount = 0; rubricsTableRowCount < RUBRICS_GRID_NUM_ROWS; rubricsTableRowCount++) {
            TableRow rowFr = new TableRow(context);
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            rowFr.setLayoutParams(lp);

            for (int imageButtonCount = 0; imageButtonCount < RUBRICS_GRID_NUM_COLUMNS; imageButtonCount++) {

                // Row-major slot index: row 1, column 2 gives 1 * 4 + 2 = 6.
                final int index = rubricsTableRowCount * RUBRICS_GRID_NUM_COLUMNS + imageButtonCount;

                // A slot with no stored name reads as "empty" and takes the placeholder path
                // below.
                String indexValue = mPrefernces.getString(RUBRIC_GRID_PREF_PREFIX + index, "empty");

                final ImageButton ib = new ImageButton(context);
                rubricGrid[rubricsTableRowCount][imageButtonCount] = ib;
                ib.setPadding(IMAGE_PADDING_IN_DP, IMAGE_PADDING_IN_DP, IMAGE_PADDING_IN_DP, IMAGE_PADDING_IN_DP);
                ib.setBackgroundResource(R.drawable.selector_menu_button);

                // Converts dp to pixels with rounding: 70 dp at density 1.5 gives 70 * 1.5 + 0.5 =
                // 105.5, truncated to 105 px; at density 2.0 it gives 140 px.
                final float scale = context.getResources().getDisplayMetrics().density;
                int imageSizeX = (int) (IMAGE_SIZE_IN_DP * scale + 0.5f);

                int imageSizeY = (int) (IMAGE_SIZE_IN_DP * scale + 0.5f);

                TableRow.LayoutParams rparams = new TableRow.LayoutParams(imageSizeX, imageSizeY);

                ib.setLayoutParams(rparams);
                ib.setAdjustViewBounds(true);
                ib.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // Empty slots get the add-rubric action but stay hidden until edit mode reveals
                // them.
                if (indexValue.equals("empty")) {
                    setImageButtonEmpty(ib, index);
                    ib.setVisibility(View.GONE);
                } else {
                    // Finds the button through rubricGrid, which is why the button was stored
                    // there for this slot just above.
                    setImageButtonNotEmpty(rubricsTableRowCount, imageButtonCount, indexValue);
                }

                rowFr.addView(ib);
            }
            rubricTableLayout.addView(rowFr);

        }
    }

    /**
     * Turns a slot into the add placeholder. A click opens MMRubricsListActivity for a result and
     * passes the slot index as "index_in_grid", so the chosen rubric can be tied back to this
     * slot. Visibility is left unchanged; callers decide it.
     */
    private void setImageButtonEmpty(ImageButton currentImageButton, final int index) {
        currentImageButton.setImageResource(R.drawable.menu_add_rubric);
        currentImageButton.setTag("empty");

        currentImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MMRubricsListActivity.class);
                i.putExtra("index_in_grid", index);
                activity.startActivityForResult(i, MenuActivity.NEW_RUBRIC_IN_GRID_REQUEST_CODE);
            }
        });
    }

    /**
     * Stores type as the slot's rubric name, tags the button "not_empty", picks its icon and click
     * action by name, and adds the long-click handler that drives edit mode. The branches are
     * tested in order: "Медицина" or "Магазины", then "Такси", "Рестораны", a case-insensitive
     * "шиномонтаж", and finally any other name, which goes through the two static maps.
     */
    public void setImageButtonNotEmpty(int curRow, int curCol, final String type) {
        Log.d(TAG, "setImageButtonNotEmpty: is type medical: " + type + " " + curRow + " " + curCol);
        // Save rubric name for current index as type
        final int index = curRow * RUBRICS_GRID_NUM_COLUMNS + curCol;
        // Writing the name here as well keeps the preference in step when this method is called
        // for a newly chosen rubric and not from fillTable.
        SharedPreferences.Editor editor = mPrefernces.edit();
        editor.putString(RUBRIC_GRID_PREF_PREFIX + String.valueOf(index), type);
        editor.apply();

        // Set needed icon and onclick listeners
        final ImageButton imageButton = rubricGrid[curRow][curCol];
        imageButton.setTag("not_empty");

        // This branch ignores the static maps: the icon is resolved by resource name at runtime,
        // and the fixed id 6474 is sent for both names, both in the "rubr_id" list and as "tRubr".
        if (type.equals("Медицина") || type.equals("Магазины")) {
            Log.d(TAG, "setImageButtonNotEmpty: is type medical");
            int id = context.getResources()
                    .getIdentifier("ic_payment_medical_service", "drawable", context.getPackageName());
            imageButton.setImageResource(id);

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new GoogleAnalytic(activity, context).sendTracker("Open_banner", type, "Banner on first page");
                    Intent i = new Intent(context, OrganizationsListActivity.class);
                    final ArrayList<Long> intentParam = new ArrayList<Long>();
                    intentParam.add(6474l);
                    // Открываем список организация в зависимости от рубреки
                    i.putExtra("setLabel", "From banner first page");
                    i.putExtra("rubr_id", intentParam);
                    i.putExtra("button", "alf_rub_them");
                    i.putExtra("actionbar", type);

                    i.putExtra("tRubr", 6474l);

                    context.startActivity(i);
                }
            });
        } else if (type.equals("Такси")) {
            // This rubric has no list screen; a click either shows a toast or opens
            // AutoDialDialog.
            imageButton.setImageResource(rubricsLayoutResources.get(type));

            // Set onclick listener
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new GoogleAnalytic(activity, context).sendTracker("Open_banner", type, "Banner on first page");
                    // check whether the device can make calls at all
                    TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));

                    // PHONE_TYPE_NONE means the device has no telephony radio, so the user gets a
                    // message instead of the dial dialog.
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                        Toast toast = Toast.makeText(activity,
                                "Нет возможности совершить звонки в такси", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }

                    new AutoDialDialog(activity, null, null).show();
                }
            });

        } else if (type.equals("Рестораны")) {
            // Unboxed once, when the listener is wired, so every click sends the same id.
            final long id = rubricsIds.get(type);

            imageButton.setImageResource(rubricsLayoutResources.get(type));

            // Set onclick listener
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new GoogleAnalytic(activity, context).sendTracker("Open_banner", type, "From banner first page");
                    Intent i = new Intent(context, OrganizationsListActivity.class);
                    final ArrayList<Long> intentParam = new ArrayList<Long>();
                    intentParam.add(id);
                    // Открываем список организация в зависимости от рубреки
                    i.putExtra("setLabel", "From banner first page");
                    i.putExtra("rubr_id", intentParam);
                    i.putExtra("button", "alf_rub_them");
                    i.putExtra("actionbar", type);
                    // Unlike the default branch, this one also sends a fixed "tRubr" together with
                    // the "alf_rub_them" button value.
                    final long tRubr = 2100l;
                    i.putExtra("tRubr", tRubr);

                    context.startActivity(i);
                }
            });

        } else if (type.equalsIgnoreCase("шиномонтаж")) {
            imageButton.setImageResource(rubricsLayoutResources.get(type));
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> tTypes = new ArrayList<String>();
                    tTypes.add("#кнопкашиномонтаж");
                    tTypes.add("шиномонтаж");

                    // Send label for statistic
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
                    analytics.reportActivityStart(activity);
                    Tracker tracker = analytics.newTracker(R.xml.global_tracker);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Open_banner_main_page")
                            .setAction(tTypes.get(0))
                            .build());

                    // The two tags travel as the task's single execute argument; the city id comes
                    // from options at click time, not when the listener is wired.
                    new GetSearchResults(context, options.getCityId(), 1, filters).execute(tTypes);
                }
            });
        } else {
            // For a name rubricsIds does not know, get returns null and unboxing it into a long
            // throws. The catch logs this, and the button is left with neither an icon nor a click
            // action, though it still gets the long-click handler below.
            try {
                // Show rubric icon and set onclick on it
                final long id = rubricsIds.get(type);

                imageButton.setImageResource(rubricsLayoutResources.get(type));

                // Set onclick listener
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new GoogleAnalytic(activity, context).sendTracker("Open_banner", type, "Banner on first page");
                        Intent i = new Intent(context, OrganizationsListActivity.class);
                        final ArrayList<Long> intentParam = new ArrayList<Long>();
                        intentParam.add(id);
                        // Открываем список организация в зависимости от рубреки
                        i.putExtra("setLabel", "From banner first page");
                        i.putExtra("rubr_id", intentParam);
                        // The default branch sends "alf_rub" and no "tRubr".
                        i.putExtra("button", "alf_rub");
                        i.putExtra("actionbar", type);

                        context.startActivity(i);
                    }
                });
            } catch (NullPointerException e) {
                Log.e(TAG, "setImageButtonNotEmpty: " + e.getMessage());
            }
        }

        // The first long click on any filled slot only enters edit mode. Once edit mode is on, a
        // long click removes this slot's stored name and turns the button back into the add
        // placeholder. Because edit mode is still on, the cleared button stays visible until
        // exitFromEditMode hides it.
        imageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isRubricGridEditMode) {
                    isRubricGridEditMode = true;
                    setInEditMode();
                    return true;
                } else {
                    SharedPreferences.Editor editor = mPrefernces.edit();
                    editor.remove(RUBRIC_GRID_PREF_PREFIX + String.valueOf(index));
                    editor.apply();
                    setImageButtonEmpty(imageButton, index);
                    return true;
                }
            }
        });
    }

    /**
     * Shows every slot tagged "empty"; filled slots are already visible. This does not set the
     * edit-mode flag, which the long-click handler sets before calling it, and it needs fillTable
     * to have filled rubricGrid, or the tag lookup hits a null entry.
     */
    public void setInEditMode() {
        for (int curRubricsTableRow = 0; curRubricsTableRow < RUBRICS_GRID_NUM_ROWS; curRubricsTableRow++) {
            for (int curImage = 0; curImage < RUBRICS_GRID_NUM_COLUMNS; curImage++) {
                if (rubricGrid[curRubricsTableRow][curImage].getTag().equals("empty")) {
                    rubricGrid[curRubricsTableRow][curImage].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Clears the flag and hides empty slots again, including slots just cleared in edit mode,
     * since setImageButtonEmpty retags them "empty".
     */
    public void exitFromEditMode() {
        isRubricGridEditMode = false;
        for (int curRubricsTableRow = 0; curRubricsTableRow < RUBRICS_GRID_NUM_ROWS; curRubricsTableRow++) {
            for (int curImage = 0; curImage < RUBRICS_GRID_NUM_COLUMNS; curImage++) {
                if (rubricGrid[curRubricsTableRow][curImage].getTag().equals("empty")) {
                    rubricGrid[curRubricsTableRow][curImage].setVisibility(View.GONE);
                }
            }
        }
    }
}
