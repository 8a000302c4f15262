/*
 * Stand-in for the properties (SI_...) of a report server object: null for a property it lacks.
 */
package com.crystaldecisions.sdk.occa.infostore;

public interface IProperties {

	IProperty getProperty(String name);
}
