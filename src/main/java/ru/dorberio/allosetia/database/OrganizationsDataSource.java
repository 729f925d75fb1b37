/*
 * Reads the app's SQLite directory of organizations and returns cursors, booleans or small value
 * objects for organizations, streets, cities, rubrics, phones, keywords and text banners. Every
 * query goes through the single writable database handle opened in the constructor; most SQL is
 * assembled by string concatenation, and search text is bound through "?" arguments where a method
 * uses them. The filtered searches share the same building blocks: a weekday index with Monday as
 * 0, the current time as "HHmm", and a proximity clause from getCloseToStr built from the
 * application's last known location. Methods that return a Cursor leave it open for the caller to
 * close, while the boolean and Organization-returning methods read their own cursor and close it
 * on their return paths. Organization copies one result row into plain fields, filling only the
 * columns that row actually has.
 */
package ru.dorberio.allosetia.database;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.mapsforge.core.model.LatLong;

import ru.dorberio.allosetia.AllOsetiaApp;

public class OrganizationsDataSource {
    private SQLiteDatabase database;
    private AllOsetiaDBHelper dbHelper;

    /**
     * Projection used by the single-organization lookups. It includes the id, street id, name,
     * building, coordinates and cached address read by Organization(Cursor), but not str_name, so
     * objects built from these rows keep streetName null.
     */
    private String[] allColumns = {"_id", "org_cache_mode", "org_name",
            "org_small_name", "org_address_index", "org_address_city",
            "org_cache_address", "org_email", "org_address_street",
            "org_address_building", "org_http", "org_address_x", "org_address_y"};
    /**
     * Search column name, reassigned by each search method just before it is concatenated into
     * that call's SQL; its value matters only inside the call that set it.
     */
    private String searchCol;
    /**
     * Most recent cursor from the getters that assign this field; each such call replaces the
     * reference, and the cursor itself is returned to the caller.
     */
    private Cursor cursor;

    public OrganizationsDataSource(AllOsetiaDBHelper dbHelper) {
        this.dbHelper = dbHelper;
        // The handle is opened once here and used by every query in the class until close() is
        // called.
        database = this.dbHelper.getWritableDatabase();
    }

    public void close() {
        // Closing through the helper closes the shared handle, so no query method should be called
        // on this instance afterwards.
        dbHelper.close();
    }

    /**
     * Returns organization ids linked to any of the given rubric ids, optionally limited to one
     * city. The position column ranks paid orders: ord_place 1 gives -1 and ord_place 2 gives -2,
     * a place of 3 or more gets a random value from -12 to -3 on every run, and a missing order
     * leaves NULL, which SQLite sorts last under DESC. Ties fall back to org_name.
     */
    public Cursor getOrganizationsByRubrics(ArrayList<Long> rubrics, int cityId) {


        // Builds a quoted IN list, e.g. rubrics [4, 7] become "('4','7')"; an empty list gives
        // "()".
        String enumeratedRubrics = "(";
        for (int q=0; q < rubrics.size(); q++) {
            if (q == 0)
                enumeratedRubrics += "'" + String.valueOf(rubrics.get(q)) + "'";
            else
                enumeratedRubrics += ",'" + String.valueOf(rubrics.get(q)) + "'";
        }
        enumeratedRubrics += ")";

        String cityCond;

        // A cityId of -1 means every city. Otherwise the city test is folded into the INNER JOIN's
        // ON clause, which is why the prefix ends in "AND " and the join condition follows it
        // directly.
        if (cityId != -1)

            cityCond = "SELECT DISTINCT organizations._id," + "CASE WHEN (ord_place < 3 OR ord_place IS NULL) THEN MIN(-ord_place) ELSE (-abs(random()) % 10 - 3) END" +
                    " AS position  FROM organizations INNER JOIN "
                    + "links_org ON org_address_city='"+cityId+"' AND ";
        else
            cityCond =  "SELECT DISTINCT organizations._id," + "CASE WHEN (ord_place < 3 OR ord_place IS NULL) THEN MIN(-ord_place) ELSE (-abs(random()) % 10 - 3) END" +
                    " AS position  FROM organizations INNER JOIN "
                            + "links_org ON ";


        // links_category is joined on the rubric list only, not on the organization, and an order
        // counts when its ord_cat_id is the theme of any requested rubric. GROUP BY collapses the
        // resulting duplicate rows per organization, and MIN keeps its best place.
        String selectQueryOrg= cityCond
                +"organizations._id=" +
                "links_org.lorg_org_id AND links_org." +
                "lorg_cat_id IN "+enumeratedRubrics+
                        " LEFT OUTER JOIN links_category ON "+
                        "links_category.lcat_cat_id IN "+enumeratedRubrics+
                        " LEFT OUTER JOIN orders ON organizations._id"+
                        "=orders.ord_org_id AND orders.ord_cat_id"+
                        "=links_category.lcat_them_id"+
                        " GROUP BY organizations._id";

        selectQueryOrg+=" ORDER BY " +
                "position DESC, organizations.org_name ASC ";

        // Logs the complete SQL text at debug level.
        Log.d("Рубрики!!!",selectQueryOrg);


        return database.rawQuery(selectQueryOrg, null);
    }

