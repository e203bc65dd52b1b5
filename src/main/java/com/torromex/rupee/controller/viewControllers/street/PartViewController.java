/*
 * A cell standing for a section of the street with its own width and x offset and no images of its
 * own. Its shouldLoad mirrors needLoad. Starting a load sets needLoad on each child building found
 * by id and marks the part loaded at once, while unloading clears needLoad on every child.
 */
package com.torromex.rupee.controller.viewControllers.street;

import android.content.Context;
import android.util.AttributeSet;

public class PartViewController extends CellViewController {

    private int mPartWidth;
    private int mOffsetX;

    public int getPartWidth() {
        return mPartWidth;
    }

    public void setPartWidth(int mPartWidth) {
        this.mPartWidth = mPartWidth;
    }

    public int getOffsetX() {
        return mOffsetX;
    }

    public void setOffsetX(int mOffsetX) {
        this.mOffsetX = mOffsetX;
    }

    public PartViewController(Context context) {
        this(context, null);
    }

    public PartViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setNeedLoad(boolean needLoad) {
        super.setNeedLoad(needLoad);
        setShouldLoad(isNeedLoad());
    }

    @Override
    protected void setShouldLoad(boolean shouldLoad) {
        super.setShouldLoad(shouldLoad);
        if (shouldLoad) {
            if (!isLoaded()) {
                startPartLoading();
            }
        } else if (isLoaded())
            unloadImage();
    }

    private void startPartLoading() {
        for (int childId : childsIds) {
            // Children are cast to BuildingViewController, and an id with no controller is
            // skipped.
            BuildingViewController child = (BuildingViewController) getStreetViewController().getCellViewControllerWithId(childId);
            if (child == null)
                continue;

            // This part's shouldLoad is already true, so the child counts it as a loading parent
            // as well.
            child.setNeedLoad(true);
        }
        setupDownloadOperation();
    }

    @Override
    protected void downloadImage() {
        setLoaded(true);
    }

    @Override
    protected void unloadImage() {
        // Every child id must resolve here. Because this part's shouldLoad is already false, each
        // child stays loaded only if it was still asked to directly or another parent is loading.
        for (int childId : childsIds) {
            CellViewController child = getStreetViewController().getCellViewControllerWithId(childId);
            child.setNeedLoad(false);
        }
        setLoaded(false);
    }
}
