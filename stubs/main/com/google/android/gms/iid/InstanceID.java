// Stand-in for the GCM InstanceID: tokens are made locally (random), one per sender and scope,
// and kept for the life of the process.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private final Map<String, String> tokens = new HashMap<>();

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        String key = authorizedEntity + "/" + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(key, token);
        }
        return token;
    }
}
