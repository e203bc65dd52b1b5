// Stand-in for the VK SDK's VKApiGroups: builds groups.* requests.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiGroups {

    public VKRequest getById(VKParameters params) {
        return new VKRequest("groups.getById", params);
    }

    public VKRequest join(VKParameters params) {
        return new VKRequest("groups.join", params);
    }
}
