/*
 * Checks TextConfig's mapping from stored font names and sizes to style resources, the one-step
 * size bump for some fonts, and what applyFontStyle and getStyleTypeface read from shared
 * preferences.
 */
package com.albevel.ambience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Typeface;
import android.util.TypedValue;

import org.junit.Test;

public class TextConfigTest extends AppTest {

    @Test
    public void fontStylesAndAdjustedSizes() {
        assertEquals(R.style.LeanderFontStyle, TextConfig.getFontStyleResourceId("leander"));
        // system_default has no style resource, so 0 comes back.
        assertEquals(0, TextConfig.getFontStyleResourceId("system_default"));
        // lobster2_regular and philosopher_regular add one, 18 to 19 and 14 to 15, while
        // lato_regular keeps 18.
        assertEquals(19, TextConfig.getAdjustedTextSize("lobster2_regular", 18));
        assertEquals(15, TextConfig.getAdjustedTextSize("philosopher_regular", 14));
        assertEquals(18, TextConfig.getAdjustedTextSize("lato_regular", 18));
        // The bumped 19 has its own LargePlusOne style.
        assertEquals(R.style.LargePlusOneFontStyle, TextConfig.getTextSizeStyleResourceId(19));
        assertEquals(R.style.SmallFontStyle, TextConfig.getTextSizeStyleResourceId(30));
    }

    @Test
    public void appliedStyleUsesTheStoredFontOneSizeUpForLobster() {
        // The theme then resolves lobster2_regular and a size of 19, the value after that font's
        // bump.
        TextConfig.applyFontStyle(app);
        TypedValue value = new TypedValue();
        app.getTheme().resolveAttribute(android.R.attr.fontFamily, value, true);
        assertEquals(R.font.lobster2_regular, value.resourceId);
        app.getTheme().resolveAttribute(android.R.attr.textSize, value, true);
        assertEquals(19f, TypedValue.complexToFloat(value.data), 0f);
    }

    @Test
    public void styleTypefaceFollowsTheStoredFont() {
        prefs.edit().putString(Const.PREF_TEXT_FONT, "ms_medium").commit();
        assertNotEquals(Typeface.DEFAULT, TextConfig.getStyleTypeface(app));
        prefs.edit().putString(Const.PREF_TEXT_FONT, "system_default").commit();
        assertEquals(Typeface.DEFAULT, TextConfig.getStyleTypeface(app));
        prefs.edit().putString(Const.PREF_TEXT_FONT, "unknown").commit();
        // An unknown name falls back to Typeface.DEFAULT, just as system_default does.
        assertEquals(Typeface.DEFAULT, TextConfig.getStyleTypeface(app));
    }
}
