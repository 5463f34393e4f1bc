/*
 * Declares no methods; serves as the type of a list's item click listener.
 */
package us.melsavel;

public interface ItemClickHandler
{
}
