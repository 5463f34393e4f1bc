/*
 * Declares an empty interface; implementing it adds no methods or behaviour.
 */
package us.melsavel;

public interface ShareTarget {

	
}
