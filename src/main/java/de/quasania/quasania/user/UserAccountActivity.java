/*
 * Shows the profile screen for the user id passed in the launching intent, with a header of icons
 * and a two-page pager holding a profile page and a sewing-diary page. onCreate looks up the user,
 * wires each icon to one shared listener class by an action code, and hands the user id to both
 * pages through argument bundles. Back navigation and pager swiping depend on profileLoaded, which
 * is set through the setProfileLoaded callback, and on whether the profile page is in edit mode.
 * onStart can jump to a requested page. onResume refreshes the favorite icon and closes the screen
 * when an app update or a sync is due.
 */
package de.quasania.quasania.user;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.projects.UsersSewingDiaryFragment;
import de.quasania.quasania.views.SometimesNotSwipableViewPager;

import app.sync.AppUtils;
import app.sync.SyncManager;
import app.account2.SyncSession;
import app.auth.PagerChangeListener;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.views.PagerLockListener;
import input.commit.HolderRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserAccountActivity extends FragmentActivity implements PreloadDefaults, OnUserProfileFragmentInteractionListener, PagerLockListener {
	
	/**
	 * Index of the profile page, which is the first page added to the pager.
	 */
	public static final int defaultTab = 0;
	
	public final AtomicBoolean busy = new AtomicBoolean(false);
	public Integer pendingUserId = null;
	/** Whether the shown profile photo is a real photo rather than the placeholder. */
	public final AtomicBoolean profileImageSet = new AtomicBoolean(false);
	public ImageView photoView, favoriteView, coverImageView, diaryTabView, profileTabView, editPencilView, shareView, messageView;
	public LinearLayout switchesLayout;
	public TextView usernameView, shownNameView, memberSinceView, adminView;
	public TextView diaryTabWordView, profileTabWordView, shareWordView, messageWordView, editPencilWordView, favoriteWordView;
	public SometimesNotSwipableViewPager viewPager;
	public UserPagerAdapter pagerAdapter;
	public boolean profileLoaded = false;
	public String lang;
	public UserProfileFragment profileFragment;
	public UsersSewingDiaryFragment diaryFragment;
	public User user;
	
	public Toast toast = null;
	
	
	public final boolean canNavigateBack() {
		try {
			// Leaving is blocked until the profile reports that it has loaded.
			if (!profileLoaded) return false;
			// On the profile page, leaving is blocked while that page is in edit mode; on the
			// diary page it is always allowed.
			return (viewPager.getCurrentItem() == 0) ? !profileFragment.inEditMode : true;
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
		// After an error, navigation is allowed.
		return true;
	}
	
	
	/** The pager swipes between profile and diary under the same condition as back navigation. */
	@Override
	public final boolean isSwipeEnabled() {
		return canNavigateBack();
	}
	
	
	/** The pages of this screen derive their lock from the profile state, so nothing is stored. */
	@Override
	public final void setSwipeEnabled(boolean enabled) {
	}
	
	
	@Override
	public final void onBackPressed() {
		try {
			// On the profile page the fragment decides what back does, while on the diary page
			// back closes the screen directly.
			if (viewPager.getCurrentItem() == 0) profileFragment.handleBack();
			else finish();
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			try {
				// A failure in session setup is ignored and setup continues; onResume repeats the
				// same call.
				SyncSession.getLoginSession().initContext(getApplicationContext());
			} catch (Exception e) { }
			
			lang = AppUtils.getInstance().getLanguageCode();
			
			// FLAG_SECURE keeps this window out of screenshots and screen recordings.
			getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
			setContentView(R.layout.activity_user_account);
			AppUtils.getInstance().showAd(this, (RelativeLayout) findViewById(R.id.profile_ad), getString(R.string.ad_admob_user_account_activity), null);
			
			// finish() only schedules the closing, so the method continues. If no user is found,
			// the first use of user throws, and the outer catch logs the error and calls finish
			// again.
			if (!getIntent().hasExtra("userId")) finish();
			int UserId = getIntent().getIntExtra("userId", -1);
			user = SyncManager.getInstance().getUser(UserId);
			if (user == null) finish();
			
			photoView = (ImageView) findViewById(R.id.user_account_photo);
			// The placeholder photo stays visible until loadImage at the end of setup replaces it.
			Glide.with(this).load(R.drawable.profile_dummy).into(photoView);
			
			switchesLayout = (LinearLayout) findViewById(R.id.profile_switches);
			diaryTabView = (ImageView) findViewById(R.id.user_account_menu_switch_page_to_diary);
			diaryTabWordView = (TextView) findViewById(R.id.user_account_menu_switch_page_to_diary_word);
			Glide.with(this).load(R.drawable.profile_to_sewing_diary).into(diaryTabView);
			profileTabView = (ImageView) findViewById(R.id.user_account_menu_switch_page_to_profile);
			profileTabWordView = (TextView) findViewById(R.id.user_account_menu_switch_page_to_profile_word);
			Glide.with(this).load(R.drawable.profile_to_profile).into(profileTabView);
			shareView = (ImageView) findViewById(R.id.user_account_menu_share);
			shareWordView = (TextView) findViewById(R.id.user_account_menu_share_word);
			Glide.with(this).load(R.drawable.share_white).into(shareView);
			
			messageView = (ImageView) findViewById(R.id.user_account_menu_message);
			messageWordView = (TextView) findViewById(R.id.user_account_menu_message_word);
			// The message icon is shown only when the user's id differs from SyncManager's user
			// key.
			if (user.getUserId() != SyncManager.getInstance().getUserKey().intValue()) {
				Glide.with(this).load(R.drawable.message_white).into(messageView);
				messageView.setVisibility(View.VISIBLE);
				messageWordView.setVisibility(View.VISIBLE);
				messageView.setOnClickListener(new UserAccountClickListener(this, 0));
			} else {
				messageView.setVisibility(View.GONE);
				messageWordView.setVisibility(View.GONE);
			}
			
			editPencilView = (ImageView) findViewById(R.id.user_account_edit_pencil);
			editPencilWordView = (TextView) findViewById(R.id.user_account_edit_pencil_word);
			// On the own profile the pencil gets its icon and the edit label; on other profiles it
			// keeps its layout defaults.
			if (user.getUserId() == SyncManager.getInstance().getCurrentUser().getUserId()) {
				Glide.with(this).load(R.drawable.pencil_white).into(editPencilView);
				editPencilWordView.setText(R.string.edit_profile);
			}
			// On the own profile the pencil switches the profile between viewing and editing.
			if (user.getUserId() == SyncManager.getInstance().getCurrentUser().getUserId())
				editPencilView.setOnClickListener(new UserAccountClickListener(this, 4));
			
			adminView = (TextView) findViewById(R.id.user_account_member_admin);
			shownNameView = (TextView) findViewById(R.id.user_account_shown_name);
			memberSinceView = (TextView) findViewById(R.id.user_account_member_since);
			usernameView = (TextView) findViewById(R.id.user_account_username);
			favoriteView = (ImageView) findViewById(R.id.user_account_favorite);
			favoriteWordView = (TextView) findViewById(R.id.user_account_favorite_word);
			Glide.with(this).load(R.drawable.user_favorite_disabled).into(favoriteView);
			
			coverImageView = (ImageView) findViewById(R.id.user_account_cover_image);
			Glide.with(this).load(R.drawable.profile_page_header).into(coverImageView);
			
			viewPager = (SometimesNotSwipableViewPager) findViewById(R.id.user_account_viewpager);
			viewPager.setSubject(this);
			// A limit of 2 covers both pages, so both page fragments stay alive while swiping.
			viewPager.setOffscreenPageLimit(2);
			pagerAdapter = new UserPagerAdapter(getSupportFragmentManager());
			
			// profile page
			profileFragment = new UserProfileFragment();
			Bundle profileArgs = new Bundle();
			profileArgs.putInt("userId", user.getUserId());
			profileArgs.putString("profileLang", lang);
			profileFragment.setArguments(profileArgs);
			pagerAdapter.addFragment(profileFragment, getString(R.string.profile));
			
			// sewing diary page
			diaryFragment = new UsersSewingDiaryFragment(true, false);
			Bundle diaryArgs = new Bundle();
			diaryArgs.putInt("otherUsersId", user.getUserId());
			// Only the own profile sets myAccountDiary; on other profiles the key is absent.
			if (user.getUserId() == SyncManager.getInstance().getUserKey().intValue()) diaryArgs.putBoolean("myAccountDiary", true);
			diaryFragment.setArguments(diaryArgs);
			pagerAdapter.addFragment(diaryFragment, getString(R.string.sewing_diary));
			viewPager.setAdapter(pagerAdapter);
			viewPager.addOnPageChangeListener(new PagerChangeListener(this, 2));
			
			// Listener codes used on this screen: 0 for message, 1 for the page switch, 2 for
			// share and 4 for the edit pencil.
			switchesLayout.setOnClickListener(new UserAccountClickListener(this, 1));
			shareView.setOnClickListener(new UserAccountClickListener(this, 2));
			
			usernameView.setText(this.getString(R.string.user_account_username) + " " + user.getUsername());
			shownNameView.setText(user.getDisplayName());
			
			// Loads the user's photo id over the placeholder, with the two profile_dummy drawables
			// as fallbacks.
			AppUtils.getInstance().loadImage(this, photoView, user.getPhoto(), true, false, false, true, R.drawable.profile_dummy, 
											 R.drawable.profile_dummy_no_border, null, new HolderRunnable(19, this));
			
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
			finish();
		}
	}
	
	
	@Override
	public final void onResume() {
		super.onResume();
		try {
			SyncSession.getLoginSession().initContext(getApplicationContext());
		} catch (Exception e) { }
		
		try {
			AppUtils.getInstance().setActivity(this);
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
		
		try {
			// A required update or an overdue sync closes the profile; only
			// IllegalArgumentException is caught here.
			if (SyncManager.getInstance().isUpdateRequired() || SyncManager.getInstance().isAppSyncOverdue()) finish();
		} catch (IllegalArgumentException e) {
			AppResourceHolder.getInstance().logException(e);
		}
		
		try {
			// The favorite icon is redrawn on every resume, so a change made while another screen
			// was on top shows up here.
			if (user.isFavorite()) Glide.with(this).load(R.drawable.user_favorite).into(favoriteView);
			else Glide.with(this).load(R.drawable.user_favorite_disabled).into(favoriteView);
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}
	
	
	@Override 
	public final void onStart() {
		try {
			super.onStart();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			
			// openTab selects a start page once, and the extra is removed so that later restarts
			// of this activity do not jump back to that page.
			if ((getIntent() != null) && getIntent().hasExtra("openTab")) {
				try {
					viewPager.setCurrentItem(getIntent().getIntExtra("openTab", defaultTab));
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
				getIntent().removeExtra("openTab");
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
			finish();
		}
	}
	
	
	@Override 
	public final void setProfileLoaded(boolean isLoaded) {
		// Stores the flag read by canNavigateBack, and through it by isSwipeEnabled.
		profileLoaded = isLoaded;
	}
	
	
	@Override
	public final View onCreateView(String name, Context context, AttributeSet attrs) {
		// Passes the call to the parent class unchanged.
		return super.onCreateView(name, context, attrs);
	}

}
