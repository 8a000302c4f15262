/*
 * Stand-in for the EDI translator's event manager client (com.extol.eventmanager.NotificationService).
 * The event manager starts business processes, which can't be had here: this stand-in records
 * each notification sent as a properties file (type, message, sequenceNumber, property.<name>,
 * payload as ISO-8859-1 text) in the folder named by the system property extol.event.dir
 * (default "events"), and logs it.
 */
package com.extol.eventmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class NotificationService {

	private static final Logger logger = Logger.getLogger(NotificationService.class);

	public NotificationType createNotificationType(String name) {
		return new NotificationType(name);
	}

	public Notification createNotification(NotificationType type) {
		return new Notification(type);
	}

	public void sendNotification(Notification notification) throws Exception {
		Properties record = new Properties();
		record.setProperty("type", notification.type.toString());
		if (notification.message != null)
			record.setProperty("message", notification.message);
		record.setProperty("sequenceNumber", String.valueOf(notification.sequenceNumber));
		for (NotificationProperty p : notification.properties)
			record.setProperty("property." + p.getName(), p.getValue() == null ? "" : p.getValue());
		if (notification.userData != null)
			record.setProperty("payload", new String(notification.userData, "ISO-8859-1"));
		File dir = new File(System.getProperty("extol.event.dir", "events"));
		dir.mkdirs();
		File file = File.createTempFile(notification.type.toString() + "_", ".event", dir);
		OutputStream out = new FileOutputStream(file);
		try {
			record.store(out, "notification");
		} finally {
			out.close();
		}
		logger.info("Notification " + notification.type + " recorded in " + file);
	}
}
