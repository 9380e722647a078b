/*
 * Tints drawables with a colour filter and tests whether a pixel lies near a fixed reference
 * colour.
 */
package com.mirotia.framework.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public class ImageManager {
	
	private final static int[] FROM_COLOR = {0x31, 0xB3, 0x6E};
    private final static int THRESHOLD = 3;
	
	/**
	 * SRC_ATOP paints to only where the drawable already has pixels, keeping its alpha. The same
	 * Drawable is changed and returned.
	 */
	public static Drawable adjust(Drawable d, int to) {
		PorterDuffColorFilter filter = new PorterDuffColorFilter(to, PorterDuff.Mode.SRC_ATOP);
		d.setColorFilter(filter);
		
		return d;
	}
	
	protected static boolean match(int pixel) {
		// A channel matches when it differs from FROM_COLOR by at most 2.
		return Math.abs(Color.red(pixel) - FROM_COLOR[0]) < THRESHOLD
                && Math.abs(Color.green(pixel) - FROM_COLOR[1]) < THRESHOLD
                && Math.abs(Color.blue(pixel) - FROM_COLOR[2]) < THRESHOLD;
	}

}
