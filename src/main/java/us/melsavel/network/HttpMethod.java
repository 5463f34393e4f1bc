package us.melsavel.network;

/**
 * Methods that send understands; GET also handles any unmatched value.
 */
public enum HttpMethod {
	GET,
	POST,
	PUT
}
