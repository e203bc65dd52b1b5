/*
 * Draws one building cell from up to three stacked bitmaps: a root image (blank at level 0, day
 * otherwise), a night overlay faded in by darkness, and a light overlay shown when darkness
 * exceeds 0.6. Loading follows the shouldLoad flag of CellViewController. When the flag turns on,
 * three DrawableLoadTasks are chained root, then night, then light, and the cell counts as loaded
 * after all three succeed. When it turns off, pending tasks are cancelled, bitmaps recycled and
 * image views detached into a static pool shared by every instance. Darkness is static too, so
 * every controller draws with the last value set.
 */
package com.torromex.rupee.controller.viewControllers.street;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torromex.rupee.Callback;
import com.torromex.rupee.controller.DrawableLoadTask;
import com.torromex.rupee.controller.viewControllers.CollectorViewController;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.view.BuildingLevelView;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * View controller for building
 */
public class BuildingViewController extends CellViewController {

    /**
     * Number of successful image loads (root, night, light) needed before the cell is flagged
     * loaded; see setLoaded().
     */
    private static final int COUNT_IMAGES = 3;

    // indexes of the image views for async loading images
    private static final int indexRoot = 0;
    /**
     * Because the chain adds root, then night, then light, each view is inserted at its index
     * after the ones below it, which keeps the drawing order root under night under light.
     */
    private static final int indexNight = 1;
    private static final int indexLight = 2;

    private String TAG = BuildingViewController.class.getSimpleName();

    /**
     * Appended to the building's visual name and lowercased to form drawable names; BLANK replaces
     * DAY for a level-0 building.
     */
    public static final String POSTFIX_BLANK = "_BLANK";
    public static final String POSTFIX_DAY = "_DAY";
    public static final String POSTFIX_NIGHT = "_NIGHT";
    public static final String POSTFIX_LIGHT = "_LIGHT";

    /** AUXILIARY VARIABLES */
    // cached resource ids for loading
    private Integer mImageId = null;

    /**
     * Lazily filled by the getDrawable*Id methods, where null means not yet looked up; only the
     * root id is reset, in updateBuilding, when a level-0 building is upgraded.
     */
    private Integer mImageNightId = null;
    private Integer mImageLightId = null;

    private ImageView lightImageView;
    protected ImageView rootImageView;
    private ImageView nightImageView;

    /**
     * Shared by all three image views so each fills the whole cell.
     */
    protected LayoutParams rootImageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    private Building building;
    protected Bitmap rootBitmap;
    private Bitmap lightBitmap;
    private Bitmap nightBitmap;
    /**
     * Successful callbacks of the current load; reset to 0 on reaching COUNT_IMAGES and on unload.
     */
    private int countLoaded;
    /**
     * Level the images were chosen for; updateBuilding compares it with the building's level to
     * detect a level-0 building being built.
     */
    private int currentLevelBuilding;
    /**
     * One value for all building controllers, last written by any setDarkness call and read when
     * overlays are created.
     */
    private static double darkness;

    /**
     * Each task field is non-null while its load is outstanding and is nulled by its own callback;
     * setShouldLoad checks these fields so it neither starts a second load nor leaves a
     * half-finished one behind.
     */
    protected AsyncTask mLoadTaskRoot;
    private AsyncTask<Object, Void, Bitmap> mLoadTaskNight;
    private AsyncTask<Object, Void, Bitmap> mLoadTaskLight;
    /**
     * Outside the main chain; its callback swaps the bitmap only while rootImageView exists.
     */
    private AsyncTask<Object, Void, Bitmap> mLoadTaskChangeRoot;

    /**
     * Detached image views reused across all building controllers: clearImage fills the pool with
     * views whose bitmap was cleared, and getFreeImageView drains it.
     */
    private static Queue<ImageView> _IMAGE_VIEW_POOL = new LinkedList<>();

    public BuildingViewController(Context context) {
        super(context);
    }

