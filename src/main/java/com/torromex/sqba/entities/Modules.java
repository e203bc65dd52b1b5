package com.torromex.sqba.entities;

/**
 * Reply sections asked for in the version check, sent as mods: f = files, b = banners.
 */
public class Modules {

    private boolean files;
    private boolean banners;

    public void setAll(boolean enabled) {
        files = enabled;
        banners = enabled;
    }

    @Override
    public String toString() {
        return "{\"f\":" + files + ",\"b\":" + banners + "}";
    }
}
