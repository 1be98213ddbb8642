/*
 * Turns the stored font and text-size choices into theme styles and a Typeface. applyFontStyle
 * looks up the font style, then the text size. The size is raised by one for some fonts before it
 * is mapped to a size style, and each style is applied to the context's theme. getStyleTypeface
 * reads the same font preference and returns a matching font resource, or Typeface.DEFAULT.
 */
package com.albevel.ambience;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

public class TextConfig {

    /**
     * These values match the case labels in getTextSizeStyleResourceId. The odd sizes there come
     * only from getAdjustedTextSize.
     */
    public static final int TEXT_SIZE_SMALL = 14;
    public static final int TEXT_SIZE_MEDIUM = 16;
    public static final int TEXT_SIZE_LARGE = 18;
    public static final int TEXT_SIZE_XLARGE = 20;

    public static void applyFontStyle(Context context){

        SharedPreferences prefs = context.getSharedPreferences(Const.PREF_FILE_NAME, Context.MODE_PRIVATE);

        String fontResourceString = prefs.getString(Const.PREF_TEXT_FONT, Const.PREF_DEF_TFONT);
        int fontStyleResId = TextConfig.getFontStyleResourceId(fontResourceString);

        // An unknown font name maps to 0, so no font style is applied and the theme's current font
        // stays.
        if (fontStyleResId>0){
            context.getTheme().applyStyle(fontStyleResId, true);
        }

        int textSize = prefs.getInt(Const.PREF_TEXT_SIZE, TextConfig.TEXT_SIZE_LARGE);
        // For example, lobster2_regular at 18 becomes 19 and uses LargePlusOneFontStyle, while
        // lato_regular at 18 stays at LargeFontStyle.
        textSize = TextConfig.getAdjustedTextSize(fontResourceString, textSize);
        int textSizeStyleResId = TextConfig.getTextSizeStyleResourceId(textSize);

        // The size style is applied last, with force set to true, so it overrides any text
        // attributes that overlap with the font style.
        context.getTheme().applyStyle(textSizeStyleResId, true);
    }


    /**
     * Returns 0 for any name not listed here, including "system_default". applyFontStyle treats 0
     * as "apply nothing".
     */
    public static int getFontStyleResourceId (String fontResourceString) {
        switch (fontResourceString) {
            case "lobster2_regular":
                return R.style.LobsterFontStyle;
            case "lato_regular":
                return R.style.LatoFontStyle;
            case "ms_medium":
                return R.style.MontserratFontStyle;
            case "lobster2_bold":
                return R.style.LobsterBoldFontStyle;
            case "gamestation":
                return R.style.GamestationFontStyle;
            case "leander":
                return R.style.LeanderFontStyle;
            case "philosopher_regular":
                return R.style.PhilosopherFontStyle;
            case "pf_regular":
                return R.style.PlayfairFontStyle;
            default:
                return 0;
        }
    }

    public static Typeface getStyleTypeface(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(Const.PREF_FILE_NAME, Context.MODE_PRIVATE);

        String fontResourceString = prefs.getString(Const.PREF_TEXT_FONT, Const.PREF_DEF_TFONT);
        // "system_default" returns before the lookup. Any other unlisted name reaches the switch's
        // default case.
        if (fontResourceString.equals("system_default")){
            return Typeface.DEFAULT;
        }
        int fontResId;
        switch (fontResourceString) {
            case "lobster2_regular":
                fontResId = R.font.lobster2_regular;
                break;
            case "lato_regular":
                fontResId = R.font.lato_regular;
                break;
            case "ms_medium":
                fontResId = R.font.ms_medium;
                break;
            case "lobster2_bold":
                fontResId = R.font.lobster2_bold;
                break;
            case "gamestation":
                fontResId = R.font.gamestation;
                break;
            case "leander":
                fontResId = R.font.leander;
                break;
            case "philosopher_regular":
                fontResId = R.font.philosopher_regular;
                break;
            case "pf_regular":
                fontResId = R.font.pf_regular;
                break;
            default:
                fontResId = 0;
                break;
        }
        try {
            return ResourcesCompat.getFont(context, fontResId);

        } catch (Exception e){
            // Unknown font (resource id 0) falls back to the default typeface
            return Typeface.DEFAULT;
        }

    }

    /**
     * Adds one to the size for the four fonts listed and leaves any other font unchanged. For
     * example, leander at 14 becomes 15.
     */
    public static int getAdjustedTextSize(String fontResourceString, int textSize) {
        if (fontResourceString.equals("lobster2_regular") ||
                fontResourceString.equals("lobster2_bold") ||
                fontResourceString.equals("leander") ||
                fontResourceString.equals("philosopher_regular")
        ) {
            return (++textSize);
        }
        return textSize;
    }

    /**
     * 15, 17, 19 and 21 are reachable only through getAdjustedTextSize. Any value outside 14 to 21
     * falls back to SmallFontStyle, just as 14 does.
     */
    public static int getTextSizeStyleResourceId (int textSize) {
        switch (textSize) {
            case 16:
                return R.style.MediumFontStyle;
            case 17:
                return R.style.MediumPlusOneFontStyle;
            case 18:
                return R.style.LargeFontStyle;
            case 19:
                return R.style.LargePlusOneFontStyle;
            case 20:
                return R.style.XLargeFontStyle;
            case 21:
                return R.style.XLargePlusOneFontStyle;
            case 15:
                return R.style.SmallPlusOneFontStyle;
            case 14:
            default:
                return R.style.SmallFontStyle;
        }
    }
}
