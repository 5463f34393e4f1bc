/*
 * Base for clients that receive a task's parsed reply as a ResponseCallback and forward results to
 * the ResultCallback they hold.
 */
package us.melsavel.network;

public abstract class ApiClient implements ResponseCallback {

	private ApiRequestTask task = null;
	private ResultCallback listener = null;

	/**
	 * Each call replaces the stored task, and a null requestType makes the switch throw
	 * NullPointerException.
	 */
	public final ApiRequestTask createTask(RequestType requestType) {
		switch (requestType) {
			case Common:
				task = new ApiRequestTask();
				break;
			case Multipart:
				task = new MultipartRequestTask();
				break;
		}
		
		return task;
	}
	
	public final ResultCallback getListener() {
		return listener;
	}
	
	public final void setListener(ResultCallback listener) {
		this.listener = listener;
	}
}
