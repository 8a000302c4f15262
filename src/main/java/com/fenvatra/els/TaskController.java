/*
 * Runs a data interface that loads queued data files into a database and sends records to remote
 * locations over sockets. Each location configured by an els.socket host property gets its own set
 * of single-thread executors, one each for the P, A and R send types. processQueuedFiles queues
 * matching files for a single-thread load executor, and each load in turn submits a send task for
 * the file's type and location. Failed loads and sends are retried through a scheduled executor,
 * with a key map that keeps at most one pending retry per key. shutdownInterface drains every
 * executor before stopping Derby, and resetInterface rebuilds the static state afterwards.
 */
package com.fenvatra.els;

import com.fenvatra.tca.remote.JavaComponent;
import com.fenvatra.util.DBConnection;
import com.fenvatra.util.PropertyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TaskController {
	private static final Logger logger = Logger.getLogger(TaskController.class);
	/**
	 * Built from the properties file when the class loads, keyed by location code, and replaced
	 * wholesale by resetInterface.
	 */
	public static HashMap<String, ExecutorController> executors = initializeExecutors(JavaComponent.propertiesFileName);
	protected static ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
	protected static ScheduledExecutorService schedExecutor = Executors.newScheduledThreadPool(2);
	private static volatile boolean fileQueueProcessed = false;
	private static DatabaseMaintainer db = new DatabaseMaintainer( JavaComponent.propertiesFileName, "els.db." );
	/**
	 * Holds canonical file paths waiting to be loaded; a path stays at the head until its load
	 * succeeds.
	 */
	public static LinkedBlockingQueue<String> queuedFiles = new LinkedBlockingQueue<String>();
	/**
	 * Only the keys matter (values are empty strings); a key is present while a retry for it is
	 * scheduled and not yet run.
	 */
	public static ConcurrentHashMap<String,String> retryTasks = new ConcurrentHashMap<String,String>();
	
	/**
	 * Collects one ExecutorController per distinct last dot-separated segment of matching keys;
	 * for example, a key els.socket.host.XYZ gives location XYZ. On any error it logs and returns
	 * whatever was collected, which may be empty.
	 */
	private static HashMap<String,ExecutorController> initializeExecutors(String propFile) {
		HashMap<String,ExecutorController> hash = new HashMap<String,ExecutorController>();
		
		try {
			Properties p = new Properties();
			FileInputStream in = new FileInputStream(propFile);
			p.load(in);
			in.close();
	
			Enumeration<Object> keys = p.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();

				if (key.matches("els\\.socket.host\\..*")) {
					String[] parts = key.split("\\.");
					String loc = parts[parts.length-1];
					if (!hash.containsKey(loc ))
						hash.put(loc, new ExecutorController(loc));
				}
			}
			logger.debug("Executors initialized for: " + hash.keySet());
		} catch (Exception ex) {
			logger.error("Error in initializing executors!",ex);
		}
		
		return hash;
	}
		
	/**
	 * Both arguments null sends types A and P for every configured location; both set sends one
	 * type to one location; a single null is only logged. loc must be a key of executors.
	 */
	public static void submitSendTask(String type, String loc) {
		if (type == null && loc == null) {
			Iterator<String> it = executors.keySet().iterator();
			while (it.hasNext()) {
				String location = it.next();
				logger.debug("Submitting send tasks A,P for " + location);
				executors.get(location).submitTask(new SendTask("A",location));
				executors.get(location).submitTask(new SendTask("P",location));
			}
		} else {
			if (type != null && loc != null) {
				logger.debug("Submitting send task for " + type + ", " + loc);
				executors.get(loc).submitTask(new SendTask(type,loc));
			} else {
				logger.error("submitSendTask not supported for " + type + " " + loc);
			}
		}		
	}

	/**
	 * Sends loc + "R" + user on the location's R executor; for example, loc ABC and user u1 give
	 * "ABCRu1". It waits at most timeout milliseconds, so a slow reply surfaces as
	 * TimeoutException.
	 */
	public static ArrayList<String> sendPerformanceRequest(long timeout, String loc, String user) throws InterruptedException, ExecutionException, TimeoutException, Exception {
		StringBuilder data = new StringBuilder();
		data.append(loc).append("R").append(user);
		Future<String> future = executors.get(loc).sendPerfExecutor.submit(new SendTransientTask("R",data.toString(),loc));
		String result = future.get(timeout,TimeUnit.MILLISECONDS);
		// parse data returned
		int start = result.indexOf((char) 2);
		start = result.indexOf((char) 2,start + 1);
		int end = result.indexOf((char) 3);
		result = result.substring(start+1,end);
		String date = result.substring(0, 23);
		String userDef = result.substring(23,24);
		String performance = result.substring(24,30);
		String utilization = result.substring(30,35);
		// get results
		ArrayList<String> outputs = new ArrayList<String>();
		outputs.add(date);
		outputs.add(userDef);
		outputs.add(performance);
		outputs.add(utilization);
		logger.debug("Outputs:" + outputs);
		return outputs;
	}
	
	public static void submitLoadTask() {
		logger.debug("Submitting load task");
		loadExecutor.execute(new LoadTask());
	}
		
	/**
	 * Synchronized so that two scans can't queue the same file twice.
	 */
	public synchronized static void processQueuedFiles(String dataDir, String nameRegex, String propFile, String currentFile) throws IOException {
		logger.info("Checking for files...");
		TreeSet<String> sortedFiles = new TreeSet<String>();
		File dir = new File(dataDir);
		String[] files = dir.list();
		// A file is skipped if its canonical path is already queued, so rescans don't duplicate
		// pending work. The TreeSet then orders the names so files load in name order.
		for (int i = 0; i < files.length; i++) {
			File f = new File(dataDir,files[i]);
			if (!queuedFiles.contains(f.getCanonicalPath()) && files[i].matches(nameRegex) && !f.isDirectory())
				sortedFiles.add(files[i]);
		}
				
		Iterator<String> it = sortedFiles.iterator();
		boolean processedFile = false;
		while (it.hasNext()) {
			String file = it.next();
			File f = new File(dataDir,file);
			if (f.exists()) {
				logger.debug("Found new file in queue: " + file);
				queuedFiles.add(new File(dataDir,file).getCanonicalPath());
				processedFile = true;
			}
			// One load task is submitted per listed name. The load executor has one thread, so
			// these run one after another, and a later task may find the queue already drained.
			submitLoadTask();						
		}
		
		// With nothing new to load, pending A and P records are still pushed to every location.
		if (!processedFile)
			submitSendTask(null,null);
		
		fileQueueProcessed = true;
	}

	/**
	 * Every executor is told to shut down before any is awaited, so they drain in parallel; each
	 * awaited one then gets up to shutdownWait milliseconds before shutdownNow.
	 */
	public synchronized static void shutdownInterface(String propFile) {
		try {
			Properties p = PropertyUtils.createProperties(propFile);
			int shutdownWait = new Integer(p.getProperty("els.pool.shutdown.wait", "60000"));

			// shutdown threads
			logger.info("Shutting down executors...");
			schedExecutor.shutdown();
			loadExecutor.shutdown();
			Iterator<String> iterator = executors.keySet().iterator();
			while (iterator.hasNext())
				executors.get(iterator.next()).shutdownExecs();
			
			// wait for threads to finish...
			boolean shutdown = false; 
			shutdown = schedExecutor.awaitTermination(shutdownWait, TimeUnit.MILLISECONDS);
			if (!shutdown) {
				logger.warn("schedExecutor didn't shut down after " + shutdownWait + " seconds! Shutdown will continue..");
				schedExecutor.shutdownNow();
			} else {
				logger.info("schedExecutor shutdown successfully");				
			}
			
			shutdown = loadExecutor.awaitTermination(shutdownWait, TimeUnit.MILLISECONDS);
			if (!shutdown) {
				logger.warn("loadExecutor didn't shut down after " + shutdownWait + " seconds! Shutdown will continue..");
				loadExecutor.shutdownNow();
			} else {
				logger.info("loadExecutor shutdown successfully");				
			}
			
			iterator = executors.keySet().iterator();
			while (iterator.hasNext())
				executors.get(iterator.next()).waitForShutdown(shutdownWait);
						
			// close derby network server and embedded db...
			NetworkServerControl server = new NetworkServerControl(); 
			server.shutdown();
			logger.info("network derby shutdown successfully");
			
			// Connecting with the els.db.shutdown. properties, falling back to els.db., is the
			// last shutdown step. Any exception from that connect is ignored, and the success
			// message is logged either way.
			DBConnection db = new DBConnection();
			db.setPropertyPrefix("els.db.shutdown.");
			db.setDefaultPropertyPrefix("els.db.");
			db.load(propFile);
			try {
				db.connect();
			} catch (Exception ex) {}
			logger.info("embedded derby shutdown successfully");			
		} catch (Exception e) {
			logger.warn("Error shutting down Argent interface", e);
		}
	}	
	
	/**
	 * Replaces the database maintainer, executors and queue with fresh instances, so
	 * shutdownInterface should already have stopped the old ones. retryTasks is kept as it is.
	 */
	public synchronized static void resetInterface(String propFile) {
		logger.info("Resetting els queue...");
		
		db = new DatabaseMaintainer( propFile, "els.db." );
		executors = initializeExecutors(propFile);
		loadExecutor = Executors.newSingleThreadExecutor();
		schedExecutor = Executors.newScheduledThreadPool(2);

		if (queuedFiles.size() > 0) {
			logger.warn("Restarting queue, previous contents:\n" + queuedFiles);
		}
		
		queuedFiles = new LinkedBlockingQueue<String>();
		fileQueueProcessed = false;
	}
	
	private static class SendTask implements Runnable {
		private static final Logger logger = Logger.getLogger(SendTask.class);
		private String type = null;
		private String loc = null;
		
		public SendTask(String type, String loc) {
			this.type = type;
			this.loc = loc;
		}
				
		public String getType() { return type;	}
		public void setType(String type) { this.type = type; }
		
		public String getLoc() { return loc; }
		public void setLoc(String loc) { this.loc = loc; }
				
		/**
		 * A new RecordProcessor is made per run and always disconnected in finally. On failure a
		 * retry is scheduled only while both the scheduler and this location's executors are still
		 * running, so no retry is scheduled once shutdown has started.
		 */
		public void run() {
			logger.debug("Running send task " + type + " for " + loc);
			
			RecordProcessor rp = new RecordProcessor();
			try {
				rp.connect(JavaComponent.propertiesFileName);
				rp.sendRecords(type, loc);
			} catch (Exception ex) {
				logger.error("Error in sending for type: " + type + "," + loc, ex);

				try {
					if (!TaskController.schedExecutor.isShutdown() && !TaskController.executors.get(loc).isShutdown()) {
						Properties p = PropertyUtils.createProperties(JavaComponent.propertiesFileName);
						logger.info("Checking for retry send task");

						// The key "loc,SEND,type" (for example "ABC,SEND,A") must match the one
						// SubmitSendTask removes, or later retries for this pair would be blocked.
						TaskController.scheduleRetry(new SubmitSendTask(type, loc), loc + ",SEND," + type, new Long(p.getProperty("els.retry.wait", "60000")));
					}
				} catch (Exception e) {
					logger.warn("Error submitting retry load task", e);
				}				
			} finally {
				rp.disconnectAll();
			}
		}		
	}
	
	private static class SendTransientTask implements Callable<String> {
		private static final Logger logger = Logger.getLogger(SendTransientTask.class);
		private String type = null;
		private String data = null;
		private String loc = null;
		
		public SendTransientTask(String type, String data, String loc) {
			this.type = type;
			this.data = data;
			this.loc = loc;
		}
				
		/**
		 * Opens a socket connection configured for loc and sends data once, returning the reply
		 * line. Every failure is logged and rethrown so the caller's Future.get reports it, and
		 * the socket is always closed.
		 */
		public String call() throws Exception { 
			logger.debug("Running send transient task");
			SocketSender sender = new SocketSender();
			String result = null;

			try {
				sender.configureByProps(JavaComponent.propertiesFileName,loc);
				sender.connect(type);				
				result = sender.sendLine(data,1,type);
				
			} catch (SocketException se) {
				logger.error("Error sending transient data to " + sender.getHost() + " on port " + sender.getPort(), se);
				throw se;
			} catch (SocketTimeoutException ste) {
				logger.error("Error sending transient data to " + sender.getHost() + " on port " + sender.getPort(), ste);
				throw ste;
			} catch (Exception ex) {
				logger.error("Error in transient record processing",ex);
				throw ex;
			} finally {
				sender.disconnect();
			}
			logger.debug("Returning from send Transient task: " + result);
			return result;
		}		
	}
	
	private static class LoadTask implements Runnable {
		private static final Logger logger = Logger.getLogger(LoadTask.class);
		/**
		 * Each queued path is only peeked before loading and polled afterwards. If loadRecords
		 * throws, the file stays at the head and is loaded again by the retry.
		 */
		public void run() {
			logger.info("Running load task");			
			RecordProcessor rp = new RecordProcessor();

			try {
				rp.connect(JavaComponent.propertiesFileName);

				String file = null;
				while ((file = queuedFiles.peek()) != null) {
					String[] sections = file.split("\\.");
					// The type is the text after the last dot and the location is characters 3 to
					// 5 of the file name; for example, "xx_ABC.P" gives type P and location ABC.
					String type = sections[sections.length-1];
					String loc = new File(file).getName().substring(3,6);
				
					rp.loadRecords(file,type,loc);
					queuedFiles.poll();
					submitSendTask(type,loc);
				} 
			} catch (Exception ex) {
				logger.error("Error in record processing",ex);

				try {
					if (!TaskController.schedExecutor.isShutdown() && !TaskController.loadExecutor.isShutdown()) {
						Properties p = PropertyUtils.createProperties(JavaComponent.propertiesFileName);
						logger.info("Submitting retry load task");
						
						// All load retries share the single key LOAD, so at most one is pending at
						// a time.
						TaskController.scheduleRetry(new SubmitLoadTask(),"LOAD", new Long(p.getProperty("els.retry.wait", "60000")));
					}
				} catch (Exception e) {
					logger.warn("Error submitting retry load task", e);
				}				
			} finally {
				rp.disconnectAll();
				logger.info("finished load task");
			}
		}
	}
	
	private static class SubmitSendTask implements Runnable {
		private String type;
		private String loc;
		
		public SubmitSendTask(String type, String loc) {
			this.type = type;
			this.loc = loc;
		}
		
		/**
		 * The send is resubmitted before the key is removed, so a failure of this new send while
		 * the key is still present won't schedule a second retry.
		 */
		public void run() {
			submitSendTask(type,loc);
			// same key format as used when the retry was scheduled
			String id = loc + ",SEND," + type;
			retryTasks.remove(id);
			logger.debug("Removing " + id);
		}		
	}
	
	private static class SubmitLoadTask implements Runnable {	
		public void run() {
			submitLoadTask();
			retryTasks.remove("LOAD");
		}
	}
	
	/**
	 * Holds one single-thread executor per send type for one location, so sends of the same type
	 * to the same location never overlap.
	 */
	public static class ExecutorController {
		public ExecutorService sendPlanExecutor;
		public ExecutorService sendActualExecutor;
		public ExecutorService sendPerfExecutor;
		protected Hashtable<String,ExecutorService> hash = new Hashtable<String,ExecutorService>();
		boolean shutdown = false;
		String location = null;
		
		public ExecutorController(String location) {
			sendPlanExecutor = Executors.newSingleThreadExecutor();
			sendActualExecutor = Executors.newSingleThreadExecutor();
			sendPerfExecutor = Executors.newSingleThreadExecutor();
			
			hash.put("P", sendPlanExecutor);
			hash.put("A", sendActualExecutor);
			hash.put("R", sendPerfExecutor);
			
			this.location = location;
		}
		
		/**
		 * A task whose type is not P, A or R finds no executor.
		 */
		public void submitTask(SendTask task) {
			hash.get(task.getType()).submit(task);			
		}
		
		public void submitAllSendTasks() {
			sendActualExecutor.submit(new SendTask("A",location));
			sendPlanExecutor.submit(new SendTask("P",location));
		}
		
		/**
		 * Sets the flag that SendTask checks before scheduling a retry, then stops all three
		 * executors from taking new tasks.
		 */
		public synchronized void shutdownExecs() {
			shutdown = true;
			sendActualExecutor.shutdown();
			sendPerfExecutor.shutdown();
			sendPlanExecutor.shutdown();
		}
		
		/**
		 * Waits on each type's executor in turn, so the total wait can reach three times
		 * shutdownWait.
		 */
		public void waitForShutdown(int shutdownWait) throws InterruptedException {
			Iterator<String> it = hash.keySet().iterator();
			while (it.hasNext()) {
				String type = it.next();
				boolean shutdown = hash.get(type).awaitTermination(shutdownWait, TimeUnit.MILLISECONDS);
				if (!shutdown) {
					logger.warn("Executor " + location + "," + type + " didn't shut down after " + shutdownWait + " seconds! Shutdown will continue..");
					hash.get(type).shutdownNow();
				} else {
					logger.info("Executor " + location + "," + type + " shutdown successfully");				
				}
			}
		}

		public boolean isShutdown() { return shutdown; }
	}
	
	/**
	 * Checking and inserting the key under one lock keeps two failing tasks from both scheduling a
	 * retry for the same key.
	 */
	public static void scheduleRetry(Runnable r, String key, Long wait) {
		synchronized (retryTasks) {
			logger.debug(retryTasks.keySet());
			if (!retryTasks.containsKey(key)) {
				logger.debug("scheduling retry task with key:" + key);
				retryTasks.put(key, "");
				schedExecutor.schedule(r, wait, TimeUnit.MILLISECONDS);
			} else {
				logger.debug("Retry task already scheduled for key:" + key);
			}
		}
	}

	/**
	 * Runs a single scan of the configured data directory, using the file-name regex from the
	 * properties. Any Throwable is logged rather than propagated.
	 */
	public static void main(String[] args) {
		try {
			PropertyConfigurator.configureAndWatch("fenvatra.properties");
			Properties p = PropertyUtils.createProperties(JavaComponent.propertiesFileName);

			String dataDir = p.getProperty("els.data.dir");
			String fileRegex = p.getProperty("els.data.fileRegex");
			String inputFile = null;

			processQueuedFiles(dataDir, fileRegex, JavaComponent.propertiesFileName, inputFile);
	    } catch (Throwable t) {
	    	logger.error("Error in SendElsData:",t);	    	
	    }
	}
}
