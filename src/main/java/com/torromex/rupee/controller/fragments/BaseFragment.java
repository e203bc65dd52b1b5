/*
 * Fragment base that reports view resume, pause and view destruction to one optional listener.
 * Each hook calls super first and only then notifies the listener.
 */
package com.torromex.rupee.controller.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Single listener. Setting a new one replaces the old, and null turns the notifications off.
     */
    private BaseFragmentListener listener;

    public interface BaseFragmentListener {
        void onFragmentViewResumed(BaseFragment baseFragment);

        void onFragmentViewPaused(BaseFragment baseFragment);

        void onFragmentViewDestroyed(BaseFragment baseFragment);
    }

    public BaseFragmentListener getListener() {
        return listener;
    }

    public void setListener(BaseFragmentListener baseFragmentListener) {
        this.listener = baseFragmentListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onFragmentViewResumed(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            listener.onFragmentViewPaused(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Fires on view destruction, not fragment destruction, so a listener can see it more than
        // once for one fragment.
        super.onDestroyView();
        if (listener != null) {
            listener.onFragmentViewDestroyed(this);
        }
    }
}
