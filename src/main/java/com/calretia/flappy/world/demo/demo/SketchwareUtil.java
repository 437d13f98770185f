/*
 * Static helpers that read the screen size in pixels from the context's display metrics, convert
 * dp to pixels and pick a random integer.
 */
package com.calretia.flappy.world.demo.demo;

import android.content.Context;
import android.util.TypedValue;

import java.util.Random;

public class SketchwareUtil {
	
	public static int getDisplayHeightPixels(Context _context) {
		return _context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static int getDisplayWidthPixels(Context _context) {
		return _context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static float getDip(Context _context, int _input) {
		// Multiplies by the display density, so 10 dp at density 2 gives 20.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, _context.getResources().getDisplayMetrics());
	}
	
	public static int getRandom(int _min, int _max) {
		// A new Random is made on each call. If _max is below _min, the bound passed to nextInt is
		// zero or less, and nextInt throws.
		Random random = new Random();
		// Both bounds are inclusive.
		return random.nextInt(_max - _min + 1) + _min;
	}
}
