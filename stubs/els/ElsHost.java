/*
 * Stand-in for the ELS labour system's socket host, which can't be had. For each location <LOC>
 * of the ELS settings (els.socket.host.<LOC>) it listens on loopback at the ports
 * els.socket.{plan,actual,perf}.port.<LOC> and reads the frames com.fenvatra.els.SocketSender
 * writes (0x01, 5-digit line number, '0', 0x02, data, 0x03, 0x04).
 *  - plan (P) and actual (A): each line is appended to <LOC>.<type> in the output folder and
 *    answered with the ack byte els.socket.acks.success.
 *  - performance (R): the request <LOC>R<user> is answered with a frame holding the request, a
 *    second 0x02 and the user's figures: last time (23 chars), user-defined field (1), performance
 *    (6, 000.00) and utilization (5, 000.0), from the users' figures file, where
 *    <LOC>.<user>=lastTime|userDef|performance|utilization (an unknown user gets no figures).
 * Start: java els.ElsHost [usersFile [outDir]] (defaults els-users.properties, els/received), with
 * the settings of fenvatra.properties (system property fenvatra.config names another file).
 * Tests create it with port 0 settings and read the ports taken with port(key).
 */
package els;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ElsHost {

	private static final Logger logger = Logger.getLogger(ElsHost.class);
	private static final String[][] TYPES = { { "P", "els.socket.plan.port." }, { "A", "els.socket.actual.port." },
			{ "R", "els.socket.perf.port." } };

	private final Properties users;
	private final File dir;
	private final int ack;
	private final Map<String, Integer> ports = new HashMap<String, Integer>();
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();

	public ElsHost(Properties settings, Properties users, File dir) throws IOException {
		this.users = users;
		this.dir = dir;
		this.ack = Integer.parseInt(settings.getProperty("els.socket.acks.success"));
		dir.mkdirs();
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith("els.socket.host.")) {
				String loc = key.substring(key.lastIndexOf('.') + 1);
				for (String[] type : TYPES) {
					listen(loc, type[0], type[1] + loc, Integer.parseInt(settings.getProperty(type[1] + loc)));
				}
			}
		}
	}

	/** The port taken for a port key of the settings, e.g. els.socket.actual.port.ATL. */
	public int port(String key) {
		return ports.get(key);
	}

	public void stop() throws IOException {
		for (ServerSocket s : listeners) {
			s.close();
		}
	}

	private void listen(final String loc, final String type, String key, int port) throws IOException {
		final ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		listeners.add(listener);
		ports.put(key, listener.getLocalPort());
		logger.info("ELS stand-in listening for " + loc + "," + type + " on port " + listener.getLocalPort());
		new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					final Socket s = listener.accept();
					Thread t = new Thread(() -> serve(s, loc, type));
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "ElsHost-" + loc + type).start();
	}

	private void serve(Socket sock, String loc, String type) {
		try (Socket s = sock) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String[] frame;
			while ((frame = readFrame(in)) != null) {
				logger.info("ELS " + loc + "," + type + " line " + frame[0] + ": " + frame[1]);
				if ("R".equals(type)) {
					out.write(("\u0001" + frame[0] + "0\u0002" + frame[1] + "\u0002" + figures(loc, frame[1])
							+ "\u0003\u0004").getBytes("ISO-8859-1"));
				} else {
					synchronized (this) {
						try (FileWriter w = new FileWriter(new File(dir, loc + "." + type), true)) {
							w.write(frame[1] + "\n");
						}
					}
					out.write(ack);
				}
				out.flush();
			}
		} catch (IOException e) {
			logger.warn("ELS connection ended: " + e);
		}
	}

	/** Line number and data of the next frame, or null at the end of the stream. */
	private static String[] readFrame(InputStream in) throws IOException {
		int c;
		while ((c = in.read()) != 0x01) {
			if (c == -1) {
				return null;
			}
		}
		byte[] number = in.readNBytes(5);
		if (number.length < 5 || in.read() != 0x30 || in.read() != 0x02) {
			throw new IOException("Bad frame header");
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		while ((c = in.read()) != 0x03) {
			if (c == -1) {
				throw new IOException("Frame not ended");
			}
			data.write(c);
		}
		if (in.read() != 0x04) {
			throw new IOException("Frame not ended");
		}
		return new String[] { new String(number, "ISO-8859-1"), data.toString() };
	}

	private String figures(String loc, String request) {
		String user = request.substring(loc.length() + 1);
		String v = users.getProperty(loc + "." + user);
		if (v == null) {
			return "";
		}
		String[] f = v.split("\\|");
		return String.format(Locale.US, "%-23.23s%-1.1s%06.2f%05.1f", f[0], f[1], Double.parseDouble(f[2]),
				Double.parseDouble(f[3]));
	}

	private static Properties load(String file) throws IOException {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	public static void main(String[] args) throws IOException {
		new ElsHost(load(System.getProperty("fenvatra.config", "fenvatra.properties")),
				load(args.length > 0 ? args[0] : "els-users.properties"),
				new File(args.length > 1 ? args[1] : "els/received"));
	}
}
