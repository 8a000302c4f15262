/*
 * Runs a configured list of programs against several locations in parallel, one pool task per
 * location, over a TCA connection whose host and port come from properties. main takes
 * comma-separated locations and a job identifier and loads the properties. runPrograms then looks
 * up the job's comma-separated program names, submits one CallServiceTask per location, and waits
 * in timed rounds, logging a warning after each round that ends unfinished. The properties sit in
 * a static field read by the manager and by every task. configure must run again before each later
 * runPrograms, since runPrograms shuts the pool down.
 */
package com.fenvatra.tca;

import com.fenvatra.tca.services.FenvatraProgApplication;
import com.fenvatra.tca.services.CallSvcService;
import com.fenvatra.util.PropertyUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class TcaCallServiceManager {
  
  /**
   * Names the system property that holds the properties file path; when it is unset, main uses
   * DEFAULT_PROPERTIES_FILE.
   */
  public static final String FENVATRA_CONFIG_PROPERTY = "fenvatra.config";

  public static final String DEFAULT_PROPERTIES_FILE = "v4executor.properties";

  public static final String TCA_HOST_KEY = "v4executor.tca.host";
  public static final String TCA_PORT_KEY = "v4executor.tca.port";
  /**
   * Prefix only: job identifier X is looked up as "v4executor.jobs.X", whose value is a
   * comma-separated list of program names.
   */
  public static final String V4_EXECUTOR_JOBS_CODE_KEY = "v4executor.jobs.";
  public static final String TCA_NUM_THREADS_KEY = "v4executor.tca.threads";
  /**
   * Seconds for the first wait round (default 1200); each later round uses the loop time instead
   * (default 300).
   */
  public static final String V4_EXECUTOR_INITIAL_TIME_KEY = "v4executor.initial.time";
  public static final String V4_EXECUTOR_LOOP_TIME_KEY = "v4executor.loop.time";

  private ExecutorService executor = null;
  private static Properties props = null;
  /**
   * Maps each location to its pending Future; each task removes its own entry when it ends, and a
   * duplicate location replaces the earlier entry.
   */
  private ConcurrentHashMap<String, Future<ArrayList<String>>> tasks = 
      new ConcurrentHashMap<String, Future<ArrayList<String>>>();
  private static final Logger logger = Logger.getLogger(TcaCallServiceManager.class);

  
  /**
   * Must run before runPrograms, because each configure creates the thread pool, sized by
   * v4executor.tca.threads.
   */
  public void configure(String propFileName) throws FileNotFoundException, IOException {
    props = PropertyUtils.createProperties(propFileName);
    executor = Executors.newFixedThreadPool(Integer.parseInt(props.getProperty(TCA_NUM_THREADS_KEY)));    
  }

  /**
   * Set the properties for testing this class.
   * 
   * @param newProps
   */
  public void configure(Properties newProps) {
    this.props = newProps;
    executor = Executors.newFixedThreadPool(Integer.parseInt(props.getProperty(TCA_NUM_THREADS_KEY)));
  }
  
  /**
   * Runs all of the programs listed under the provided job identifier.
   * 
   * @param locs the locations on which to execute.
   * @param jobIdentifier taken from the property file.
   * @throws InterruptedException 
   */
  public void runPrograms(ArrayList<String> locs, String jobIdentifier) 
        throws InterruptedException {
    // No trimming is done, so spaces around commas stay part of a program name.
    String[]progs = props.getProperty(V4_EXECUTOR_JOBS_CODE_KEY + jobIdentifier).split(",");
    ArrayList<String> jobs = new ArrayList<String>(Arrays.asList(progs));

    for(String loc : locs) {
      tasks.put(loc, executor.submit(new CallServiceTask(loc, jobs)));      
    }
    // Submitted tasks still finish, but the pool accepts no new work afterwards.
    executor.shutdown();

    int secondsToWait = Integer.parseInt(props.getProperty(V4_EXECUTOR_INITIAL_TIME_KEY, "1200"));
    long start = System.currentTimeMillis();
    boolean firstTime = true;

    // awaitTermination returns false on timeout; the loop never gives up, it only logs. With the
    // defaults, warnings come at about 1200, 1500 and 1800 seconds, and so on.
    while(!executor.awaitTermination(secondsToWait, TimeUnit.SECONDS)) {
      logger.warn("Execution of " + jobIdentifier + " for " + locs + " hasn't finished in " + 
          ((System.currentTimeMillis() - start) / 1000) + " seconds");

      // The switch to the loop time happens only once, after the first round.
      if(firstTime) {
        secondsToWait = Integer.parseInt(props.getProperty(V4_EXECUTOR_LOOP_TIME_KEY, "300"));
        firstTime = false;
      }
    }
  }
  
  /**
   * Task for running programs to a TCA/Site via CallSvcService using the FENVATRA API.
   */
  private class CallServiceTask implements Callable<ArrayList<String>> {
    private Logger logger = Logger.getLogger(CallServiceTask.class);
    private String loc = null;
    private ArrayList<String> progNames = null;

    private CallServiceTask(String loc, ArrayList<String> progNames) {
      this.loc = loc;
      this.progNames = progNames;
    }
    
    /**
     * Called when this task is executed.
     */
    public ArrayList<String> call() throws Exception {
      FenvatraProgApplication app = null;
      CallSvcService service = null;
      // Four fixed slots: 0 error code, 1 error message, 2 location, 3 last program tried; they
      // are pre-filled with empty strings so set() by index works.
      ArrayList<String> results = new ArrayList<String>(4);

      for(int i=0; i<4; i++) {
        results.add("");        
      }
      
      try {
        String host = props.getProperty(TCA_HOST_KEY);
        Integer port = Integer.parseInt(props.getProperty(TCA_PORT_KEY));
        app = new FenvatraProgApplication();
        Socket s = new Socket(host, port.intValue());
        app.connect(s);

        service = app.getCallSvcService();
        Integer errorCode = 0;
        
        // Stops at the first nonzero error code, so the job's later programs are skipped and the
        // results describe the failing one.
        for(int i=0; i<progNames.size() && errorCode == 0; i++) {
          logger.info("Running " + progNames.get(i) + " for " + loc);
          results.set(2, loc);
          results.set(3, progNames.get(i));

          service.setinLoc(this.loc);
          service.setinProgram(progNames.get(i));
          service.execute();
          
          errorCode = new Integer(service.getoutErrCode());
          results.set(0, errorCode.toString());
          results.set(1, service.getoutErrMsg());
        }
      } catch(Exception ex) {
        logger.error("Error:", ex);
        // "98" marks an exception raised inside this task, not a code returned by the service.
        results.set(0, "98");
        results.set(1, ex.getMessage());
      } finally {
        // Runs on success or failure; service or app is still null if the failure came before it
        // was assigned.
        TcaInvoker.disconnect(service);
        TcaInvoker.disconnect(app);
        tasks.remove(this.loc);
      }

      return results;
    }
    
  }

  /**
   * Expects args[0] as comma-separated locations and args[1] as the job identifier; fewer
   * arguments throw before the try block, so that failure is not logged.
   */
  public static void main(String[] args) {
    String envProp = System.getProperty(FENVATRA_CONFIG_PROPERTY);
    String propertiesFileName = (envProp == null) ? DEFAULT_PROPERTIES_FILE : envProp;
    
    long start = System.currentTimeMillis();
    TcaCallServiceManager manager = new TcaCallServiceManager();
    String locsString = args[0];
    String jobIdentifier = args[1];

    try {
      ArrayList<String> locs = new ArrayList<String>(Arrays.asList(locsString.split(",")));

      manager.configure(propertiesFileName);
      manager.runPrograms(locs, jobIdentifier);
    } catch(Exception ex) {
      logger.error("Error when running task: " + jobIdentifier, ex);
    } finally {
      long end = System.currentTimeMillis();
      // Elapsed wall time in seconds, with a fractional part.
      logger.info("Total execution: " + ((end - start) / 1000.0));
    }
  }
}
