/*
 * Static helpers that load the clock font from the app's assets and convert weights and lengths,
 * truncating toward zero rather than rounding.
 */
package com.mirotia.crossfitpr.util;

import android.content.Context;
import android.graphics.Typeface;

public class MyUtility {
    public static final Typeface getClockTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/clock.ttf");
    }
    
    public static final int toKg(int lbs) {
        return (int) (lbs * 0.4535923703);
    }
    
    public static final int toLbs(int kg) {
        return (int) (kg * 2.2046226203);
    }
    
    public static final double toMeters(int inches) {
        // Truncates to one decimal place: 70 inches is 1.778 m, times 10 is 17.78, cast to 17, so
        // the result is 1.7.
        return ((int)((inches / 39.3700787) * 10)) / 10.0;
    }
    
    public static final int toCentimeters(int inches) {
        return (int) (inches * 2.54);
    }
}
