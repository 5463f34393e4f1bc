/*
 * Decode size modes whose value ints ImageLoader compares directly, including the check "value <=
 * MANAGE".
 */
package us.melsavel.task;

public enum ThumbnailSize 
{
	MICRO_KIND(0), MINI_KIND(1), WINDOW_SIZE(2), MANAGE(3), FULL_SIZE(4);
	/**
	 * Public and non-final; ImageLoader reads it directly and relies on the ordering of the
	 * numbers.
	 */
	public int value;

	private ThumbnailSize(int value) 
	{
		this.value = value;
	}
}
