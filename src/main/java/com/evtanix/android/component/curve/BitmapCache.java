/*
 * Keeps one shared map from drawable resource id to bitmap. getInstance returns the single
 * instance, and getBitmap loads a resource through ImageLoader only when the map has no bitmap for
 * that id.
 */
package com.evtanix.android.component.curve;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Decoded drawables, decoded once each.
 */
public class BitmapCache {
	private static final BitmapCache instance = new BitmapCache();
	private final HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	public static BitmapCache getInstance() {
		return instance;
	}

	public Bitmap getBitmap(Context context, int resId) {
		Bitmap bitmap = bitmaps.get(resId);
		if (bitmap == null) {
			bitmap = ImageLoader.getBitmap(context, resId);
			bitmaps.put(resId, bitmap);
		}
		return bitmap;
	}
}
