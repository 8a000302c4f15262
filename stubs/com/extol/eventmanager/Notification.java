/*
 * Stand-in for the EDI translator's event (com.extol.eventmanager.Notification): a type, a
 * message, a sequence number, named properties and an optional payload.
 */
package com.extol.eventmanager;

import java.util.ArrayList;
import java.util.List;

public class Notification {

	final NotificationType type;
	final List<NotificationProperty> properties = new ArrayList<NotificationProperty>();
	String message;
	long sequenceNumber;
	byte[] userData;

	Notification(NotificationType type) {
		this.type = type;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setUserData(byte[] userData) {
		this.userData = userData;
	}

	public void addProperty(NotificationProperty property) {
		properties.add(property);
	}
}
