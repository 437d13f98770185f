package com.calretia.flappy.world.demo.demo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FileUtil {
	
	/**
	 * Decodes the image file at _path, halving its size while it stays at least _reqWidth wide and
	 * _reqHeight high.
	 */
	public static Bitmap decodeSampleBitmapFromPath(String _path, int _reqWidth, int _reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(_path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= _reqWidth && options.outHeight / (options.inSampleSize * 2) >= _reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(_path, options);
	}
}
