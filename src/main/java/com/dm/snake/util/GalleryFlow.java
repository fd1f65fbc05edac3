package com.dm.snake.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The world picker's gallery, inflated from channelselectlayout; its items are the reflected
 * world pictures that ImageAdapter makes.
 */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
