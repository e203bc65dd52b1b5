package com.torromex.vksociallibrary.model.callback;

import com.vk.sdk.api.VKError;

/**
 * CallbackVkResponse callback vk request.
 */

public interface CallbackVkResponse<T> {

    /**
     * Method invoke after complete request vk.
     *
     * @param data Data from request
     */
    void onComplete(T data);

    /**
     * Method invoke if response vk server with error.
     *
     * @param error Data of error.
     */
    void onError(VKError error);
}