    /**
     * Same rubric search with extra filters; filters must hold at least four flags in the order
     * near, every day, open now, has site. Here position is plain MIN(-ord_place) with no random
     * band, so unranked organizations have NULL and follow ranked ones.
     */
    public Cursor getOrganizationsByRubricsWithFilters(ArrayList<Long> rubrics, boolean[] filters, int cityId, double distUp) {

        boolean isNear = filters[0];
        boolean isEveryDay = filters[1];
        boolean isOpenNow = filters[2];
        boolean isHaveSite = filters[3];

        // With no filter set, the unfiltered query with its ranking is used instead.
        if (!isNear && !isEveryDay && !isOpenNow && !isHaveSite )
            return getOrganizationsByRubrics(rubrics, cityId);

        // Current device time as four digits, e.g. 14:05 becomes "1405".
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
        String timeNow = timeFormat.format(new Date());

        int dayWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // Calendar counts Sunday as 1 through Saturday as 7; this maps Monday to 0 and Sunday to
        // 6, e.g. Wednesday (4) becomes 2.
        dayWeek = (dayWeek == 1) ? 6 : dayWeek - 2;

        // Limits modes rows to today's schedule; the all-day condition additionally requires a
        // 00:00 start and a 23:59 end.
        String modesDay = "modes.mode_day='"+dayWeek+"'";
        //Каждый день

        String modesNonStop = " AND "+modesDay+" AND modes."+
                "mode_work_start='00:00' AND modes."+
                "mode_work_end='23:59'";

        // Colons are stripped from the schedule times and the result is cast so it compares as a
        // number with the "HHmm" time. The first branch covers same-day hours (start < now < end).
        // The second covers schedules whose start is after their end, which run past midnight: for
        // 22:00–02:00 at 23:30 the NOT clause is false, so it counts as open; at 12:00 both 2200 >
        // 1200 and 200 < 1200 hold, so it counts as closed.
        String modesOpenNow = " AND "+modesDay+" AND " +
                "(CAST(REPLACE(" +
                "modes.mode_work_start,':','') AS SIGNED)<'"+timeNow+"' AND CAST(REPLACE("+
                "modes.mode_work_end,':','') AS SIGNED)>'"+timeNow+
                "' OR CAST(REPLACE(modes.mode_work_start" +
                ",':','') AS SIGNED)>CAST(REPLACE(modes."+
                "mode_work_end,':','') AS SIGNED) AND " +
                " NOT (CAST(REPLACE(modes.mode_work_start,':','') AS SIGNED)>'"+timeNow+"'" +
                " AND CAST(REPLACE(modes.mode_work_end,':','') AS SIGNED)<'"+timeNow+"'))";

        // Empty when no location is known, which makes the near filter add nothing.
        String closeTo = getCloseToStr(distUp);

        String cityCond;

        if (cityId != -1)

            cityCond =  " AND organizations.org_address_city='" + cityId + "'";
        else
            cityCond = "";


        String selectQueryOrg;

        String enumeratedRubrics = "(";
        for (int q=0; q < rubrics.size(); q++) {
            if (q == 0)
                enumeratedRubrics += "'" + String.valueOf(rubrics.get(q)) + "'";
            else
                enumeratedRubrics += ",'" + String.valueOf(rubrics.get(q)) + "'";
        }
        enumeratedRubrics += ")";
        // modes is always an INNER JOIN on today's day, so only organizations with a schedule row
        // for today can appear, whichever filters are set.
        selectQueryOrg=  "SELECT organizations."
                +"_id,"+"MIN(-ord_place) AS position"+" FROM " +
                "organizations"+
                " INNER JOIN links_org"+
                " ON organizations._id="+
                "links_org.lorg_org_id AND "+
                "links_org.lorg_cat_id IN "+enumeratedRubrics+
                " LEFT OUTER JOIN links_category ON "+
                "links_category.lcat_cat_id IN "+enumeratedRubrics+
                " LEFT OUTER JOIN orders ON "+
                "organizations._id"+
                "=orders.ord_org_id"+
                " AND orders.ord_cat_id"+
                "=links_category.lcat_them_id"+
                " INNER JOIN modes ON organizations._id=modes.mode_org_id AND "+modesDay;


        // There is no WHERE clause, so each filter is appended to the ON clause of the modes INNER
        // JOIN, where it restricts rows just as a WHERE condition would.
        if (isEveryDay)
            selectQueryOrg = selectQueryOrg + modesNonStop;
        if (isOpenNow)
            selectQueryOrg = selectQueryOrg + modesOpenNow;

        if (isHaveSite)
            selectQueryOrg = selectQueryOrg + " AND organizations.org_http!=''";

        if (isNear)
            selectQueryOrg = selectQueryOrg + closeTo;


        // One row per organization, since the orders and modes joins can match several rows.
        selectQueryOrg = selectQueryOrg + cityCond+" GROUP BY organizations._id";

        selectQueryOrg+=" ORDER BY " +
                "position DESC, organizations.org_name ASC ";

        Log.d("Рубрики!!!",selectQueryOrg);


        return database.rawQuery(selectQueryOrg, null);
    }


