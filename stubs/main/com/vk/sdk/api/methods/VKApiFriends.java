// Stand-in for the VK SDK's VKApiFriends: builds friends.* requests.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiFriends {

    public VKRequest getAppUsers(VKParameters params) {
        return new VKRequest("friends.getAppUsers", params);
    }
}
