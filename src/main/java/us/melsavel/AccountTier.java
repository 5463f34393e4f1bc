/*
 * Defines three account tiers, Free, Star and Heart, in that order.
 */
package us.melsavel;

public enum AccountTier {

	Free, Star, Heart;
	
}