    /**
     * Cursor with the single cit_name column, left before its first row.
     */
    public Cursor getCityNameById(Long cityId) {

        String selectQueryCity= "SELECT cit_name FROM cities WHERE _id = '"+cityId+"'";


        return database.rawQuery(selectQueryCity, null);
    }

    /**
     * Every column of every city, in table order.
     */
    public Cursor getCities() {

        String selectQueryCity= "SELECT * FROM cities";

        return database.rawQuery(selectQueryCity, null);
    }

    /**
     * True when at least one personals row references the organization.
     */
    public boolean isOrgWithDetailInfo(long orgId) {

        Cursor cursor = database.rawQuery("SELECT * FROM personals WHERE pers_org_id='" + orgId + "'", null);
        boolean isExists = cursor.getCount() != 0;
        cursor.close();
        return  isExists;
    }

    /**
     * True when a row with this _id exists in organizations.
     */
    public boolean isOrgWithIdExists(long orgId) {
        Cursor cursor = database.rawQuery("SELECT * FROM organizations WHERE _id='" + orgId + "'", null);
        boolean isExists = cursor.getCount() != 0;
        cursor.close();
        return  isExists;
    }

    /**
     * Lists organization ids ordered by name. An empty query returns all of them, limited to the
     * city unless cityId is -1. queryData must be non-null because of the equals call.
     */
    public Cursor getOrganizationsForUk(String queryData, int cityId) {

        Cursor cursor;

        if (queryData.equals("")) {

            String cityCond = " WHERE org_address_city='" + cityId + "'";

            String selectQueryOrg = "";

            if (cityId != -1)

                selectQueryOrg = "SELECT _id FROM organizations" + cityCond;

            else
                selectQueryOrg = "SELECT _id FROM organizations";

            selectQueryOrg += " ORDER BY org_name ASC";

            cursor = database.rawQuery(selectQueryOrg, null);


        } else {

            String cityCond = " AND org_address_city='" + cityId + "'";

            // Lowercased and wrapped for substring matching, e.g. "Apt" becomes "%apt%", then
            // bound as the LIKE argument.
            queryData = "%" + queryData.toLowerCase() + "%";

            searchCol = "organizations.org_small_name";

            String selectQueryOrg = "SELECT _id FROM organizations WHERE " + searchCol + " LIKE ?";

            if (cityId != -1)

                selectQueryOrg += cityCond;

            selectQueryOrg += " ORDER BY org_name ASC";

            cursor = database.rawQuery(selectQueryOrg, new String[]{queryData});

        }

        return cursor;
    }

    /**
     * Counts organizations whose small name or any linked keyword contains the query text.
     */
    public int getOrganizationsCount(String queryData, int cityId) {

        queryData = queryData.toLowerCase();

        searchCol = "org_small_name";

        // The LEFT JOINs give one row per linked keyword, so DISTINCT keeps each organization from
        // being counted more than once.
        String selectQueryOrgkeys = "SELECT COUNT( DISTINCT organizations._id) AS "+"sum";

        // the name/keyword alternatives are grouped so that the city condition applies to both
        selectQueryOrgkeys+=" FROM organizations"+
                " LEFT OUTER JOIN links_keys ON "+
                "organizations._id = "+
                "links_keys.lkey_org_id" +
                " LEFT OUTER JOIN keywords ON "+
                "keywords._id = "+
                "links_keys.lkey_keyword_id" +
                " WHERE (organizations."+
                searchCol + " LIKE ? OR keywords.key_name LIKE ?)";

        if (cityId != -1)
            selectQueryOrgkeys+=" AND org_address_city='"+cityId+"'";


        String pattern = "%" + queryData + "%";

        // The same pattern is bound to both LIKE placeholders.
        Cursor cursor = database.rawQuery(selectQueryOrgkeys, new String[]{pattern, pattern});

        // COUNT always yields exactly one row, so this succeeds and the count is 0 when nothing
        // matches.
        cursor.moveToFirst();

        int size = cursor.getInt(cursor.getColumnIndex("sum"));
        cursor.close();

        return size;
    }

