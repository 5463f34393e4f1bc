/*
 * Receives a client's final result object and whether the request succeeded.
 */
package us.melsavel.network;

public interface ResultCallback {
	void onResult(Object result, boolean isSuccess);
}
