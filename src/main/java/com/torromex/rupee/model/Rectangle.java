/*
 * Holds an axis-aligned box given by its left and bottom edges plus its width and height, built
 * from JSON or by hand. A flag records whether the four numbers are density-independent units.
 * getRectInPixelSize converts them once through DimensionHelper and returns a copy flagged as
 * pixels, so converting that copy again changes nothing.
 */
package com.torromex.rupee.model;

import android.content.Context;

import com.torromex.rupee.helpers.DimensionHelper;

import org.json.JSONArray;

public class Rectangle {
    private float left;
    private float bottom;
    private float width;
    private float height;
    private boolean inDpi;

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public boolean isInDpi() {
        return inDpi;
    }

    /**
     * Expects [[left, bottom], [width, height]]. A null array, a missing inner array or a
     * non-numeric entry leaves that number at 0, e.g. [[10, 20]] gives a 0 by 0 box at (10, 20).
     * The result is treated as density-independent.
     */
    public static Rectangle entityFromJSON(JSONArray jsonArray) {
        float left = 0;
        float bottom = 0;
        float width = 0;
        float height = 0;

        if (jsonArray != null) {
            JSONArray origin = jsonArray.optJSONArray(0);

            if (origin != null){
                left = (float) origin.optDouble(0, 0);
                bottom = (float) origin.optDouble(1, 0);
            }

            JSONArray size = jsonArray.optJSONArray(1);

            if (size != null) {
                width = (float) size.optDouble(0, 0);
                height = (float) size.optDouble(1, 0);
            }
        }

        return new Rectangle(left, bottom, width, height);
    }

    /**
     * Defaults to density-independent units.
     */
    public Rectangle(float left, float bottom, float width, float height) {
        this(left, bottom, width, height, true);
    }

    public Rectangle(float left, float bottom, float width, float height, boolean inDpi) {
        this.left = left;
        this.bottom = bottom;
        this.width = width;
        this.height = height;
        this.inDpi = inDpi;
    }

    public Object clone(){
        return new Rectangle(left, bottom, width, height, inDpi);
    }

    public Rectangle getRectInPixelSize(Context context) {
        // Already in pixels, so it hands back a copy and callers can't alter this instance.
        if (!isInDpi()) return (Rectangle) clone();

        return new Rectangle(DimensionHelper.getDimension(context, left),
                DimensionHelper.getDimension(context, bottom),
                DimensionHelper.getDimension(context, width),
                DimensionHelper.getDimension(context, height),
                false);
    }
}