    /**
     * Text search over small names and keywords, with the same four-flag filters array. It does
     * not delegate when no flag is set, joins modes only for the open-now and every-day filters,
     * and orders by name alone.
     */
    public Cursor getOrganizationsFastWithFilters(String queryData, boolean[] filters, int cityId, double distUp) {

        boolean isNear = filters[0];
        boolean isEveryDay = filters[1];
        boolean isOpenNow = filters[2];
        boolean isHaveSite = filters[3];

        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
        String timeNow = timeFormat.format(new Date());

        int dayWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // Maps Calendar days so Monday is 0 and Sunday is 6, as in getOrganizationsByRubricsWithFilters.
        dayWeek = (dayWeek == 1) ? 6 : dayWeek - 2;

        String modesDay = "modes.mode_day='"+dayWeek+"'";
        //Каждый день

        String modesNonStop = "modes."+
                "mode_work_start='00:00' AND modes."+
                "mode_work_end='23:59'";

        String modesOpenNow =
                "(CAST(REPLACE(" +
                        "modes.mode_work_start,':','') AS SIGNED)<'"+timeNow+"' AND CAST(REPLACE("+
                        "modes.mode_work_end,':','') AS SIGNED)>'"+timeNow+
                        "' OR CAST(REPLACE(modes.mode_work_start" +
                        ",':','') AS SIGNED)>CAST(REPLACE(modes."+
                        "mode_work_end,':','') AS SIGNED) AND " +
                        " NOT (CAST(REPLACE(modes.mode_work_start,':','') AS SIGNED)>'"+timeNow+"'" +
                        " AND CAST(REPLACE(modes.mode_work_end,':','') AS SIGNED)<'"+timeNow+"'))";

        String closeTo = getCloseToStr(distUp);


        String cityCond;

        if (cityId != -1)

            cityCond =  " AND organizations.org_address_city='" + cityId + "'";
        else
            cityCond = "";


        String selectQueryOrg;

        // The query is lowercased and wrapped in %, then bound twice: once for the name test and
        // once for the keyword test.
        queryData = "%" + queryData.toLowerCase() + "%";

        searchCol = "organizations.org_small_name";

        String searchOrgs = searchCol
                + " LIKE ?";

        String searchKeys = "(keywords.key_name LIKE ?)";

        // The joins can repeat an organization once per keyword, which DISTINCT collapses.
        selectQueryOrg=  "SELECT DISTINCT organizations."
                +"_id FROM " +
                "organizations"+
                " LEFT OUTER JOIN "+
                "links_keys ON "+
                "organizations._id="+
                "links_keys.lkey_org_id";

        // modes is joined only when a schedule filter needs it, and the schedule conditions go
        // into its ON clause so that organizations without a matching schedule row are dropped.
        if (isOpenNow || isEveryDay)
            selectQueryOrg = selectQueryOrg +
                    " INNER JOIN modes ON organizations._id=modes.mode_org_id AND "+modesDay;

        if (isOpenNow)
            selectQueryOrg = selectQueryOrg + " AND " + modesOpenNow;
        if (isEveryDay)
            selectQueryOrg = selectQueryOrg + " AND " + modesNonStop;


        // keywords is joined through the links_keys columns, so the links_keys join must come
        // earlier in the FROM clause, as it does.
        selectQueryOrg = selectQueryOrg
                +" LEFT OUTER JOIN "+
                "keyword_orders ON "+
                "organizations._id="+
                "keyword_orders.kord_org_id" +
                " LEFT OUTER JOIN "+
                "keywords"+
                " ON "+
                "keywords._id="+
                "links_keys.lkey_keyword_id"  +
                " WHERE ("+searchOrgs+" OR "+searchKeys+")";


        if (isHaveSite)
            selectQueryOrg = selectQueryOrg + " AND organizations.org_http!=''";

        if (isNear)
            selectQueryOrg = selectQueryOrg + closeTo;


        if (cityId != -1)
            selectQueryOrg+= cityCond;

        selectQueryOrg+=" ORDER BY " +
                "organizations.org_name" +
                " ASC";

        return database.rawQuery(selectQueryOrg, new String[]{queryData, queryData});
    }

    /**
     * Builds " AND (squared distance) < distUp" in degrees from the app's current location,
     * comparing org_address_x with latitude and org_address_y with longitude. For example, a
     * location at (43.00, 44.60) and an organization at (43.01, 44.62) give 0.0001 + 0.0004 =
     * 0.0005, which passes when distUp is larger than that. The helper's context must be an
     * Activity whose application is AllOsetiaApp, or the casts throw.
     */
    private String getCloseToStr(double distUp) {
        String closeTo;
        Activity currentActivity = (Activity) dbHelper.getContext();
        AllOsetiaApp app = (AllOsetiaApp) currentActivity.getApplication();
        Location mLoc = app.getLocation();
        if (mLoc != null) {
            closeTo = " AND ("
                    +"org_address_x - "
                    +mLoc.getLatitude()+ ")*(org_address_x - "
                    +mLoc.getLatitude()+")  + ("
                    +"org_address_y - "
                    +mLoc.getLongitude()+")*(org_address_y - "
                    +mLoc.getLongitude()+")< "+distUp;
        } else {
            closeTo = "";
        }
        return closeTo;
    }

