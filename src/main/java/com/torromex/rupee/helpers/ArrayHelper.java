/*
 * Copies the values of a SparseArrayCompat, in index order and without their keys, into a new
 * ArrayList, and passes null through unchanged.
 */
package com.torromex.rupee.helpers;

import androidx.collection.SparseArrayCompat;

import java.util.ArrayList;
import java.util.List;

public final class ArrayHelper {

    private ArrayHelper() {
    }

    public static <E> List<E> asList(SparseArrayCompat<E> list) {
        if (list == null) {
            return null;
        }
        // The list is sized up front, so an empty array yields an empty list rather than null.
        List<E> elements = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            elements.add(list.valueAt(i));
        }
        return elements;
    }
}
