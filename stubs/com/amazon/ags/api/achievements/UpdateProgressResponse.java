/*
 * Stand-in for the GameCircle SDK's answer to a progress update.
 */
package com.amazon.ags.api.achievements;

public class UpdateProgressResponse {
	public enum ErrorCode { NETWORK_ERROR }

	private final ErrorCode mError;

	public UpdateProgressResponse(ErrorCode error) {
		mError = error;
	}

	public boolean isError() {
		return mError != null;
	}

	public ErrorCode getError() {
		return mError;
	}
}
