/*
 * Stand-in for the TCA client library's checked error (com.transoft.cfa.CFAException): a call
 * through the stand-in TCA connection failed or the server answered with an error.
 */
package com.transoft.cfa;

public class CFAException extends Exception {

	private static final long serialVersionUID = 1L;

	public CFAException(String message) {
		super(message);
	}

	public CFAException(String message, Throwable cause) {
		super(message, cause);
	}
}
