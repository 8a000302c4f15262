/*
 * Stand-in for the Business Objects (Crystal) report server, a host program and renderer that
 * can't be had: one small in-memory server on a loopback HTTP port. The folders, reports and
 * report parameters come from a settings file (config/boe-server.properties describes its keys).
 * POST /cms answers the SDK calls of CmsClient: logon (user.<name>=<password> and the setting
 * "authentication"), the CI_INFOOBJECTS queries (conditions NAME=value joined by AND), schedule
 * (each report runs at once into a new instance with its parameter values; an instance with a
 * parameter left without a value fails, status 3) and commit (deletes, stored parameter values).
 * GET /export?id=N serves a finished instance as a minimal PDF naming the report and its values.
 * Start: java com.crystaldecisions.standin.ReportServer [settingsFile], default
 * boe-server.properties, on the port of the setting "port"; a test calls start(0).
 */
package com.crystaldecisions.standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameterSingleValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ReportServer {

	private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*=\\s*('(?:[^']|'')*'|[^\\s']+)");
	private static final ObjectInputFilter WIRE = ObjectInputFilter.Config.createFilter("com.crystaldecisions.**;java.lang.*;java.util.*;!*");

	private final Properties settings = new Properties();
	private final TreeMap<Integer, InfoObject> objects = new TreeMap<>();
	private int nextId = 1;
	private HttpServer http;

	/**
	 * object.<SI_ID>=<SI_KIND>|<SI_NAME>|<parent SI_ID, 0 at the top>; a kind other than Folder is a
	 * report. param.<report SI_ID>.<1, 2, ...>=<name>|<value type>|<range supported>|<description=value,...>
	 */
	public ReportServer(String settingsFile) throws IOException {
		try (FileInputStream in = new FileInputStream(settingsFile)) {
			settings.load(in);
		}
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith("object.")) {
				String[] f = settings.getProperty(key).split("\\|");
				int id = Integer.parseInt(key.substring(7));
				InfoObject o = f[0].equals("Folder") ? new InfoObject() : new InfoObject.Report();
				o.props.put("SI_ID", id);
				o.props.put("SI_KIND", f[0]);
				o.props.put("SI_NAME", f[1]);
				o.props.put("SI_PARENTID", Integer.valueOf(f[2]));
				o.props.put("SI_PARENT_FOLDER", Integer.valueOf(f[2]));
				o.props.put("SI_INSTANCE", false);
				for (int n = 1; o instanceof InfoObject.Report && settings.getProperty("param." + id + "." + n) != null; n++) {
					String[] p = Arrays.copyOf(settings.getProperty("param." + id + "." + n).split("\\|"), 4);
					ReportParameter parameter = new ReportParameter(p[0], Integer.parseInt(p[1]), "true".equals(p[2]));
					for (String d : p[3] == null ? new String[0] : p[3].split(",")) {
						IReportParameterSingleValue value = parameter.defaults.addSingleValue();
						value.setDescription(d.substring(0, d.indexOf('=')));
						value.setValue(d.substring(d.indexOf('=') + 1));
					}
					((InfoObject.Report) o).params.add(parameter);
				}
				objects.put(id, o);
				nextId = Math.max(nextId, id + 1);
			}
		}
	}

	/** Starts the HTTP endpoint on 127.0.0.1 and returns its port (any free one for port 0). */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/cms", ex -> {
			Object result;
			try {
				result = handle((Object[]) read(ex.getRequestBody()));
			} catch (SDKException e) {
				result = e;
			} catch (Exception e) {
				result = new SDKException("The CMS failed: " + e, null);
			}
			send(ex, HttpURLConnection.HTTP_OK, "application/x-java-serialized-object", bytes(result));
		});
		http.createContext("/export", ex -> {
			InfoObject.Report instance = finishedInstance(String.valueOf(ex.getRequestURI().getQuery()));
			if (instance == null) {
				send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", ("No finished report instance for " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, HttpURLConnection.HTTP_OK, "application/pdf", instance.render(true));
			}
		});
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized Object handle(Object[] request) throws SDKException {
		switch ((String) request[0]) {
			case "logon":
				if (request[2] == null || !request[2].equals(settings.getProperty("user." + request[1]))
						|| !settings.getProperty("authentication", "").equals(request[3])) {
					throw new SDKException("Logon of " + request[1] + " failed: wrong user name, password or authentication", null);
				}
				return null;
			case "query":
				return query((String) request[1]);
			case "schedule":
				for (Object o : (InfoObjects) request[1]) {
					run((InfoObject.Report) o);
				}
				return null;
			case "commit":
				InfoObjects committed = (InfoObjects) request[1];
				committed.deleted.forEach(objects::remove);
				for (Object o : committed) {
					if (objects.get(((InfoObject) o).getID()) instanceof InfoObject.Report) {
						((InfoObject.Report) objects.get(((InfoObject) o).getID())).params = ((InfoObject.Report) o).params;
					}
				}
				return null;
			default:
				throw new SDKException("Unknown request " + request[0], null);
		}
	}

	private InfoObjects query(String query) {
		int where = query.toUpperCase().indexOf(" WHERE ");
		InfoObjects result = new InfoObjects();
		for (InfoObject o : objects.values()) {
			int children = 0;
			o.props.remove("SI_LAST_SUCCESSFUL_INSTANCE_ID");
			for (InfoObject c : objects.values()) {
				if (c.props.get("SI_PARENTID").equals(o.getID())) {
					children++;
					if (c.scheduling.status == 1) {
						o.props.put("SI_LAST_SUCCESSFUL_INSTANCE_ID", c.getID());
					}
				}
			}
			o.props.put("SI_CHILDREN", children);
			boolean match = true;
			for (Matcher m = CONDITION.matcher(where < 0 ? "" : query.substring(where + 7)); m.find();) {
				match &= matches(o.props.get(m.group(1).toUpperCase()), m.group(2));
			}
			if (match) {
				result.add(o);
			}
		}
		return result;
	}

	private static boolean matches(Object value, String literal) {
		String s = literal.startsWith("'") ? literal.substring(1, literal.length() - 1).replace("''", "'") : literal;
		if (value instanceof Boolean) {
			return (Boolean) value == (s.equals("1") || s.equalsIgnoreCase("true"));
		}
		return value != null && String.valueOf(value).equalsIgnoreCase(s);
	}

	/** Runs the report into a new instance holding the parameter values it was sent with. */
	private void run(InfoObject.Report report) {
		InfoObject.Report instance = new InfoObject.Report();
		instance.props.putAll(report.props);
		instance.props.put("SI_ID", nextId);
		instance.props.put("SI_PARENTID", report.getID());
		instance.props.put("SI_INSTANCE", true);
		instance.params = report.params;
		for (Object p : report.params) {
			if (((ReportParameter) p).current.isEmpty() && instance.scheduling.errorMessage == null) {
				instance.scheduling.errorMessage = "No value for the parameter " + ((ReportParameter) p).getParameterName();
			}
		}
		instance.scheduling.status = !report.scheduling.rightNow ? 0 : instance.scheduling.errorMessage == null ? 1 : 3;
		objects.put(nextId++, instance);
	}

	private synchronized InfoObject.Report finishedInstance(String query) {
		Matcher m = Pattern.compile("id=(\\d+)").matcher(query);
		InfoObject o = m.find() ? objects.get(Integer.valueOf(m.group(1))) : null;
		return o != null && Boolean.TRUE.equals(o.props.get("SI_INSTANCE")) && o.scheduling.status == 1 ? (InfoObject.Report) o : null;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] bytes(Object o) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(b)) {
			out.writeObject(o);
		}
		return b.toByteArray();
	}

	static Object read(InputStream in) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(in);
		ois.setObjectInputFilter(WIRE);
		return ois.readObject();
	}

	public static void main(String[] args) throws IOException {
		ReportServer server = new ReportServer(args.length > 0 ? args[0] : "boe-server.properties");
		int port = server.start(Integer.parseInt(server.settings.getProperty("port", "8480")));
		System.out.println("Report server stand-in listening on 127.0.0.1:" + port);
	}
}
