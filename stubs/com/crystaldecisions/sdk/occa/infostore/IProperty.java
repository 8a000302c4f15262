/*
 * Stand-in for one property of a report server object; toString gives the value as text.
 */
package com.crystaldecisions.sdk.occa.infostore;

public interface IProperty {

	Object getValue();
}
