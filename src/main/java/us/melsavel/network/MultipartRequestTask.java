package us.melsavel.network;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Inherits sendRequest and doInBackground from ApiRequestTask without overriding them.
 */
public final class MultipartRequestTask extends ApiRequestTask {

	private MultipartEntity builder = new MultipartEntity();
	
}
