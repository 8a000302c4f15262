/*
 * Runs ExtolEventSender with its event and storage directories redirected through system
 * properties to fresh temporary folders, then reads back the single event file a send leaves. only
 * is shared with other test classes to load that file as properties.
 */
package com.fenvatra.extol;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import com.extol.storage.StorageBroker;
import com.extol.storage.StorageID;

public class ExtolEventSenderTest {

	private File events;

	@Before
	public void setUp() throws Exception {
		// A new folder per test keeps only from counting earlier tests' events.
		events = Files.createTempDirectory("events").toFile();
		System.setProperty("extol.event.dir", events.getPath());
		System.setProperty("extol.storage.dir", Files.createTempDirectory("storage").toString());
	}

	/** The one notification recorded in dir. */
	public static Properties only(File dir) throws Exception {
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(files[0])) {
			p.load(in);
		}
		return p;
	}

	@Test
	public void mainSendsTheAliasedEventWithItsProperties() throws Exception {
		// Arguments are the event config, the logger config, an alias and pipe-separated key=value
		// pairs; each pair is expected back as property.<key>.
		ExtolEventSender.main(new String[] { "config/FenvatraEvents.properties", "config/logger.properties", "email", "to=a@b.c|sub=Hello there" });
		Properties e = only(events);
		assertEquals("com.fenvatra.email.send", e.getProperty("type"));
		assertEquals("a@b.c", e.getProperty("property.to"));
		assertEquals("Hello there", e.getProperty("property.sub"));
	}

	@Test
	public void mainSendsNothingForAnUnknownAlias() throws Exception {
		// An unknown alias is expected to write nothing and not throw.
		ExtolEventSender.main(new String[] { "config/FenvatraEvents.properties", "config/logger.properties", "nosuch" });
		assertEquals(0, events.listFiles().length);
	}

	@Test
	public void sendEventPropsAndPayloadCarriesTheStoredPayload() throws Exception {
		// The payload is written to storage before sending, and its text is expected verbatim
		// under payload.
		StorageID node = new StorageID(StorageBroker.createPersistentStorageLocation());
		try (OutputStream out = StorageBroker.getOutputStream(node.getId(), false)) {
			out.write("ISA*00~".getBytes());
		}
		new ExtolEventSender().sendEventPropsAndPayload("com.fenvatra.file.in", "filename=a.edi", node);
		Properties e = only(events);
		assertEquals("com.fenvatra.file.in", e.getProperty("type"));
		assertEquals("a.edi", e.getProperty("property.filename"));
		assertEquals("ISA*00~", e.getProperty("payload"));
	}
}
