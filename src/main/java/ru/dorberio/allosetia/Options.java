/*
 * Keeps one process-wide holder of app preferences that caches the selected city, map and search
 * radius parsed from string entries in the default SharedPreferences. The instance registers
 * itself as a change listener, so any write to those preferences re-reads all three cached values,
 * including the flags and names stored by the add methods. Getters return the cached values, and
 * the add methods commit directly.
 */
package ru.dorberio.allosetia;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Options implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Built lazily by the first getInstance call; later calls ignore their Context.
	 */
	private static Options options;
	
	private static final int ALL_CITIES_INDEX = -1;
	private static final int NO_MAP_SELECTED_INDEX = -1;
	private static final double GPS_DIFF_EQUALS_600M = 0.000041;
	
	private int cityId = ALL_CITIES_INDEX;
	private double distance = GPS_DIFF_EQUALS_600M;
	private int mapId = NO_MAP_SELECTED_INDEX;
	private SharedPreferences mPrefernces = null;
	
	private Options(Context ctx) {
		mPrefernces = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Registered before the first read, so later edits refresh the cache.
		mPrefernces.registerOnSharedPreferenceChangeListener(this);
		cityId = updateCityId();
		distance = updateDistance();
		mapId = updateMapId();
	}
	
	public static Options getInstance(Context ctx) {
		if(options == null) {
			options = new Options(ctx);
		}
		return options;
	}
	
	public SharedPreferences getPreferences() {
		return mPrefernces;
	}
	
	/**
	 * Return values are dropped because each update method already assigns its own field.
	 */
	public void updateAllOptions() {
		updateCityId();
		updateMapId();
		updateDistance();
	}
	
	private int updateCityId() {
		// A missing key gives -1, meaning all cities; a stored string that isn't an integer makes
		// parseInt throw NumberFormatException.
		String s = mPrefernces.contains("SelectTown") ? mPrefernces.getString("SelectTown", "-1") : "-1";
		cityId = Integer.parseInt(s);
		return cityId;
	}
	
	public void addMapIdZero() {
		SharedPreferences.Editor editor = mPrefernces.edit();
		editor.putString("SelectMap", "0");
		// commit writes synchronously and triggers onSharedPreferenceChanged, so mapId reads 0
		// right after this call.
		editor.commit();
	}
	
	private int updateMapId() {
		String s = mPrefernces.contains("SelectMap") ? mPrefernces.getString("SelectMap", "-1") : "-1";
		mapId = Integer.parseInt(s);
		return mapId;
	}
	
	private double updateDistance() {	
		String s = mPrefernces.contains("OrgRadius") ? mPrefernces.getString("OrgRadius", "0.000041") : "0.000041";
		distance = Double.parseDouble(s);
		return distance;
	}
	
	public void addLoadedPersonalOrg(long id) {
		SharedPreferences.Editor editor = mPrefernces.edit();
		// One flag is stored per id; for example, id 42 is stored under is_loaded42.
		editor.putBoolean("is_loaded" + id, true);
		editor.commit();
	}
	
	public void addXmlSourceName(String name) {
		SharedPreferences.Editor editor = mPrefernces.edit();
		editor.putString("http://eosetia.ru/app_updates/1424187269/update.xml", name);
		editor.commit();
	}
	
	public void addDatabaseName(String name) {
		SharedPreferences.Editor editor = mPrefernces.edit();
		editor.putString("026b31cdce4c08accaa0cdba4d1e348e", name);
		editor.commit();
	}
	
	public String getXmlSourceName() {
		return mPrefernces.getString("http://eosetia.ru/app_updates/1424187269/update.xml", "http://updates.example/app_updates/1424187269/update.xml");
	}
	
	public String getXmlDataBaseName() {
		return mPrefernces.getString("026b31cdce4c08accaa0cdba4d1e348e", "026b31cdce4c08accaa0cdba4d1e348e");
	}
	
	public boolean isLoaded(long id) {
		return mPrefernces.getBoolean("is_loaded" + id, false);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String pref) {
		cityId = updateCityId();
		distance = updateDistance();
		mapId = updateMapId();
	}
	
	public int getCityId() {
		return cityId;
	}
	
	public int getMapId() {
		return mapId;
	}

	public double getDistance() {
		return distance;
	}
}
