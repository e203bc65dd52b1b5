/*
 * Five kinds of in-game action, with no fields or methods.
 */
package com.torromex.rupee.model.socialCore;

public enum ClickerKingdomActions
{
	Building,
	Achievement,
	NewLeague,
	Battle,
	NewTitle
}