    /**
     * Returns streets with the five listed columns, sorted by name. An empty query lists the
     * streets that have a non-zero city id and a name that is neither empty nor the text 'null'.
     */
    public Cursor getStreets(String queryData, int cityId) {

        Cursor cursor;

        String[] AllColumns = {"_id", "str_name", "str_type", "str_gps", "str_city_id"};

        String cityCond = " AND str_city_id='" + cityId + "'";

        if (queryData.equals("")) {

            String selectQueryStreet = "";

            if (cityId != -1)
                selectQueryStreet = "str_city_id!='0' AND str_name!="+" 'null'  AND str_name!="+
                        " '' "+cityCond;
            else
                selectQueryStreet = "str_city_id!='0' AND str_name!="+" 'null'  AND str_name!="+" '' ";

            cursor = database.query("streets", AllColumns, selectQueryStreet, null, null, null, "str_name");


        } else {

            // queryData is non-empty in this branch, so substring(0, 1) has a character to take.
            String firstLetter = queryData.substring(0, 1).toUpperCase();
            String otherLetters = queryData.substring(1).toLowerCase();


            // Three case variants are matched because SQLite's built-in LIKE only ignores case for
            // ASCII letters; e.g. "park" gives "%park%", "%PARK%" and "%Park%".
            String lowerCasePattern = "%" + queryData.toLowerCase() + "%";
            String upperCasePattern = "%" + queryData.toUpperCase() + "%";
            String capitalizedPattern = "%"+firstLetter+otherLetters+"%";

            searchCol = "str_name";

            String selectQueryStreet = searchCol + " LIKE ? OR " + searchCol + " LIKE ? OR " + searchCol + " LIKE ?";
            String[] selectionArgs = {lowerCasePattern, upperCasePattern, capitalizedPattern};

            // The OR group is parenthesised so the city condition applies to all three patterns.
            if (cityId != -1)
            cursor = database.query("streets", AllColumns, "("+selectQueryStreet+")"+ cityCond, selectionArgs, null, null, "str_name");
            else
            cursor = database.query("streets", AllColumns, selectQueryStreet, selectionArgs, null, null, "str_name");

            // Only the search branch positions the cursor on its first row; the empty-query cursor
            // is returned unpositioned.
            cursor.moveToFirst();


        }


        return cursor;
    }

    /**
     * True when any keyword_orders row references the organization. An exception from getCount is
     * logged, and the result then stays false.
     */
    public boolean isOrgWithKeyword(long orgId) {
        long size = 0;

        Cursor cursor = database.rawQuery(
                "SELECT _id FROM keyword_orders" +
                        " WHERE kord_org_id='" + orgId + "'", null);
        try {
            size = cursor.getCount();
        } catch (Exception e) {
            Log.d("ex", e.getMessage());
        }
        cursor.close();

        return size != 0;
    }

    /**
     * True when the organization has at least one row in orders.
     */
    public boolean isOrgWithPosition(long orgId) {

        Cursor cursor = database.rawQuery(
                "SELECT ord_place FROM orders" +
                        " WHERE ord_org_id='" + orgId + "'", null);

        long size = cursor.getCount();
        cursor.close();

        return size != 0;
    }



    /**
     * Returns every column of the organizations whose street name contains streetName. Because the
     * WHERE clause tests a streets column, organizations without a matching street row are
     * excluded despite the LEFT JOIN. Both tables have _id, so org_id names the organization's own
     * id. Sorting casts the building to a number, so "8" comes before "12" and "12а" sorts as 12.
     */
    public Cursor getOrganizationsOnStreet(String streetName) {

        return database.rawQuery(
                "SELECT DISTINCT *, organizations._id as `org_id` FROM organizations" +
                        " LEFT JOIN streets" +
                        " ON streets._id = "+
                        "organizations.org_address_street" +
                        "  "+
                        " WHERE streets.str_name LIKE(?) "+
                        " ORDER BY CAST(organizations.org_address_building AS SIGNED) ASC",
                new String[]{"%" + streetName + "%"});
    }


    /**
     * The ids are concatenated into the IN list, e.g. {3, 5, 9} becomes "IN (3, 5, 9)"; rows are
     * joined with streets as in getOrganizationsOnStreet.
     */
    public Cursor getOrgByIds(Integer[] ids) {

        return database.rawQuery(
                "SELECT DISTINCT *, organizations._id as `org_id` FROM organizations" +
                        " LEFT JOIN streets" +
                        " ON streets._id = "+
                        "organizations.org_address_street" +

                        "  WHERE  organizations._id  IN ("+ TextUtils.join(", ",ids) + ") "+
                        " ORDER BY CAST(organizations.org_address_building AS SIGNED) ASC", null);
    }

