// Stand-in for the VK SDK's VKApi: the method groups the callers use.
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiFriends;
import com.vk.sdk.api.methods.VKApiGroups;
import com.vk.sdk.api.methods.VKApiUsers;
import com.vk.sdk.api.methods.VKApiWall;

public class VKApi {

    public static VKApiUsers users() {
        return new VKApiUsers();
    }

    public static VKApiGroups groups() {
        return new VKApiGroups();
    }

    public static VKApiFriends friends() {
        return new VKApiFriends();
    }

    public static VKApiWall wall() {
        return new VKApiWall();
    }
}
