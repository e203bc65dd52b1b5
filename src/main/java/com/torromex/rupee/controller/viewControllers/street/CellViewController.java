/*
 * Base layout for a lazily loaded street cell, tracking whether it was asked to load (needLoad),
 * whether it should load in effect (shouldLoad) and whether it has loaded. Subclasses override the
 * setters to derive shouldLoad and to call downloadImage or unloadImage, which do nothing here.
 * Cells refer to parents and children by id and resolve them through the StreetViewController,
 * which must be set before any such lookup.
 */
package com.torromex.rupee.controller.viewControllers.street;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic class for implementation of the lazy loading of virtual cell of the view
 */
public class CellViewController extends FrameLayout {

    private int mCellId;

    private boolean mNeedLoad, mShouldLoad, mLoaded;
    private boolean mFullyLoaded;

    private StreetViewController mStreetViewController;

    /**
     * Ids of related cells resolved through getStreetViewController(); an id with no controller is
     * skipped in shouldParentsLoad.
     */
    protected List<Integer> parentsIds = new ArrayList<>();
    protected List<Integer> childsIds = new ArrayList<>();

    public int getCellId() {
        return mCellId;
    }

    protected void setCellId(int mCellId) {
        this.mCellId = mCellId;
    }

    public boolean isNeedLoad() {
        return mNeedLoad;
    }

    protected void setNeedLoad(boolean mNeedLoad) {
        this.mNeedLoad = mNeedLoad;
    }

    public boolean isShouldLoad() {
        return mShouldLoad;
    }

    protected void setShouldLoad(boolean mShouldLoad) {
        this.mShouldLoad = mShouldLoad;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    protected void setLoaded(boolean mLoaded) {
        this.mLoaded = mLoaded;
    }

    public boolean isFullyLoaded() {
        return mFullyLoaded;
    }

    protected void setFullyLoaded(boolean mFullyLoaded) {
        this.mFullyLoaded = mFullyLoaded;
    }

    public StreetViewController getStreetViewController() {
        return mStreetViewController;
    }

    public void setStreetViewController(StreetViewController mStreetViewController) {
        this.mStreetViewController = mStreetViewController;
    }

    public CellViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CellViewController(Context context){
        this(context, null);
    }

    public CellViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void downloadImage() {

    }

    protected void unloadImage() {

    }

    /**
     * Hook between the load decision and the download; subclasses call it rather than
     * downloadImage directly.
     */
    protected void setupDownloadOperation() {
        downloadImage();
    }

    /**
     * True as soon as any parent found by id is loading, false for an empty list; the street
     * controller must be set when parentsIds is not empty.
     */
    protected boolean shouldParentsLoad(){
        for (int parent:parentsIds) {
            CellViewController parentConroller = getStreetViewController().getCellViewControllerWithId(parent);
            if (parentConroller != null && parentConroller.isShouldLoad())
                return true;
        }

        return false;
    }
}
