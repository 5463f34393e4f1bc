package jp.telteza.sdk;

/**
 * Tries a fetch at most three times in all.
 */
final class LimitedRetryPolicy implements RetryPolicy {

	private static final int MAX_ATTEMPTS = 3;

	LimitedRetryPolicy(WebFetcher fetcher) {
	}

	@Override
	public boolean shouldRetry(int attempt) {
		return attempt < MAX_ATTEMPTS;
	}
}
