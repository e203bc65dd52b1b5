/*
 * Holds a label's identifier, horizontal position, width and caption, plus a mutable left-side
 * flag; copy carries over the position fields, caption and side flag.
 */
package com.torromex.rupee.model.game.entities.city;

import java.util.Locale;

public class LevelLabel {
    public final int identifier;
    public final float visualX;
    public final float visualWidth;
    public boolean onLeftSide;
    private final String captionInternal;
    private boolean prototype;

    public boolean isPrototype() {
        return prototype;
    }

    /**
     * Lowercases with the English locale so the result does not depend on the device locale.
     * Returns null when no caption was given.
     */
    public String getBuildingName(){
        return (this.captionInternal == null) ? null : this.captionInternal.toLowerCase(Locale.ENGLISH);
    }

    public LevelLabel(int identifier, float visualX, float visualWidth, String captionInternal){
        this.identifier = identifier;
        this.visualX = visualX;
        this.visualWidth = visualWidth;
        this.captionInternal = captionInternal;
    }

    /**
     * The copy takes the constructor fields and the side flag; the prototype flag keeps its
     * default.
     */
    public LevelLabel copy(){
        LevelLabel copy = new LevelLabel(this.identifier, this.visualX, this.visualWidth, this.captionInternal);
        copy.setOnLeftSide(this.onLeftSide);
        return copy;
    }

    public void setOnLeftSide(boolean value){
        this.onLeftSide = value;
    }

    public boolean isOnLeftSide(){
        return this.onLeftSide;
    }
}
