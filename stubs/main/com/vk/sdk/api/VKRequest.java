// Stand-in for the VK SDK's VKRequest: an API method call, answered on the main looper by the local
// VKSocialGraph (VK's hosts are unreachable here). A VK "error" answer is reported as onError(VK_API_ERROR).
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vk.sdk.VKSocialGraph;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {
    private final String methodName;
    private final Map<String, String> parameters = new HashMap<>();

    public VKRequest(String methodName) {
        this(methodName, null);
    }

    public VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
        if (parameters != null) {
            // Sent as VK gets them: lists joined with commas, null values left out.
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof List) {
                    this.parameters.put(entry.getKey(), TextUtils.join(",", (List<?>) value));
                } else if (value != null) {
                    this.parameters.put(entry.getKey(), value.toString());
                }
            }
        }
    }

    /**
     * Nothing goes over the network and the answer is built on the main thread, unlike the VK SDK,
     * which runs the call in the background.
     */
    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                try {
                    json = VKSocialGraph.answer(methodName, parameters);
                } catch (JSONException e) {
                    VKError error = new VKError(VKError.VK_JSON_FAILED);
                    error.errorMessage = e.getMessage();
                    listener.onError(error);
                    return;
                }
                JSONObject apiError = json.optJSONObject("error");
                if (apiError != null) {
                    listener.onError(VKError.api(apiError.optInt("error_code"), apiError.optString("error_msg")));
                    return;
                }
                VKResponse response = new VKResponse();
                response.json = json;
                listener.onComplete(response);
            }
        });
    }

    public static abstract class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        /**
         * Never called here; the VK SDK calls it after each failed attempt.
         */
        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }
}
