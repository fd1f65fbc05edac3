/*
 * A drawable button that shows one frame of a vertically stacked sprite bitmap in a destination
 * rectangle and reports touches inside an enlarged hit area. setState picks a frame and recomputes
 * the source rectangle. Callers test a touch with isClicked, then call doClick to notify the
 * registered listener. The enable and focus flags are only stored and returned here.
 */
package com.dm.snake.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

public class ViewButton {
    private Bitmap background;
    private Rect dstRect;
    private Rect srcRect;
    private int btnWidth;
    private int btnHeight;
    private int bmNum;
    private int currBmIndex;
    private boolean enable;
    private boolean focusable;
    private OnViewClickListener mClickListener;

    /**
     * Fraction of the button size added to the hit area, split evenly over both sides; a
     * 100-pixel-wide button gets 10 extra pixels left and right.
     */
    private final float stretchFactor = 0.2f;
    private float stretchDistanceX;
    private float stretchDistanceY;

    private int baseX = 0;
    private int baseY = 0;

    /**
     * These values match the 1-based frame index used by setState, so STATE_UNPRESS selects the
     * top frame.
     */
    public static final int STATE_UNPRESS = 1;
    public static final int STATE_PRESSED = 2;
    public static final int STATE_INVALID = 3;

    public ViewButton(Point startPoint, Bitmap bmRes, int num) {
        background = bmRes;
        bmNum = num;
        // the bitmap holds one frame per state, stacked vertically
        btnHeight = bmRes.getHeight() / bmNum;
        // Integer division drops leftover rows: a 90-pixel bitmap with 4 frames gives 22-pixel
        // frames.
        btnWidth = bmRes.getWidth();
        stretchDistanceX = btnWidth * stretchFactor / 2;
        stretchDistanceY = btnHeight * stretchFactor / 2;
        dstRect = new Rect(startPoint.x, startPoint.y,
                startPoint.x + btnWidth, startPoint.y + btnHeight);
        srcRect = new Rect();
        currBmIndex = 1;
        setSrcRect();
        enable = true;
        focusable = false;
    }

    private void setSrcRect() {
        // Frames are 1-based, so with 40-pixel frames, index 2 starts at y = 40.
        baseY = (currBmIndex - 1) * btnHeight;
        srcRect.set(baseX, baseY, baseX + btnWidth, baseY + btnHeight);
    }

    public void setLocation(Rect dstRect) {
        // The caller's Rect is kept by reference, so later changes to it move both drawing and hit
        // testing.
        this.dstRect = dstRect;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setBackground(Bitmap bmRes) {
        background = bmRes;
        // Keeps the current frame index and the frame size measured from the first bitmap.
        setSrcRect();
    }

    public void draw(Canvas mCanvas) {
        mCanvas.drawBitmap(background, srcRect, dstRect, null);
    }

    // the hit area is enlarged by stretchFactor around the drawn button
    public boolean isClicked(int x, int y) {
        if (x >= (dstRect.left - stretchDistanceX) &&
                x <= (dstRect.right + stretchDistanceX) &&
                y >= (dstRect.top - stretchDistanceY) &&
                y <= (dstRect.bottom + stretchDistanceY))
            return true;
        else return false;

    }

    public void doClick() {
        if (mClickListener != null) {
            mClickListener.onClick();
        }
    }

    public void setFocusable(boolean focus) {
        focusable = focus;
    }

    public boolean getFocusable() {
        return focusable;
    }

    public interface OnViewClickListener {
        void onClick();
    }

    public void setOnClickListener(OnViewClickListener listener) {
        mClickListener = listener;
    }

    public void removeListener() {
        mClickListener = null;
    }

    public void setState(int index) {
        // An index above the frame count is logged and leaves the current frame unchanged.
        if (index <= bmNum) {
            currBmIndex = index;
            setSrcRect();
        } else {
            Log.e("", "Index error ..............");
        }
    }

    public boolean getEnable() {
        return enable;
    }
}
