package com.torromex.vksociallibrary.controller.interfaces;

/**
 * Base of the presenters: the view calls these from its own onStart and onStop.
 */
public abstract class ViewPresenterAdapter {

    public void onStart() {
    }

    public void onStop() {
    }
}
