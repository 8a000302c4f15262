/*
 * Stand-in for the report server SDK's query result (see com.crystaldecisions.standin.InfoObjects).
 */
package com.crystaldecisions.sdk.occa.infostore;

public interface IInfoObjects {

	boolean isEmpty();

	Object get(int index);

	int getResultSize();

	void delete(IInfoObject object);
}
