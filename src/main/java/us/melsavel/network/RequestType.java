/*
 * Selects the task class that createTask builds: ApiRequestTask or MultipartRequestTask.
 */
package us.melsavel.network;

public enum RequestType {
	Common,
	Multipart
}
