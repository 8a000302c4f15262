package com.fenvatra.tca.remote;

import com.fenvatra.util.PropertyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * This class is responsible for processing files in a directory.
 * 
 *
 */
public class FileController {
	
	private Logger logger = Logger.getLogger(FileController.class);

	private String dataDir = null;
	private int maxThreads = 1;
	private ConcurrentHashMap<String, String> workQueue;
	private ExecutorService exec = null;
	
	/**
	 * Constructor, Each object is created with an instance of ExecutorService of fixedthreadpool
	 */
	public FileController(String loc, int threads) {
		
		dataDir = loc;
		maxThreads = threads;
		// The pool size is fixed here. threads must be at least 1, or newFixedThreadPool throws
		// IllegalArgumentException.
		exec = Executors.newFixedThreadPool(maxThreads);
		workQueue = new ConcurrentHashMap<String, String>();
	}
	
	/**
	 * Returns the workqueue
	 * @return : workqueue
	 */
	public ConcurrentHashMap<String, String> getWorkQueue(){
		
		return workQueue;
	}
	
	/**
	 * Method does the processing of files, lists the files in the directory and,
	 * for each file not yet in the workqueue, submits a copy of the task for it.
	 * @param prop : Properties from property file
	 * @param taskExample : Callable task, which will be called when ExecutorService is processed
	 * @throws Exception
	 */
	
	public void loadFiles(Properties prop, CallableTask taskExample) throws Exception
	{
		if(!exec.isShutdown()){
			// dataDir must name an existing, readable directory, since listFiles returns null
			// otherwise.
			File[] files = new File(dataDir).listFiles();
	
			for(File f:files)
			{
				if(!f.isDirectory())
				{
					// The canonical path is the map key, so one file reached by different paths
					// gets a single entry.
					String name = f.getCanonicalPath();
					
					// putIfAbsent claims the file atomically. Only the caller that gets null
					// submits it, so a file already queued ("N") or running ("W") is not submitted
					// twice.
					String status = workQueue.putIfAbsent(name,"N");
					if(status == null){
						CallableTask task = taskExample.newCopy();
						task.setData(name);
						task.setProp(prop);
						task.setWorkQueue(workQueue);
						
						exec.submit(task);
					}
				}
			}
		}else{
			logger.warn("Executor is shutdown, will not process files");
		}
	}
	
	/**
	 * Method does the shutdown of ExecutorService, waiting up to the configured time
	 * for running tasks before forcing it.
	 * @param propFile : The file which contains the required properties for FileController
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws InterruptedException
	 */
	public void shutdown(String propFile) throws FileNotFoundException, IOException, InterruptedException{
		Properties p = PropertyUtils.createProperties(propFile);
		// The wait is in milliseconds, defaulting to 60000 when the property is absent. A
		// non-numeric value throws NumberFormatException.
		int shutdownWait = new Integer(p.getProperty("els.pool.shutdown.wait", "60000"));
		// After this, loadFiles only logs a warning and submits nothing.
		exec.shutdown();
		boolean shutdown = exec.awaitTermination(shutdownWait,TimeUnit.MILLISECONDS);
		if(!shutdown) {
			logger.warn("FileController executor didn't shut down after " + shutdownWait + " milliseconds! Shutdown will continue..");
			// Queued tasks never run here, so their entries stay in workQueue as "N".
			exec.shutdownNow();
		}else {
			logger.info("FileController executor  shutdown successfully");
		}
	}
}
