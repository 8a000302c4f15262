/*
 * Stand-in for a query result of the report server (see ReportServer). delete takes an object out
 * and marks it; the commit that follows removes it on the server.
 */
package com.crystaldecisions.standin;

import java.util.ArrayList;

import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;

public class InfoObjects extends ArrayList<Object> implements IInfoObjects {

	final ArrayList<Integer> deleted = new ArrayList<>();

	public int getResultSize() {
		return size();
	}

	public void delete(IInfoObject object) {
		remove(object);
		deleted.add(object.getID());
	}
}
