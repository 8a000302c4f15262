/*
 * Stand-in for the EDI translator's event property (com.extol.eventmanager.NotificationProperty).
 */
package com.extol.eventmanager;

public class NotificationProperty {

	private final String name;
	private String value;

	public NotificationProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
