/*
 * Caches bitmaps by string ID, scaled through one of the two matrices passed in. initBitmap()
 * decodes the registered resources and scales them with the scale matrix, while initBitmap(ID,
 * resourceID) decodes a single one with the square matrix. getBitmap returns the cached entry and
 * decodes a recycled one again. The mirror, scale and rotate helpers replace or add cache entries
 * built from existing ones. tempBitmap is shared scratch for these steps, and recycle frees it
 * along with every cached bitmap.
 */
package com.dm.snake.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapManager {
	
	private HashMap<String, Integer> imageResMap, squareResMap;
	private HashMap<String, Bitmap> bitmapMap;
	private Context mContext;
	private Resources res;
	private Bitmap tempBitmap;
	private Matrix mSquareRectangle, mScaleRectangle;
	private Matrix mirrorMatrix;
	private boolean delayRecycle;
	
	//STEP 0
	public BitmapManager(Context _context, Matrix scale_matrix, Matrix square_matrix){
		this.mContext = _context;
		this.res = mContext.getResources();
		mScaleRectangle = scale_matrix;
		mSquareRectangle = square_matrix;
		imageResMap = new HashMap<String, Integer>();
		squareResMap = new HashMap<String, Integer>();
		bitmapMap = new HashMap<String, Bitmap>();
		mirrorMatrix = new Matrix();
		delayRecycle = false;
	}
	
	//STEP 1
	public void addImageRes(String ID, int resourceID){
		imageResMap.put(ID, resourceID);
	}
	
	//STEP 2
	public void initBitmap(String ID, int resourceID){
		
		// Uses the square matrix; squareResMap lets getBitmap decode it again once recycled.
		squareResMap.put(ID, resourceID);
		Bitmap bitmap = BitmapFactory.decodeResource(res, resourceID);
		// createBitmap can return the source itself when the matrix changes nothing, so the source
		// is recycled only when a new bitmap was made.
		tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mSquareRectangle, true);
		
		if(tempBitmap != bitmap) bitmap.recycle();
		bitmapMap.put(ID, tempBitmap);
	}
	
	public void initBitmap(){
		Iterator<Map.Entry<String, Integer>> it = imageResMap.entrySet().iterator();
		Bitmap tmpBm;
		while(it.hasNext()){
			Map.Entry<String, Integer> entry = it.next();
			tempBitmap = BitmapFactory.decodeResource(res, entry.getValue());
			tmpBm = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), mScaleRectangle, true);
			
			if(tempBitmap != tmpBm){
				tempBitmap.recycle();
				tempBitmap = null;
			}
			bitmapMap.put(entry.getKey(), tmpBm);
		}
	}
	
	//STEP 3
	public Bitmap getBitmap(String ID){
		// Returns null for an ID that was never cached.
		Bitmap tmpBm = bitmapMap.get(ID);
		if(tmpBm != null){
			// A recycled entry is decoded again from its resource and scaled with the matrix it was
			// first scaled with, replacing the cached one.
			if(tmpBm.isRecycled()){
				boolean square = squareResMap.containsKey(ID);
				tempBitmap = BitmapFactory.decodeResource(res, square ? squareResMap.get(ID) : imageResMap.get(ID));
				tmpBm = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), square ? mSquareRectangle : mScaleRectangle, true);
				bitmapMap.put(ID, tmpBm);
				
				if(tempBitmap != tmpBm){
					tempBitmap.recycle();
					tempBitmap = null;
				}
			}
		}
		return tmpBm;
	}
	
	//STEP 4
	public void recycle(){
		Iterator<Map.Entry<String, Bitmap>> it = bitmapMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, Bitmap> entry = it.next();
			Bitmap tmpBm = entry.getValue();
			if(tmpBm != null && !tmpBm.isRecycled()){
				tmpBm.recycle();
			}
		}
		// tempBitmap may still hold the intermediate bitmap of a mirror, which no map references.
		if(tempBitmap != null && !tempBitmap.isRecycled()) tempBitmap.recycle();
		tempBitmap = null;
		
		// The maps end empty, so IDs must be registered and initBitmap run again before use.
		imageResMap.clear();
		squareResMap.clear();
		bitmapMap.clear();
	}
	
	public void setMirrorBitmap(String ID){
		bitmapMap.put(ID, getMorrorBitmap(ID));
	}
	
	public void setMirrorBitmap(String ID, String mirror_ID){
		bitmapMap.put(mirror_ID, getMorrorBitmap(ID));
	}
	
	private Bitmap getMorrorBitmap(String ID){
		Bitmap bm = bitmapMap.get(ID);
		// Flipping vertically and then rotating 180 degrees mirrors left to right: a point (x, y)
		// goes to (x, -y) and then to (-x, y).
		mirrorMatrix.setScale(1f, -1f);
		tempBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mirrorMatrix, true);
		mirrorMatrix.setRotate(180f);
		return Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), mirrorMatrix, true);
	}
	
	public void setScaleBitmap(String ID, float x, float y){
		bitmapMap.put(ID, getScaleBitmap(ID, x, y));
	}
	
	private Bitmap getScaleBitmap(String ID, float x, float y){
		tempBitmap = bitmapMap.get(ID);
		Matrix mMatrix = new Matrix();
		mMatrix.postScale(x, y);
		// The previous bitmap is recycled when a new one is made, so any reference obtained
		// earlier from getBitmap must be fetched again.
		Bitmap tmpBm = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), mMatrix, true);
		
		if(tempBitmap != tmpBm){
			tempBitmap.recycle();
			tempBitmap = null;
		}
		return tmpBm;
	}
	
	public void setRotateBitmap(String ID, int degrees){
		bitmapMap.put(ID, getRotateBitmap(ID, degrees));
	}
	
	public void setRotateBitmap(String ID, String rotate_id, int degrees){
		bitmapMap.put(rotate_id, getRotateBitmap(ID, degrees));
	}
	
	private Bitmap getRotateBitmap(String ID, int degrees){
		tempBitmap = bitmapMap.get(ID);
		Matrix mMatrix = new Matrix();
		// Rotates about the centre and leaves the source cached, so the three-argument
		// setRotateBitmap keeps both versions.
		mMatrix.postRotate(degrees, tempBitmap.getWidth()/2, tempBitmap.getHeight()/2);
		return Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), mMatrix, true);
	}
	
	/**
	 * The flag is only stored and read back; nothing in this class acts on it.
	 */
	public void setDelayRecycle(boolean b){
		delayRecycle = b;
	}
	public boolean getDelayRecycle(){
		return delayRecycle;
	}
	
	/**
	 * Leaves imageResMap null, so addImageRes and initBitmap() throw afterwards and the manager
	 * cannot be reused.
	 */
	public void exit(){
		recycle();
		this.imageResMap = null;
	}
}
