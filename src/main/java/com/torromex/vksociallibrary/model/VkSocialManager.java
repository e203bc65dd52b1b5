/*
 * Process-wide holder for the VK social feature. init must run before getInstance, which returns
 * null until then. It holds a copy of the game's configuration, a lazily built statistic manager,
 * two event streams delivered on the main thread, and the current user. setVkBaseInput must be
 * called before anything that creates the statistic manager, because that constructor reads the
 * configuration. showActivity stores the request code that onActivityResult later matches to hand
 * back the pending bonus.
 */
package com.torromex.vksociallibrary.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.activity.VkSocialActivity;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.vk.sdk.VKSdk;

import java.text.DecimalFormat;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class VkSocialManager {

    private static final String LOG_TAG = VkSocialManager.class.getSimpleName();
    public static final int COUNT_CARD_FOR_LOADING_RECYCLER = 30;
    private static VkSocialManager instance;
    /**
     * The context is static, and setContext can replace it. A statistic manager that already
     * exists keeps the context it was built with.
     */
    private static Context context;
    /**
     * A PublishSubject delivers only the events emitted after a subscriber attaches.
     */
    private PublishSubject<FragmentEvents> fragmentsEventPublish = PublishSubject.create();
    /**
     * A BehaviorSubject replays its latest event to each new subscriber.
     */
    private BehaviorSubject<FragmentEvents> fragmentsEvent = BehaviorSubject.create();
    private VkBaseInput vkBaseInput;
    private DecimalFormat decimalFormatTwoScale;
    private VkStatisticManager vkStatisticManager;
    private int requestCode;
    private User currentUser;

    private VkSocialManager(Context context) {
        VKSdk.initialize(context);
        VkSocialManager.context = context;
        // The pattern keeps at most two fraction digits and drops trailing zeros; for example,
        // 1.256 formats as "1.26" and 2.0 as "2".
        this.decimalFormatTwoScale = new DecimalFormat("#.##");

    }

    public void showActivity(Activity activity, int requestCode) {
        // Stored so that onActivityResult can recognise the result of this launch.
        this.requestCode = requestCode;
        // This call creates the statistic manager if it does not exist yet, which needs the base
        // input to be set already.
        if (getVkStatisticManager() == null) {
            activity.finishActivity(requestCode);
            return;
        } else {
            activity.startActivityForResult(new Intent(activity, VkSocialActivity.class),
                    this.requestCode);
        }
    }

    /**
     * Init VkSocial SDK
     */
    public static void init(Context context) {
        // A later init keeps the first instance, and its context is not stored again.
        if (instance == null) {
            instance = new VkSocialManager(context);
        }

        String vkApiKey = "";
        // getIdentifier returns 0 when the resource does not exist. getString(0) then throws, the
        // catch swallows it, and the key stays empty.
        int identifier = context.getResources()
                .getIdentifier("com_vk_sdk_ServiceToken", "string", context.getPackageName());
        try {
            String serviceToken = context.getString(identifier);
            if (!TextUtils.isEmpty(serviceToken)) {
                vkApiKey = serviceToken;
            }
        } catch (Exception e) {
        }
        // Runs on every init call, so the request helper is reinitialised each time.
        VkRequestHelper.init(vkApiKey);
    }

    public static void setContext(Context context) {
        VkSocialManager.context = context;
    }

    /**
     * Get instance of SDK
     */
    public static VkSocialManager getInstance() {
        return instance;
    }

    /**
     * Set VkBaseInput object with params
     */
    public void setVkBaseInput(VkBaseInput vkBaseInput) {
        // Copies the input so later changes to the caller's object do not show here. The copy
        // duplicates the otherGroups array but shares the joinedGroups iterable and the action.
        this.vkBaseInput = new VkBaseInput(vkBaseInput);
    }

    /**
     * Get VkBaseInput object with params
     */
    public VkBaseInput getVkBaseInput() {
        // Each call returns a new copy, so callers cannot change the stored configuration.
        if (this.vkBaseInput == null) return null;
        else return new VkBaseInput(this.vkBaseInput);
    }

    public VkBaseAnswer onActivityResult(int requestCode, int resultCod, Intent data) {
        if (requestCode == this.requestCode && resultCod == Activity.RESULT_OK) {
            // returnBonus also sets the stored bonus to zero, so a second matching result returns
            // 0.
            return new VkBaseAnswer(getVkStatisticManager().returnBonus());
        }
        return null;
    }

    /**
     * For communication with fragment
     *
     * @param fragmentEvent send one FragmentEvent
     */
    public void sendFragmentEvent(FragmentEvents fragmentEvent) {
        fragmentsEvent.onNext(fragmentEvent);
    }

    public Observable<FragmentEvents> getFragmentsEventObservable() {
        // Subscribers receive events on the Android main thread, whatever thread sendFragmentEvent
        // is called on.
        return fragmentsEvent.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * For communication from fragment to GeneralFragment
     *
     * @param fragmentEvent send one FragmentEvent
     */
    public void sendFragmentEventPublish(FragmentEvents fragmentEvent) {
        fragmentsEventPublish.onNext(fragmentEvent);
    }

    public Observable<FragmentEvents> getFragmentsEventPublishObservable() {
        // Buffers events a slow subscriber cannot take yet and resubscribes if an error occurs.
        // Delivery is on the main thread.
        return fragmentsEventPublish
                .onBackpressureBuffer()
                .retry()
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Context getContext() {
        return context;
    }

    public VkStatisticManager getVkStatisticManager() {
        if (vkStatisticManager == null) vkStatisticManager = new VkStatisticManager(context);
        return vkStatisticManager;
    }

    public DecimalFormat getDecimalFormatTwoScale() {
        return decimalFormatTwoScale;
    }

    /**
     * Use this method to set information about current user
     */
    public void setCurrentUser(User user) {
        this.currentUser = user;
    }

    /**
     * Use this method to get information about current user
     */
    public User getCurrentUser() {
        // A null user is returned as is; otherwise the caller gets a copy.
        if (this.currentUser == null) return this.currentUser;
        else return new User(this.currentUser);
    }
}
