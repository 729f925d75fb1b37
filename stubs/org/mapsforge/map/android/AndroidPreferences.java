/*
 * Stand-in for mapsforge's Android module 0.5 (org.mapsforge.map.android), which is not served:
 * mapsforge's PreferencesFacade over SharedPreferences; puts are committed by save().
 */
package org.mapsforge.map.android;

import android.content.SharedPreferences;

import org.mapsforge.map.model.common.PreferencesFacade;

public class AndroidPreferences implements PreferencesFacade {
	private final SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	public AndroidPreferences(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}

	private SharedPreferences.Editor editor() {
		if (this.editor == null) {
			this.editor = this.sharedPreferences.edit();
		}
		return this.editor;
	}

	@Override
	public synchronized void clear() {
		editor().clear();
	}

	@Override
	public synchronized boolean getBoolean(String key, boolean defaultValue) {
		return this.sharedPreferences.getBoolean(key, defaultValue);
	}

	@Override
	public synchronized byte getByte(String key, byte defaultValue) {
		return (byte) this.sharedPreferences.getInt(key, defaultValue);
	}

	@Override
	public synchronized double getDouble(String key, double defaultValue) {
		return Double.longBitsToDouble(this.sharedPreferences.getLong(key, Double.doubleToLongBits(defaultValue)));
	}

	@Override
	public synchronized float getFloat(String key, float defaultValue) {
		return this.sharedPreferences.getFloat(key, defaultValue);
	}

	@Override
	public synchronized int getInt(String key, int defaultValue) {
		return this.sharedPreferences.getInt(key, defaultValue);
	}

	@Override
	public synchronized long getLong(String key, long defaultValue) {
		return this.sharedPreferences.getLong(key, defaultValue);
	}

	@Override
	public synchronized String getString(String key, String defaultValue) {
		return this.sharedPreferences.getString(key, defaultValue);
	}

	@Override
	public synchronized void putBoolean(String key, boolean value) {
		editor().putBoolean(key, value);
	}

	@Override
	public synchronized void putByte(String key, byte value) {
		editor().putInt(key, value);
	}

	@Override
	public synchronized void putDouble(String key, double value) {
		editor().putLong(key, Double.doubleToLongBits(value));
	}

	@Override
	public synchronized void putFloat(String key, float value) {
		editor().putFloat(key, value);
	}

	@Override
	public synchronized void putInt(String key, int value) {
		editor().putInt(key, value);
	}

	@Override
	public synchronized void putLong(String key, long value) {
		editor().putLong(key, value);
	}

	@Override
	public synchronized void putString(String key, String value) {
		editor().putString(key, value);
	}

	@Override
	public synchronized void save() {
		if (this.editor != null) {
			this.editor.commit();
			this.editor = null;
		}
	}
}
