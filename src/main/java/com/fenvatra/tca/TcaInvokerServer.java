/*
 * Runs a socket server that reads command lines from clients, forwards each command to a remote
 * TCA endpoint on a worker thread, and writes a result string back to the client. Each command
 * becomes a TcaTask with an id from taskId and is kept in taskHash until its worker finishes, so
 * showActiveTasks and the polling warnings only see unfinished work. serviceConnection waits on
 * each task's Future before it reads the next line, so the commands on one connection run one
 * after another. main loads the properties, registers a management bean and runs
 * waitForSocketsLoop until shutdown closes the server socket; the three executors are then
 * drained.
 */
package com.fenvatra.tca;

import com.fenvatra.extol.bps.FenvatraFunctions;
import com.fenvatra.mbeans.TcaInvokerMngmt;
import com.fenvatra.tca.services.FenvatraJavaApplication;
import com.fenvatra.tca.services.FenvatraProgApplication;
import com.fenvatra.tca.services.CallSvcService;
import com.fenvatra.tca.services.FtpPutService;
import com.fenvatra.util.PropertyUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TcaInvokerServer {
	public static final String POLLING_DIRECTORY_KEY = "tcaCmd.poll.dir";
	public static final String POLLING_INTERVAL_KEY = "tcaCmd.poll.interval";
	public static final String TCA_HOST_KEY = "tca.host";
	public static final String TCA_PORT_KEY = "tca.port";
	public static final String PROGRAM_TIMEOUT_KEY = "tca.prog.timeout";
	public static final String PROGRAM_POLL_FREQ_KEY = "tca.prog.pollFreq";
	public static final String SHUTDOWN_WAIT_KEY = "tca.shutdown.wait";
	public static final String SOCKET_PORT_KEY = "tca.invoker.port";
	public static final String CALL_COMPONENT_NAME = "CallCmp";
	public static final String JAVA_COMPONENT_NAME = "JavaComponent";
	public static final String CALL_SERVICE_NAME = "CallSvc";
	public static final String FTP_PUT_SERVICE_NAME = "FtpPut";

	public static Logger logger = Logger.getLogger(TcaInvokerServer.class);

	private ExecutorService socketExecutor = null;
	/**
	 * Runs only the repeating "has not finished" checks from submitPollingTask; the other two
	 * executors are created on demand in waitForSocketsLoop.
	 */
	private ScheduledExecutorService pollService = Executors
			.newScheduledThreadPool(5);
	private ExecutorService tcaTaskExecutor = null;
	private boolean keepRunning = true;
	private transient Properties props = new Properties();
	private String propFileName = null;
	private ServerSocket serverSocket = null;
	/**
	 * incrementAndGet is applied before use, so the first task gets id 2.
	 */
	private AtomicLong taskId = new AtomicLong(1);
	/**
	 * Holds each task from the moment it is created until the finally block of its worker removes
	 * it.
	 */
	private ConcurrentHashMap<Long, TcaTask> taskHash = new ConcurrentHashMap<Long, TcaTask>();

	/**
	 * A load failure is only logged and leaves props empty, so the later port lookup in
	 * waitForSocketsLoop fails with a NumberFormatException.
	 */
	private TcaInvokerServer(String propertiesFile) {
		this.propFileName = propertiesFile;
		try {
			props.load(new FileInputStream(propertiesFile));
		} catch (IOException ioe) {
			logger.warn("Error in loading props", ioe);
		}
	}

	/**
	 * Builds a snapshot of toString values for the tasks still in taskHash, meaning submitted and
	 * not yet completed.
	 */
	public ArrayList<String> showActiveTasks() {
		ArrayList<String> result = new ArrayList<String>();
		for (TcaTask t : taskHash.values()) {
			result.add(t.toString());
		}

		return result;
	}

	private void waitForSocketsLoop() throws InterruptedException,
			NumberFormatException, IOException {
		logger.debug("Entering socket wait loop");
		// Each resource is created only if it is still null, so a second call reuses the socket
		// and executors it already has.
		if (serverSocket == null) {
			serverSocket = new ServerSocket(Integer.parseInt(props
					.getProperty(SOCKET_PORT_KEY)));
		}
		if (socketExecutor == null) {
			socketExecutor = Executors.newCachedThreadPool();
		}
		if (tcaTaskExecutor == null) {
			tcaTaskExecutor = Executors.newCachedThreadPool();
		}

		// Any exception ends the loop, including the SocketException that accept throws once
		// shutdown has closed the server socket.
		while (keepRunning) {
			try {
				Socket newConnection = serverSocket.accept();
				serviceConnection(newConnection);
			} catch (Exception e) {
				logger.error("Error:", e);
				keepRunning = false;
			} finally {
				if (keepRunning) {
				}
			}
		}

		// All three executors stop taking work first and are then awaited one at a time, each for
		// up to tca.shutdown.wait ms (default 60000), so the full wait can reach 180000 ms before
		// shutdownNow applies.
		socketExecutor.shutdown();
		pollService.shutdown();
		tcaTaskExecutor.shutdown();
		boolean shutdown = pollService.awaitTermination(Long.parseLong(props
				.getProperty(SHUTDOWN_WAIT_KEY, "60000")),
				TimeUnit.MILLISECONDS);
		if (!shutdown) {
			pollService.shutdownNow();
		}

		shutdown = socketExecutor.awaitTermination(Long.parseLong(props
				.getProperty(SHUTDOWN_WAIT_KEY, "60000")),
				TimeUnit.MILLISECONDS);
		if (!shutdown) {
			socketExecutor.shutdownNow();
		}
		shutdown = tcaTaskExecutor.awaitTermination(Long.parseLong(props
				.getProperty(SHUTDOWN_WAIT_KEY, "60000")),
				TimeUnit.MILLISECONDS);
		if (!shutdown) {
			tcaTaskExecutor.shutdownNow();
		}

	}

	private void serviceConnection(final Socket s)
			throws InterruptedException, ExecutionException, IOException {
		// Reads lines until the end of the stream or a "***" line; blank lines are skipped.
		Callable<String> command = new Callable<String>() {
			public String call() throws Exception {
				InputStream in = s.getInputStream();
				String output = "";
				try {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in));

					String line = null;
					while ((line = br.readLine()) != null) {
						if (line.equals("***"))
							break;
						logger.debug("data:" + line);
						if ("STOP".equals(line)) {
							// only a client on this machine may stop the server
							if (s.getInetAddress().isLoopbackAddress()) {
								shutdown();
							}
						} else {
							if (line != null && line.trim().length() > 0) {
								line = line.trim();
								TcaTask task = new TcaTask(taskId.incrementAndGet(), line, null, new Date());
								taskHash.put(task.getTaskId(), task);
								submitTcaTask(task);
								// For "CallCmp__CallSvc__PGM1__LIB", parts[0] is "CallCmp", so
								// tca.prog.pollFreq.CallCmp is tried before the plain key. If
								// neither key is set, parseLong fails after the task has already
								// been submitted.
								String[] parts = line.split("__");
								long delay = Long.parseLong(props.getProperty(PROGRAM_POLL_FREQ_KEY + "." + parts[0], props.getProperty(PROGRAM_POLL_FREQ_KEY)));
								submitPollingTask(task.getTaskId(),
										delay);
								// Blocks until the worker returns. The worker catches its own
								// errors, so this yields "" when it fails before execute, or
								// "code|msg" once the service has run. Each command overwrites
								// output, so the client receives only the last result.
								output = task.getResult().get();
								logger.debug("Output is " + output);
							}
						}
					}

					// line is null here at the end of the stream, or "***".
					System.out.println(line);
				} catch (Exception ex) {
					logger.error("Error:", ex);
				} finally {
					// The reply is written even after an error; it is empty if no command
					// completed.
					OutputStreamWriter osw = null;
					try {
						logger.debug("Writing message to client...");
						OutputStream out = s.getOutputStream();
						osw = new OutputStreamWriter(out);
						osw.write(output);
						osw.flush();
						osw.close();
						logger.debug("Finished returning data to client");
					} catch (Exception ex) {
						logger.warn("Error in returning data", ex);
					} finally {
					
						FenvatraFunctions.closeObject(osw);
						FenvatraFunctions.closeObject(in);
						FenvatraFunctions.closeObject(s);
					}
				}
				return null;
			}
		};

		socketExecutor.submit(command);
	}

	private void submitTcaTask(final TcaTask task) {
		logger.debug("submitting tca task...");
		// The worker returns sb in every case, because the exceptions are caught before the
		// return.
		Callable<String> processCallable = new Callable<String>() {
			public String call() throws Exception {
              StringBuilder sb = new StringBuilder();
				try {
					String host = props.getProperty(TCA_HOST_KEY);
					int port = Integer.parseInt(props.getProperty(TCA_PORT_KEY));
					// an optional "++port" suffix overrides the configured TCA port
					String[] tmpValues = task.getCommand().split("\\+\\+");
					if (tmpValues.length == 2) {
						port = Integer.parseInt(tmpValues[1]);
					}
					logger.debug("Connecting to tca at " + host + ":" + port);
					Socket s = new Socket(host, port);
					
					
					// values[2] is the program for CallCmp and the partner for FtpPut, and it
					// chooses the per-command timeout key.
					String[] values = tmpValues[0].split("__");
/*Call Program: CallCmp__CallSvc__in_Program__in_Loc
FTP Put: JavaComponent__FtpPut__in_Partner__in_SiteId__in_Duns__in_FileType__in_FileName*/
					/* socket timeout per program, falling back to the default timeout */
					s.setSoTimeout(Integer.parseInt(props.getProperty(PROGRAM_TIMEOUT_KEY + "." + values[2], props.getProperty(PROGRAM_TIMEOUT_KEY))));
					if (CALL_COMPONENT_NAME.equals(values[0])) {
						FenvatraProgApplication tcaComp = new FenvatraProgApplication();
						tcaComp.connect(s);
						if (!CALL_SERVICE_NAME.equals(values[1])) {
							throw new Exception("Unknown service name: " + values[1]);
						}
						CallSvcService tcaService = null;
						try {
							tcaService = tcaComp.getCallSvcService();
							tcaService.setinProgram(values[2]);
							tcaService.setinLoc(values[3]);
							tcaService.execute();
							// A code of 8 with message "x" leaves sb as "8|x". The throw below
							// only logs the error, and the caller still receives that text.
							sb.append(tcaService.getoutErrCode()).append("|").append(tcaService.getoutErrMsg());
							if (tcaService.getoutErrCode() != 0) {
								throw new FenvatraTcaException(sb.toString());
							}
						} finally {
							// The service is released before its component, and both are released
							// even when execute or the error check throws.
							TcaInvoker.disconnect(tcaService);
							TcaInvoker.disconnect(tcaComp);
						}
						
					} else if (JAVA_COMPONENT_NAME.equals(values[0])) {
						FenvatraJavaApplication tcaComp = new FenvatraJavaApplication();
						tcaComp.connect(s);
						if (!FTP_PUT_SERVICE_NAME.equals(values[1])) {
							throw new Exception("Unknown service name: " + values[1]);
						}
						FtpPutService tcaService = null;
						try {
							tcaService = tcaComp.getFtpPutService();
							tcaService.setinPartner(values[2]);
							tcaService.setinSiteId(values[3]);
							tcaService.setinDuns(values[4]);
							tcaService.setinFileType(values[5]);
							tcaService.setinFileName(values[6]);
							tcaService.execute();
							sb.append(tcaService.getoutErrCode()).append("|").append(tcaService.getoutErrMsg());
							if (tcaService.getoutErrCode() != 0) {
								throw new FenvatraTcaException(sb.toString());
							}
						} finally {
							TcaInvoker.disconnect(tcaService);
							TcaInvoker.disconnect(tcaComp);
						}
					} else {
						throw new Exception("Unknown component name: " + values[0]);
					}
					
					logger.info(task + " finished successfully!");
				} catch (Exception ex) {
					System.err.println("Error");
					logger.error("Error in " + task.getCommand(), ex);
				} finally {
					// Removing the task here, whatever the outcome, drops it from showActiveTasks
					// and ends its polling chain at the next check.
					taskHash.remove(task.getTaskId());
				}
				return sb.toString();
			}
		};

		Future<String> f = tcaTaskExecutor.submit(processCallable);
		// The Future is stored before submitTcaTask returns, so serviceConnection and the polling
		// check can call getResult safely right after.
		task.setResult(f);
	}

	private void submitPollingTask(final long taskId, final long delay) {
		// The check fires after delay ms and schedules itself again while the task is still mapped
		// and not done. With a delay of 30000, a job that runs 95 s logs three warnings.
		pollService.schedule(new Runnable() {
			public void run() {
				TcaTask task = taskHash.get(taskId);
				if (task != null && !task.getResult().isDone()) {
					logger.warn(task.getCommand()
							+ " has not finished!");
					submitPollingTask(taskId, delay);
				}
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Closing the socket wakes the blocked accept so the loop sees keepRunning false. Connections
	 * already being served carry on in their own threads.
	 */
	public void shutdown() {
		logger.info("Shutdown command received");
		try {
			keepRunning = false;
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (Exception ex) {
			logger.warn("Error in shutting down:", ex);
		}

	}

	/**
	 * Swaps in a whole new Properties object built from the same file; lookups made after the
	 * swap, such as the timeouts for later tasks, see the new values.
	 */
	public void reloadProperties() throws IOException {
		logger.info("Reloading properties...");
		props = PropertyUtils.createProperties(propFileName);
	}

	/**
	 * args[0] is both the log4j configuration, watched for changes, and the server properties
	 * file. If the management bean cannot be registered, the error is only logged and the server
	 * still starts.
	 */
	public static void main(String[] args) {
		PropertyConfigurator.configureAndWatch(args[0]);
		System.out.println("Starting TcaInvokerServer...");
		TcaInvokerServer server = new TcaInvokerServer(args[0]);

		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName("com.fenvatra.mbeans:type=TcaInvoker");
			TcaInvokerMngmt mbean = new TcaInvokerMngmt(server);
			mbs.registerMBean(mbean, name);
		} catch (Exception e1) {
			logger.warn("Error in setting up Mbeans", e1);
		}

		try {
			server.waitForSocketsLoop();
		} catch (Exception e) {
			logger.error("Error", e);
			e.printStackTrace();
		}

		logger.info("Server Shutting down...");
	}
}
