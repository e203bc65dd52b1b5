package com.torromex.rupee.model;

/**
 * Immutable 2D point: the arithmetic returns a new point and leaves this one unchanged.
 */
public class Point {

    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point add(Point point) {
        return new Point(x + point.x, y + point.y);
    }

    public Point deduct(Point point) {
        return new Point(x - point.x, y - point.y);
    }

    public Point multiply(float factor) {
        return new Point(x * factor, y * factor);
    }
}
