/*
 * Covers the first start and the saved look settings. firstStart clears every preference and
 * launches through AppStart, which brings up the EULA dialog. Accepting stores PREF_EULA_ACCP and
 * keeps the activity, while refusing or cancelling finishes it and leaves the flag unset. The
 * dialog's links start view intents or, for the purchase link, end in the upgrade error toast. A
 * last test seeds night mode, font, size and menu type and reads them back from the theme and the
 * window.
 */
package com.albevel.ambience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dk.view.folder.ResideMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    private MainActivity firstStart() throws Exception {
        // Clearing removes any stored acceptance, so each call shows the dialog again.
        prefs.edit().clear().commit();
        MainActivity activity = (MainActivity) AppStart.launch(app);
        idle(100);
        return activity;
    }

    private static AlertDialog eula() {
        // Takes the most recent dialog and fails at once if it is not showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstStartAsksEulaAcceptStoresItRefuseOrCancelCloses() throws Exception {
        MainActivity activity = firstStart();
        eula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(prefs.getBoolean(Const.PREF_EULA_ACCP, false));
        assertFalse(activity.isFinishing());

        activity = firstStart();
        eula().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());

        activity = firstStart();
        eula().cancel();
        idle(100);
        assertTrue(activity.isFinishing());
        assertFalse(prefs.getBoolean(Const.PREF_EULA_ACCP, false));
    }

    private static void clickLink(AlertDialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
    }

    @Test
    public void eulaLinksOpenPrivacyAdMobTermsAndThePurchase() throws Exception {
        firstStart();
        clickLink(eula(), R.id.tv_privacy_link);
        // Each getNextStartedActivity call consumes one recorded start, so the checks follow click
        // order.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("/amb_privacy_policy.html"));
        clickLink(eula(), R.id.tv_advertising_link1);
        assertEquals("https://www.google.com/policies/technologies/partner-sites/",
                shadowOf(app).getNextStartedActivity().getDataString());
        clickLink(eula(), R.id.tv_advertising_link2);
        // The purchase link reports through a toast posted later, hence the wait.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.upgrade_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedNightModeFontSizeAndMenuTypeApply() throws Exception {
        prefs.edit().putBoolean(Const.PREF_NIGHT_MOD, true).putString(Const.PREF_TEXT_FONT, "ms_medium")
                .putInt(Const.PREF_TEXT_SIZE, 20).putInt(Const.PREF_MENU_TYPE, 1).commit();
        MainActivity activity = start();
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // colorPrimary resolves to the night colour, so the night theme is in effect.
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimaryNight), value.data);
        activity.getTheme().resolveAttribute(android.R.attr.fontFamily, value, true);
        assertEquals(R.font.ms_medium, value.resourceId);
        activity.getTheme().resolveAttribute(android.R.attr.textSize, value, true);
        // The size is in sp, and complexToFloat unpacks the stored 20 back to 20.
        assertEquals(TypedValue.COMPLEX_UNIT_SP, value.getComplexUnit());
        assertEquals(20f, TypedValue.complexToFloat(value.data), 0f);
        // Menu type 1 puts a ResideMenu as the decor view's first child.
        assertTrue(((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0) instanceof ResideMenu);
    }
}
