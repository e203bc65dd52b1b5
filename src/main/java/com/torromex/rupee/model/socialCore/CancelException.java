/*
 * Checked exception that adds nothing to Exception itself.
 */
package com.torromex.rupee.model.socialCore;

public class CancelException extends Exception
{
}
