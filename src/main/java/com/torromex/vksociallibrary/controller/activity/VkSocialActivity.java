/*
 * Hosts the VK screens: a login, a general and a groups fragment swapped in and out of one
 * container. Fragments reach the activity by emitting FragmentEvents on the manager's observable.
 * The activity subscribes to it between onStart and onStop and maps each event to login, logout,
 * navigation, link opening or closing. VK login results arrive through onActivityResult. A group
 * join requested while logged out is kept in joinGroupId and performed once login succeeds, after
 * which the visible fragment is refreshed. If VkSocialManager or its input is not ready at
 * creation, the manager is initialised and the activity finishes at once.
 */
package com.torromex.vksociallibrary.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.fragment.FragmentGeneral;
import com.torromex.vksociallibrary.view.fragment.FragmentGroups;
import com.torromex.vksociallibrary.view.fragment.FragmentLogIn;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

public class VkSocialActivity extends FragmentActivity {

//###########################Constants###############################
    private static final String VK_PERMISSIONS = "groups, friends, wall, photos";
    private static final String LOG_TAG = VkSocialActivity.class.getSimpleName();

//###########################Fields###############################
    private Long joinGroupId;
    /**
     * Holds the fragment last put in the container; it is used to skip same-class replacements and
     * to route back presses and login results.
     */
    private Fragment currentFragment;
    private ImageView imageWelcome;
    /**
     * Subscribed in onStart and unsubscribed in onStop, so events are handled only while the
     * activity is started.
     */
    private Subscriber<FragmentEvents> fragmentEventsSubscriber;

//###########################Lifecycle###############################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning early skips setContentView, so no views or fragments are set up in this case.
        if ((VkSocialManager.getInstance() == null) || (VkSocialManager.getInstance().getVkBaseInput() == null)) {
            //менеджер не готов: инициализируем его заново и закрываем активность
            Log.d(LOG_TAG, "finish vk base");
            VkSocialManager.init(this.getApplicationContext());
            finish();
            return;
        }

        setContentView(R.layout.activity_vk_social);
        imageWelcome = (ImageView) findViewById(R.id.image_welcome);
        imageWelcome.setScaleType(VkSocialManager.getInstance().getVkBaseInput().getCropBackgroundImage()
                ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE); // зависит от входных данных

        // getIdentifier returns 0 when the app has no drawable named vk_welcome, and the layout's
        // image is then left as it is.
        int webImageId = this.getResources().getIdentifier("vk_welcome", "drawable", this.getPackageName());

        if (webImageId != 0)
            imageWelcome.setImageResource(webImageId);

        // Asking for the login fragment is redirected to FragmentGeneral when a VK session already
        // exists.
        setContentFragment(new FragmentLogIn());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A fresh subscriber is built each time because an unsubscribed RxJava Subscriber stays
        // unsubscribed and cannot be reused.
        fragmentEventsSubscriber = getFragmentEventsSubscriber();
        VkSocialManager.getInstance().getFragmentsEventObservable().subscribe(fragmentEventsSubscriber);
    }

    @Override
    protected void onStop() {
        if (fragmentEventsSubscriber != null) {
            fragmentEventsSubscriber.unsubscribe();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (currentFragment != null) {
            currentFragment.onDestroy();
        }

        super.onDestroy();
    }

//###########################Callback to changing fragments###############################
    /**
     * Открываем нужный фрагмент. Устанавливаем его текущим.
     * Если такой фрагмент уже открыт, то просто выходим.
     */
    public void setContentFragment(Fragment fragment) {
        // The comparison is by class only, so a second FragmentGroups request while groups are
        // shown is ignored even though it is a new object.
        if ((currentFragment != null) && (currentFragment.getClass() == fragment.getClass())) {
            return;
        }

        // The recursive call goes to FragmentGeneral; if that is already current, the class check
        // above makes it a no-op.
        if ((fragment instanceof FragmentLogIn) && VKSdk.isLoggedIn()) {
            setContentFragment(new FragmentGeneral());
            return;
        }

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.vk_content_container, fragment);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // but the change may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

        // This is set right after commit, even though the transaction runs later, so the class
        // check sees the new fragment at once.
        currentFragment = fragment;
    }

