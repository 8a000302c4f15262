/*
 * Stand-in for the TCA client library's service proxy base (com.transoft.cfa.ServiceProxy). The
 * generated proxies fill the handle "service", which ApplicationProxy.register gives them.
 */
package com.transoft.cfa;

public abstract class ServiceProxy {

	protected Service service;

	protected abstract void init() throws Exception;

	public abstract void execute() throws Exception;

	public abstract void executeAsync() throws Exception;

	public abstract boolean poll() throws CFAException;

	public void drop() {
		service = null;
	}
}
