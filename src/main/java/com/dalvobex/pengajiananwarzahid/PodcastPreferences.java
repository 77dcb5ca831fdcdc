/*
 * Shows the podcast preferences from the podcast_prefs XML and keeps each list preference's
 * summary set to its chosen entry label. The change listener is registered in onResume and removed
 * in onStop, so summaries update only while the screen is visible. The static getDefaultPlayMode
 * lets other code read the play-mode setting from the default shared preferences.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private ListPreference playModePreference;
	
	/**
	 * Falls back to STREAM when no value is stored. A stored value must be a PlayerType name.
	 */
	static public PlayerType getDefaultPlayMode(Context context) {
		PlayerType playerType = PlayerType.STREAM;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (prefs != null) {
			String defaultPlayModeString = prefs.getString("DEFAULT_PLAY_MODE",
					PlayerType.STREAM.name());
			playerType = PlayerType.valueOf(defaultPlayModeString);
		}
		
		return playerType;
	}

	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ThemeHelper.applyActionBarStyle(ab, true, false);
			ThemeHelper.setActionBarTitle(ab, getString(R.string.app_name));
			ab.setHomeButtonEnabled(false);
		}
		// onResume uses this field, so the XML must define a ListPreference keyed
		// DEFAULT_PLAY_MODE.
		playModePreference = (ListPreference) getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
     }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the label of the selected entry rather than the stored value.
		playModePreference.setSummary(playModePreference.getEntry().toString());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences != null) {
			preferences.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	String key) {
		
		// Keys with no preference on this screen give null, which fails instanceof and is ignored.
		// Only list preferences get a summary update.
		Preference connectionPref = findPreference(key);
		if (connectionPref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) connectionPref;
			connectionPref.setSummary(listPref.getEntry());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onResume registers the change listener again.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		ActivityHelper.onStop(this);
	}

	
}
