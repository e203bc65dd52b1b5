/*
 * Passed to an ad callback's onFail when no Unity video is ready to show or a fetch fails.
 */
package com.torromex.rupee.model.interstital;

public class AdNotAvailableException extends Exception {
}