    /**
     * Takes a pooled view if one is free, otherwise creates a new one with the given context.
     */
    protected static ImageView getFreeImageView(Context context) {
        ImageView view = _IMAGE_VIEW_POOL.poll();
        return view != null ? view : new ImageView(context);
    }

    private static void putImageView(ImageView imageView) {
        // The contains check keeps a view from entering the pool twice, which would hand the same
        // view to two cells.
        if (_IMAGE_VIEW_POOL.contains(imageView))
            return;
        _IMAGE_VIEW_POOL.add(imageView);
    }

    /**
     * Empties the static pool; views already handed out are unaffected.
     */
    static void clearPull() {
        _IMAGE_VIEW_POOL.clear();
    }


    /** ATTACHED VIEWS */
    private BuildingLevelView levelView;
    private CollectorViewController collectorView;


    public BuildingLevelView getLevelView() {
        return levelView;
    }

    public void setLevelView(BuildingLevelView levelView) {
        this.levelView = levelView;
    }

    public CollectorViewController getCollectorView() {
        return collectorView;
    }

    public void setCollectorView(CollectorViewController collectorView) {
        this.collectorView = collectorView;
    }

    /**
     * Return building for view controller
     *
     * @return {@link Building}
     */
    public Building getBuilding() {
        return building;
    }

    /**
     * Set building for view controller
     *
     * @param building {@link Building}
     */
    public void setBuilding(Building building) {
        this.building = building;
        // The building must be non-null here; its level is recorded so the first image choice and
        // later upgrade detection use it.
        currentLevelBuilding = building.getLevel();
    }

    @Override
    protected void setNeedLoad(boolean needLoad) {
        super.setNeedLoad(needLoad);
        // A building loads if it was asked to directly or if any parent cell, looked up by id, is
        // loading.
        setShouldLoad(isNeedLoad() || shouldParentsLoad());
    }

    @Override
    protected void setShouldLoad(boolean shouldLoad) {
        super.setShouldLoad(shouldLoad);
        if (isShouldLoad()) {
            // Starts only when nothing is loaded and no chained task is pending, so repeated true
            // calls do not stack loads.
            if (!isLoaded() && mLoadTaskRoot == null && mLoadTaskNight == null && mLoadTaskLight == null) {
                setupDownloadOperation();
            }
        } else {
            // Also unloads a partly finished load, cancelling its remaining tasks.
            if (isLoaded() || mLoadTaskRoot != null || mLoadTaskNight != null || mLoadTaskLight != null) {
                unloadImage();
            }
        }
    }

