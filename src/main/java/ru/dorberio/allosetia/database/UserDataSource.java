/*
 * Keeps this app's usage statistics in a local SQLite database: a one-off installation date and
 * device id, launch counters stored as text rows keyed by description in main_info_table,
 * per-organization view counts, favourites and searched queries. Reader methods turn these rows
 * into strings, maps and cursors that feed a periodic upload. checkAndLoadToServer compares the
 * stored 'send date' with now and, after seven or more days, starts UserDataSourceSendTask; on an
 * HTTP 200 reply that task calls updateSendDate and clearTables. addInstallationDate seeds 'send
 * date', so until it has run, checkAndLoadToServer and updateSendDate do nothing. Most methods
 * reassign the shared cursor field, so it only refers to the latest query.
 */
package ru.dorberio.allosetia.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class UserDataSource {

	/**
	 * Owns the database connection; close() closes it through the helper.
	 */
	private UserDataDBHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Shared by many methods and overwritten by each of them, so a method must not rely on it
	 * across a call to another method of this class.
	 */
	private Cursor cursor;
	
	public UserDataSource(UserDataDBHelper dbHelper) {
		this.dbHelper = dbHelper;
		// The writable database is opened once here and used by every query in the class.
		database = this.dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Returns false and writes nothing if an installation date is already stored, so repeated
	 * calls keep the first value.
	 */
	public boolean addInstallationDate(Context context) {
		cursor = database.rawQuery("SELECT * FROM main_info_table WHERE description = 'installation date'", null);
		cursor.moveToFirst();
		if(cursor.getCount() != 0) return false;
		cursor.close();
		long installTime = 0;
		try {
			// API 9 and later expose firstInstallTime; older versions fall back to the APK file's
			// last-modified time.
			if (Build.VERSION.SDK_INT >= 9) {
				installTime = context.getPackageManager().getPackageInfo("ru.dorberio.allosetia", 0).firstInstallTime;
			} else {
				String sourceDir = context.getPackageManager().getApplicationInfo("ru.dorberio.allosetia", 0).sourceDir;
				File apkFile = new File(sourceDir);
				installTime = apkFile.lastModified();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(installTime);
		String dt = sdf.format(calendar.getTime());
		String sql = "INSERT INTO main_info_table (description, info) VALUES ('installation date','" + dt + "')";
		database.execSQL(sql);
		// 'send date' is seeded with the same string as the installation date; getLastUpdate
		// treats that equality as "never uploaded".
		sql = "INSERT INTO main_info_table (description, info) VALUES ('send date','" + dt + "')";
		database.execSQL(sql);
		return true;
	}
	
	/**
	 * Stores the device id only once and returns false if one exists.
	 */
	public boolean addDeviceId(Context context) {
		cursor = database.rawQuery("SELECT * FROM main_info_table WHERE description = 'device id'", null);
		cursor.moveToFirst();
		if(cursor.getCount() != 0) return false;
		cursor.close();
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(android_id == null) {
			// With no ANDROID_ID, a random 16-letter id is stored instead, and later calls keep
			// it.
			android_id = getRandomString();
		}
		String sql = "INSERT INTO main_info_table (description, info) VALUES ('device id','" + android_id + "')";
		database.execSQL(sql);
		return true;
	}
	
	/**
	 * The counter is kept as text, so an existing value is parsed, incremented and written back,
	 * e.g. '4' becomes '5'; a missing row starts at '1'.
	 */
	public void updateNumLaunches() {
		cursor = database.rawQuery("SELECT * FROM main_info_table WHERE description = 'numLaunches'", null);
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			String sql = "INSERT INTO main_info_table (description, info) VALUES ('numLaunches','1')";
			database.execSQL(sql);
		} else {
			String sql = "UPDATE main_info_table SET info='"	+ Integer.toString(Integer.parseInt(cursor.getString(cursor.getColumnIndex("info"))) + 1) + "' WHERE description ='numLaunches'";
			database.execSQL(sql);
		}
	}
	
	/**
	 * Same counting scheme for any key; getViews reads the keys afishaLaunches, mapLaunches,
	 * favLaunches, alphUkLaunches, rubrAlphLaunches and rubrThemeLaunches, and clearTables deletes
	 * them.
	 */
	public void updateLaunches(String launchesKey) {
		cursor = database.rawQuery("SELECT * FROM main_info_table WHERE description = ?", new String[] { launchesKey });
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			String sql = "INSERT INTO main_info_table (description, info) VALUES (?,'1')";
			database.execSQL(sql, new Object[] { launchesKey });
		} else {
			String sql = "UPDATE main_info_table SET info='"	+ Integer.toString(Integer.parseInt(cursor.getString(cursor.getColumnIndex("info"))) + 1) + "' WHERE description = ?";
			database.execSQL(sql, new Object[] { launchesKey });
		}
		cursor.close();
	}
	
	/**
	 * Counts views per organization: the first view inserts times = 1, each later one adds 1 to
	 * the stored text value.
	 */
	public void addOrganizationViewed(long orgId) {
		cursor = database.rawQuery("SELECT * FROM viewed_organizations WHERE org_id = '" + orgId + "'", null);
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			String sql = "INSERT INTO viewed_organizations (org_id, times) VALUES ('" + orgId + "', '1')";
			database.execSQL(sql);
		} else {
			String sql = "UPDATE viewed_organizations SET times='" + Integer.toString(Integer.parseInt(cursor.getString(cursor.getColumnIndex("times"))) + 1) + "' WHERE org_id ='" + orgId + "'";
			database.execSQL(sql);
		}
	}
	
	/**
	 * True when fav_organizations has at least one row for orgId.
	 */
	public boolean isFavourite(long orgId) {
		String sql = "SELECT * FROM fav_organizations WHERE org_id = '" + orgId + "'";
		cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		boolean isFav = cursor.getCount() != 0;
		cursor.close();
		return isFav;
	}
	
	/**
	 * Skips the insert when orgId is already a favourite, so each organization appears at most
	 * once.
	 */
	public void addFavouriteOrganization(long orgId) {
		String sql = "SELECT * FROM fav_organizations WHERE org_id = '" + orgId + "'";
		cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if (cursor.getCount() != 0) return;
		sql = "INSERT INTO fav_organizations (org_id) VALUES ('" + orgId + "')";
		database.execSQL(sql);
	}
	
	/**
	 * Does nothing if orgId is not a favourite.
	 */
	public void delFavouriteOrganization(long orgId) {
		String sql = "SELECT * FROM fav_organizations WHERE org_id = '" + orgId + "'";
		cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 0) return;
		sql = "DELETE FROM fav_organizations WHERE org_id = '" + orgId + "'";
		database.execSQL(sql);
	}
	
	/**
	 * org_id is renamed to _id because Android's CursorAdapter requires an _id column; the
	 * returned cursor is positioned on its first row and the caller owns it.
	 */
	public Cursor getAllFavorites() {
		String sql = "SELECT org_id AS _id FROM fav_organizations";
		cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		return cursor;
	}
	
	/**
	 * Removes favourites whose organization no longer exists in OrganizationsDataSource, e.g.
	 * after the organization data has been replaced.
	 */
	public void delOddFavOrgsAfterUpdate(OrganizationsDataSource organizationsDataSource) {
		ArrayList<Long> favIds = getAllFavouritesId();
		for(int i = 0 ; i < favIds.size() ; i++) {
			if (!organizationsDataSource.isOrgWithIdExists(favIds.get(i))) {
				delFavouriteOrganization(favIds.get(i));
			}
		}
	}
	
	/**
	 * Ids are collected into a list before any deletion, so delFavouriteOrganization can reassign
	 * the cursor field without disturbing this loop.
	 */
	private ArrayList<Long> getAllFavouritesId() {
		ArrayList<Long> result = new ArrayList<Long>();
		Cursor cursor = getAllFavorites();
		if (!cursor.moveToFirst()) return result;
		do {
			// getAllFavorites() exposes org_id under the alias _id
			result.add(cursor.getLong(cursor.getColumnIndex("_id")));
		} while(cursor.moveToNext());
		return result;
	}
	
	/**
	 * The query is lowercased so that the lowercase LIKE pattern in getSearchQueriesCursor matches
	 * it and GROUP BY merges entries that differ only in case.
	 */
	public void addSearchQuery(String query, int type) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(new Date().getTime());
		String dt = sdf.format(calendar.getTime());
		query = query.toLowerCase();
		String sql = "INSERT INTO searched_queries (query,type,time) VALUES (?," + type + ",'" + dt + "')";
		database.execSQL(sql, new Object[] { query });
	}
	
	/**
	 * Returns without uploading if no 'send date' row exists.
	 */
	public void checkAndLoadToServer() {
		String sql;
		sql = "SELECT * FROM main_info_table WHERE description = 'send date'";
		cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if(cursor.getCount() == 0) return;
		String timeFromBD = cursor.getString(cursor.getColumnIndex("info"));
		cursor.close();
		Date sendDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			sendDate = sdf.parse(timeFromBD);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long timeIn_ms = sendDate.getTime(); 
		// Whole days by integer division of elapsed milliseconds by 86,400,000; e.g. 6 days 23
		// hours gives 6, so no upload yet.
		int numberOfDays = (int)((new Date().getTime() - timeIn_ms)/(1000 * 60 * 60 * 24));
		if(numberOfDays >= 7) {
			String server = "http://stat.example/index.php";
			// From API 11 a plain execute() runs AsyncTasks one at a time, so the thread pool
			// executor is requested explicitly there.
			if (Build.VERSION.SDK_INT >= 11) {
		         new UserDataSourceSendTask(server, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        } else {
	        	new UserDataSourceSendTask(server, this).execute();
	        }
		}
	}
	
	/**
	 * Called after a successful upload; it only updates an existing 'send date' row and returns
	 * false when there is none.
	 */
	public boolean updateSendDate() {
		String sql = "SELECT * FROM main_info_table WHERE description = 'send date'";
		cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 0) return false;
		cursor.close();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String format = sdf.format(new Date());
		sql = "UPDATE main_info_table SET info='" + format + "' WHERE description ='send date'";
		database.execSQL(sql);
		return true;
	}
	
	/**
	 * Builds 16 random lowercase Latin letters.
	 */
	private String getRandomString() {
		char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < 16; i++) {
		    char c = chars[random.nextInt(chars.length)];
		    sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Returns the stored id with the suffix "_android", or "" when none is stored.
	 */
	public String getDeviceId() {
		String sql = "SELECT * FROM main_info_table WHERE description = 'device id'";
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 0) return "";
		String result = cursor.getString(cursor.getColumnIndex("info")) + "_android";
		cursor.close();
		return result;
	}
	
	/**
	 * Returns "" with no 'send date' row, "0000-00-00 00:00:00" while the send date still equals
	 * the installation date (no upload has succeeded yet), else the stored send date.
	 */
	public String getLastUpdate() {
		String sql = "SELECT * FROM main_info_table WHERE description = 'send date'";
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 0) return "";
		String _installationDate = getInstallationDate();
		String _lastUpdate = cursor.getString(cursor.getColumnIndex("info"));
		cursor.close();
		if(_installationDate.equals(_lastUpdate)) {
			return "0000-00-00 00:00:00";
		} else {
			return _lastUpdate;
		}
	}
	
	public String getInstallationDate() {
		String sql = "SELECT * FROM main_info_table WHERE description = 'installation date'";
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 0) return "";
		String result = cursor.getString(cursor.getColumnIndex("info"));
		cursor.close();
		return result;
	}
	
	/**
	 * Reads versionName through the helper's context and returns "" if the package is not found.
	 */
	public String getAppVersion() {
		Context context = dbHelper.getContext();
		String result = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			result = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
		return result;
	}
	
	/**
	 * Each map holds org_id, times and is_fav ("1" or "0"); a local cursor is used because
	 * isFavourite reassigns the shared field inside the loop.
	 */
	public ArrayList<HashMap<String, String>> getOrganizationsViewed() {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		String sql = "SELECT * FROM viewed_organizations";
		Cursor cursor = database.rawQuery(sql, null);
		if(cursor.moveToFirst()) {
			do {
				long org_id;
				int times;
				boolean isFav;
				org_id = cursor.getLong(cursor.getColumnIndex("org_id"));
				times  = cursor.getInt(cursor.getColumnIndex("times"));
				isFav = isFavourite(org_id);
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("org_id", Long.toString(org_id));
				hm.put("times", Integer.toString(times));
				if(isFav) hm.put("is_fav", "1");
				else hm.put("is_fav", "0");
				result.add(hm);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}
	
	/**
	 * An empty wherePart lists every distinct query, newest _id first; otherwise it matches as a
	 * substring, e.g. "Caf" becomes the pattern "%caf%". The cursor is returned positioned on its
	 * first row.
	 */
	public Cursor getSearchQueriesCursor(String wherePart) {
		String sql;
		if(wherePart.equals("")) {
			sql = "SELECT _id,query FROM searched_queries GROUP BY query ORDER BY _id DESC ";
			cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
		} else {
			wherePart = "%" + wherePart.toLowerCase() + "%";
			sql = "SELECT _id,query FROM searched_queries GROUP BY query HAVING query LIKE ? ORDER BY _id DESC ";
			cursor = database.rawQuery(sql, new String[] { wherePart });
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Returns every stored search row with its query, type and time, one map per row and without
	 * grouping.
	 */
	public ArrayList<HashMap<String, String>> getSearchQueries() {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		String sql = "SELECT * FROM searched_queries";
		Cursor cursor = database.rawQuery(sql, null);
		if(cursor.moveToFirst()) {
			do {
				String query;
				int type;
				String time;
				query = cursor.getString(cursor.getColumnIndex("query"));
				type  = cursor.getInt(cursor.getColumnIndex("type"));
				time = cursor.getString(cursor.getColumnIndex("time"));
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("query", query);
				hm.put("type", Integer.toString(type));
				hm.put("time", time);
				result.add(hm);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Collects seven launch counters; a counter with no row is reported as "0".
	 */
	public HashMap<String, String> getViews() {
		HashMap<String, String> result = new HashMap<String, String>();
		String sql;
		String s_viewLaunches;
		Cursor cursor;
		
		sql = "SELECT * FROM main_info_table WHERE description='numLaunches'";
		cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if(cursor.getCount() == 0) s_viewLaunches = "0";
		else s_viewLaunches = cursor.getString(cursor.getColumnIndex("info"));
		result.put("numLaunches", s_viewLaunches);
		cursor.close();
		
		sql = "SELECT * FROM main_info_table WHERE description='afishaLaunches'";
		cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if(cursor.getCount() == 0) s_viewLaunches = "0";
		else s_viewLaunches = cursor.getString(cursor.getColumnIndex("info"));
		result.put("afishaLaunches", s_viewLaunches);
		cursor.close();
		
		sql = "SELECT * FROM main_info_table WHERE description='mapLaunches'";
		cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if(cursor.getCount() == 0) s_viewLaunches = "0";
		else s_viewLaunches = cursor.getString(cursor.getColumnIndex("info"));
		result.put("mapLaunches", s_viewLaunches);
		cursor.close();

		sql = "SELECT * FROM main_info_table WHERE description='favLaunches'";
		cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if(cursor.getCount() == 0) s_viewLaunches = "0";
		else s_viewLaunches = cursor.getString(cursor.getColumnIndex("info"));
		result.put("favLaunches", s_viewLaunches);
		cursor.close();
		
		sql = "SELECT * FROM main_info_table WHERE description='alphUkLaunches'";
		cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if(cursor.getCount() == 0) s_viewLaunches = "0";
		else s_viewLaunches = cursor.getString(cursor.getColumnIndex("info"));
		result.put("alphUkLaunches", s_viewLaunches);
		cursor.close();
		
		sql = "SELECT * FROM main_info_table WHERE description='rubrAlphLaunches'";
		cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if(cursor.getCount() == 0) s_viewLaunches = "0";
		else s_viewLaunches = cursor.getString(cursor.getColumnIndex("info"));
		result.put("rubrAlphLaunches", s_viewLaunches);
		cursor.close();
		
		sql = "SELECT * FROM main_info_table WHERE description='rubrThemeLaunches'";
		cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if(cursor.getCount() == 0) s_viewLaunches = "0";
		else s_viewLaunches = cursor.getString(cursor.getColumnIndex("info"));
		result.put("rubrThemeLaunches", s_viewLaunches);
		cursor.close();
		
		return result;
	}
	
	/**
	 * Resets view counts and the seven launch counters after an upload; installation date, device
	 * id, send date, favourites and searched queries are kept.
	 */
	public void clearTables() {
		String sql = "DELETE FROM viewed_organizations";
		database.execSQL(sql);
		sql = "DELETE FROM main_info_table WHERE description='rubrThemeLaunches' OR description='afishaLaunches' OR description='favLaunches' OR description='numLaunches' OR description='mapLaunches' OR description='rubrAlphLaunches' OR description='alphUkLaunches'";
		database.execSQL(sql);
	}
}
