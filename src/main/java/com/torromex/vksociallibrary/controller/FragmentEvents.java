package com.torromex.vksociallibrary.controller;

/**
 * Events between the VK screens. Each constant carries the payload of its last send and an opened
 * flag, so a replayed event that was already handled is skipped.
 */
public enum FragmentEvents {
    JOIN_GROUP_WITHOUT_LOG_IN,
    OPEN_FRAGMENT_GROUPS,
    OPEN_LINK,
    CLOSE_VK_BASE,
    LOG_IN,
    LOG_OUT,
    OPEN_FRAGMENT_INVITE,
    OPEN_FRAGMENT_FRIENDS_IN_APP,
    OPENED_FRAGMENT_FRIENDS,
    OPENED_FRAGMENT_SETTINGS,
    OPENED_FRAGMENT_INVITE_FRIENDS,
    OPENED_FRAGMENT_FRIENDS_IN_APP,
    COUNT_FRIEND_IN_APP,
    SHOW_NOTIFICATION,
    RELOAD_GROUPS;

    private Object object;
    private boolean opened;

    public FragmentEvents setObjects(Object object, boolean opened) {
        this.object = object;
        this.opened = opened;
        return this;
    }

    public Object getObject() {
        return object;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        opened = true;
    }
}
