package us.melsavel.network;

/**
 * Inherits sendRequest and doInBackground from ApiRequestTask without overriding them.
 */
public final class MultipartRequestTask extends ApiRequestTask {

	private b.a.a.a.a.g builder = new b.a.a.a.a.g();
	
}
