/*
 * Builds and sends event-manager notifications that can carry name/value properties and a payload
 * body, and offers a command-line entry point. main resolves an event alias through a properties
 * file, parses a "key=value|key=value" string with createProperties, and passes both to
 * sendEventWithProps; sendEvent makes the same call without properties. The payload variants turn
 * a String, a StorageID or, in sendEventPropsAndPayload, a File into bytes set as the
 * notification's user data. Each send call creates its own NotificationService, so no service
 * state is shared between calls.
 */
package com.fenvatra.extol;

import com.extol.eventmanager.Notification;
import com.extol.eventmanager.NotificationProperty;
import com.extol.eventmanager.NotificationService;
import com.extol.eventmanager.NotificationType;
import com.extol.storage.StorageBroker;
import com.extol.storage.StorageID;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ExtolEventSender {

	private Logger logger = Logger.getLogger(ExtolEventSender.class);
	public static final String NAMING_PROVIDER = "java.naming.provider.url";
	public static final String NAMING_FACTORY = "java.naming.factory.initial";
	public static final String NAMING_URL_PKGS = "java.naming.factory.url.pkgs";
		
	public void sendEvent(String eventName) throws Exception {
		sendEventWithProps(eventName, null);
	}
	
	/**
	 * This static form needs no instance, and it uses the type name as given rather than creating
	 * it through createNotificationType. The class check is exact, so data must be a String or a
	 * StorageID; null data fails at getClass before anything is sent. Errors are logged and
	 * rethrown unchanged.
	 */
	public static void sendPayloadNotification(Object data, String notificationType) throws Exception {
		BufferedReader bReader = null;
		Logger logger = Logger.getLogger(ExtolEventSender.class);
		try {
			logger.debug("Entered sendPayloadNotification");
	    		NotificationService service = new NotificationService();
			String payloadData = null;
			if (data.getClass() == String.class) {
				payloadData = (String)data;
			} else if (data.getClass() == StorageID.class) {
				// Reads the stored content one char at a time in the platform default charset, and
				// getBytes later turns the text back into bytes in that same charset.
				bReader = new BufferedReader(new InputStreamReader(StorageBroker.getInputStream(((StorageID)data).getId())));
				StringBuilder sb = new StringBuilder();
				for (int c = bReader.read(); c != -1; c = bReader.read()) {
				    sb.append((char)c);
				}
				payloadData = sb.toString();
			} else {
				throw new Exception("Unsupported data class: " + data.getClass());
			}
	        	Notification notification = service.createNotification(new NotificationType(notificationType));
	        	notification.setMessage("Message with payload");
	        	// The current time in milliseconds is the sequence number, so two sends in the
	        	// same millisecond share one.
	        	notification.setSequenceNumber(System.currentTimeMillis());
	        	notification.setUserData(payloadData.getBytes());
	        	service.sendNotification(notification);	        
	        	logger.debug("sent notification of type " + notificationType);
		} catch (Exception ex) {
			logger.error("Error:",ex);
			throw ex;
		} finally {
			// Close failures are swallowed so they cannot replace an exception already leaving the
			// try block.
			if (bReader != null)
				try { bReader.close(); } catch (Exception ex) {}
		}
	}
	
	/**
	 * Keys and values must all be Strings, because the casts below throw ClassCastException
	 * otherwise. Each key becomes a NotificationProperty of the same name. A null props sends the
	 * bare event.
	 */
	public void sendEventWithProps(String eventName, Properties props) throws Exception {
		NotificationService service = new NotificationService();
		NotificationType type = service.createNotificationType(eventName);
		Notification notification = service.createNotification(type);
		if (props != null) {
			logger.info("sending event with properties");
			Set<Object> keys = props.keySet();
			Iterator<Object> it = keys.iterator();
			while (it.hasNext()) {
				String next = (String)it.next();
				NotificationProperty np = new NotificationProperty(next);
				np.setValue((String)props.get(next));
				logger.debug("event property: " + next + "=" + props.get(next));
				notification.addProperty(np);
			}
		}
		notification.setMessage("Default notification message");
		service.sendNotification(notification);
		logger.info("User " + System.getProperty("user.name") + " sent a message of type: " + type.toString()); 
	}
	
	/**
	 * An empty Properties skips the copy loop, and null data sends no user data. Stream payloads
	 * are read whole into memory by createOutStream before they are attached.
	 */
	public void sendEventPropsAndPayload(String eventName, Properties props, Object data) throws Exception {
		NotificationService service = new NotificationService();
		BufferedInputStream inStream = null;
		ByteArrayOutputStream outStream = null;
		try {
			NotificationType type = service.createNotificationType(eventName);
			Notification notification = service.createNotification(type);
			if (props != null && !props.isEmpty()) {
				logger.info("sending event with properties");
				Set<Object> keys = props.keySet();
				Iterator<Object> it = keys.iterator();
				while (it.hasNext()) {
					String next = (String)it.next();
					NotificationProperty np = new NotificationProperty(next);
					np.setValue((String)props.get(next));
					logger.debug("event property: " + next + "=" + props.get(next));
					notification.addProperty(np);
				}
			}
			String payloadData = null;
			if (data != null) {
				if (data.getClass() == String.class) {
					payloadData = (String)data;
					notification.setUserData(payloadData.getBytes());
				} else if (data.getClass() == StorageID.class) {
					inStream = new BufferedInputStream(StorageBroker.getInputStream(((StorageID)data).getId()));
					outStream = createOutStream(inStream);
					notification.setUserData(outStream.toByteArray());
				} else if (data.getClass() == File.class) {
					inStream = new BufferedInputStream(new FileInputStream((File)data));
					outStream = createOutStream(inStream);
					notification.setUserData(outStream.toByteArray());
				} else {
					throw new Exception("Unsupported data class: " + data.getClass());
				}
			}
			notification.setMessage("Default notification message");
			notification.setSequenceNumber(System.currentTimeMillis());
			service.sendNotification(notification);
			logger.info("User " + System.getProperty("user.name") + " sent a message of type: " + type.toString()); 
		} finally {
			if (inStream != null)
				inStream.close();
			if (outStream != null)
				outStream.close();
		}
	}
	
	/**
	 * Copies the stream to its end in reads of up to 100 bytes. A zero-length read writes nothing,
	 * and only -1 ends the loop. The caller keeps ownership of inStream and must close it.
	 */
	private ByteArrayOutputStream createOutStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = null;
		byte bytes[] = new byte[100];
		int read = 0;
		outStream = new ByteArrayOutputStream();
		do {
			read = inStream.read(bytes);
			if (read > 0)
				outStream.write(bytes,0,read);
		} while (read > -1);
		return outStream;
	}
	
	/**
	 * props is in the pipe-separated form that createProperties parses, e.g. "po=42|qty=5".
	 */
	public void sendEventPropsAndPayload(String eventName, String props, Object data) throws Exception {
		sendEventPropsAndPayload(eventName, createProperties(props), data);
	}
	
	// Turns "key=value|key2=value2" into properties, one pair per line
	public static Properties createProperties(String params) throws IOException {
		Properties eventProperties = new Properties();
		// Each '|' becomes a line break so that Properties.load sees one pair per line; "a=1|b=2"
		// loads a=1 and b=2. A '|' therefore can never appear inside a value, and null params
		// throws NullPointerException here.
		String propString = params.replaceAll("\\|","\n");
		ByteArrayInputStream bStream = new ByteArrayInputStream(propString.getBytes());	
		eventProperties.load(bStream);
		bStream.close();
		return eventProperties;
	}

	public static void main(String args[]) {
		ExtolEventSender sender = null;
		try {
			Properties eventTypes = new Properties();
			String propFile = "FenvatraEvents.properties";
			String logProperties = "logger.properties";
			String eventType = "";
			Properties eventProps = null;
			// With one or two arguments the default event and logging files are used; with three
			// or four, both files are named first. For example, "order.done" "id=7|n=3" sends the
			// type mapped from order.done with properties id=7 and n=3.
			if (args.length == 1 || args.length == 2) {
				eventType = args[0];
				if (args.length == 2) {
					String eventParams = args[1];
					eventProps = createProperties(eventParams);
				}
			} else if (args.length == 3 || args.length == 4) {
				propFile = args[0]; 
				logProperties = args[1];
				eventType = args[2];
				if (args.length == 4) {
					String eventParams = args[3];
					eventProps = createProperties(eventParams);
				}
			}
	
			// With zero or more than four arguments, both branches above are skipped and the usage
			// message is printed.
			if (args != null && args.length > 0 && args.length <= 4) {
	
				try (FileInputStream in = new FileInputStream(propFile)) {
					eventTypes.load(in);
				}
				PropertyConfigurator.configure(logProperties);		
				sender = new ExtolEventSender();
				boolean validEvent = true;
				// The command-line name is an alias. It must be a key in the event file, and that
				// key's value is the notification type actually sent.
				if (eventTypes.containsKey(eventType)) {
					eventType = eventTypes.getProperty(eventType);
				} else {
					sender.logger.fatal("Unknown event: " + eventType);
					sender.logger.fatal("The event type needs to be set up in " + propFile);
					validEvent = false;
				}
				
				if (validEvent)
					sender.sendEventWithProps(eventType,eventProps);
			} else {
				Logger.getLogger(ExtolEventSender.class).fatal("Incorrect number of arguments.");
				System.out.println("Incorrect number of arguments.");
				System.out.println("Options are:\n1. event.type.name " +
						"\n2. event.type.name prop1=value|prop2=value2" +
						"\n3. eventTypes.properties logging.properties event.type.name" +
						"\n4. eventTypes.properties logging.properties event.type.name prop1=value|prop2=value2");			
			}
		} catch (Exception ex) {
			// Any failure, including a failed send, is printed here and main then returns
			// normally.
			ex.printStackTrace();
		}
	}
	
}
