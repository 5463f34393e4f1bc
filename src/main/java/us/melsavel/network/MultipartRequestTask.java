package us.melsavel.network;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Inherits send and doInBackground from ApiRequestTask without overriding them.
 */
public final class MultipartRequestTask extends ApiRequestTask {

	private MultipartEntity builder = new MultipartEntity();
	
}
