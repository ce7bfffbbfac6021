/*
 * Hosts the settings fragment full-screen and writes first-use defaults before showing it. An
 * optional "goTo" extra chooses the screen the fragment opens at. Back from a sub-screen restarts
 * this activity with the same extras, instead of popping fragments.
 */
package de.quasania.quasania.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.AppCompatActivity;

import app.sync.AppUtils;
import app.sync.SyncManager;

import app.account.OnlineSettingsFragment;

import app.core.PreloadDefaults;

import app.account2.SyncSession;

import app.log.AppResourceHolder;

public class SettingsActivity extends AppCompatActivity implements PreloadDefaults {
	public OnlineSettingsFragment settingsFragment;

	@Override
	public final void onBackPressed() {
		// Before onCreate has built the fragment, back falls through to the default behaviour.
		if (settingsFragment == null) {
			super.onBackPressed();
		} else if (settingsFragment.subScreenOpen) {
			// This reopens a fresh settings activity and finishes the current one. Copying the
			// original extras makes the new instance start at the same "goTo" screen it was first
			// opened with.
			Intent intent = new Intent(this, SettingsActivity.class);

			//send initial directive again
			if ((getIntent() != null) && (getIntent().getExtras() != null)) {
				intent.putExtras(getIntent().getExtras());
			}
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The session must have a context before the preference reads below.
			SyncSession.getLoginSession().initContext(getApplicationContext());

			//init default settings on first use
			if (SyncManager.getInstance().getStringPref("mapPerformance", null) == null) {
				// The value comes first and the key second, as the calls here pass them. Each
				// default is written only when the key has no value yet, so choices the user
				// already made are kept.
				SyncManager.getInstance().putPrefForUser("medium", "mapPerformance");
			}
			if (SyncManager.getInstance().getStringPref("notificationMaxInterval", null) == null) {
				SyncManager.getInstance().putPrefForUser("0", "notificationMaxInterval");
			}

			settingsFragment = new OnlineSettingsFragment();
			if (getIntent().hasExtra("goTo")) {
				// Set before the fragment is committed, so the fragment sees the key when it is
				// created.
				settingsFragment.initialScreenKey = getIntent().getStringExtra("goTo");
			}
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// Replaces whatever fills the activity's content area, so the fragment becomes the
			// whole screen.
			fragmentTransaction.replace(android.R.id.content, settingsFragment);
			fragmentTransaction.commit();
		} catch (Exception ex){
			AppResourceHolder.getInstance().logException(ex);
			finish();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Unlike onCreate, this call is not wrapped, so an exception here propagates out of
		// onResume.
		SyncSession.getLoginSession().initContext(getApplicationContext());

		try {
			AppUtils.getInstance().setActivity(this);
		} catch (Exception ex){
			AppResourceHolder.getInstance().logException(ex);
		}
	}

	@Override
	public final void onStart() {
	    super.onStart();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
