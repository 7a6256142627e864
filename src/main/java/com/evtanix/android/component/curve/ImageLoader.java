/*
 * Loads chart bitmaps from resources and checks whether a resource id names a drawable.
 */
package com.evtanix.android.component.curve;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Drawables for the charts.
 */
public class ImageLoader {

	public static Bitmap getBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** resId if it names a drawable, else 0. */
	public static int getDrawableRes(Context context, int resId) {
		// A null context, or an id of another resource type, gives 0. An unknown id throws
		// NotFoundException, which also becomes 0.
		try {
			return context != null && "drawable".equals(context.getResources().getResourceTypeName(resId)) ? resId : 0;
		} catch (Resources.NotFoundException e) {
			return 0;
		}
	}
}