//###########################Callback from LogInFragment###############################
    /**
     * ВК авторизация
     */
    private void logIn() {
        // Does nothing when a VK session already exists, so no login result follows in that case.
        if (!VKSdk.isLoggedIn()) {
            VKSdk.login(this, VK_PERMISSIONS);
        }
    }

//###########################Callback of VK ActivityResult###############################
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is called after VKSdk has processed the result, whatever the outcome.
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {

            @Override
            public void onResult(VKAccessToken res) {
                Log.d(LOG_TAG, "vk login success");
                // The login bonus is recorded on each successful login, before any pending group
                // join.
                VkSocialManager.getInstance().getVkStatisticManager().setBonusLogIn();

                // For example, a user who taps join on group 42 while logged out is logged in,
                // joined to group 42, and then sees the refreshed screen.
                if (VKSdk.isLoggedIn() && (joinGroupId != null)) {
                    VkRequestHelper.getInstance().joinInGroup(joinGroupId, new CallbackVkResponse<Integer>() {

                        @Override
                        public void onComplete(Integer object) {
                            VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(joinGroupId);
                            // Cleared on both success and error so that a later login does not
                            // repeat the join.
                            joinGroupId = null;

                            processLogInOnResult();
                        }

                        @Override
                        public void onError(VKError error) {
                            joinGroupId = null;
                            processLogInOnResult();
                        }
                    });
                }
                else {
                    processLogInOnResult();
                }
            }

            @Override
            public void onError(VKError error) {
                // A failed login leaves the current fragment and joinGroupId unchanged.
                Log.e(LOG_TAG, "vk login fail");
            }
        });

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void processLogInOnResult() {
        // On the groups screen the fragment reloads its data in place; anywhere else, the login
        // state picks which fragment to show.
        if (currentFragment instanceof FragmentGroups) {
            ((FragmentGroups) currentFragment).reloadGroupInfo();
        }
        else {
            if (!VKSdk.isLoggedIn()) {
                setContentFragment(new FragmentLogIn());
            }
            else {
                setContentFragment(new FragmentGeneral());
            }
        }
    }

//###########################Callback of fragment events###############################
    private Subscriber<FragmentEvents> getFragmentEventsSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {

            @Override
            public void call(FragmentEvents fragmentEvents) {
                // An event that reports isOpened is dropped; each handled case below calls open()
                // on the event before acting.
                if (fragmentEvents.isOpened()) {
                    return;
                }

                switch (fragmentEvents) {
                    case JOIN_GROUP_WITHOUT_LOG_IN:
                        fragmentEvents.open();
                        // The payload is cast to a Long group id, so any other type throws
                        // ClassCastException here.
                        joinGroupId = (Long) fragmentEvents.getObject();
                        logIn();
                        break;

                    case OPEN_FRAGMENT_GROUPS:
                        fragmentEvents.open();
                        setContentFragment(new FragmentGroups());
                        break;

                    case OPEN_LINK:
                        fragmentEvents.open();
                        openActivityByLink((String) fragmentEvents.getObject());
                        break;

                    case CLOSE_VK_BASE:
                        fragmentEvents.open();
                        // Goes through onBackPressed, so on the groups screen this returns toward
                        // login rather than closing the activity.
                        onBackPressed();
                        break;

                    case LOG_IN:
                        fragmentEvents.open();
                        logIn();
                        break;

                    case LOG_OUT:
                        fragmentEvents.open();
                        VKSdk.logout();
                        setContentFragment(new FragmentLogIn());
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back from the groups screen asks for the login fragment, which setContentFragment turns
        // into FragmentGeneral when the user is logged in.
        if (currentFragment instanceof FragmentGroups) {
            setContentFragment(new FragmentLogIn());
        }
        else {
            // RESULT_OK is set on every close, whatever happened on the VK screens.
            setResult(Activity.RESULT_OK, new Intent());
            super.onBackPressed();
        }
    }

    //переходим по ссылке сторонней активностью
    private void openActivityByLink(String link) {
        Uri groupLink = Uri.parse(link);
        // The link opens in whichever app handles ACTION_VIEW for that URI.
        Intent openLink = new Intent(Intent.ACTION_VIEW, groupLink);
        startActivity(openLink);
    }
}
