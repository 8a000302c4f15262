/*
 * Stand-in for the TCA server's base of a hosted Java component (com.transoft.remote.TCARemoteComponent).
 * The stand-in server TCAServer creates the component, runs init(), hands it the call's inputs
 * and runs its public method execute<Service>(); the outputs go back to the caller.
 */
package com.transoft.remote;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class TCARemoteComponent {

	private TCAMap inputs;
	private final TCAMap outputs = new TCAMap(new HashMap<String, Object>());

	public void init() {
	}

	void setInputs(TCAMap inputs) {
		this.inputs = inputs;
	}

	public TCAMap getInputs() {
		return inputs;
	}

	public TCAMap getOutputs() {
		return outputs;
	}

	/** Reports an error of the running call to the server's log. */
	public void sendError(String message) {
		Logger.getLogger(getClass()).error("Component error: " + message);
	}
}