    @Override
    protected void downloadImage() {
        super.downloadImage();

        setBackgroundColor(android.graphics.Color.TRANSPARENT);

        // All three tasks are created here, but only the root is executed below; night is started
        // from root's success and light from night's, so if an earlier link fails or is cancelled
        // the later ones never run.
        mLoadTaskLight = new DrawableLoadTask(getContext(), getDrawableLightId(), new Callback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // If the cell should no longer load the image while it loaded, the bitmap is
                // recycled and the chain stops here.
                if (!isShouldLoad()) {
                    if (bitmap != null) bitmap.recycle();
                    mLoadTaskLight = null;
                    return;
                }

                lightImageView = getFreeImageView(getContext());
                // Light shows only for a built building in darkness above 0.6: for example, at
                // level 2 darkness 0.7 shows it and 0.5 hides it.
                lightImageView.setVisibility(currentLevelBuilding > 0 && darkness > 0.6 ? VISIBLE : INVISIBLE);
                lightImageView.setAlpha(1.0f);
                addView(lightImageView, indexLight, rootImageParams);

                lightBitmap = bitmap;
                lightImageView.setImageBitmap(bitmap);
                lightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mLoadTaskLight = null;

                // Third success of the chain, which completes the count.
                setLoaded();
            }

            @Override
            public void onCancel() {
                mLoadTaskLight = null;
            }

            @Override
            public void OnError(Exception e) {
                mLoadTaskLight = null;
            }
        }
        );

        mLoadTaskNight = new DrawableLoadTask(getContext(), getDrawableNightId(), new Callback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (!isShouldLoad()) {
                    if (bitmap != null) bitmap.recycle();
                    mLoadTaskNight = null;
                    return;
                }

                nightImageView = getFreeImageView(getContext());
                nightImageView.setVisibility(VISIBLE);
                // For built buildings the alpha follows darkness, so darkness 0.8 gives alpha 0.8
                // at level 1 and 0 at level 0.
                nightImageView.setAlpha(currentLevelBuilding > 0 ? (float) darkness : 0);
                addView(nightImageView, indexNight, rootImageParams);

                nightBitmap = bitmap;
                nightImageView.setImageBitmap(bitmap);
                nightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mLoadTaskNight = null;

                setLoaded();
                // Executes the next link only while it is still PENDING, because AsyncTask.execute
                // throws on a task that has already run or is running.
                if (mLoadTaskLight != null && mLoadTaskLight.getStatus() == AsyncTask.Status.PENDING)
                    mLoadTaskLight.execute();
            }

            @Override
            public void onCancel() {
                mLoadTaskNight = null;
            }

            @Override
            public void OnError(Exception e) {
                mLoadTaskNight = null;
            }
        }
        );

        mLoadTaskRoot = new DrawableLoadTask(getContext(), getDrawableId(), new Callback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (!isShouldLoad()) {
                    if (bitmap != null) bitmap.recycle();
                    mLoadTaskRoot = null;
                    return;
                }

                rootImageView = getFreeImageView(getContext());
                rootImageView.setVisibility(VISIBLE);
                rootImageView.setAlpha(1f);

                addView(rootImageView, indexRoot, rootImageParams);

                rootBitmap = bitmap;
                rootImageView.setImageBitmap(bitmap);
                rootImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mLoadTaskRoot = null;

                setLoaded();
                if (mLoadTaskNight != null && mLoadTaskNight.getStatus() == AsyncTask.Status.PENDING)
                    mLoadTaskNight.execute();
            }

            @Override
            public void onCancel() {
                mLoadTaskRoot = null;
            }

            @Override
            public void OnError(Exception e) {
                mLoadTaskRoot = null;
            }
        });


        mLoadTaskRoot.execute();
    }

    /**
     * Counts one successful image. For example, root, night and light give 1, 2 and 3; at 3 the
     * counter returns to 0 and the cell is flagged loaded.
     */
    private void setLoaded() {
        countLoaded++;
        if (countLoaded == COUNT_IMAGES) {
            countLoaded = 0;
            setLoaded(true);
        }
    }

    @Override
    protected void unloadImage() {
        super.unloadImage();

        // Tasks are cancelled and their fields nulled so the next setShouldLoad(true) sees no
        // pending load and can start a fresh chain.
        clearLoadTask(mLoadTaskRoot);
        mLoadTaskRoot = null;

        clearLoadTask(mLoadTaskNight);
        mLoadTaskNight = null;

        clearLoadTask(mLoadTaskLight);
        mLoadTaskLight = null;

        countLoaded = 0;

        // Bitmaps are recycled and views pooled, and the fields are nulled so no recycled bitmap
        // or pooled view is referenced again.
        clearImage(rootImageView, rootBitmap);
        rootImageView = null;
        rootBitmap = null;

        clearImage(nightImageView, nightBitmap);
        nightImageView = null;
        nightBitmap = null;

        clearImage(lightImageView, lightBitmap);
        lightImageView = null;
        lightBitmap = null;

        setLoaded(false);
    }

    private void clearLoadTask(AsyncTask loadTaskRoot) {
        if (loadTaskRoot != null)
            loadTaskRoot.cancel(true);
    }

    /**
     * Does nothing for a view that was never created; otherwise it recycles the bitmap, clears it
     * from the view, detaches the view from this layout and pools it.
     */
    private void clearImage(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
            if (bitmap != null)
                bitmap.recycle();
            imageView.setImageBitmap(null);

            detachViewFromParent(imageView);
            putImageView(imageView);
        }
    }

    /**
     * Builds the name from the visual name plus _BLANK at level 0 or _DAY otherwise, lowercased in
     * English, so "House" at level 0 becomes "house_blank"; getIdentifier yields 0 if no such
     * drawable exists.
     */
    protected int getDrawableId() {
        if (mImageId == null) {
            String res = currentLevelBuilding == 0 ? String.format("%s%s", building.getVisualName(), POSTFIX_BLANK).toLowerCase(Locale.ENGLISH) : String.format("%s%s", building.getVisualName(), POSTFIX_DAY).toLowerCase(Locale.ENGLISH);
            mImageId = getContext().getResources().getIdentifier(res, "drawable", getContext().getPackageName());
        }
        return mImageId;
    }

    /**
     * Same lookup with _NIGHT; since the name does not depend on level, the cached id is never
     * reset.
     */
    private int getDrawableNightId() {
        if (mImageNightId == null) {
            String res = String.format("%s%s", building.getVisualName(), POSTFIX_NIGHT).toLowerCase(Locale.ENGLISH);
            mImageNightId = getContext().getResources().getIdentifier(res, "drawable", getContext().getPackageName());
        }
        return mImageNightId;
    }

    private int getDrawableLightId() {
        if (mImageLightId == null) {
            String res = String.format("%s%s", building.getVisualName(), POSTFIX_LIGHT).toLowerCase(Locale.ENGLISH);
            mImageLightId = getContext().getResources().getIdentifier(res, "drawable", getContext().getPackageName());
        }
        return mImageLightId;
    }

    /**
     * Replaces the building but keeps currentLevelBuilding, so the check below can see the level
     * change.
     */
    public void updateBuilding(Building building) {
        this.building = building;
        updateBuilding();
    }

    public void updateBuilding() {
        if (building != null) {
            // Only the step from level 0 to a built level swaps the root image from blank to day;
            // other level changes just record the new level, because no other image name depends
            // on level.
            if (currentLevelBuilding == 0 && building.getLevel() > currentLevelBuilding) {
                currentLevelBuilding = building.getLevel();

                // Clears the cached id so getDrawableId builds the _DAY name for the new level.
                mImageId = null;

                mLoadTaskChangeRoot = new DrawableLoadTask(getContext(), getDrawableId(), new Callback<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (rootImageView != null) {
                            rootBitmap = bitmap;
                            rootImageView.setImageBitmap(bitmap);
                            rootImageView.setAlpha(1f);

                            // Reapplies the stored darkness now that the level is above 0, which
                            // brings in the night and light overlays that stayed hidden at level
                            // 0.
                            setDarkness(darkness);
                        }

                        mLoadTaskChangeRoot = null;
                    }

                    @Override
                    public void onCancel() {
                        mLoadTaskChangeRoot = null;
                    }

                    @Override
                    public void OnError(Exception e) {
                        mLoadTaskChangeRoot = null;
                    }
                }
                );

                mLoadTaskChangeRoot.execute();
            } else {
                currentLevelBuilding =  building.getLevel();
            }
        }

        // The level badge and collector are updated on every call, whichever branch ran above.
        if (levelView != null && building != null)
            levelView.setLevel(building.getLevel());

        if (collectorView != null)
            collectorView.setBuilding(building);
    }

    /**
     * Stores darkness for all instances, but only a built building's overlays change: 0.7 at level
     * 1 sets night alpha 0.7 and shows the light, while at level 0 nothing visible changes.
     */
    public void setDarkness(double darkness) {
        BuildingViewController.darkness = darkness;

        if (currentLevelBuilding > 0) {
            if (nightImageView != null)
                nightImageView.setAlpha((float) darkness);
            if (lightImageView != null)
                lightImageView.setVisibility(BuildingViewController.darkness > 0.6 ? VISIBLE : INVISIBLE);
        }
    }
}
