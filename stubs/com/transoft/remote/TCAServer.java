/*
 * Stand-in for the TCA middleware server, which can't be had. It listens on tca.server.port of
 * tca-server.properties (system property tca.server.config names another file) for the stand-in
 * client com.transoft.cfa.ApplicationProxy. Calls to the application FenvatraJavaApplication are
 * run by the hosted component com.fenvatra.tca.remote.JavaComponent (loaded by name): a new
 * instance per call, init(), its inputs, then execute<Service>(). Calls to the V4 applications
 * are logged and answered from the file named by tca.server.v4.answers:
 *   <Service>.<output>=value                    output of every call (outErrCode 0, outErrMsg
 *                                               blank where the file is silent)
 *   <Service>[<input>/<value>].<output>=value   output when that input has that value
 *   <Service>.row.<n>.<column>=value            result row n (1, 2, ...)
 * Tests start it in-process with start(0, answers) and stop it with stop().
 */
package com.transoft.remote;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class TCAServer {

	public static final String CONFIG_PROPERTY = "tca.server.config";
	public static final String DEFAULT_CONFIG = "tca-server.properties";
	public static final String PORT_KEY = "tca.server.port";
	public static final String ANSWERS_KEY = "tca.server.v4.answers";
	public static final String JAVA_APPLICATION = "FenvatraJavaApplication";
	public static final String JAVA_COMPONENT = "com.fenvatra.tca.remote.JavaComponent";

	private static final Logger logger = Logger.getLogger(TCAServer.class);
	private static ServerSocket server;
	private static Properties answers;

	public static void main(String[] args) throws Exception {
		Properties config = load(System.getProperty(CONFIG_PROPERTY, DEFAULT_CONFIG));
		start(Integer.parseInt(config.getProperty(PORT_KEY)),
				load(config.getProperty(ANSWERS_KEY)));
	}

	static int configuredPort() throws IOException {
		return Integer.parseInt(load(
				System.getProperty(CONFIG_PROPERTY, DEFAULT_CONFIG)).getProperty(PORT_KEY));
	}

	private static Properties load(String fileName) throws IOException {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(fileName)) {
			props.load(in);
		}
		return props;
	}

	/** Starts listening (port 0: a free port) and returns the port. */
	public static synchronized int start(int port, Properties v4Answers) throws IOException {
		final ServerSocket listener = new ServerSocket(port);
		server = listener;
		answers = v4Answers;
		new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Socket sock = listener.accept();
					Thread t = new Thread(() -> serve(sock));
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "TCAServer").start();
		logger.info("TCA stand-in listening on port " + listener.getLocalPort());
		return listener.getLocalPort();
	}

	/** Stops the server of this JVM; false if none runs. */
	public static synchronized boolean stop() throws IOException {
		if (server == null) {
			return false;
		}
		server.close();
		server = null;
		logger.info("TCA stand-in stopped");
		return true;
	}

	@SuppressWarnings("unchecked")
	private static void serve(Socket sock) {
		try (Socket s = sock) {
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			while (true) {
				Map<String, Object> request = (Map<String, Object>) in.readObject();
				HashMap<String, Object> answer = new HashMap<String, Object>();
				if (request.get("stop") == null) {
					try {
						call((String) request.get("app"), (String) request.get("service"),
								(HashMap<String, Object>) request.get("inputs"), answer);
					} catch (Exception e) {
						Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
						logger.error("Call failed", t);
						answer.put("error", t.toString());
					}
				}
				out.writeObject(answer);
				out.flush();
				out.reset();
				if (request.get("stop") != null) {
					stop();
				}
			}
		} catch (EOFException e) {
			// client disconnected
		} catch (Exception e) {
			logger.warn("Connection ended: " + e);
		}
	}

	private static void call(String app, String service, HashMap<String, Object> inputs,
			HashMap<String, Object> answer) throws Exception {
		logger.info(app + " " + service + " " + inputs);
		if (JAVA_APPLICATION.equals(app)) {
			TCARemoteComponent component = (TCARemoteComponent) Class.forName(JAVA_COMPONENT)
					.getDeclaredConstructor().newInstance();
			component.init();
			component.setInputs(new TCAMap(inputs));
			component.getClass().getMethod("execute" + service).invoke(component);
			answer.put("outputs", component.getOutputs().values);
			return;
		}
		HashMap<String, Object> outputs = new HashMap<String, Object>();
		HashMap<String, Object> chosen = new HashMap<String, Object>();
		TreeMap<Integer, HashMap<String, Object>> rows = new TreeMap<Integer, HashMap<String, Object>>();
		outputs.put("outerrcode", 0);
		outputs.put("outerrmsg", "");
		for (String key : answers.stringPropertyNames()) {
			String value = answers.getProperty(key);
			if (key.startsWith(service + "[") && key.contains("].")) {
				String[] cond = key.substring(service.length() + 1, key.indexOf("].")).split("/", 2);
				if (cond[1].equals(String.valueOf(inputs.get(cond[0].toLowerCase())))) {
					chosen.put(key.substring(key.indexOf("].") + 2).toLowerCase(), value);
				}
			} else if (key.startsWith(service + ".row.")) {
				String[] part = key.substring(service.length() + 5).split("\\.", 2);
				rows.computeIfAbsent(Integer.valueOf(part[0]), n -> new HashMap<String, Object>())
						.put(part[1].toLowerCase(), value);
			} else if (key.startsWith(service + ".")) {
				outputs.put(key.substring(service.length() + 1).toLowerCase(), value);
			}
		}
		outputs.putAll(chosen);
		logger.info(app + " " + service + " answers " + outputs + " with " + rows.size() + " rows");
		answer.put("outputs", outputs);
		answer.put("rows", new ArrayList<HashMap<String, Object>>(rows.values()));
	}
}
