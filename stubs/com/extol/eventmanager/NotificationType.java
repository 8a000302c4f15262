/*
 * Stand-in for the EDI translator's event type (com.extol.eventmanager.NotificationType).
 */
package com.extol.eventmanager;

public class NotificationType {

	private final String name;

	public NotificationType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