    /**
     * Finds organizations in city 1 whose street name or str_google_name equals streetName exactly
     * and whose building matches the normalised number.
     */
    public Cursor getOrganizationsByFullAddress(String streetName, String num) {

        int i = 0;

        // The main database's form "8 а" is taken as the buildings database's "8а".
        num = num.toLowerCase().replace(" ", "");

        // find where the leading number (digits and '/') ends
        while (i < num.length()){
            Character character = num.charAt(i);
            if (Character.isDigit(character) || character == '/') {
                i++;
            } else
            {
                break;
            }
        }
        // When the whole string is digits and slashes, such as "12/3", i is reset so that no space
        // is inserted.
        if (i >= num.length())
            i = 0;


        // Reinserts one space between the number and its suffix: input "8 А" becomes "8а" above
        // and is then matched as "8 а"; a string with no leading digits is used unchanged.
        String keyNum = (i != 0) ? (num.substring(0, i)+" "+num.substring(i)) : num;


        String querySt =  "SELECT * FROM organizations INNER JOIN "
                                    +"streets ON organizations.org_address_city=1" +
                " AND organizations.org_address_street = " +
                "streets._id AND (streets.str_name = ?"
                +" OR streets.str_google_name = ?)"+
                " AND organizations.org_address_building = ?"
                +" ORDER BY organizations.org_address_building ASC";

        return database.rawQuery(
                querySt, new String[]{streetName, streetName, keyNum});
    }

    /**
     * Returns the organization in city 1 with a known street that lies nearest the point by
     * squared degree distance, or null when no such row exists. The resulting object has its id,
     * building, street name and coordinates, but no org_name, so its name is null.
     */
    public Organization getClosestOrg(LatLong point) {
        String query="SELECT organizations"+
                "._id,"+
                "organizations.org_address_building,"+
                "streets.str_name,"+

                "organizations.org_address_x,"+
                "organizations.org_address_y"+
                " FROM organizations"+
                " INNER JOIN "+
                "streets ON "+
                "organizations.org_address_city"+
                "=1 AND "+
                "organizations."+
                "org_address_street = "+
                "streets._id"+
                                " ORDER BY ((org_address_x - "
                                                    +point.latitude+")*(org_address_x - "
                                                    +point.latitude+")  + ("
                                                    +"org_address_y - "
                                                    +point.longitude+")*(org_address_y - "
                                                    +point.longitude+")) ASC "+
                                                    " LIMIT 1";

        Cursor cursor = database.rawQuery(
                query, null);

        if (!cursor.moveToFirst())
            return null;

        Organization org = new Organization(cursor);

        cursor.close();

        return org;
    }

    /**
     * Loads the ids and coordinates of up to 100000 organizations and keeps those whose (x, y)
     * falls inside the polygon, tested in Java row by row.
     */
    public ArrayList<Integer> getClosestOrgs(List<LatLng> Polygon) {
        String query = "SELECT organizations" +
                "._id," +
                "organizations.org_address_x," +
                "organizations.org_address_y" +
                " FROM organizations" +
                " LIMIT 100000 ";

        Cursor cursor = database.rawQuery(query, null);

        ArrayList<Integer> ids = new ArrayList<Integer>();

        cursor.moveToFirst();
        // The count check keeps an empty result from being read; the loop then reads the current
        // row before advancing, so the first row is included.
        if (cursor.getCount() > 0) {
            while (true) {
                int gx = cursor.getColumnIndex("org_address_x");
                int gy = cursor.getColumnIndex("org_address_y");

                // A missing coordinate column skips the row instead of reading index -1.
                if (gx != -1 && gy != -1) {
                    double x = cursor.getDouble(gx);
                    double y = cursor.getDouble(gy);

                    if (determinedPointInPolegon(new double[]{x, y}, Polygon)) {
                        ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
                    }
                }

                if (!cursor.moveToNext()) {
                    break;
                }

            }
        }

        cursor.close();

        return ids;
    }

    /**
     * Even-odd ray casting, with point[0] compared to latitudes and point[1] to longitudes. For
     * each edge whose latitude range straddles the point's, it takes the edge's longitude at that
     * latitude, and if that lies below the point's longitude the inside flag flips. For the square
     * with corners at latitudes and longitudes 0 and 2, the point (1, 1) crosses one edge at
     * longitude 0 and not the one at 2, so it is inside. The straddle test keeps the division from
     * having a zero denominator, and an empty polygon returns false.
     */
    private static  boolean determinedPointInPolegon(double[] point, List<LatLng> polygon) {
        int i, j;
        boolean isInside = false;
        // j starts at the last vertex, so the first edge pairs it with vertex 0 and closes the
        // ring.
        for (i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            if (

                    (

                            (polygon.get(i).getLatitude() < point[0] && polygon.get(j).getLatitude() >= point[0])

                                    ||

                                    (polygon.get(j).getLatitude() < point[0] && polygon.get(i).getLatitude() >= point[0])

                    )

                            &&

                            (polygon.get(i).getLongitude() + (point[0] - polygon.get(i).getLatitude()) / (polygon.get(j).getLatitude() - polygon.get(i).getLatitude()) * (polygon.get(j).getLongitude() - polygon.get(i).getLongitude())

                                    < point[1]

                    )

                    ) {

                isInside=!isInside;

            }

        }

        return isInside;

    }

