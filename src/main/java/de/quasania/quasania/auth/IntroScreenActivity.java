/*
 * Intro slideshow shown in a ViewPager with a dotted progress bar and forward/back buttons. The
 * page list is built once in onCreate. Two extra slides are included only when the stored user
 * country is supported, or when the device is German and no country is stored yet. A "mode" extra
 * of 1 selects reminder mode, which hides the dots, keeps the back button visible and lets back on
 * the first page close the activity. The adapter, page listener and navigation listeners get this
 * activity and read its public fields.
 */
package de.quasania.quasania.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import de.quasania.quasania.R;
import de.quasania.quasania.views.DottedProgress;

import app.auth.IntroNavClickListener;
import app.auth.IntroPage;
import app.auth.IntroPagerAdapter;
import app.auth.PagerChangeListener;

import app.account2.SyncSession;

import app.log.AppResourceHolder;

import app.sync.AppUtils;
import app.sync.SyncManager;

import app.core.PreloadDefaults;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class IntroScreenActivity extends AppCompatActivity implements PreloadDefaults {
	public ViewPager viewPager;
	/**
	 * Raw list of IntroPage items, read by the pager adapter.
	 */
	public ArrayList introPages;
	/**
	 * Index of the visible page, starting at 0.
	 */
	public int currentPage = 0;
	public Button backButton, forwardButton;
	public DottedProgress dottedProgress;
	public boolean isReminderMode = false, showExtraSlides = false;
	
	public IntroScreenActivity() {
		
	}
	
	@Override
	public final void onBackPressed() {
		// Back on a later page steps one page back through the back button's listener. Super is
		// never called, so outside reminder mode back on page 0 does nothing.
		if (currentPage > 0) {
			backButton.performClick();
		}
		else if (currentPage == 0) {
			if (getIntent().hasExtra("mode") && getIntent().getIntExtra("mode", 2) == 1) {
				finish();
			}
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			try {
				// Gives the login session a context before any preference access. Errors here are
				// ignored so the intro can still open.
				SyncSession.getLoginSession().initContext(getApplicationContext());
			}
			catch (Exception e) {
				// fail silently
			}
			
			setContentView(R.layout.activity_intro_screen);
			
			// Without a stored "us_country", the locale decides. Otherwise the stored code
			// decides, with "--" as the fallback value.
			if (!SyncManager.getInstance().hasPref("us_country")) {
				showExtraSlides = AppUtils.getInstance().isGerman();
			}
			else {
				showExtraSlides = AppUtils.getInstance().isSupportedCountry(SyncManager.getInstance().getStringPref("us_country", "--"));
			}
			
			if (getIntent().hasExtra("mode") && getIntent().getIntExtra("mode", 2) == 1) {
				isReminderMode = true;
			}
			
			// Gives 8 pages normally and 10 with the extra slides. intro10 comes before intro09.
			introPages = new ArrayList();
			introPages.add(new IntroPage(getString(R.string.intro01_headline), getString(R.string.intro01_teaser), getString(R.string.intro01_text), R.drawable.intro01));
			
			if (showExtraSlides) {
				introPages.add(new IntroPage(getString(R.string.intro02_headline), getString(R.string.intro02_teaser), getString(R.string.intro02_text), R.drawable.intro02));
			}
			
			introPages.add(new IntroPage(getString(R.string.intro03_headline), getString(R.string.intro03_teaser), getString(R.string.intro03_text), R.drawable.intro03));
			introPages.add(new IntroPage(getString(R.string.intro04_headline), getString(R.string.intro04_teaser), getString(R.string.intro04_text), R.drawable.intro04));
			
			if (showExtraSlides) {
				introPages.add(new IntroPage(getString(R.string.intro05_headline), getString(R.string.intro05_teaser), getString(R.string.intro05_text), R.drawable.intro05));
			}
			
			introPages.add(new IntroPage(getString(R.string.intro06_headline), getString(R.string.intro06_teaser), getString(R.string.intro06_text), R.drawable.intro06));
			introPages.add(new IntroPage(getString(R.string.intro07_headline), getString(R.string.intro07_teaser), getString(R.string.intro07_text), R.drawable.intro07));
			introPages.add(new IntroPage(getString(R.string.intro08_headline), getString(R.string.intro08_teaser), getString(R.string.intro08_text), R.drawable.intro08));
			introPages.add(new IntroPage(getString(R.string.intro10_headline), getString(R.string.intro10_teaser), getString(R.string.intro10_text), R.drawable.intro10));
			introPages.add(new IntroPage(getString(R.string.intro09_headline), getString(R.string.intro09_teaser), getString(R.string.intro09_text), R.drawable.intro09));
			
			backButton = (Button)findViewById(R.id.intro_controls_backward);
			forwardButton = (Button)findViewById(R.id.intro_controls_forward);
			
			dottedProgress = (DottedProgress)findViewById(R.id.intro_progress);
			dottedProgress.setDotCount(introPages.size());
			
			viewPager = (ViewPager)findViewById(R.id.intro_viewpager);
			// A limit of size − 1 keeps every page alive. With 10 pages the limit is 9, so swiping
			// never rebuilds a page.
			viewPager.setOffscreenPageLimit(introPages.size() - 1);
			IntroPagerAdapter introScreenPagerAdapter = new IntroPagerAdapter(this, getSupportFragmentManager());
			viewPager.setAdapter(introScreenPagerAdapter);
			viewPager.addOnPageChangeListener(new PagerChangeListener(this, 0));
			
			// Starts the dots on page 0.
			dottedProgress.setProgress(currentPage);
			// In reminder mode the dots are hidden. Otherwise the back button starts hidden on the
			// first page.
			if (isReminderMode) {
				dottedProgress.setVisibility(View.GONE);
			}
			else {
				backButton.setVisibility(View.GONE);
			}
			
			// set up onClick listeners
			forwardButton.setOnClickListener(new IntroNavClickListener(this, 0));
			backButton.setOnClickListener(new IntroNavClickListener(this, 1));
		}
		catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
			
			finish();
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		try {
			try {
				SyncSession.getLoginSession().initContext(getApplicationContext());
			}
			catch (Exception e) {
				// fail silently
			}
			
			AppUtils.getInstance().setActivity(this);
		}
		catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		
		// Replaces the default start animation with a cross-fade.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
