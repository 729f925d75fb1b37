/*
 * Shows one organization's details from the local database as a list of icon-and-text rows, and
 * turns taps on those rows into map, dialer, browser, mail or rubric-list launches. onCreate reads
 * the organization, phone and rubric cursors once. It appends rows to the shared data list in a
 * fixed order (details, address, phones, web site, email, work mode, rubrics) and counts how many
 * of each kind it added. The click listener and the adapter both use those counters to work out
 * which kind of row a position holds. The same data list is later walked to build shared text, and
 * the options menu toggles the favourite flag in the user database.
 */
package ru.dorberio.allosetia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.OrganizationsDataSource;
import ru.dorberio.allosetia.database.RubricsDataSource;
import ru.dorberio.allosetia.database.UserDataDBHelper;
import ru.dorberio.allosetia.database.UserDataSource;
import ru.dorberio.allosetia.dependencies.GoogleAnalytic;
import ru.dorberio.allosetia.filters.FindLocationTaskInterface;
import ru.dorberio.allosetia.filters.GPSState;
import ru.dorberio.allosetia.map.googleMap.GoogleMapActivity;
import ru.dorberio.allosetia.map.mapBox.MapBoxView;
import ru.dorberio.allosetia.map.mapsForgeMap.MapsForgeMapActivity;
import ru.dorberio.allosetia.organizationPersonal.OrganizationPersonalActivity;

public class OrganizationActivity extends AppCompatActivity {

    private Context context;
    private OrganizationsDataSource dataSource;
    private UserDataSource userDataSource;

    /**
     * Read once from the "org_id" extra; every query, analytics event and outgoing intent in this
     * activity is keyed on it.
     */
    private Long orgId;
    private String orgName;

    /**
     * Starts as the launching intent and is later overwritten by map and personal-page launches,
     * so it cannot be relied on to still hold the launch extras.
     */
    private Intent intent;
    /**
     * cursor holds the organization row and is closed once its columns have been copied into
     * fields and rows; cursorPh is reassigned by every phone query, in onCreate and in
     * get_phones_org.
     */
    private Cursor cursor, cursorPh;

    private ListView lvInfo;
    /**
     * Keys of every row map in data; the adapter, the click handling and the share builder all
     * read these same keys.
     */
    final String ATTRIBUTE_NAME_TEXT = "text";
    final String ATTRIBUTE_NAME_IMAGE = "image";

    /**
     * Rows added per section. numAddresses, numWebSites, numEmails, numModes and isDetOrg only ever
     * reach 0 or 1. Together they give the position boundaries used by onItemClick and getView; for
     * example, with details, an address and two phones, the phones sit at data indices 2 and 3.
     */
    private int numAddresses = 0;
    private int numPhones = 0;
    private int numWebSites = 0;
    private int numEmails = 0;
    private int numModes = 0;
    private int isDetOrg = 0;

    private MenuItem fav_true, fav_false;
    /**
     * Copied from org_address_city; the route buttons only proceed when it equals 1.
     */
    private int cityId;
    /**
     * Copied from org_address_x and org_address_y and passed as toLat and toLong to the route
     * screen; either one being exactly 0.0 counts as having no location.
     */
    private double addressX;
    private double addressY;
    /**
     * Kept in a field so the location dialog's cancel handler can stop updates on the most
     * recently created instance.
     */
    private GPSState gpsState;

