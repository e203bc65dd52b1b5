/*
 * Builds a horizontally scrolling street inside a HorizontalScrollView whose first child is a
 * RelativeLayout. The constructor creates 32 part cells and one building controller per
 * entity-manager building, plus level labels and any matching collectors. onFinishInflate then
 * lays them all out, and the first onLayout records which buildings overlap which parts. The
 * scroll listener turns each part's loading on or off as the visible window moves.
 * "ui_second_tick" broadcasts retint buildings and background by time of day, and onSecondTick
 * drives a slow auto-scroll that touches pause.
 */
package com.torromex.rupee.controller.viewControllers.street;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.torromex.rupee.Common;
import com.torromex.rupee.R;
import com.torromex.rupee.controller.viewControllers.CollectorViewController;
import com.torromex.rupee.helpers.DimensionHelper;
import com.torromex.rupee.helpers.billing.BuildingControllersHelper;
import com.torromex.rupee.model.Manager;
import com.torromex.rupee.model.Rectangle;
import com.torromex.rupee.model.game.entities.city.Building;
import com.torromex.rupee.model.game.entities.city.Collector;
import com.torromex.rupee.model.game.entities.city.LevelLabel;
import com.torromex.rupee.view.BuildingLevelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StreetViewController extends CellViewController implements View.OnTouchListener{

    private static final String TAG = StreetViewController.class.getSimpleName();

    /**
     * Number of fixed-width part cells tiling the street; they take cell ids 0 to 31, and
     * buildings are numbered after them.
     */
    public final static int PARTS_COUNT = 32;
    /**
     * Two minutes in milliseconds. lastUpdateDarknessTime starts at 0, so the first tick always
     * recomputes darkness.
     */
    private static final long updateDarknessPeriod = 2 * 60000;
    private long lastUpdateDarknessTime;

    private CityBackgroundViewController cityBackgroundViewController;

    private List<Building> mBuildings;
    private HorizontalScrollView mScrollView;
    private RelativeLayout mRootLayout;
    /**
     * Both parts and buildings keyed by cell id, so one lookup serves either kind.
     */
    private Map<Integer, CellViewController> mAllControllersMap;

    private BuildingViewController[] mBuildingsArray;
    private PartViewController[] mPartsArray;
    private CollectorViewController[] mCollectorViewsArray;
    private BuildingLevelView[] mLevelViewsArray;

    /**
     * Builds a load window mRangeForLoad wide, centred on the middle of the visible area, and
     * flags each part by whether its hit rect overlaps it. Example: scrollX 1000, width 800 and
     * range 600 give mid 1400 and a window from 1100 to 1700. Rect.intersects is strict, so a part
     * that only touches an edge is not loaded.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(){
            int midOfView = mScrollView.getScrollX() + mScrollView.getWidth() / 2;
            int leftX = midOfView - mRangeForLoad / 2;
            Rect loadWindow = new Rect(leftX, mScrollView.getTop(), leftX + mRangeForLoad, mScrollView.getBottom());

            for(int i = 0; i < mPartsArray.length; i++){
                PartViewController part = mPartsArray[i];
                Rect partRect = new Rect();
                part.getHitRect(partRect);

                boolean needLoad = Rect.intersects(loadWindow, partRect);
                part.setNeedLoad(needLoad);
            }
        }
    };

    private int mRangeForLoad;
    private Handler handler = new Handler();
    /**
     * Pixels moved per auto-scroll step: 1 moves right, -1 moves left, 0 holds still.
     */
    private int scrollXDelta = 1;
    /**
     * Count of second ticks left before auto-scroll starts. Touch sets it to Integer.MAX_VALUE,
     * which in practice pauses scrolling until the finger lifts.
     */
    private int scrollStartDelay = 5;
    private Runnable doScroll = () -> mScrollView.smoothScrollBy(scrollXDelta, 0);

    private boolean mBuildsBindedWithParts = false;
    /**
     * Several actions are subscribed to this receiver, but only "ui_second_tick" leads to any work
     * here.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            if( intent.getAction().equals( "ui_second_tick" ) ){
                updateDarkness();
            }
        }
    };

    /**
     * Building identifiers whose level label is flagged to sit on the left side.
     */
    private static final int[] levelIdOnLeftSide = new int[]{7};

    private boolean isFirstMeasure = true;
    /**
     * Left pixel edge of the last available building; auto-scroll steers toward it, and it stays 0
     * until that building is laid out.
     */
    private int maxX;

    private static final String CLASS_SEARCH_PACKAGE_TEMPLATE = BuildingViewController.class.getPackage().getName();

    public StreetViewController(Context context){
        this(context, null);
    }

    public StreetViewController(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public StreetViewController(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * In edit mode it only paints a random translucent colour and returns, so every array stays
     * null. That is why the other overrides also return early in edit mode.
     */
    private void setup(){
        mRangeForLoad = getResources().getDimensionPixelSize(R.dimen.range_for_load);
        if(isInEditMode()){
            Random rnd = new Random();
            this.setBackgroundColor(Color.argb(128, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));

            return;
        }

        List<Building> buildings = Manager.getEntityManager().getBuildings();
        List<Collector> collectors = Manager.getEntityManager().getCollectors();
        Map<Integer, CellViewController> allControllers = new HashMap<>();

        List<PartViewController> parts = new ArrayList<>(PARTS_COUNT);
        for(int i = 0; i < PARTS_COUNT; i++){
            PartViewController part = new PartViewController(getContext());
            part.setStreetViewController(this);
            part.setCellId(i);
            parts.add(part);
            allControllers.put(part.getCellId(), part);
        }
        mPartsArray = new PartViewController[parts.size()];
        mPartsArray = parts.toArray(mPartsArray);

        BuildingViewController currentControl;
        List<BuildingViewController> controllers = new ArrayList<>(buildings.size());
        List<BuildingLevelView> levels = new ArrayList<>();
        List<CollectorViewController> collectorViewControllers = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for(int i = 0; i < buildings.size(); i++){
            // A class chosen by the building's visual name is tried first; when the helper returns
            // null, a plain BuildingViewController is used.
            currentControl = BuildingControllersHelper.createBuildingFromVisualName(getContext(), buildings.get(i).getVisualName());
            if(currentControl == null){
                currentControl = new BuildingViewController(getContext());
            }
            currentControl.setStreetViewController(this);

            // Building cell ids start after the parts, so building i gets id 32 + i and never
            // collides with a part id.
            currentControl.setCellId(i + PARTS_COUNT);
            currentControl.setBuilding(buildings.get(i));
            controllers.add(currentControl);

            allControllers.put(currentControl.getCellId(), currentControl);

            Rectangle rect = buildings.get(i).getVisualRectangle();
            LevelLabel info = new LevelLabel(buildings.get(i).getIdentifier(),
                    rect.getLeft(),
                    rect.getWidth(),
                    buildings.get(i).getVisualName());

            BuildingLevelView levelView = new BuildingLevelView(getContext());
            currentControl.setLevelView(levelView);
            levelView.setLevelLabel(info);
            levels.add(levelView);

            for(int levelId: levelIdOnLeftSide){
                if(levelId == info.identifier){
                    info.setOnLeftSide(true);
                    break;
                }
            }

            //Collectors
            if(buildings.get(i).getCollectorId() > -1){
                for(Collector collector : collectors){
                    if(collector.getIdentifier() == buildings.get(i).getCollectorId()){
                        CollectorViewController collectorViewController = new CollectorViewController(getContext());
                        currentControl.setCollectorView(collectorViewController);
                        collectorViewController.setBuilding(buildings.get(i));

                        collectorViewControllers.add(collectorViewController);
                        break;
                    }
                }
            }
        }

        mBuildingsArray = new BuildingViewController[controllers.size()];
        mBuildingsArray = controllers.toArray(mBuildingsArray);

        mLevelViewsArray = new BuildingLevelView[levels.size()];
        mLevelViewsArray = levels.toArray(mLevelViewsArray);

        mCollectorViewsArray = new CollectorViewController[collectorViewControllers.size()];
        mCollectorViewsArray = collectorViewControllers.toArray(mCollectorViewsArray);

        mAllControllersMap = allControllers;

        this.setOnTouchListener(this);
    }

    public void setBuildings(List<Building> buildings){
        mBuildings = buildings;

        bindBuildingsWithVisualBuildings();
    }

    /**
     * Indexes the given buildings by identifier and hands each controller the entry matching its
     * current building. If mBuildings is null, or an identifier is missing, the controller
     * receives null. With duplicate identifiers, the later list entry wins.
     */
    private void bindBuildingsWithVisualBuildings(){

        Map<Integer, Building> bindBuilding = new HashMap<>();

        if(mBuildings != null){
            for(Building building: mBuildings){
                bindBuilding.put(building.getIdentifier(), building);
            }
        }

        for(int i = 0; i < mBuildingsArray.length; i++){
            BuildingViewController controller = mBuildingsArray[i];
            if(controller != null){
                Building building = bindBuilding.get(controller.getBuilding().getIdentifier());
                controller.updateBuilding(building);
            }
        }
    }

    /**
     * Returns early unless two minutes have passed since the last recompute. From 08:00 to 19:59
     * darkness is 0, and from 22:00 to 05:59 it is 1. Between those it fades linearly over two
     * hours: 07:30 gives 1 - (1 + 0.5) / 2 = 0.25, and 21:00 gives (1 + 0) / 2 = 0.5.
     */
    private void updateDarkness(){
        Date now = new Date();
        if(now.getTime() - lastUpdateDarknessTime < updateDarknessPeriod) return;
        lastUpdateDarknessTime = now.getTime();

        Calendar instance = GregorianCalendar.getInstance();
        instance.setTime(now);
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);

        double desiredDarkness;
        if(hour >= 8 && hour < 20)
            desiredDarkness = 0.0D;
        else if(hour >= 6 && hour < 22)
            desiredDarkness = hour < 8 ? 1.0D - (double) (hour - 6 + (double) minute / 60.0D) / 2.0D
                    : (double) (hour - 20 + (double) minute / 60.0D) / 2.0D;
        else
            desiredDarkness = 1.0D;

        // Keeps the value passed to the controllers within 0 to 1.
        if(desiredDarkness < 0.0D) desiredDarkness = 0.0D;
        if(desiredDarkness > 1.0D) desiredDarkness = 1.0D;

        for(int i = 0; i < mBuildingsArray.length; i++){
            BuildingViewController controller = mBuildingsArray[i];
            if(controller != null)
                controller.setDarkness(desiredDarkness);
        }

        if (cityBackgroundViewController != null)
            cityBackgroundViewController.setDarkness(desiredDarkness);
    }

    /**
     * The scroll view must exist among this view's children under R.id.scrollView, and its first
     * child must be a RelativeLayout. Layout needs the controller arrays built in setup, so it
     * runs here rather than in the constructor.
     */
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        if(isInEditMode()) return;

        mScrollView = (HorizontalScrollView)findViewById(R.id.scrollView);
        ViewTreeObserver observer = mScrollView.getViewTreeObserver();
        observer.addOnScrollChangedListener(mScrollListener);

        mRootLayout = (RelativeLayout)mScrollView.getChildAt(0);

        mScrollView.setOnTouchListener(this);

        // Children are added during this step, so it must come after mRootLayout is set.
        calculateAllControllersBounds();


        Common.subscribeToIntent("help_collector_collected", broadcastReceiver);
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        Common.subscribeToIntent("helpCollector", broadcastReceiver);
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(isInEditMode()) return;

        if(!isFirstMeasure) return;
        isFirstMeasure = false;

        int parentWidth = mRootLayout.getMeasuredWidth();
        int childWidth = mRootLayout.getLayoutParams().width;
        if(childWidth < parentWidth) {
            mRootLayout.setClipToPadding(true);
            mRootLayout.setPadding(0, 0, childWidth - parentWidth, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        super.onLayout(changed, l, t, r, b);
        if(isInEditMode()) return;

        if(mBuildsBindedWithParts) return;

        BindBuildsWithParts();
        mScrollListener.onScrollChanged();
    }


    /**
     * The root is sized to 32 times the part width before anything else uses that width. Children
     * are added in this order, so later ones draw above earlier ones: parts at the bottom, then
     * background, buildings, labels, collectors and the road on top.
     */
    private void calculateAllControllersBounds(){
        int partWidth = getResources().getDimensionPixelSize(R.dimen.part_controller_width);
        int allWidth = mPartsArray.length * partWidth;
        mRootLayout.getLayoutParams().width = allWidth;
        calculatePartsBounds();
        calculateBackground();
        calculateBuildingBounds();
        calculateLevelBounds();
        calculateCollectorBounds();
        calculateRoad();

        mScrollView.setClipChildren(true);
        mRootLayout.setClipChildren(true);
    }

    private void calculateBackground(){
        cityBackgroundViewController = new CityBackgroundViewController(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRootLayout.getLayoutParams().width,
                                                                             RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The background spans the full street width and is lifted from the bottom by the
        // dimension DimensionHelper returns for 215.
        params.setMargins(0,
                          0,
                          0,
                          (int)DimensionHelper.getDimension(getContext(), 215));
        mRootLayout.addView(cityBackgroundViewController, params);
    }

    private void calculatePartsBounds(){
        int partWidth = getResources().getDimensionPixelSize(R.dimen.part_controller_width);

        PartViewController part;
        for(int i = 0; i < mPartsArray.length; i++){
            part = mPartsArray[i];

            part.setPartWidth(partWidth);
            // Parts tile the street edge to edge: with a 300 px part width, part 5 starts at 1500.
            part.setOffsetX(part.getPartWidth() * i);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(part.getPartWidth(),
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(part.getOffsetX(), 0, 0, 0);

            mRootLayout.addView(part, params);
        }
    }

    private void calculateBuildingBounds(){
        BuildingViewController controller;
        for(int i = 0; i < mBuildingsArray.length; i++){
            controller = mBuildingsArray[i];
            Rectangle rect = controller.getBuilding().getVisualRectangle();
            // The building's visual rectangle is converted to pixels. Its left becomes the left
            // margin, and its bottom becomes the margin up from the root's bottom edge.
            Rectangle newRect = rect.getRectInPixelSize(getContext());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)newRect.getWidth(),
                    (int)newRect.getHeight());

            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins((int)newRect.getLeft(), 0, 0, (int)newRect.getBottom());

            mRootLayout.addView(controller, params);

            // Sets maxX for the building matching the game state's last available building, giving
            // auto-scroll its target.
            if(controller.getBuilding().getIdentifier() == Manager.getGameState().getLastAvailableBuilding().getIdentifier())
                this.maxX = (int)newRect.getLeft();
        }
    }

    private void calculateLevelBounds(){
        BuildingLevelView levelView;
        for(int i = 0; i < mLevelViewsArray.length; i++){
            levelView = mLevelViewsArray[i];
            // Uses the building's x and width with a fixed bottom of 180 and zero height. Only
            // left, width and bottom feed the layout params, and the label's height wraps its
            // content.
            Rectangle rect = new Rectangle(levelView.getLevelLabel().visualX,
                                           180.0F,
                                           levelView.getLevelLabel().visualWidth,
                                           0.0F);
            Rectangle newRect = rect.getRectInPixelSize(getContext());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)newRect.getWidth(),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins((int)newRect.getLeft(), 0, 0, (int)newRect.getBottom());

            levelView.onLeftSide(levelView.getLevelLabel().isOnLeftSide());

            mRootLayout.addView(levelView, params);
        }
    }

    private void calculateCollectorBounds(){
        CollectorViewController collectorViewController;
        for(int i = 0; i < mCollectorViewsArray.length; i++){
            collectorViewController = mCollectorViewsArray[i];
            Rectangle rect = collectorViewController.getBuilding().getVisualRectangle();
            Rectangle newRect = rect.getRectInPixelSize(getContext());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)newRect.getWidth(),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // A collector shares its building's left edge, width and bottom offset, so it sits
            // over the building.
            params.setMargins((int)newRect.getLeft(), 0, 0, (int)newRect.getBottom());

            mRootLayout.addView(collectorViewController, params);
        }
    }

    private void calculateRoad(){
        RoadLineViewController roadLineViewController = new RoadLineViewController(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRootLayout.getLayoutParams().width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The road spans the full width, its bottom margin taken from DimensionHelper for 170.
        params.setMargins(0, 0, 0, (int)DimensionHelper.getDimension(getContext(), 170));
        mRootLayout.addView(roadLineViewController, params);
    }

    /**
     * Checks every part against every building and records each overlapping pair on both sides by
     * cell id. A building that crosses a part boundary gets several parent ids. The ids are
     * appended, and the flag set at the end keeps this to a single run.
     */
    private void BindBuildsWithParts(){
        for(PartViewController part : mPartsArray){
            Rect partRect = new Rect();
            part.getHitRect(partRect);

            for(BuildingViewController building : mBuildingsArray){
                Rect buildingRect = new Rect();
                building.getHitRect(buildingRect);

                if(Rect.intersects(partRect, buildingRect)){
                    part.childsIds.add(building.getCellId());
                    building.parentsIds.add(part.getCellId());
                }
            }
        }

        mBuildsBindedWithParts = true;
    }

    /**
     * Returns null for an id that is neither a part (0 to 31) nor a building (32 and up).
     */
    public CellViewController getCellViewControllerWithId(int id){
        return mAllControllersMap.get(id);
    }

    /**
     * Detaches the scroll listener before clearing the load flags, so a later scroll event cannot
     * set them again.
     */
    public void onDestroy(){
        mScrollView.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);

        for(PartViewController part : mPartsArray){
            part.setNeedLoad(false);
        }

        BuildingViewController.clearPull();
    }

    /**
     * Refreshes every controller whose building has this identifier, skipping controllers without
     * a building. If it is the last available building, maxX moves to that building's left edge,
     * so auto-scroll heads there.
     */
    public void onBuildingDone(int identifier){
        BuildingViewController buildingViewController;
        for(int i = 0; i < mBuildingsArray.length; i++){
            buildingViewController = mBuildingsArray[i];
            if(buildingViewController.getBuilding() == null) continue;
            if(buildingViewController.getBuilding().getIdentifier() == identifier){
                buildingViewController.updateBuilding();

                if(identifier == Manager.getGameState().getLastAvailableBuilding().getIdentifier()) {
                    Rectangle rect = buildingViewController.getBuilding().getVisualRectangle();
                    Rectangle newRect = rect.getRectInPixelSize(getContext());
                    this.maxX = (int)newRect.getLeft();
                }
            }
        }
    }

    /**
     * Starts with collector timers, then handles the auto-scroll countdown.
     */
    public void onSecondTick(){
        if (mCollectorViewsArray == null)
            return;

        for(int i = 0; i < mCollectorViewsArray.length; i++){
            mCollectorViewsArray[i].checkTimer();

            if(mCollectorViewsArray[i].getBuilding().getIdentifier() == 0) {
                CollectorViewController controller = mCollectorViewsArray[i];
            }
        }

        // Pending steps from the previous tick are cancelled first, so steps never pile up. Once
        // the countdown reaches zero, steps are posted at 0, 220, 440, 660 and 880 ms, which is
        // five moves of scrollXDelta per tick. Until then the countdown drops by one, so the
        // starting value of 5 means five idle ticks.
        handler.removeCallbacks( doScroll );
        if(scrollStartDelay <= 0) {
            int delay;
            for (delay = 0; delay < 1000; delay += 220)
                handler.postDelayed(doScroll, delay);
        }
        else
            scrollStartDelay--;

        // The target scroll position puts maxX a quarter of the view width from the left edge. For
        // example, maxX 3000 and width 800 give a target of 2800: scrolling stops there and moves
        // toward it from either side. With maxX at 0, the direction chosen on touch release is
        // kept.
        if(maxX > 0){
            if (mScrollView.getScrollX() == maxX - mScrollView.getWidth() / 4.0f)
                scrollXDelta = 0;
            else if(mScrollView.getScrollX() < maxX - mScrollView.getWidth() / 4.0f)
                scrollXDelta = 1;
            else
                scrollXDelta = -1;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event){
        scrollStartDelay = Integer.MAX_VALUE;
        if(event.getAction() == MotionEvent.ACTION_DOWN){

        } else if(event.getAction() == MotionEvent.ACTION_UP){
            scrollStartDelay = 5;
            if(mScrollView.getScrollX() >= mRootLayout.getLayoutParams().width / 2) scrollXDelta = -1;
            else scrollXDelta = 1;
        }
        return false;
    }


}
