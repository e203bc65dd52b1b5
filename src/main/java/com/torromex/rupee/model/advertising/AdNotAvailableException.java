/*
 * Checked exception carrying no message or cause.
 */
package com.torromex.rupee.model.advertising;

public class AdNotAvailableException extends Exception {
    public AdNotAvailableException() {
    }
}