    /**
     * Filled from the launching intent's "setLabel" extra at the end of onCreate and attached to
     * every analytics event; stays null when the extra is absent.
     */
    String google_analytic_label;
    private Fonts fonts = new Fonts(this);
    /**
     * Row list shared by the adapter and the share action; the order in which rows are added
     * decides their list positions.
     */
    ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);
        intent = getIntent();
        context = this;

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        dataSource = new OrganizationsDataSource(AllOsetiaDBHelper.getInstance(context));
        userDataSource = new UserDataSource(UserDataDBHelper.getInstance(context));

        // Falls back to id 5 when the extra is missing, so the query always gets a value.
        orgId = intent.getLongExtra("org_id", 5L);


        cursor = dataSource.getOrganization(orgId);

        cursor.moveToFirst();
        // An empty result goes to the else branch, which leaves the screen and shows a not-found
        // toast; none of the row building runs for an unknown id.
        if (cursor.moveToFirst()) {

            // добавление в OrganizationViewed
            userDataSource.addOrganizationViewed(cursor.getLong(cursor.getColumnIndex("_id")));

            addressX = cursor.getDouble(cursor
                    .getColumnIndex("org_address_x"));
            addressY = cursor.getDouble(cursor
                    .getColumnIndex("org_address_y"));
            cityId = cursor.getInt(cursor.getColumnIndex("org_address_city"));

            Typeface tf = fonts.getVerdanaBold();

            orgName = cursor.getString(cursor.getColumnIndex("org_name"));

            ab.setTitle(orgName);
            Map<String, Object> m;

            // Org with detail info
            if (dataSource.isOrgWithDetailInfo(orgId)) {
                // The details row has empty text and only an icon. Its tap is handled by the image
                // listener set in getView, and isDetOrg becomes a one-row offset for every section
                // after it.
                m = new HashMap<>();
                m.put(ATTRIBUTE_NAME_TEXT, "");
                m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.details50);
                data.add(m);
                isDetOrg = 1;
            }


            // Addresses
            String address = cursor.getString(cursor.getColumnIndex("org_cache_address"));
            // SQL NULL, empty text and the literal strings "null" and "NULL" all count as no
            // address; numAddresses then stays 0 and the later sections move up one position.
            if (address != null && !address.equals("null") && !address.equals("NULL") && !address.equals("")) {
                m = new HashMap<>();
                m.put(ATTRIBUTE_NAME_TEXT, address);
                m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.ic_action_mapmarker);
                data.add(m);
                numAddresses = 1;
            }


            // Phones

            if ((cursorPh = dataSource.getPhones(orgId)).moveToFirst()) {
                // When the first phone number is the literal 777777, the whole phone section is
                // skipped, including any rows after it, and numPhones stays 0.
                if (!cursorPh.getString(cursorPh.getColumnIndex("ph_number")).equals("777777")) {
                    String phone;
                    String inPhone = cursorPh.getString(cursorPh.getColumnIndex("ph_number"));
                    // A non-null, non-empty ph_owner is appended after a space, so number 123 with
                    // owner "desk" becomes "123 desk"; a tap dials the number alone.
                    int idx = cursorPh.getColumnIndex(("ph_owner"));
                    if (!cursorPh.isNull(idx) && !cursorPh.getString(idx).equals("")) {
                        inPhone = inPhone + " " + cursorPh.getString(idx);
                    }
                    phone = inPhone;
                    m = new HashMap<>();
                    m.put(ATTRIBUTE_NAME_TEXT, phone);
                    m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.ic_action_phone);
                    data.add(m);
                    numPhones++;

                    // Every remaining phone row gets the same formatting; idx is reused because
                    // the column index does not change between rows.
                    while (cursorPh.moveToNext()) {
                        inPhone = cursorPh.getString(cursorPh.getColumnIndex("ph_number"));
                        if (!cursorPh.isNull(idx) && !cursorPh.getString(idx).equals("")) {
                            inPhone = inPhone + " " + cursorPh.getString(idx);
                        }
                        phone = inPhone;
                        m = new HashMap<>();
                        m.put(ATTRIBUTE_NAME_TEXT, phone);
                        m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.ic_action_phone);
                        data.add(m);
                        numPhones++;
                    }
                }
            }


            // Web-site
            int idx = cursor.getColumnIndex("org_http");
            // Null, empty, "null" and "NULL" are all rejected; at most one site row is added, so
            // numWebSites ends at 0 or 1.
            if (!cursor.isNull(idx) && !cursor.getString(idx).equals("")
                    && !cursor.getString(idx).equals("null") && !cursor.getString(idx).equals("NULL")) {
                m = new HashMap<>();
                m.put(ATTRIBUTE_NAME_TEXT, cursor.getString(idx));
                m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.ic_action_website);
                data.add(m);
                numWebSites++;
            }

            // Email
            idx = cursor.getColumnIndex("org_email");
            // Same filter as the web site; numEmails ends at 0 or 1.
            if (!cursor.isNull(idx) && !cursor.getString(idx).equals("")
                    && !cursor.getString(idx).equals("null") && !cursor.getString(idx).equals("NULL")) {
                m = new HashMap<>();
                m.put(ATTRIBUTE_NAME_TEXT, cursor.getString(idx));
                m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.ic_action_email);
                data.add(m);
                numEmails++;
            }

            // Workmode
            idx = cursor.getColumnIndex("org_cache_mode");
            // Only null or empty text is filtered; numModes ends at 0 or 1, and onItemClick reaches
            // the rubrics one position past the counted rows.
            if (!cursor.isNull(idx) && !cursor.getString(idx).equals("")) {
                m = new HashMap<>();
                m.put(ATTRIBUTE_NAME_TEXT, cursor.getString(idx));
                m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.ic_action_timework);
                data.add(m);
                numModes = 1;
            }

            // Closed after the last column read; nothing further down may read from this cursor.
            cursor.close();
            //Rubrics
            Cursor rubricsCursor = dataSource.getRubricsByOrg(orgId);
            // Column 0 of each rubric row supplies the display name; the same text is used to look
            // the rubric up again when the row is tapped.
            if (rubricsCursor.moveToFirst()) {
                do {
                    m = new HashMap<>();
                    m.put(ATTRIBUTE_NAME_TEXT, rubricsCursor.getString(0));
                    m.put(ATTRIBUTE_NAME_IMAGE, R.drawable.ic_action_rubrics);
                    data.add(m);
                } while (rubricsCursor.moveToNext());
            }

            // создаем адаптер
            OrgListAdapter adapter = new OrgListAdapter(this, data);


            // The header shows the name in bold and is added as non-selectable. It takes ListView
            // position 0, so data index i arrives in onItemClick as position i+1.
            lvInfo = (ListView) findViewById(R.id.lvInfo);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View header = inflater.inflate(
                    R.layout.activity_organization_header, null);
            TextView textView = (TextView) header;
            textView.setTypeface(tf);
            textView.setText(orgName);
            textView.setTextColor(getResources().getColor(R.color.org_list_item_header_blue));
            lvInfo.addHeaderView(header, null, false);

            // присваиваем адаптер списку
            lvInfo.setAdapter(adapter);

            // слушатель выбора в списке
            lvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View itemClicked,
                                        int position, long id) {

                    // Because of the header, the details row (when present) arrives at position 1,
                    // which equals isDetOrg. Without a details row isDetOrg is 0, and position 0
                    // is the header, which never reports clicks.
                    if (position == isDetOrg) {
                        // Details are opened through the item's image
                        return;
                    } else if (position == numAddresses + isDetOrg) {
                        // Nulls
                        if (addressX == 0.0 || addressY == 0.0) {
                            Toast toast = Toast.makeText(context,
                                    "Нет возможности отобразить на карте",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        // Addresses

                        Options op = Options.getInstance(context);
                        // The map screen follows the stored options: id 1 opens GoogleMapActivity
                        // and any other value opens MapBoxView. Both get show=org plus the
                        // organization id, and the map launch counter is bumped first.
                        int ID_MAP = op.getMapId();
                        userDataSource.updateLaunches("mapLaunches");
                        if (ID_MAP == 1) {
                            intent = new Intent(context, GoogleMapActivity.class);

                            intent.putExtra("show", "org");
                            intent.putExtra("_id", orgId);
                            startActivity(intent);
                        } else {
                            intent = new Intent(context, MapBoxView.class);

                            intent.putExtra("show", "org");
                            intent.putExtra("_id", orgId);
                            startActivity(intent);
                        }
                    } else if (position <= numPhones + numAddresses + isDetOrg) {
                        // Phones
                        String phone;

                        // The phone range runs up to numPhones + numAddresses + isDetOrg; with
                        // details, an address and two phones that is positions 3 and 4. The number
                        // is read from the phone cursor row of the tapped position.
                        cursorPh.moveToPosition(position - numAddresses - isDetOrg - 1);
                        phone = cursorPh.getString(cursorPh.getColumnIndex("ph_number"));

                        // The analytics event is sent before the telephony check, so it is
                        // recorded even on devices that cannot dial.
                        new GoogleAnalytic(OrganizationActivity.this, context).sendTracker("phone_call", orgId + " " + orgName + " " + phone, google_analytic_label);

                        TelephonyManager manager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        // PHONE_TYPE_NONE means the device has no telephony radio; a toast is
                        // shown instead and no intent is fired.
                        if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                            Toast toast = Toast.makeText(context,
                                    "Нет возможности совершить звонок",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }

                        // ACTION_DIAL only opens the dialer with the number filled in; it does not
                        // place the call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                    } else if (position <= numPhones + numAddresses + numWebSites + isDetOrg) {
                        // Web Site
                        Uri httpUri = null;
                        LinearLayout linearLayout = (LinearLayout) itemClicked;
                        TextView tv = (TextView) linearLayout.getChildAt(1);
                        String http = tv.getText().toString();

                        httpUri = Uri.parse("http://" + http);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                httpUri);
                        startActivity(browserIntent);
                    } else if (position <= numPhones + numAddresses + numWebSites + isDetOrg + numEmails) {
                        // Email

                        LinearLayout linearLayout = (LinearLayout) itemClicked;
                        TextView tv = (TextView) linearLayout.getChildAt(1);

                        // Sent with ACTION_SEND and the message/rfc822 type, with a fixed subject;
                        // the address is wrapped in a one-element array because EXTRA_EMAIL takes
                        // a String[].
                        Intent emailIntent = new Intent();
                        String[] emailAddr = { tv.getText().toString()};
                        emailIntent.setAction(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddr);
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Новая организация");
                        startActivity(emailIntent);
                    } else if (position > numPhones + numAddresses + numWebSites + isDetOrg + numEmails + numModes) {

                        // Rubrics
                        Intent intent = new Intent(context, OrganizationsListActivity.class);
                        // Rubric rows follow the counted rows, which start at position 1 after
                        // the header. With details, an address, two phones, a site, an email and a
                        // work mode the count is 7, so the first rubric is at position 8.
                        LinearLayout linearLayout = (LinearLayout) itemClicked;
                        TextView tv = (TextView) linearLayout.getChildAt(1);
                        String ruName = tv.getText().toString();
                        AllOsetiaDBHelper dbHelper;
                        dbHelper = AllOsetiaDBHelper.getInstance(context);
                        RubricsDataSource rubricsDataSource = new RubricsDataSource(dbHelper);
                        // The rubric is looked up by its displayed name; if no row matches, the
                        // tap does nothing.
                        Cursor cursor = rubricsDataSource.getRubric(ruName);
                        Long rid;
                        if (cursor.moveToFirst()) {
                            rid = cursor.getLong(cursor.getColumnIndex("_id"));
                        } else return;
                        // The list screen gets the single rubric id in an ArrayList, a label
                        // naming this organization, the "alf_rub" button key and cat_name as its
                        // action bar title. cat_name is read before the cursor is closed.
                        intent.putExtra("setLabel", "with " + String.valueOf(orgId) + " " + orgName);
                        ArrayList<Long> rubr_id;
                        rubr_id = new ArrayList<Long>();
                        rubr_id.add(rid);
                        intent.putExtra("rubr_id", rubr_id);
                        intent.putExtra("button", "alf_rub");
                        intent.putExtra("actionbar", cursor.getString(cursor.getColumnIndex("cat_name")));
                        cursor.close();
                        startActivity(intent);
                    }
                }
            });

            Intent intent = getIntent();
            // The label is taken only after every row is built, and the open event is sent once
            // per onCreate with the id and name.
            google_analytic_label = intent.getStringExtra("setLabel");
            new GoogleAnalytic(OrganizationActivity.this, context).sendTracker("Open_organization", orgId + " " + orgName, google_analytic_label);
            } else {

                // On the not-found path, the screen first leaves with the back transition and then
                // shows the toast on the base context.
                onBackPressed();
                Toast.makeText(getBaseContext(), "Организация в БД не найденна!",
                        Toast.LENGTH_LONG).show();
            }

        }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this activity goes through this override and gets the push-left
        // transition, including the dialer, browser, mail and share chooser.
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        // Back navigation plays the mirrored push-right transition; the not-found path in onCreate
        // also comes through here.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Adapter over the shared data list; its positions are data indices without the ListView
     * header offset.
     */
    class OrgListAdapter extends BaseAdapter {
        LayoutInflater lInflater;
        ArrayList<Map<String, Object>> objects = new ArrayList<Map<String, Object>>();
        Typeface tfVerdana;

        public OrgListAdapter(Context context, ArrayList<Map<String, Object>> p) {
            // Keeps a reference to the caller's list rather than a copy.
            objects = p;
            lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tfVerdana = fonts.getVerdana();

        }

        @Override
        public int getCount() {
            return objects.size();
        }

        // пункт списка
        @Override
        public Object getItem(int position) {
            return objects.get(position);
        }

        // id пункта списка
        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the rows carry no database id.
            return position;
        }

        // пункт списка
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not used.
            View view = lInflater.inflate(R.layout.info_list_item, parent, false);
            // получаем данные из нашего ArrayList по position
            Map<String, Object> dataItem = (HashMap<String, Object>) getItem(position);

            // заполняем view данными

            String infoStr = (String) dataItem.get(ATTRIBUTE_NAME_TEXT);

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_info);
            // A row without an image entry shows an empty ImageView; clearing the bitmap first
            // drops whatever the view held before.
            if (dataItem.get(ATTRIBUTE_NAME_IMAGE) != null) {
                imageView.setImageBitmap(null);
                imageView.setImageResource((Integer) dataItem.get(ATTRIBUTE_NAME_IMAGE));
            } else {
                imageView.setImageBitmap(null);
            }

            TextView tv = (TextView) view.findViewById(R.id.tv_info);
            tv.setTypeface(tfVerdana);
            tv.setText(infoStr);
            // Phone rows are matched here by data index, from numAddresses + isDetOrg up to but
            // excluding that plus numPhones; with details, an address and two phones that is
            // indices 2 and 3.
            if (position >= numAddresses + isDetOrg && position < numPhones + isDetOrg + numAddresses) {
                ViewGroup viewGroup = (ViewGroup) view;
                TextView tv2 = (TextView) viewGroup.getChildAt(1);
                tv2.setTypeface(tfVerdana);
            }

            // Only the details row's icon opens the personal page, since onItemClick ignores that
            // row. The launch reuses the intent field and passes the id and name.
            if (isDetOrg == 1 && position == 0) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(context,
                                OrganizationPersonalActivity.class);
                        intent.putExtra("org_id", orgId);
                        intent.putExtra("org_name", orgName);
                        startActivity(intent);
                    }
                });
            }
            return view;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_org, menu);
        // Both favourite items come from the menu resource, and exactly one is hidden depending on
        // isFavourite; the selection handler later swaps them.
        fav_true = menu.findItem(R.id.abc_fav_true);
        fav_false = menu.findItem(R.id.abc_fav_false);

        if (!userDataSource.isFavourite(orgId)) {
            fav_true.setVisible(false);
        } else {
            fav_false.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String main_text = "";

        switch (item.getItemId()) {
            case R.id.share_data:
                String share_header = "";

                try {
                    try {
                        // The title becomes both the subject and the first body line, but only
                        // while the action bar is showing. A null title is caught and the share
                        // continues without it.
                        if (!getSupportActionBar().isShowing()) {
                            share_header = "";
                        } else {
                            share_header = getSupportActionBar().getTitle().toString();
                            main_text = getSupportActionBar().getTitle() + "\n";
                        }
                    } catch (NullPointerException e) {

                        e.printStackTrace();

                    }
                    new GoogleAnalytic(OrganizationActivity.this, context).sendTracker("share organization", orgId + " " + share_header, google_analytic_label);
                    // Text, the user wants to share.
                    Map<String, Object> dataItem;
                    // A fixed source line always follows the title line.
                    main_text = main_text + "Данные получены www.citydirectory.example \n";
                    // Rows are classified by their icon resource: address, site, phone, email and
                    // work mode become labelled lines, in data order. The details and rubric rows
                    // are left out.
                    for (Object dataItem_ : data) {
                        dataItem = (HashMap<String, Object>) dataItem_;
                        if (dataItem.get(ATTRIBUTE_NAME_IMAGE).equals(R.drawable.ic_action_mapmarker)) {
                            main_text = main_text + "Адрес: " + dataItem.get(ATTRIBUTE_NAME_TEXT) + "\n";
                        } else if (dataItem.get(ATTRIBUTE_NAME_IMAGE).equals(R.drawable.ic_action_website)) {
                            main_text = main_text + "www: " + dataItem.get(ATTRIBUTE_NAME_TEXT) + "\n";
                        } else if (dataItem.get(ATTRIBUTE_NAME_IMAGE).equals(R.drawable.ic_action_phone)) {
                            main_text = main_text + "Тел: " + dataItem.get(ATTRIBUTE_NAME_TEXT) + "\n";
                        } else if (dataItem.get(ATTRIBUTE_NAME_IMAGE).equals(R.drawable.ic_action_email)) {
                            main_text = main_text + "Email: " + dataItem.get(ATTRIBUTE_NAME_TEXT) + "\n";
                        } else if (dataItem.get(ATTRIBUTE_NAME_IMAGE).equals(R.drawable.ic_action_timework)) {
                            main_text = main_text + "Время работы: " + dataItem.get(ATTRIBUTE_NAME_TEXT) + "\n";
                        }
                    }


                    // Create an intent for sharing the content
                    Intent ishareintent = new Intent(android.content.Intent.ACTION_SEND);
                    // Type of content to share - in this example plain text
                    ishareintent.setType("text/plain");
                    // Subject of the content. You can share anything
                    ishareintent.putExtra(android.content.Intent.EXTRA_SUBJECT, share_header);
                    // Text, the user wants to share.
                    ishareintent.putExtra(android.content.Intent.EXTRA_TEXT, main_text);
                    // Start a new acivity through the chooser. Giving a title to the
                    // choose dialog
                    startActivity(Intent.createChooser(ishareintent, getResources().getString(R.string.share_text)));
                } catch (Exception e) {
                    // Any failure while building or sending the share is only logged.
                    e.printStackTrace();
                }
                break;

            case R.id.abc_fav_false:
                // The icons are swapped before the user database is written; both favourite cases
                // consume the event by returning true.
                fav_false.setVisible(false);
                fav_true.setVisible(true);
                userDataSource.addFavouriteOrganization(orgId);
                return true;
            case R.id.abc_fav_true:
                fav_true.setVisible(false);
                fav_false.setVisible(true);
                userDataSource.delFavouriteOrganization(orgId);
                return true;
            case R.id.abc_routing:
                // The routing item offers a route from the current location to the organization.
                makeRouteDialog().show();

                return false;

            default:
                break;
        }

        // Share and unhandled items reach the superclass, and false is returned in both cases.
        super.onOptionsItemSelected(item);
        return false;
    }

    /**
     * Builds but does not show the dialog; the caller has to call show(). Both buttons run the
     * same checks, and only the route mode they pass differs.
     */
    private AlertDialog.Builder makeRouteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Проложить маршрут от текущего местоположения");
        builder.setPositiveButton(
                "На маршрутном такси",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // A 0.0 coordinate or a city other than 1 ends the tap with a toast before
                        // any location search starts.
                        if (addressX == 0.0 || addressY == 0.0) {
                            Toast toast = Toast.makeText(context,
                                    "Нет возможности проложить маршрут",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        if (cityId != 1) {
                            Toast toast = Toast.makeText(context,
                                    "Организация вне города./n Нет возможности проложить маршрут",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }

                        // The progress dialog is created and shown before gpsState is reassigned.
                        // A cancel in between reaches whichever instance the field held before, or
                        // null.
                        final ProgressDialog pDialog = makerFindLocationDialog();

                        gpsState = new GPSState(context, new FindLocationTaskInterface() {

                            @Override
                            public void onComplete(Location location) {
                                // When a fix arrives, the dialog is dismissed and the route screen
                                // gets the fix as the start point and the stored coordinates as
                                // the end point, in mode "mtaxi".
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }

                                Intent intent = new Intent(
                                        context,
                                        MapsForgeMapActivity.class);
                                intent.putExtra("show", "route");
                                intent.putExtra("mode", "mtaxi");
                                intent.putExtra("fromLat", location.getLatitude());
                                intent.putExtra("fromLong", location.getLongitude());

                                intent.putExtra("toLat", addressX);
                                intent.putExtra("toLong", addressY);

                                startActivity(intent);
                            }
                        });
                    }
                });

        builder.setNegativeButton(
                "На автомобиле",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Same coordinate and city checks as the positive button.
                        if (addressX == 0.0 || addressY == 0.0) {
                            Toast toast = Toast.makeText(context,
                                    "Нет возможности проложить маршрут",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        if (cityId != 1) {
                            Toast toast = Toast.makeText(context,
                                    "Организация вне города./n Нет возможности проложить маршрут",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }

                        final ProgressDialog pDialog = makerFindLocationDialog();

                        gpsState = new GPSState(context, new FindLocationTaskInterface() {

                            @Override
                            public void onComplete(Location location) {
                                // Same launch as the other button, except that the mode passed is
                                // "car".
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                                Intent intent = new Intent(
                                        context,
                                        MapsForgeMapActivity.class);
                                intent.putExtra("show", "route");
                                intent.putExtra("mode", "car");
                                intent.putExtra("fromLat", location.getLatitude());
                                intent.putExtra("fromLong", location.getLongitude());

                                intent.putExtra("toLat", addressX);
                                intent.putExtra("toLong", addressY);

                                startActivity(intent);
                            }
                        });
                    }
                });

        return builder;
    }

    /**
     * Builds the same "number owner" strings as onCreate. It returns null both when there are no
     * phone rows and when the first number is 777777, and otherwise a list holding at least one
     * entry.
     */
    private LinkedList<String> get_phones_org() {
        LinkedList<String> phonesArray = new LinkedList<String>();

        if ((cursorPh = dataSource.getPhones(orgId)).moveToFirst()) {
            if (cursorPh.getString(cursorPh.getColumnIndex("ph_number")).equals("777777")) {
                return null;
            }

            String inPhone = cursorPh.getString(cursorPh.getColumnIndex("ph_number"));
            int idx = cursorPh.getColumnIndex(("ph_owner"));
            if (!cursorPh.isNull(idx) && !cursorPh.getString(idx).equals("")) {
                inPhone = inPhone + " " + cursorPh.getString(idx);
            }

            phonesArray.add(inPhone);

            // Rows after the first are added without the 777777 check.
            while (cursorPh.moveToNext()) {
                inPhone = cursorPh.getString(cursorPh.getColumnIndex("ph_number"));
                if (!cursorPh.isNull(idx) && !cursorPh.getString(idx).equals("")) {
                    inPhone = inPhone + " " + cursorPh.getString(idx);
                }
                phonesArray.add(inPhone);
            }
        } else {
            return null;
        }

        return phonesArray;
    }

    private ProgressDialog makerFindLocationDialog() {
        // The dialog is shown immediately and returned so the location callback can dismiss it. It
        // is cancelable, and cancelling stops gpsState updates when an instance exists.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Определение местоположения ...");
        pDialog.setCancelable(true);
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                if (gpsState != null) {
                    gpsState.stopUpdates();
                }
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        });

        pDialog.show();
        return pDialog;
    }
}
