/*
 * Turns drawable resource ids into gallery items. createReflectedImages decodes each picture once
 * and builds a taller bitmap holding the picture with a faded mirror of its lower third under it.
 * getView wraps the stored bitmap in a new ImageView sized by factorX and factorY. getView reads
 * only these prebuilt bitmaps, so createReflectedImages must run before the gallery asks for
 * views.
 */
package com.dm.snake.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Hands the world pictures to the gallery, each with its mirrored, fading reflection beneath and
 * sized by the screen factors.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Resource ids to decode; their order fixes each item's position in the gallery.
	 */
	private Integer[] mImageIds;
	private float factorX, factorY;
	/**
	 * One slot per id, in the same order; each slot stays null until createReflectedImages fills
	 * it.
	 */
	private Bitmap[] mImages;

	public ImageAdapter(Context context, Integer[] imageIds, float factorX, float factorY) {
		mContext = context;
		mImageIds = imageIds;
		this.factorX = factorX;
		this.factorY = factorY;
		mImages = new Bitmap[imageIds.length];
	}

	/**
	 * Makes each picture with its lower third mirrored beneath it, fading out downwards.
	 */
	public void createReflectedImages() {
		for (int i = 0; i < mImageIds.length; i++) {
			Bitmap original = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[i]);
			int width = original.getWidth();
			int height = original.getHeight();
			// Integer division: a 300-pixel-high picture gives a 100-pixel strip and a
			// 400-pixel-high result.
			int reflectionHeight = height / 3;

			Matrix matrix = new Matrix();
			// Flipping y turns the cut strip upside down, so its first row matches the picture's
			// bottom row and lies directly under it.
			matrix.preScale(1, -1);
			Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width,
					reflectionHeight, matrix, false);

			Bitmap withReflection = Bitmap.createBitmap(width, height + reflectionHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(withReflection);
			canvas.drawBitmap(original, 0, 0, null);
			canvas.drawBitmap(reflection, 0, height, null);

			Paint paint = new Paint();
			paint.setShader(new LinearGradient(0, height, 0, height + reflectionHeight,
					0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
			// DST_IN keeps the reflection's colours but scales their alpha by the gradient's
			// alpha. The reflection is partly see-through at the picture's edge and fully
			// transparent at its bottom.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, height, width, height + reflectionHeight, paint);

			// Both source bitmaps have been drawn into withReflection by now, so they can be
			// freed.
			original.recycle();
			reflection.recycle();
			mImages[i] = withReflection;
		}
	}

	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);
		Bitmap image = mImages[position];
		imageView.setImageBitmap(image);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The slot size is taken from the reflected bitmap, so it includes the reflection. A
		// 200x400 bitmap with factorX 1.5 and factorY 0.5 gets a 300x200 slot, and FIT_XY
		// stretches the picture to fill it.
		imageView.setLayoutParams(new Gallery.LayoutParams((int) (image.getWidth() * factorX),
				(int) (image.getHeight() * factorY)));
		return imageView;
	}
}
