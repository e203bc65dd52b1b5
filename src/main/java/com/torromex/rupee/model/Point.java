/*
 * Mutable float 2D point whose add, deduct and multiply change it in place and return it for
 * chaining.
 */
package com.torromex.rupee.model;

/**
 * 2D point: the arithmetic changes this point and returns it.
 */
public class Point {

    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point add(Point point) {
        x += point.x;
        y += point.y;
        // Because this is returned, with a=(1,2) and b=(3,4), a.add(b).multiply(2) changes a
        // itself to (8,12).
        return this;
    }

    public Point deduct(Point point) {
        x -= point.x;
        y -= point.y;
        return this;
    }

    public Point multiply(float factor) {
        x *= factor;
        y *= factor;
        return this;
    }
}
