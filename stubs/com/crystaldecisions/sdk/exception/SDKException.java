/*
 * Stand-in for the report server SDK's checked exception (see com.crystaldecisions.standin).
 */
package com.crystaldecisions.sdk.exception;

public class SDKException extends Exception {

	public SDKException(String message, Throwable cause) {
		super(message, cause);
	}

	public static class Unexpected extends SDKException {

		public Unexpected() {
			super("Unexpected error", null);
		}
	}
}
