/*
 * Settings screen that builds its preference list from the setting XML resource and stores the
 * values in a named SharedPreferences file, logging each change.
 */
package jp.co.rentarex.android.livewallpaper.zoolwp01;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import jp.co.a.a.a.debug.DebugLog;

public class Setting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.logDebug("Settings : onCreate()");
		super.onCreate(savedInstanceState);

		// The name is set before addPreferencesFromResource so the preferences load from and save
		// into this named file rather than the default one. Code that reads these values must open
		// the same name.
		getPreferenceManager().setSharedPreferencesName("jp.co.rentarex.android.livewallpaper.zoolwp01");
		addPreferencesFromResource(R.xml.setting);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		DebugLog.logDebug("Settings : onDestroy()");
		// Pairs with the registration in onCreate, so the listener does not outlive the activity.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		DebugLog.logDebug("Settings : onSharedPreferenceChanged()");
	}
}
