/*
 * Contract for entities built from JSON objects and keyed by integer identifiers.
 */
package com.torromex.rupee.model.core;

import org.json.JSONObject;

public interface FastEntityInterface<T> {
    T entityFromDictionary(JSONObject jsonObject);
    boolean isPrototype();
    void setIdentifier(int id);
    int getIdentifier();
}
