/*
 * Stand-in for the report server SDK's InfoStore service (see com.crystaldecisions.standin.CmsClient).
 */
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IInfoStore {

	IInfoObjects query(String query) throws SDKException;

	void schedule(IInfoObjects objects) throws SDKException;

	void commit(IInfoObjects objects) throws SDKException;
}
