package jp.telteza.sdk;

/**
 * Decides whether a fetch that threw is tried again.
 */
interface RetryPolicy {

	/**
	 * @param attempt the number of the attempt that failed, counting from 1
	 */
	boolean shouldRetry(int attempt);
}
