/*
 * Hosts the app's single main screen: it applies the saved light or dark theme, builds either a
 * navigation drawer or a reside menu, and swaps between the main sound grid, settings, upgrade and
 * info fragments through FragmentHelper. A broadcast receiver listens to MainService and
 * TimerHelper so that timer ticks, timer end and playback stops show up in the toolbar and the
 * grid. Ads and the remove-ads purchase share one preference: the Checkout inventory callback
 * writes it, banner and interstitial ads start only when it is false, and the purchase listener
 * sets it to true. The EULA dialog must be accepted once, and the sleep timer and playing-list
 * dialogs are opened from the toolbar or by a notification.
 */
package com.albevel.ambience;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dk.view.folder.ResideMenu;
import com.dk.view.folder.ResideMenuItem;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

/**
 * Main activity; the menu type preference decides if mResideMenu stays null (drawer mode) or is
 * built, and most navigation methods branch on that null check.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

	public static final String BANNER_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	public static final String INTERS_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	/**
	 * SKU id loaded by the inventory request, bought by purchaseItem and checked by
	 * isItemPurchased.
	 */
	public static final String ITEM_REMOVE_ADS = "item_remove_ads";

	public static final int PREF_DEF_ADFORMAT = 2;

	/**
	 * Cached purchase state, written on every inventory load and on purchase success so
	 * isItemPurchased can answer without a billing query.
	 */
	public static final String PREF_REMOVE_ADS = "pref_remove_ads";
	/**
	 * Assigned first in onCreate; showEula, the receiver and the billing callbacks all read or
	 * write it.
	 */
	private SharedPreferences mPrefs;

	/**
	 * Owns fragment replacement; getCurrentFragment decides back behaviour, menu visibility and
	 * which dialogs can run.
	 */
	private final FragmentHelper fh = new FragmentHelper(this);

	/**
	 * Null when the standard drawer menu is chosen.
	 */
	private ResideMenu mResideMenu;

	/**
	 * Rounded dialog style matching dark or light mode, chosen in onCreate before any dialog is
	 * built.
	 */
	private int dialogTheme;

	/**
	 * Set once any banner has loaded, so a later failed refresh does not hide a banner that
	 * already shows an ad.
	 */
	private boolean adWasReceived;
	/**
	 * Latest loaded interstitial; stays null until a load succeeds, which keeps showAd from
	 * showing anything.
	 */
	private InterstitialAd adInterstitial;
	private AdView adView;

	/**
	 * Time in milliseconds of the last interstitial shown, or of ad setup; showAd waits two
	 * minutes after it.
	 */
	private long adDisplayTime;
	/**
	 * Receives the six actions registered in onCreate; each if is checked on its own, so one
	 * intent can trigger only the branch whose action string it carries.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            // Resets the launch tag to the main screen before opening the timer dialog, so a later
            // launch does not reopen the dialog.
            if (action.equals(MainService.ACTION_HANDLE_TIMER_TO_ACTIVITY)) {
                mPrefs.edit().putString(Const.PREF_EXTRA_TAG, MainFragment.FRAGMENT_TAG).commit();
                handleSoundTimer();
            }
            if (action.equals(MainService.ACTION_STOP_PLAYING_TO_ACTIVITY)) {
                refreshItems();
            }
            if (action.equals(MainService.ACTION_CLOSE_FINISH_TO_ACTIVITY))
                finish();
            if (action.equals(TimerHelper.ACTION_TIMER_TICKER_TO_ACTIVITY))
                invalidateOptionsMenu();
            // When the timer runs out, all players stop, the service stops, the countdown icon
            // reverts and the grid redraws its play state.
            if (action.equals(TimerHelper.ACTION_TIMER_FINISH_TO_ACTIVITY)) {
                PlayerPool.stopPlayers();
                stopService(new Intent(MainActivity.this, MainService.class));
                invalidateOptionsMenu();
                refreshItems();
            }
            if (action.equals(TimerHelper.ACTION_TIMER_CANCEL_TO_ACTIVITY)) {
                invalidateOptionsMenu();
            }
        }
    };

	/**
	 * Registered on every MainFragment created by setFragment.
	 */
	private final MainFragment.OnFragmentLoadedListener fragmentLoadedListener = new MainFragment.OnFragmentLoadedListener() {
		@Override
		public void onFragmentLoaded(MainFragment f) {
		}
	};

	/**
	 * Refreshes the grid whenever the reside menu closes, so play state changed while it was open
	 * is shown.
	 */
	private final ResideMenu.OnMenuListener resideMenuListener = new ResideMenu.OnMenuListener() {

		@Override
		public void openMenu() {

		}

		@Override
		public void closeMenu() {
			refreshItems();
		}
	};

	/**
	 * Dispatches reside menu clicks by comparing the item title with localized strings, so titles
	 * must match the resources used when the items are built.
	 */
	private final View.OnClickListener resideMenuItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks during the opening animation are ignored.
			if (mResideMenu.isOpening()) {
				return;
			}
			if (!(v instanceof ResideMenuItem))
				return;
			String name = ((ResideMenuItem) v).getTitle();
			if (name == null)
				return;
			// Screen-changing items close the menu at once before the fragment swap; rate and
			// share leave it open.
			if (name.equals(getString(R.string.action_settings))) {
				mResideMenu.closeMenuImmediately();
				setFragment(SettingsFragment.FRAGMENT_TAG, FragmentHelper.ANIM_SLIDE_REVERSE);

			} else if (name.equals(getString(R.string.action_upgrade))) {
				mResideMenu.closeMenuImmediately();
				setFragment(UpgradeFragment.FRAGMENT_TAG, FragmentHelper.ANIM_SLIDE_REVERSE);

			} else if (name.equals(getString(R.string.action_rate))) {
				rateApp();
			} else if (name.equals(getString(R.string.action_share))) {
				shareApp();
			} else if (name.equals(getString(R.string.action_info))) {
				mResideMenu.closeMenuImmediately();
				setFragment(InfoFragment.FRAGMENT_TAG, FragmentHelper.ANIM_SLIDE_REVERSE);
			} else if (name.equals(getString(R.string.action_exit))) {
				finish();
			}
		}
	};
	/**
	 * Billing session tied to this activity; started in initCheckout and stopped in onDestroy.
	 */
	private ActivityCheckout mCheckout;
	/**
	 * In-app product data from the last inventory load; null until onLoaded runs.
	 */
	private Inventory.Product mProduct;
	/**
	 * Themes and fonts are applied before super.onCreate so the first inflated views use them,
	 * then menu, players, receiver and billing are set up before the first fragment is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// override launcher default theme
		getApplicationContext().getTheme().applyStyle(R.style.AppThemeLauncher, true);
		// Must come before showEula and the theme choice, both of which read preferences.
		mPrefs = getSharedPreferences(Const.PREF_FILE_NAME, MODE_PRIVATE);
		// set preferences theme for dark mode
		boolean darkMode = mPrefs.getBoolean(Const.PREF_NIGHT_MOD, false);
		if (darkMode) {
			setTheme(R.style.AppThemeDark);
			dialogTheme = R.style.DialogThemeRoundedDark;

		} else {
			setTheme(R.style.AppTheme);
			dialogTheme = R.style.DialogThemeRounded;

		}

		// always first
		showEula();

		// Called before super.onCreate and setContentView so the font style is in place when the
		// layout inflates.
		TextConfig.applyFontStyle(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_menu);

		// menu type 0 is the standard navigation drawer, otherwise the reside menu
		boolean stdMenu = mPrefs.getInt(Const.PREF_MENU_TYPE, Const.PREF_DEF_MENUTYPE) == 0;

		// In both modes the DrawerLayout exists; in reside mode it is locked closed so only the
		// reside menu opens.
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		if (stdMenu) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

			NavigationView navigationView = findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(this);

			int id = darkMode ? R.drawable.background_dark : R.drawable.background;
			navigationView.setBackgroundResource(id);

		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_menu);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			ResideMenuItem itemSettings = new ResideMenuItem(this, R.drawable.action_settings, R.string.action_settings);
			itemSettings.setOnClickListener(resideMenuItemListener);

			ResideMenuItem itemPro = new ResideMenuItem(this, R.drawable.action_upgrade, R.string.action_upgrade);
			itemPro.setOnClickListener(resideMenuItemListener);

			ResideMenuItem itemRate = new ResideMenuItem(this, R.drawable.action_rate, R.string.action_rate);
			itemRate.setOnClickListener(resideMenuItemListener);

			ResideMenuItem itemShare = new ResideMenuItem(this, R.drawable.action_share, R.string.action_share);
			itemShare.setOnClickListener(resideMenuItemListener);

			ResideMenuItem itemInfo = new ResideMenuItem(this, R.drawable.action_info, R.string.action_info);
			itemInfo.setOnClickListener(resideMenuItemListener);

			ResideMenuItem itemExit = new ResideMenuItem(this, R.drawable.action_exit, R.string.action_exit);
			itemExit.setOnClickListener(resideMenuItemListener);

			mResideMenu = new ResideMenu(this);
			// Only left swipes open the menu, matching the left direction given to every item
			// below.
			mResideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
			mResideMenu.setScaleValue(0.6f);
			mResideMenu.attachToActivity(this);
			mResideMenu.setMenuListener(resideMenuListener);

			mResideMenu.addMenuItem(itemSettings, ResideMenu.DIRECTION_LEFT);
			mResideMenu.addMenuItem(itemPro, ResideMenu.DIRECTION_LEFT);
			mResideMenu.addMenuItem(itemRate, ResideMenu.DIRECTION_LEFT);
			mResideMenu.addMenuItem(itemShare, ResideMenu.DIRECTION_LEFT);
			mResideMenu.addMenuItem(itemInfo, ResideMenu.DIRECTION_LEFT);
			mResideMenu.addMenuItem(itemExit, ResideMenu.DIRECTION_LEFT);

			if (darkMode) {
				mResideMenu.setDarkMode();
				mResideMenu.setBackgroundResource(R.drawable.background_dark);

			} else
				mResideMenu.setBackgroundResource(R.drawable.background);
		}

		// Fills the shared player pool before the first fragment is set at the end of onCreate.
		PlayerPool.populate(this, 20);

		// Registering the BroadcastReceiver to receive messages
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MainService.ACTION_HANDLE_TIMER_TO_ACTIVITY);
		intentFilter.addAction(MainService.ACTION_STOP_PLAYING_TO_ACTIVITY);
		intentFilter.addAction(MainService.ACTION_CLOSE_FINISH_TO_ACTIVITY);
		intentFilter.addAction(TimerHelper.ACTION_TIMER_TICKER_TO_ACTIVITY);
		intentFilter.addAction(TimerHelper.ACTION_TIMER_FINISH_TO_ACTIVITY);
		intentFilter.addAction(TimerHelper.ACTION_TIMER_CANCEL_TO_ACTIVITY);

		// Unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(mReceiver, intentFilter);

		// remove ads purchases
		initCheckout();

		// if app was opened by notification launch appropriate action
		String extraTag = mPrefs.getString(Const.PREF_EXTRA_TAG, MainFragment.FRAGMENT_TAG);
		// The stored tag is read and then reset, so it only redirects this one launch; the
		// receiver does the same reset.
		mPrefs.edit().putString(Const.PREF_EXTRA_TAG, MainFragment.FRAGMENT_TAG).commit();

		// A tag equal to the timer action opens the timer dialog; any other tag goes to
		// setFragment, where an unknown tag falls back to a MainFragment registered under that
		// tag.
		if (extraTag.equals(MainService.ACTION_HANDLE_TIMER_TO_ACTIVITY)) {
			handleSoundTimer();
		} else
			setFragment(extraTag, FragmentHelper.ANIM_NONE);
	}

	/**
	 * Stops the timer only when it runs, nothing is playing and the settings screen is not
	 * showing; otherwise the timer keeps running after the activity is gone.
	 */
	@Override
	public void onDestroy() {
		if (TimerHelper.isTimerRunning() && PlayerPool.countPlaying() == 0
				&& !(fh.getCurrentFragment() instanceof SettingsFragment)) {
			TimerHelper.stopTimer();
		}

		unregisterReceiver(mReceiver);
		mCheckout.stop();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Sub-screens return to the main grid with a slide; on the grid, an open menu or drawer is
	 * closed first and only a second back press finishes.
	 */
	@Override
	public void onBackPressed() {
		if (!(fh.getCurrentFragment() instanceof MainFragment)) {
			setFragment(MainFragment.FRAGMENT_TAG, FragmentHelper.ANIM_SLIDE);

		} else {
			if (mResideMenu != null) {
				if (mResideMenu.isOpened())
					mResideMenu.closeMenu();
				else
					finish();
			} else {
				DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
				if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
					drawerLayout.closeDrawer(GravityCompat.START);
				} else
					finish();
			}
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded first so Checkout can finish a purchase flow that returns through this
		// callback.
		mCheckout.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		// After the video screen returns with any result other than its finish broadcast code, an
		// interstitial may show, subject to showAd's checks.
		if(requestCode == VideoActivity.REQUEST_CODE && resultCode != VideoActivity.BCAST_FINISH){
			showAd();
		}
	}

	/**
	 * Opens the chosen screen or action and then closes the drawer for every item, including exit.
	 */
	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		switch (id) {
			case R.id.action_settings: setFragment(SettingsFragment.FRAGMENT_TAG, FragmentHelper.ANIM_SLIDE_REVERSE); break;
			case R.id.action_upgrade: setFragment(UpgradeFragment.FRAGMENT_TAG, FragmentHelper.ANIM_SLIDE_REVERSE); break;
			case R.id.action_rate: rateApp(); break;
			case R.id.action_share: shareApp(); break;
			case R.id.action_info: setFragment(InfoFragment.FRAGMENT_TAG, FragmentHelper.ANIM_SLIDE_REVERSE); break;
			case R.id.action_exit: finish(); break;
		}

		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		drawerLayout.closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(@NonNull Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Runs after each invalidateOptionsMenu call, which the receiver makes on every timer tick, so
	 * the timer icon is redrawn as a countdown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Group 0 is hidden on every screen except the main grid.
		if (!(fh.getCurrentFragment() instanceof MainFragment)) {
			menu.setGroupVisible(0, false);
			return true;
		}
		// Index 1 is the item whose icon shows the countdown; its position in menu_main must not
		// change.
		MenuItem item = menu.getItem(1);
		TextDrawable drawable;
		if (TimerHelper.isTimerRunning()) {
			// An existing TextDrawable is reused so each tick only changes its text.
			if (item.getIcon() instanceof TextDrawable) {
				drawable = (TextDrawable) item.getIcon();
			} else {
				drawable = new TextDrawable(this);
				drawable.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
				drawable.setTextColor(Color.WHITE);
				drawable.setTypeface(drawable.getTypeface(), Typeface.BOLD);
				drawable.setTextSize(13);
				item.setIcon(drawable);
			}
			// Hours are dropped and minutes wrap within the hour; 125000 ms gives 125 s, minutes 2
			// and seconds 5, shown as "02:05".
			int seconds = TimerHelper.getMillis() / 1000;
			int minutes = seconds % 3600 / 60;
			seconds = seconds % 60;
			String time = (minutes > 9 ? "" : "0");
			time += minutes + ":" + (seconds > 9 ? "" : "0");
			time += seconds;
			drawable.setText(time);

		} else {
			item.setIcon(R.drawable.action_timer);
		}
		return true;
	}

	/**
	 * The home button goes back from sub-screens; on the main grid it opens the reside menu or
	 * toggles the drawer.
	 */
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			if (mResideMenu != null) {
				if (!(fh.getCurrentFragment() instanceof MainFragment)) {
					onBackPressed();
				} else {
					// Resets the stored pointer position before opening the menu from the button.
					mResideMenu.resetPointerY();
					mResideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
				}
			} else {
				if (!(fh.getCurrentFragment() instanceof MainFragment)) {
					onBackPressed();
				} else {
					DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
					if (drawerLayout.isDrawerOpen(GravityCompat.START))
						drawerLayout.closeDrawer(GravityCompat.START);
					else
						drawerLayout.openDrawer(GravityCompat.START);
				}
			}
			return true;
		}
		// The list and timer items open the same dialogs that handlePlayingSound and
		// handleSoundTimer show.
		if (id == R.id.action_list) {
			handlePlayingSound();
			return true;
		}
		if (id == R.id.action_timer) {
			handleSoundTimer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Settings, upgrade and info disable the side menu; every other tag builds a MainFragment,
	 * re-enables the menu and keeps the given tag for the transaction.
	 */
	public void setFragment(@NonNull String tag, int animStyle) {
		if (tag.equals(SettingsFragment.FRAGMENT_TAG)) {
			SettingsFragment f = SettingsFragment.newInstance(0);
			fh.replaceFragment(f, SettingsFragment.FRAGMENT_TAG, animStyle);
			setSideMenuEnabled(false);

		} else if (tag.equals(UpgradeFragment.FRAGMENT_TAG)) {
			UpgradeFragment f = UpgradeFragment.newInstance(0);
			fh.replaceFragment(f, UpgradeFragment.FRAGMENT_TAG, animStyle);
			setSideMenuEnabled(false);

		} else if (tag.equals(InfoFragment.FRAGMENT_TAG)) {
			InfoFragment f = InfoFragment.newInstance(0);
			fh.replaceFragment(f, InfoFragment.FRAGMENT_TAG, animStyle);
			setSideMenuEnabled(false);

		} else {
			// Each call builds a new MainFragment and attaches the loaded listener to it.
			MainFragment f = MainFragment.newInstance(0);
			f.setOnFragmentLoadedListener(fragmentLoadedListener);
			fh.replaceFragment(f, tag, animStyle);
			setSideMenuEnabled(true);
		}
	}

	/**
	 * The track index travels as an extra; the result comes back to onActivityResult under
	 * VideoActivity.REQUEST_CODE.
	 */
	public void startVideoActivity(int trackIndex) {
		Intent intent = new Intent(MainActivity.this, VideoActivity.class);
		intent.putExtra(Const.PREF_VID_TRACK, trackIndex);
		startActivityForResult(intent, VideoActivity.REQUEST_CODE);
	}

	/**
	 * Turns left swipe on or off in reside mode, or unlocks or locks the drawer closed in drawer
	 * mode.
	 */
	public void setSideMenuEnabled(boolean enabled) {
		if (mResideMenu != null) {
			if(enabled)
				mResideMenu.removeSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
			else
				mResideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
		} else {
			DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
			if(enabled)
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			else
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	/**
	 * Redraws the grid only when the main fragment is current; other screens are left alone.
	 */
	public void refreshItems() {
		Fragment f = fh.getCurrentFragment();
		if (f instanceof MainFragment)
			((MainFragment) f).getGridAdapter().notifyDataSetChanged();
	}

	/**
	 * Shows a stop confirmation when the timer runs, otherwise a dial that sets a new timer in
	 * minutes.
	 */
	public void handleSoundTimer() {

		// Switches to the main grid first so the dialog opens over it.
		if (!(fh.getCurrentFragment() instanceof MainFragment)) {
			setFragment(MainFragment.FRAGMENT_TAG, FragmentHelper.ANIM_NONE);
		}

		DisplayMetrics dims = Resources.getSystem().getDisplayMetrics();
		int minDim = Math.min(dims.widthPixels, dims.heightPixels);
		// One percent of the shorter screen side is the size unit; on a 1080 by 1920 display
		// minDim is 10, giving an 800 px dialog and a 640 px dial.
		minDim = minDim / 100;

		if (TimerHelper.isTimerRunning()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme);
			builder.setMessage(R.string.timer_stop);
			builder.setPositiveButton(R.string.stop, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					TimerHelper.stopTimer();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(@NonNull DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			AlertDialog dialog = builder.show();
			Utils.adjustDialogWidth(dialog, minDim * 80);
		} else {

			// Dial from 0 to 60 with its start offset set to 45, moving in whole steps because it
			// is not continuous.
			final Croller croller = new Croller(this);

			int width = minDim * 64;
			croller.setLayoutParams(new LinearLayout.LayoutParams(width, width));

			int dip = Utils.dipToPix(this, 1);

			boolean darkMode = mPrefs.getBoolean(Const.PREF_NIGHT_MOD, false);

			int colorPrimary = ContextCompat.getColor(this, R.color.colorAccentBlue);

			croller.setMainCircleColor(darkMode ? 0xFF404040 : Color.WHITE);
			croller.setBackCircleColor(darkMode ? 0xFFB0B0B0 : 0xFFEDEDED);

			croller.setProgressPrimaryColor(colorPrimary);
			croller.setProgressSecondaryColor(0xFFB0B0B0);
			croller.setLabelColor(colorPrimary);
			croller.setIndicatorColor(colorPrimary);

			croller.setIndicatorWidth(dip * 6);
			croller.setMax(60);
			croller.setStartOffset(45);
			croller.setIsContinuous(false);
			croller.setOnCrollerChangeListener(new OnCrollerChangeListener() {
				@Override
				public void onProgressChanged(Croller croller, int progress) {
					croller.setLabel(progress + " min");
				}

				@Override
				public void onStartTrackingTouch(Croller croller) {

				}

				@Override
				public void onStopTrackingTouch(Croller croller) {

				}
			});

			LinearLayout linear = new LinearLayout(this);
			linear.setPadding(0, dip * 25, 0, dip * 15);
			linear.setGravity(Gravity.CENTER);
			linear.addView(croller);

			AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme);
			builder.setView(linear);
			builder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
				public void onClick(@NonNull DialogInterface dialog, int id) {
					int progress = croller.getProgress();
					// Minutes are turned into milliseconds; progress 15 gives 900000 ms.
					int millis = 60 * 1000 * progress;
					TimerHelper.startTimer(getApplicationContext(), millis);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(@NonNull DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			AlertDialog dialog = builder.show();
			// Dialog width adds 50 dp of margin to the dial width.
			Utils.adjustDialogWidth(dialog, width+dip*50);
		}
	}

	/**
	 * Lists the tracks that are playing or looping in a dialog, or shows a message when nothing
	 * plays.
	 */
	public void handlePlayingSound() {

		Fragment f = fh.getCurrentFragment();
		// Falls back to the main grid and reads the current fragment again before casting it to
		// MainFragment.
		if (!(f instanceof MainFragment)) {
			setFragment(MainFragment.FRAGMENT_TAG, FragmentHelper.ANIM_NONE);
			f = fh.getCurrentFragment();

		}

		final MainFragment mf = (MainFragment) f;

		DisplayMetrics dims = Resources.getSystem().getDisplayMetrics();
		int minDim = Math.min(dims.widthPixels, dims.heightPixels);
		minDim = minDim / 100;

		// With no active players the list would be empty, so only a message dialog is shown.
		if (PlayerPool.countPlaying() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme);
			builder.setMessage(R.string.list_empty);
			builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(@NonNull DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			AlertDialog dialog = builder.show();
			Utils.adjustDialogWidth(dialog, minDim * 80);

			return;
		}

		List<Track> playingTracks = new ArrayList<>();
		for (Track t : mf.getTracks()) {
			CustomExoPlayer p = PlayerPool.getPlayer(t.playerId);
			// Looping tracks count as active as well as playing ones.
			if (p.isPlaying() || p.isLooping()) {
				playingTracks.add(t);
			}
		}

		DialogAdapter adapter = new DialogAdapter(this, playingTracks);

		ListView listView = new ListView(this);
		listView.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme);
		builder.setView(listView);

		final AlertDialog dialog = builder.show();
		Utils.adjustDialogWidth(dialog, minDim * 80);

		// Each relayout of the list checks whether any rows remain; when none do, the service
		// stops and the dialog closes.
		listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

				if (listView.getAdapter().getCount() == 0) {
					stopService(new Intent(MainActivity.this, MainService.class));
					dialog.dismiss();
				}
				// Keeps the grid's play state in step with changes made from the dialog.
				mf.getGridAdapter().notifyDataSetChanged();

			}
		});
	}

	/**
	 * Opens the store app through the market scheme and falls back to the store web page when no
	 * app handles that scheme.
	 */
	public void rateApp() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// The document flag is added only where the platform level supports it; both branches
			// keep the store out of this task's history.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			}
			startActivity(intent);

		} catch (ActivityNotFoundException e) {
			Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	/**
	 * Shares the store page through a chooser titled with the app name; any exception ends the
	 * call without a message.
	 */
	public void shareApp() {
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());

			startActivity(Intent.createChooser(i, getString(R.string.app_name)));
		} catch (Exception e) {
		}
	}

	/**
	 * Asks for confirmation with the default dialog theme and finishes only on confirm.
	 */
	public void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_exit);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.this.finish();
			}

		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * Starts the billing session, then requests all purchases and the remove-ads SKU; results
	 * arrive in inventoryCallback.
	 */
	protected void initCheckout() {
		mCheckout = Checkout.forActivity(this, MyApplication.get(this).getBilling());
		mCheckout.start();
		mCheckout.loadInventory(Inventory.Request.create()
						.loadAllPurchases()
						.loadSkus(ProductTypes.IN_APP, ITEM_REMOVE_ADS),
				inventoryCallback
		);
	}

	/**
	 * Decides if ads run: an unsupported product type leaves the preference and ads as they were,
	 * a purchase sets it true, and no purchase sets it false and starts ads.
	 */
	private final Inventory.Callback inventoryCallback = new Inventory.Callback() {
		@Override
		public void onLoaded(@NonNull Inventory.Products products) {
			mProduct = products.get(ProductTypes.IN_APP);
			if (!mProduct.supported) {
				return;
			}
			if (mProduct.isPurchased(ITEM_REMOVE_ADS)) {
				mPrefs.edit().putBoolean(PREF_REMOVE_ADS, true).commit();
			} else {
				mPrefs.edit().putBoolean(PREF_REMOVE_ADS, false).commit();
				// initAd must run before loadAd because loadAd uses the adView it creates.
				initAd();
				loadAd();
			}

		}
	};

	/**
	 * Returns null until the inventory has loaded.
	 */
	public Sku getItemDetails(String item) {
		if(mProduct!=null)
			return mProduct.getSku(item);
		return null;
	}

	/**
	 * The outcome is reported to purchaseListener.
	 */
	public void purchaseItem(String item) {
		mCheckout.startPurchaseFlow(ProductTypes.IN_APP, item, null, purchaseListener);
	}

	/**
	 * Answers only for the remove-ads item from the cached preference; any other id returns false.
	 */
	public boolean isItemPurchased(String item) {
		if (item.equals(ITEM_REMOVE_ADS)) {
			return mPrefs.getBoolean(PREF_REMOVE_ADS, false);
		}
		return false;
	}

	/**
	 * On success stores the purchase, hides the banner, updates the upgrade screen when it is
	 * showing and thanks the user; errors only show a toast.
	 */
	private final EmptyRequestListener<Purchase> purchaseListener = new EmptyRequestListener<Purchase>() {
		@Override
		public void onSuccess(final @NonNull Purchase purchase) {

			mPrefs.edit().putBoolean(PREF_REMOVE_ADS, true).commit();
			stopAd();

			Fragment f = fh.getCurrentFragment();
			if (f instanceof UpgradeFragment) {
				UpgradeFragment fu = (UpgradeFragment) f;
				fu.updateTextToPurchased();
			}
			Toast.makeText(MainActivity.this, R.string.upgrade_thanks, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(int response, final @NonNull Exception e) {
			Toast.makeText(MainActivity.this, R.string.upgrade_error, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Creates an adaptive full-width banner inside the ad container, hidden until an ad loads,
	 * then initializes the ad SDK.
	 */
	private void initAd() {

		adView = new AdView(this);

		AdSize adaptiveAdSize = AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(this, AdSize.FULL_WIDTH);
		adView.setAdSize(adaptiveAdSize);

		adView.setAdUnitId(BANNER_UNIT_ID);
		// The container becomes visible but the banner stays gone until onAdLoaded.
		adView.setVisibility(View.GONE);
		LinearLayout lin = findViewById(R.id.ad_layout);
		lin.setVisibility(View.VISIBLE);

		lin.addView(adView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		adWasReceived = false;
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				adWasReceived = true;
				adView.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAdFailedToLoad(LoadAdError errorCode) {
				if (adWasReceived)
					return;
				adView.setVisibility(View.GONE);
			}


			@Override
			public void onAdClosed() {
				loadAd();
			}

		});

		MobileAds.initialize(this);
		// Ads play muted.
		MobileAds.setAppVolume(0.0f);

		// Starts the two-minute wait before the first interstitial.
		adDisplayTime = System.currentTimeMillis();

	}

	/**
	 * Builds one request with an extras bundle for the AdMob adapter and uses it for both the
	 * banner and a new interstitial.
	 */
	private void loadAd(){

			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			extras.putInt("rdp", 1);


			AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
			adView.loadAd(adRequest);

			// Each loaded interstitial reloads ads after it is dismissed; a failed load leaves
			// adInterstitial unchanged.
			InterstitialAd.load(this, INTERS_UNIT_ID, adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
							adInterstitial = interstitialAd;
							adInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdDismissedFullScreenContent() {
									// load the next interstitial once this one is dismissed
									loadAd();
								}
							});
						}

						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						}
					});
	}
	/**
	 * Shows an interstitial only when one is loaded, remove-ads is not bought and more than 120000
	 * ms (two minutes) have passed since adDisplayTime, which is then reset to now.
	 */
	private void showAd(){
		if(adInterstitial!= null && !isItemPurchased(ITEM_REMOVE_ADS)) {
		long time = System.currentTimeMillis();
		if (time > 120000L + adDisplayTime) {
			adDisplayTime = time;
			adInterstitial.show(this);
		}
		}
	}
	/**
	 * Hides and disables the banner after a purchase; a later page reload is not prevented here.
	 */
	private void stopAd() {
		adView.setEnabled(false);
		adView.setVisibility(View.GONE);
	}

	/**
	 * Returns true at once when the EULA was accepted; otherwise shows a non-cancelable dialog and
	 * returns false without waiting for the answer.
	 */
	private boolean showEula() {
		if (mPrefs.getBoolean(Const.PREF_EULA_ACCP, false)) {
			return true;
		}

		// Each link phrase below must appear exactly in the layout text, or setTextWithLink adds
		// no link.
		View eulaView = LayoutInflater.from(this).inflate(R.layout.eula_dialog, null);

		TextView tv = eulaView.findViewById(R.id.tv_privacy_link);
		setTextWithLink(tv, (String) tv.getText(), "Ambience Privacy Policy", new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://www.policy-host.example/app_policy/amb_privacy_policy.html"));
					startActivity(i);
				} catch (Exception e) {
				}
			}
		});

		tv = eulaView.findViewById(R.id.tv_advertising_link1);
		setTextWithLink(tv, (String) tv.getText(), "Google AdMob terms", new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://www.google.com/policies/technologies/partner-sites/"));
					startActivity(i);
				} catch (Exception e) {
				}
			}
		});

		tv = eulaView.findViewById(R.id.tv_advertising_link2);
		setTextWithLink(tv, (String) tv.getText(), "Purchase Remove Ads", new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				try {
					// Starting the purchase from the EULA uses mCheckout, which initCheckout
					// creates later in onCreate, so the click only works once the dialog shows
					// after onCreate.
					MainActivity.this.purchaseItem(ITEM_REMOVE_ADS);

				} catch (Exception e) {
				}
			}
		});


		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.eula_title);
		builder.setView(eulaView);
		// Back cannot dismiss it; Refuse and the cancel listener both finish the activity.
		builder.setCancelable(false);
		builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mPrefs.edit().putBoolean(Const.PREF_EULA_ACCP, true).commit();
				dialog.dismiss();

			}
		});
		builder.setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.create().show();

		return false;
	}

	/**
	 * Adds the click span over every occurrence of link in text, then enables link movement so
	 * taps reach the span.
	 */
	public static void setTextWithLink(@NonNull TextView tv, @NonNull String text, @NonNull String link, ClickableSpan clickListener) {

		Spannable spannable = SpannableStringBuilder.valueOf(text);
		int start = 0;
		int offset = 0;
		int len = link.length();
		// Each pass searches the remaining tail; offset maps tail positions back to the full text.
		// For text "a X b X" and link "X": spans 2 to 3, tail " b X" with offset 3, span 6 to 7,
		// then the tail is empty and the loop ends.
		while ((start = text.indexOf(link)) >= 0) {
			spannable.setSpan(clickListener, offset + start, offset + start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start++;
			// Cutting one past the match start keeps the search moving forward, so overlapping
			// matches are also found.
			text = text.substring(start);
			offset += start;
		}
		// Without LinkMovementMethod the span would be drawn but clicks would not reach it.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(spannable);
	}

}
