/*
 * Drives MainActivity's navigation the way a user does. The home button toggles the drawer or the
 * side menu, and menu entries open fragments by tag. The back key unwinds the fragment first, then
 * the menu, then the app, and the rate and share entries start outside activities. settle moves
 * the drawer's animation and currentTag reads the current fragment's tag.
 */
package com.albevel.ambience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dk.view.folder.ResideMenu;
import com.dk.view.folder.ResideMenuItem;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

public class NavigationTest extends AppTest {

    @Test
    public void drawerOpensFromHomeAndBackReturnsToGridThenClosesDrawerThenApp() throws Exception {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The home item toggles the drawer: the first click opens it and the second closes it.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.action_settings, 0);
        idle(100);
        assertEquals("SETTINGS", currentTag(activity));
        // Back from a fragment returns to MAIN rather than closing the app.
        activity.onBackPressed();
        idle(100);
        assertEquals("MAIN", currentTag(activity));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        // With the drawer open, back only closes it; the next back finishes the activity.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sideMenuItemsDoWhatTheDrawersDo() throws Exception {
        // Menu type 1 swaps the drawer for a ResideMenu, which is found as the decor view's first
        // child.
        prefs.edit().putInt(Const.PREF_MENU_TYPE, 1).commit();
        MainActivity activity = start();
        ResideMenu menu = (ResideMenu) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle(500);
        assertTrue(menu.isOpened());
        activity.onBackPressed();
        idle(500);
        assertFalse(menu.isOpened());
        assertFalse(activity.isFinishing());

        // Maps each entry index to its expected fragment tag. Null entries start an outside
        // activity instead, and index 5, clicked after the loop, finishes the app.
        String[] tags = {"SETTINGS", "UPGRADE", null, null, "INFO"};
        for (int i = 0; i < tags.length; i++) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
            idle(500);
            // Entries are reached as siblings of the first ResideMenuItem found, by index in their
            // shared parent.
            ResideMenuItem item = find(menu, ResideMenuItem.class);
            ((ViewGroup) item.getParent()).getChildAt(i).performClick();
            idle(100);
            if (tags[i] != null) {
                assertEquals(tags[i], currentTag(activity));
                assertFalse(menu.isOpened());
                activity.onBackPressed();
                idle(500);
            } else {
                assertTrue(shadowOf(app).getNextStartedActivity() != null);
                // Closed without animation, so the next round opens the menu from rest.
                menu.closeMenuImmediately();
            }
        }
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle(500);
        ((ViewGroup) find(menu, ResideMenuItem.class).getParent()).getChildAt(5).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensStoreAppOrElseTheWeb() throws Exception {
        MainActivity activity = start();
        activity.rateApp();
        assertEquals("market://details?id=com.albevel.ambience",
                shadowOf(app).getNextStartedActivity().getData().toString());

        // With checks on, the market link has no handler, and rateApp must fall back to the web
        // link, which is given a browser entry here.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.albevel.ambience"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.rateApp();
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void shareOffersTheStoreLink() throws Exception {
        MainActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, whose text is the https store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.albevel.ambience",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Lets the drawer settle: Robolectric draws no frames, and drawing is what moves it. */
    static void settle(DrawerLayout drawer) {
        // Runs 50 rounds of 10 ms, each followed by computeScroll to move the drawer's animation
        // one step.
        for (int i = 0; i < 50; i++) {
            idle(10);
            drawer.computeScroll();
        }
    }

    static String currentTag(MainActivity activity) {
        // Makes a new FragmentHelper on each call and reads the tag of the fragment it reports as
        // current.
        return new FragmentHelper(activity).getCurrentFragment().getTag();
    }
}