    /**
     * Cursor over the organization with this id, left before its first row.
     */
    public Cursor getOrganization(Long id) {
        cursor = database.query("organizations",
                allColumns, "_id= '" + id+"'", null,
                null, null, "org_name");
        return cursor;
    }

    /**
     * Returns null when no row has this id; otherwise an Organization filled from allColumns.
     */
    public Organization getOrganizationObject(Long id) {
        cursor = database.query("organizations",
                allColumns, "_id= '" + id+"'", null,
                null, null, "org_name");


        if (!cursor.moveToFirst()) {
            return null;
        }

        Organization org = new Organization(cursor);

        cursor.close();

        return org;

    }


    /**
     * Exact name match, bound as an argument.
     */
    public Cursor getOrganizationByName(String orgName) {
        cursor = database.query("organizations",
                allColumns, "org_name= ?", new String[]{orgName},
                null, null, "org_name");
        return cursor;
    }

    /**
     * The id arrives as a string and is bound as the selection argument.
     */
    public Cursor getOrganizationById(String id) {
        cursor = database.query("organizations",
                allColumns, "_id= ?", new String[]{id},
                null, null,  "_id");
        return cursor;
    }

    /**
     * All columns of the street, positioned on its row if one exists.
     */
    public Cursor getStreetCursor(Long streetId) {
        cursor =database.query("streets",
                null, "_id= '" + streetId+"'",
                null, null, null, null);

        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Exact street name match, positioned on the first row.
     */
    public Cursor getStreetCursorByName(String street) {
        cursor = database.query("streets",
                null, "str_name= ?",
                new String[]{street}, null, null, null);

        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Matches both the name and the type exactly, positioned on the first row.
     */
    public Cursor getStreetCursorByNameAndType(String street, String type) {
        cursor =database.query("streets",
                null, "str_name= ? AND str_type= ?",
                new String[]{street, type}, null, null, null);

        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Returns the str_type value, a space, and the value in column index 1 of the street's row, or
     * "" when the id is 0 or no row matches.
     */
    public String getStreet(Long streetId) {
        if (streetId == 0) return "";

        cursor =getStreetCursor(streetId);

        if (cursor == null) return "";

        cursor.moveToFirst();

        String street = "";

        if (cursor.getCount() != 0 )
            street = cursor.getString(cursor.getColumnIndex("str_type"))+" "+cursor.getString(1);

        cursor.close();

        return street;
    }

    /**
     * All phone rows for the organization, left unpositioned.
     */
    public Cursor getPhones(Long orgId) {

        cursor = database.query("phones",
                null, "ph_org_id= '" + orgId+"'",
                null, null, null, null);

        return cursor;
    }

    /**
     * Names of every category the organization is linked to through links_org.
     */
    public Cursor getRubricsByOrg(long orgId) {

        String selectQueryLinks= "SELECT categories.cat_name FROM categories INNER JOIN "+
                "links_org "+"ON categories._id=links_org.lorg_cat_id"+
                " WHERE links_org.lorg_org_id='"+orgId+"'";


        return database.rawQuery(selectQueryLinks, null);
    }

    /**
     * Every non-null keyword name in sorted order, or null if the query throws SQLiteException.
     */
    public Cursor getQueryDataAutocomplete() {
        Cursor cursor = null;

        try {
            String queryData = "SELECT key_name "+ "FROM " +
                    "keywords WHERE key_name" +
                    " IS NOT NULL ORDER BY key_name;";

             cursor = database.rawQuery(queryData, null);
        } catch(SQLiteException e) {
            e.printStackTrace();
        }
        return cursor;
    }


    /**
     * Plain value object for one organization; every field is public and mutable.
     */
    public static class Organization {
        public long id,streetId;
        public String name;
        public String streetName;
        public String streetNum;
        public String addressCache;
        public double gpsX,gpsY;

        public Organization(long id, String name, long streetId, String streetName, String streetNum, double gpsX, double gpsY, String addressCache) {
            this.id = id;
            this.name = name;
            this.streetId = streetId;
            this.streetName = streetName;
            this.streetNum = streetNum;
            this.gpsX = gpsX;
            this.gpsY = gpsY;
            this.addressCache = addressCache;
        }

        /**
         * Reads only the columns present in the cursor's current row, so fields whose columns are
         * missing keep their defaults of 0 or null. The cursor must already be positioned on a
         * row.
         */
        public Organization(Cursor cursor)  {
           int idIndex = cursor.getColumnIndex("_id");
            if (idIndex != -1) {
                this.id = cursor.getLong(idIndex);
            }

            int streetIdIndex = cursor.getColumnIndex("org_address_street");
            if (streetIdIndex != -1) {
                this.streetId = cursor.getLong(streetIdIndex);
            }

            int nameIndex =  cursor.getColumnIndex("org_name");
            if (nameIndex != -1) {
                this.name = cursor.getString(nameIndex);
            }

            int streetNameIndex = cursor.getColumnIndex("str_name");
            if (streetNameIndex != -1) {
                this.streetName = cursor.getString(streetNameIndex);
            }

            int streetNumIndex = cursor.getColumnIndex("org_address_building");
            if (streetNumIndex != -1) {
                this.streetNum = cursor.getString(streetNumIndex);
            }
            int gpsXIndex = cursor.getColumnIndex("org_address_x");
            if (gpsXIndex != -1) {
                this.gpsX = cursor.getDouble(gpsXIndex);
            }
            int gpsYIndex = cursor.getColumnIndex("org_address_y");
            if (gpsYIndex != -1) {
                this.gpsY = cursor.getDouble(gpsYIndex);
            }
            int addressCacheIndex = cursor.getColumnIndex("org_cache_address");
            if (addressCacheIndex != -1) {
                this.addressCache = cursor.getString(addressCacheIndex);
            }
        }
    }

    /**
     * Finds active text banners by keyword. The words are joined with spaces into one term, and a
     * banner matches when its txtsrch_keyword starts with or contains the term followed by a
     * comma, ends with a comma and the term, or equals it. For example, "pizza" matches
     * "pizza,sushi", "sushi,pizza" and "pizza". Start and end times are stored as Unix seconds,
     * turned into "YYYY-MM-DD HH:MM:SS" text and compared as text with date('now'), which is in
     * UTC. Returns one row per banner, ordered by txtsrch_order, or null if the query throws
     * SQLiteException.
     */
    public Cursor getItemsContTextByKeyWord(ArrayList<String> arrayList){
        Cursor cursor = null;
        try {
            String keywords = TextUtils.join(" ", arrayList);
            //поиск по keywords
            String queryData = "SELECT " +
                    "\n" + "tbs._id AS tbs__id, " +
                    "\n" + "tbs.txtsrch_banner_id AS tbs_txtsrch_banner_id, " +
                    "\n" + "tbs.txtsrch_order AS tbs_txtsrch_order, " +
                    "\n" + "tbs.txtsrch_keyword AS tbs_txtsrch_keyword, " +
                    "\n" + "tbs.txtsrch_platform AS tbs_txtsrch_platform," +
                    "\n" + "tb._id AS tb__id," +
                    "\n" + "tb.txt_title AS tb_txt_title," +
                    "\n" + "tb.txt_org_id AS tb_txt_org_id," +
                    "\n" + "tb.txt_org_name AS tb_txt_org_name," +
                    "\n" + "tb.txt_text AS tb_txt_text," +
                    "\n" + "tb.txt_address AS tb_txt_address," +
                    "\n" + "tb.txt_phone AS tb_txt_phone," +
                    "\n" + "tb.txt_edited AS tb_txt_edited," +
                    "\n" + "tb.txt_active_to AS tb_txt_active_to," +
                    "\n" + "tb.txt_active_from AS tb_txt_active_from," +
                    "\n" + "datetime(tb.txt_active_to, 'unixepoch') AS as_tb_txt_active_to, " +
                    "\n" + "datetime(tb.txt_active_from , 'unixepoch') AS as_txt_active_from " +
                    "\n" + "FROM text_banners_search AS tbs" +
                    "\n" + "LEFT JOIN text_banners AS tb ON tb._id = tbs.txtsrch_banner_id" +
                    "\n" + "WHERE (" +
                    "\n" + " tbs_txtsrch_keyword  LIKE ? " +
                    "\n" + " OR tbs_txtsrch_keyword  LIKE ? " +
                    "\n" + " OR tbs_txtsrch_keyword  LIKE ?) " +
                    "\n" + " AND as_txt_active_from <= date('now') AND as_tb_txt_active_to >= date('now') " +
                    " GROUP BY tb__id" +
                    "\n" + " ORDER BY tbs_txtsrch_order;";
            // The three patterns fill the three LIKE placeholders in order: the term followed by a
            // comma, a comma followed by the term, and the exact term.
            cursor = database.rawQuery(queryData,
                    new String[]{"%" + keywords + ",%", "%," + keywords, keywords});
        } catch(SQLiteException e) {
            e.printStackTrace();
        }
        return cursor;
    }

}
