package com.torromex.rupee.model;

/**
 * Cancelable callback
 * @param <T> success block argument type
 */
public interface CancelableBlock<T> extends Block<T> {
    /**
     * Third outcome besides success and failure, for a cancelled operation.
     */
    void onCancel();
}
