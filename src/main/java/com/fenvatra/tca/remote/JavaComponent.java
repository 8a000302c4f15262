/*
 * Serves as a remote component whose execute methods each carry out one workflow activity: most
 * read named values from getInputs, call a helper such as an event sender, email sender, ELS task
 * controller, FTP controller, report exporter or purchase-order service, and write results plus an
 * error code and message to getOutputs. Static state is shared across calls: the properties file
 * name and a cached Properties object, set when the class loads and refreshed by the LOAD_PROPS
 * command; a FileController for the ELS goal files, built on first use; and a map of partners with
 * an FTP poll in progress. Several methods re-read the properties file on each call, while
 * executeAddPO and executeRunReport take some settings from the cached copy. parseData is a static
 * helper that executeAddPO uses to pull the pickup code and dock time out of a header comment.
 */
package com.fenvatra.tca.remote;

import com.fenvatra.boe.CrystalExporter;
import com.fenvatra.clarity.PurchaseOrderLine;
import com.fenvatra.clarity.PurchaseOrderManager;
import com.fenvatra.clarity.services.MainServiceLocator;
import com.fenvatra.clarity.services.MainServiceSoap_BindingStub;
import com.fenvatra.els.SocketSender;
import com.fenvatra.els.TaskController;
import com.fenvatra.extol.ExtolEventSender;
import com.fenvatra.ftp.FtpController;
import com.fenvatra.ftp.NamePatternExistsException;
import com.fenvatra.tca.TcaInvoker;
import com.fenvatra.tca.services.AddPOService;
import com.fenvatra.tca.services.FenvatraPurchApplication;
import com.fenvatra.util.PropertyUtils;
import com.fenvatra.util.SimpleEmailSender;
import com.transoft.remote.StopServer;
import com.transoft.remote.TCAMap;
import com.transoft.remote.TCARemoteComponent;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Most entry points report through outerrcode and outerrmsg. Success is 0 with an empty message.
 * Missing or unrecognised required input is 2. A caught exception is 1 or 100. executeFtpPut keeps
 * 101 for NamePatternExistsException.
 */
public class JavaComponent extends TCARemoteComponent {
	/**
	 * The keys below are property names looked up in the file named by propertiesFileName, either
	 * in the cached properties object or in a freshly loaded copy, depending on the method.
	 */
	public static final String DEFAULT_PROPERTIES_FILE = "fenvatra.properties";
	public static final String NUM_ELS_GOAL_THREADS_KEY = "els.num.goal.threads";
	public static final String ELS_GOAL_DIRECTORY_KEY = "els.goal.dir";
	public static final String PROPERTY_SHUTDOWN_WAIT_KEY = "els.pool.shutdown.wait";
	public static final String PROPERTY_RETRY_WAIT_KEY = "els.retry.wait";
	public static final String GOAL_ARCHIVE_DIR_KEY = "els.goal.archive.dir";
	/**
	 * Read as a JVM system property, not from the file. When set, it replaces
	 * DEFAULT_PROPERTIES_FILE as the path used for both Log4j setup and application settings.
	 */
	public static final String FENVATRA_CONFIG_PROPERTY = "fenvatra.config";
	public static final String FTP_CONFIG_KEY = "ftp.propFile";
	public static final String DATE_TIME_RETURN_FORMAT_KEY = "datetime.return.format";
	/**
	 * Comma-separated destination ids that take the V1 path in executeAddPO. Ids are compared
	 * exactly, so spaces around the commas become part of an id.
	 */
	public static final String CLARITY_V1_LOCATIONS = "clarity.v1.locs";
	/**
	 * These values feed parseData, and each may hold several regular expressions separated by ||
	 * that are tried in order.
	 */
	public static final String CLARITY_V1_PICKUP_PATTERN_KEY = "clarity.v1.pickup.pattern";
	public static final String CLARITY_V1_DOCKTIME_PATTERN_KEY = "clarity.v1.docktime.pattern";
	public static final String BOE_EXPORT_DIR_KEY = "boe.export.dir";
	public static final String BOE_PROP_FILE_KEY = "boe.connection.props";
	public static final String BOE_FROM_ADDRESS_KEY = "boe.from.address";
	public static final String BOE_CLARITY_V1_REPORT_NAME_KEY = "boe.clarity.v1.report.name";
	public static final String BOE_CLARITY_V1_REPORT_PARENT_KEY = "boe.clarity.v1.report.parent";
	public static final String BOE_CLARITY_V1_REPORT_FILE_KEY = "boe.clarity.v1.report.file";
	public static final String BOE_CLARITY_V1_REPORT_PARAM1_KEY = "boe.clarity.v1.report.param1";
	public static final String BOE_CLARITY_V1_REPORT_PARAM2_KEY = "boe.clarity.v1.report.param2";
	public static final String BOE_CLARITY_V1_DEFAULT_EMAIL_KEY = "boe.clarity.v1.default.email";
	public static final String BOE_CLARITY_V1_REPORT_DELETE_KEY = "boe.clarity.v1.report.delete";
	public static Logger logger = Logger.getLogger(JavaComponent.class);
	/**
	 * Stays null until executeLoadElsGoalInfo first builds it. The STOP and GOAL_QUEUE commands
	 * check for null before using it.
	 */
	public static FileController fileController = null;
	/**
	 * Guards only the creation of fileController, not its later use.
	 */
	public static Lock fileControllerLock = new ReentrantLock();
	/**
	 * Used as a concurrent set of partners whose FTP poll is running, with each partner name
	 * stored as both key and value.
	 */
	public static ConcurrentHashMap<String,String> ftpProcesses = new ConcurrentHashMap<String,String>();
	/**
	 * Set once in the static initializer and never reassigned afterwards.
	 */
	public static String propertiesFileName = null;
	/**
	 * Volatile so that a Properties object swapped in by loadPropertiesFile is seen by every
	 * thread that reads it.
	 */
	public static volatile Properties properties = null;
	
	static {
		// Runs once when the class loads, so the file name is fixed for the life of the JVM; later
		// changes to the system property have no effect.
		String envProp = System.getProperty(FENVATRA_CONFIG_PROPERTY);
		propertiesFileName = envProp == null ? DEFAULT_PROPERTIES_FILE : envProp;
		// Log4j reads its configuration from this same file and re-reads it when the file changes.
		// The application settings are reloaded only through loadPropertiesFile.
		PropertyConfigurator.configureAndWatch(propertiesFileName);
		// A failed load is only logged, leaving properties null until a later LOAD_PROPS succeeds.
		loadPropertiesFile();
	}
	
   
    /**
     * Left empty; all shared setup happens in the static initializer when the class loads.
     */
    public void init() {
		//Add any needed initialization here...
	}

  
	/**
     * Called when TIBCO Workflow invokes the 'SendEbiMsgService' activity
     * Uses the ExtolEventSender class to send an event to EBI.
     */

    public void executeSendEbiMsgService() {
    	// The logger is named after the method, so its level is set under that name in the Log4j
    	// configuration rather than through the class logger.
    	Logger logger = Logger.getLogger("JavaComponent.executeSendEbiMsgService");
	        logger.info("Entered SendEbiMsgService");
	        TCAMap in = getInputs();
	        TCAMap out = getOutputs();
	       	int errorCode = 0;
	        String errorMsg = "";
	       	ExtolEventSender sender = new ExtolEventSender();
	        String eventName = in.getString("inevent");
	        String props = in.getString("inproperties");
	        String payloadFileName = in.getString("inpayload");
	        File payloadFile = null;
	       	// A blank or missing event name skips the send and gives code 2. The payload and
	       	// property string are optional.
	       	if (eventName != null && eventName.trim().length() > 0) {
	            try {
	            	// A blank payload name is passed on as a null file, so the event goes out
	            	// without a payload.
	            	if (payloadFileName == null || payloadFileName.trim().length() == 0) {
	            		payloadFileName = null;
	            	} else {
	            		payloadFile = new File(payloadFileName);
	            	}
	            	// The properties file is re-read on every call, so edits to the naming
	            	// settings take effect without LOAD_PROPS.
	            	Properties properties = 
	            		PropertyUtils.createProperties(propertiesFileName);
	            	String namingProvider = PropertyUtils.getValidatedProperty(properties,
	            				"java.naming.provider.url");
	            	String namingFactory = PropertyUtils.getValidatedProperty(properties,
	            				"java.naming.factory.initial");
	            	String namingUrlPkgs = PropertyUtils.getValidatedProperty(properties,
	            				"java.naming.factory.url.pkgs");
	            	// The three naming settings become JVM-wide system properties before sending.
	            	// They persist after this call and are visible to any other code in the
	            	// process that reads them.
	            	System.setProperty("java.naming.provider.url",namingProvider);
	            	System.setProperty("java.naming.factory.initial",namingFactory);
	            	System.setProperty("java.naming.factory.url.pkgs",namingUrlPkgs);
	            	sender.sendEventPropsAndPayload(eventName,props,payloadFile);
	            } catch (Throwable t) {
	            	logger.error("Error in sending event:" + eventName + " props: " + props,t);
	               	sendError("Error in sending event " + eventName + ": " + t.toString());
	            	errorCode = 1;
	            	errorMsg = t.toString();
	            }
	    	} else {
	    		errorCode = 2;
	    		errorMsg = "Must send an eventName";
	    	}
	
            out.putInt("outerrcode", errorCode);
	        out.putString("outerrmsg",errorMsg);
    }
    
    /**
     * Called when TIBCO Workflow invokes the 'SendEmailService' activity
     * Uses the SimpleEmailSender class to send an email
     */

    public void executeSendEmailService() {
        
        TCAMap in = getInputs();
        TCAMap out = getOutputs();
      	int errorCode = 0;
        String errorMsg = "";
       	// Each input is trimmed when present and null stays null.
       	String to = in.getString("intoaddress") != null ? in.getString("intoaddress").trim() : null;
        String from = in.getString("infrom") != null ? in.getString("infrom").trim() : null;
        String subject = in.getString("insubject") != null ? in.getString("insubject").trim() : null;
        String body = in.getString("inbody") != null ? in.getString("inbody").trim() : null;
        String attachments = in.getString("inattachments") != null ? in.getString("inattachments").trim() : null;
        // Recipient and sender are required. Subject, body and the attachment string may be null
        // or empty and are passed on as they are.
        if (to != null && to.trim().length() > 0 && from != null && from.trim().length() > 0) {
        
	        try {
	            SimpleEmailSender.sendAuthenticated(to, from, subject, 
	            		body, propertiesFileName, attachments, false);
	        } catch (Throwable t) {
	        	StringBuilder sb = new StringBuilder();
	        	sb.append("Error in SendEmail when sending from: ").append(from)
	        		.append(" to: ").append(to);
	        	logger.error(sb.toString(),t);
	        	sendError(t.toString());
	            errorMsg = t.toString();
	            errorCode = 1;
	        }
        } else {
        	errorCode = 2;
        	errorMsg = "Must specify intoaddress and infrom";
        }
        out.putInt("outerrcode", errorCode);
        out.putString("outerrmsg",errorMsg);
    
 
    }

    /**
     * Called when TIBCO Workflow invokes the 'SendElsDataService' activity
     * Uses the TaskController class to send queued data files to ELS
     */

	public void executeSendElsDataService() {
		Logger logger = Logger.getLogger("JavaComponent.executeSendElsDataService");
		logger.debug("Entered executeSendElsDataService");
	    
	    TCAMap in = getInputs();
	    TCAMap out = getOutputs();
	    int errorCode = 0;
	    String errorMsg = "";
	    Properties p = null;
	    try {
	    	// Data directory and file regex come from a fresh copy of the properties file on each
	    	// call. The indatafile input may be null and is passed through as given.
	    	p = PropertyUtils.createProperties(propertiesFileName);
	    	String dataDir = p.getProperty("els.data.dir");
	    	String filePrefix = p.getProperty("els.data.fileRegex");
	    	String inputFile = in.getString("indatafile");
	    	TaskController.processQueuedFiles(dataDir,filePrefix,
	    				propertiesFileName,inputFile);
		} catch (Throwable t) {
			logger.error("Error in SendElsData:",t);
	        sendError(t.toString());
	        errorMsg = t.toString();
	        errorCode = 1;
	    } 
		    
		out.putInt("outerrcode", errorCode);
	    out.putString("outerrmsg",errorMsg);
	    logger.debug("Exiting executeSendElsDataService");
	    
	}
	
	/**
     * Called when TIBCO Workflow invokes the 'ElsPerformanceService' activity
     * Returns a performance value from ELS
     */

	public void executeElsPerformanceService() {
		Logger logger = Logger.getLogger("JavaComponent.executeElsPerformanceService");
		StringBuilder debug = new StringBuilder();
		debug.append("Entered executeElsPerformanceService with loc=");
	    // Loaded straight from the file with a FileInputStream rather than through PropertyUtils,
	    // so each call sees the file's current contents.
	    Properties p = new Properties();
		TCAMap in = getInputs();
	    TCAMap out = getOutputs();
	    int errorCode = 0;
	    String errorMsg = "";
	    String loc = in.getString("inlocation");
	    String user = in.getString("inuser");
	    debug.append(loc).append(" and user =").append(user);
	    logger.debug(debug.toString());
	    // When location or user is blank, no request is made and only the error outputs are
	    // written, with code 0.
	    if (loc != null && loc.trim().length() > 0 &&
	    		user != null && user.trim().length() > 0) {
	    	user = user.trim();
		    try {
		    	p.load(new FileInputStream(propertiesFileName));
		    	// The timeout comes from SocketSender.PROPERTY_PERF_TIMEOUT_KEY, with 20000 used
		    	// when the key is absent. A non-numeric value throws and ends in code 1.
		    	ArrayList<String> results = TaskController.sendPerformanceRequest(
		    					new Long(p.getProperty(SocketSender.PROPERTY_PERF_TIMEOUT_KEY,"20000")),
		    					loc, user);
		    	// Positions are fixed: element 0 goes to outlasttime, 1 to outuserdef, 2 to
		    	// outperformance and 3 to oututilization. A list shorter than four throws after
		    	// the earlier outputs were already written, and the call is reported as code 1.
		    	out.putString("outlasttime", results.get(0));
		    	out.putString("outuserdef", results.get(1));
		    	out.putString("outperformance", results.get(2));
		    	out.putString("oututilization", results.get(3));
			} catch (Throwable t) {
				logger.error("Error in ElsPerformanceService for " + loc + "," + user,t);
			    // sendError receives getMessage here, which may be null, while outerrmsg still
			    // gets toString.
			    sendError(t.getMessage());
			    errorMsg = t.toString();
			    errorCode = 1;
			}
	    } //end of if clause
	    out.putInt("outerrcode", errorCode);
	    out.putString("outerrmsg",errorMsg);
	    logger.info("Exiting executeElsPerformanceService");
    }
	
    /**
     * Called when TIBCO Workflow invokes the 'UpdatePriceService' activity
     * Uses the MainServiceLocator and MainServiceSoap_BindingStub classes to update an items price
     */

    public void executeUpdatePriceService() {

	    logger.debug("Entered executeUpdatePriceService");
	    
	    TCAMap in = getInputs();
	    TCAMap out = getOutputs();
	    int errorCode = 0;
	    String errorMsg = "";
	    String itemNumber = in.getString("initemnumber");
	    String sourceNumber = in.getString("insourcenum");
	    String sourceShipPoint = in.getString("insrcshippt");
	    String location = in.getString("inloc");
	    // initmcost arrives as a string and is parsed with new Double before the try block, so it
	    // must be a valid decimal number.
	    double itemCost = new Double(in.getString("initmcost"));
	    try {
	    	Properties prop = PropertyUtils.createProperties(propertiesFileName);
        	MainServiceLocator service = new MainServiceLocator();
        	// Both endpoint addresses the locator exposes are set to the same clarityUrl value,
        	// taken from a fresh copy of the properties file.
        	service.setMainServiceSoap12EndpointAddress(prop.getProperty("clarityUrl"));
        	service.setMainServiceSoapEndpointAddress(prop.getProperty("clarityUrl"));
        	// The cast requires getMainServiceSoap to return a MainServiceSoap_BindingStub. Any
        	// other type throws ClassCastException, which is reported as code 1.
        	MainServiceSoap_BindingStub port = (MainServiceSoap_BindingStub)service.getMainServiceSoap();
        	port.updateItemSellingPrice(itemNumber,sourceNumber,sourceShipPoint,location,itemCost);
        	
			
    	} catch (Throwable t) {
    		logger.error("Error in UpdatePO:",t);
            sendError(t.toString());
            errorMsg = t.toString();
            errorCode = 1;
    	}
	    out.putInt("outerrcode", errorCode);
        out.putString("outerrmsg",errorMsg);
    }
    

	/**
	 * Called when TIBCO Workflow invokes the 'RunCustomCommand' activity
	 * this method runs a control command (stop, reset ELS, reload properties,
	 * show the ELS queue or the ELS goal queue)
	 */

	public void executeRunCustomCommand() {
		logger.debug("Entered executeCustomCommand");
		int errorCode = 0;
		String errorMsg = "";
		TCAMap in = getInputs();
		TCAMap out = getOutputs();
		// Commands are matched case-sensitively against fixed strings, so a null or lower-case
		// command falls to the last branch with code 2.
		String command = in.getString("incommand");
		logger.info(command + " command received");
		try {
			// STOP signals the ELS interface to shut down, and the goal FileController too if one
			// was ever built, then stops the server and exits the JVM. The outputs are written
			// first because System.exit means the shared writes at the end never run.
			if ("STOP".equals(command)) {
				// shutdown via flag and stop the server
				TaskController.shutdownInterface(propertiesFileName);
				if (null != fileController) {
					fileController.shutdown(propertiesFileName);
				}
				StopServer.main(new String[0]);
				out.putInt("outerrcode", errorCode);
			    out.putString("outerrmsg",errorMsg);
				System.exit(0);			
			} else if ("RESET_ELS".equals(command)) {
				// shutdown via flag
				TaskController.shutdownInterface(propertiesFileName);
				// The reset follows a shutdown signal, so the interface is stopped before it is
				// reset.
				TaskController.resetInterface(propertiesFileName);
			} else if ("LOAD_PROPS".equals(command)) {
				// load properties
				loadPropertiesFile();
			} else if ("SHOW_QUEUE".equals(command)) {
				// The queue is logged in full but shortened for outreturn. The value is its size,
				// a colon and its contents, such as "3: [a, b, c]". Any text of 250 characters or
				// more is cut to its first 250 and gets four dots, so exactly 250 characters come
				// back as 254.
				logger.info("ELS queue contents: " + TaskController.queuedFiles);
				String output = TaskController.queuedFiles.size() + ": " + 
										TaskController.queuedFiles.toString();
				if (output.length() >= 250) {
					output = output.substring(0,250) + "....";
				}
				out.putString("outreturn",output);
			} else if ("GOAL_QUEUE".equals(command)) {
				// Before executeLoadElsGoalInfo has built the controller, only a log line is
				// written and outreturn is left unset, with code 0.
				if (null == fileController) {
					logger.info("ELS goal queue is null");
				} else {
					logger.info("ELS goal queue contents: " + fileController.getWorkQueue().toString());
					String output = fileController.getWorkQueue().toString();
					if (output.length() >= 250) {
						output = output.substring(0,250) + "....";
					}
					out.putString("outreturn",output);
				}
			} else {
				errorCode = 2;
				errorMsg = "Unknown command: " + command;
			} 
		} catch (Throwable t) {
			logger.error("Error in RunCustomCommand:",t);
            sendError(t.toString());
            errorMsg = t.toString();
            errorCode = 1;
        }
        out.putInt("outerrcode", errorCode);
        out.putString("outerrmsg",errorMsg);
    }
    
    
    /**
	 * Starts up the ELS goal (NEST) process and loads its files
	 */

	public void executeLoadElsGoalInfo() {
		// Takes no workflow inputs; every setting comes from the properties file, read fresh with
		// a FileInputStream.
		Logger logger = Logger.getLogger("JavaComponent.executeLoadElsGoalInfo");
		
		Properties p = new Properties();
		int errorCode = 0;
		String errorMsg = "";
		TCAMap out = getOutputs();
		try {
			p.load(new FileInputStream(propertiesFileName));
			// Thread count defaults to 1 when the key is absent. A non-numeric value throws
			// NumberFormatException and gives code 1.
			int numElsGoalThreads = Integer.parseInt(
					p.getProperty(NUM_ELS_GOAL_THREADS_KEY,"1"));
			String dataDirectory = p.getProperty(ELS_GOAL_DIRECTORY_KEY);
			logger.debug("Entered executeLoadElsGoalInfo with #threads=" +
							numElsGoalThreads + " and dataDir=" + dataDirectory);
			// the file controller is created only once and shared afterwards
			if (null == fileController) {
				// The outer null test skips the lock once the controller exists. The second test
				// under the lock keeps two first calls from both building one. Directory and
				// thread count are therefore taken only from the call that creates it, and later
				// changes to those keys are ignored.
				fileControllerLock.lock();
				try {
					if (null == fileController) {
						fileController = new FileController(dataDirectory, numElsGoalThreads);
					}
				} finally {
					fileControllerLock.unlock();
				}
			}
			// Files are loaded on every call, each time with a new ElsGoalCallableTask and the
			// freshly read properties.
			fileController.loadFiles(p, new ElsGoalCallableTask());
				
		} catch (Exception ex) {
			// Only Exception is caught here, and the message may be null when the exception
			// carries none.
			errorCode = 1;
			errorMsg = ex.getMessage();
			logger.error("Error in executeLoadElsGoalInfo:",ex);
		}
		out.putInt("outerrcode", errorCode);
        out.putString("outerrmsg",errorMsg);
	}
	
    /**
     * Called when TIBCO Workflow invokes the 'PollFtpService' activity
     * Uses the FtpController class to poll all sites identified for inpartner
     */

    public void executePollFtpService() {
      logger.debug("Entered executePollFtp");
      int errorCode = 0;
      String errorMsg = "";
      TCAMap in = getInputs();
      TCAMap out = getOutputs();
      String partner = in.getString("inpartner");
      String propFile = in.getString("inpropfile");
      logger.debug("ftp partner is " + partner);
      
      // Partner and property file must both be non-blank. A missing value gives code 2 without
      // touching ftpProcesses.
      if (partner != null &&
    		  partner.trim().length() != 0) {
    	  if (propFile != null && propFile.trim().length() != 0) {
    	  	boolean pollStarted = false;
    	  	// put returns the previous mapping, so a null result means this call has claimed the
    	  	// partner. A concurrent call for the same partner gets the existing value back, logs,
    	  	// and returns code 0 without polling.
    	  	try {	
    	  		// only initiate ftp process if no other process is
    	  		// currently ftping for that partner
    	  		if (null == ftpProcesses.put(partner, partner)) {
    	  			// The flag is set before polling so the finally block releases the partner
    	  			// even when pollFtpSites throws.
    	  			pollStarted = true;
    	  			FtpController.pollFtpSites(propFile, partner);
    	  		} else {
    	  			logger.error("Ftp poll process for " + partner + 
  	                   " did not run since there was that process was already active");
    	  		}
    	  	} catch (Exception ex) {
    	  		logger.error("Error in polling ftp site for " + partner + 
    	  				":",ex);
    	  		errorCode = 1;
    	  		errorMsg = ex.getMessage();
    	  	} finally {
    	  		// remove partner only if this call registered it
    	  		if (pollStarted) {
    	  			ftpProcesses.remove(partner);
    	  		}
    	  	}
    	  } else {
      	  		errorCode = 2;
      	  		errorMsg = "propFile cannot be null or empty";
      	  }
      } else {
      	errorCode = 2;
      	errorMsg = "partner cannot be null or empty";
      }
      out.putInt("outerrcode", errorCode);
      out.putString("outerrmsg",errorMsg);
    }
    
    
    /**
     * calls ftp put.  Called via TIBCO Workflow
     */
    public void executeFtpPut() {
    	logger.debug("Entered executeFtpPut");
        Properties p = new Properties();
        int errorCode = 0;
        String errorMsg = "";
        TCAMap in = getInputs();
        TCAMap out = getOutputs();
        try {
        	String partner = in.getString("inpartner"); //This can be blank: answers 2 and puts nothing
            String fileName = in.getString("infilename");
            String siteId = in.getString("insiteid");
            String duns = in.getString("induns");
            String fileType = in.getString("infiletype");
            // A blank file name is thrown as a plain Exception and lands in the general handler
            // with code 100. A blank partner, checked later, gives code 2.
            if (fileName == null || fileName.trim().length() == 0) {
            	throw new Exception("FileName cannot be null or empty");
            }
            
			// The FTP settings file is named by ftp.propFile in a fresh copy of the main
			// properties, not by an input as in executePollFtpService.
			p = PropertyUtils.createProperties(propertiesFileName);
			String ftpPropFile = p.getProperty(FTP_CONFIG_KEY);
			logger.debug("ftp partner is " + partner);
        
			if (partner == null || partner.trim().length() == 0) {
				errorCode = 2;
				errorMsg = "partner cannot be null or empty";
			} else {
				FtpController.put(fileName,ftpPropFile,partner,siteId,duns, fileType);
			}
        
        } catch (NamePatternExistsException npee) {
        	logger.error("Error",npee);
        	// NamePatternExistsException is caught ahead of the general handler and gets its own
        	// code 101, so callers can tell it apart from other failures, which get 100.
        	errorCode = 101;
            errorMsg = npee.getMessage();
        } catch (Exception ex) {
        	logger.error("Error",ex);
            errorCode = 100;
            errorMsg = ex.getMessage();
        }
        out.putInt("outerrcode", errorCode);
        out.putString("outerrmsg",errorMsg);
    	
    }  
    
    /**
     * Called when TIBCO Workflow invokes the 'AddPOService' activity
     * Saves V1 locations to the staging database, loads the others into V4
     */
    public void executeAddPO() {
		Logger logger = Logger.getLogger("JavaComponent.executeAddPO");
		logger.debug("Entered executeAddPO");
		TCAMap in = getInputs();
		TCAMap out = getOutputs();
		FenvatraPurchApplication controller = null;
		AddPOService addPoService = null;
		String sequenceId = null;
		try {
			Properties p = PropertyUtils.createProperties(propertiesFileName);
			// Defaults to the single location "001" when the key is absent.
			String[] v1Locs = p.getProperty(CLARITY_V1_LOCATIONS,"001").split("\\,");
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(v1Locs));
			PurchaseOrderLine po = new PurchaseOrderLine();
			// PO fields are copied from the inputs of the matching name. new BigDecimal throws on
			// a missing or non-numeric value, which ends in the outer handler.
			po.setExpdate(in.getInt("expdate"));
			po.setSequenceId(in.getString("sequenceid"));
			sequenceId = po.getSequenceId();
			logger.debug("Clarity sequence id received: " + sequenceId);
			po.setSkuItemNum(in.getString("skuitemnum"));
			po.setSkuItemDesc(in.getString("skuitemdesc"));
			po.setSkuDestID(in.getString("skudestid"));
			po.setOrderDlvryDate(in.getString("orderdlvrydate"));
			po.setSkuSourceID(in.getString("skusourceid"));
			po.setSkuSrcShipPt(in.getString("skusrcshippt"));
			po.setSkuDestID2(in.getString("skudestid2"));
			// The approved quantity arrives as a decimal string and is rounded half up to a whole
			// number: 12.5 becomes 13 and 12.49 becomes 12.
			po.setSkuApprvdQty(new BigDecimal(in.getString("skuapprvdqty")).setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
			po.setSkuFwdBuyQty(in.getInt("skufwdbuyqty"));
			po.setSkuPlannedQty(in.getInt("skuplannedqty"));
			po.setOrderSourceFlg(in.getString("ordersourceflg"));
			po.setSysOrderFlg(in.getString("sysorderflg"));
			po.setAltSourceFlg(in.getString("altsourceflg"));
			po.setAltSourceID(in.getString("altsourceid"));
			po.setTranShrtQty(in.getInt("transshrtqty"));
			po.setSkuAvgPrchPrc(new BigDecimal(in.getString("skuavgprchprc")));
			po.setSkuMinPrchQty(in.getInt("skuminprchqty"));
			po.setSkuMltBuyUnits(in.getInt("skumltbuyunits"));
			po.setOrderDate(in.getString("orderdate"));
			po.setFob(in.getString("fob"));
			po.setDeliveryMethod(in.getString("deliverymethod"));
			po.setCarrier(in.getString("carrier"));
			po.setFreight(in.getString("freight"));
			po.setFrtCalcMeth(in.getString("frtcalcmeth"));
			po.setLastLine(in.getString("lastline"));
			po.setPickupDate(in.getInt("pickupdate"));
			po.setHdrComment(in.getString("hdrcomment"));
			po.setStatus("I");
			po.setBuyerEmail(in.getString("buyeremail"));
			// pickup code and dock time are extracted from the header comment
			ArrayList<String> patternSets = new ArrayList<String>();
			// The patterns come from the cached properties, not the fresh copy p, so edits to them
			// need LOAD_PROPS. The order of the sets fixes the result order: pickup code, dock
			// time, then the leftover comment.
			patternSets.add(properties.getProperty(CLARITY_V1_PICKUP_PATTERN_KEY));
			patternSets.add(properties.getProperty(CLARITY_V1_DOCKTIME_PATTERN_KEY));
			ArrayList<String> results = parseData(patternSets,po.getHdrComment());
			po.setPickupCode(results.get(0));
			po.setDockTime(results.get(1));
			// The stored header comment is the text left after both matches were removed.
			po.setHdrComment(results.get(2));
			// A blank sequence id only logs a warning: nothing is saved, no pono is written and no
			// error is raised.
			if (po.getSequenceId() == null || po.getSequenceId().trim().length() == 0) {
				logger.warn("Clarity sequence id cannot be empty");
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("PO line for Clarity: " +  po.toString());
				}

				// check if V1
				if (list.contains(po.getSkuDestID())) {
					// Destination ids listed in clarity.v1.locs go to the staging database. Any
					// other id, null included, takes the V4 branch.
					logger.debug("Sending po line to staging database");
					PurchaseOrderManager pom = null;
					try {
						// The manager is built from the properties file name and connected here.
						// The finally below disconnects it whether or not the save and report
						// succeed.
						pom = new PurchaseOrderManager(propertiesFileName);
						pom.connect();
						// The number returned by savePoLine is both the pono output and the first
						// report parameter.
						int poNum = pom.savePoLine(po);
						out.putInt("pono", poNum);
						
						// Only a line whose last-line flag is Y, in either case, runs the report.
						if ("Y".equalsIgnoreCase(po.getLastLine())) {
							logger.debug("Running V1 Clarity report...");
					    	String outputDirectory = properties.getProperty(BOE_EXPORT_DIR_KEY);
						    // The current thread id names the temporary export directory, so calls
						    // on different threads write to separate directories.
						    String tmpDirName = new Long(Thread.currentThread().getId()).toString();
						    String connPropFile = properties.getProperty(BOE_PROP_FILE_KEY);
						    String boeFromAddr = properties.getProperty(BOE_FROM_ADDRESS_KEY);
						    String reportName = properties.getProperty(BOE_CLARITY_V1_REPORT_NAME_KEY); 
						    String reportParentFolder = properties.getProperty(BOE_CLARITY_V1_REPORT_PARENT_KEY);
						    String fileName = properties.getProperty(BOE_CLARITY_V1_REPORT_FILE_KEY);
						    // The flag is true only when the property reads true, ignoring case; a
						    // missing key gives false.
						    boolean deleteInstance = Boolean.parseBoolean(properties.getProperty(BOE_CLARITY_V1_REPORT_DELETE_KEY));
						    StringBuilder parameters = new StringBuilder();
						    // A non-blank buyer email receives the report; otherwise the
						    // configured default address does.
						    String emailRecipients = po.getBuyerEmail() != null && po.getBuyerEmail().trim().length() > 0 ? 
						    						po.getBuyerEmail() : properties.getProperty(BOE_CLARITY_V1_DEFAULT_EMAIL_KEY); 
						    String exportFile = null;
						    // Parameters are joined as name=value pairs separated by |. With
						    // parameter names A and B, PO number 42 and sequence S7, the string is
						    // A=42|B=S7.
						    parameters.append(properties.getProperty(BOE_CLARITY_V1_REPORT_PARAM1_KEY)).append("=")
						    			.append(poNum).append("|").append(properties.getProperty(BOE_CLARITY_V1_REPORT_PARAM2_KEY))
						    			.append("=").append(po.getSequenceId());
						    // Report or email failures are only logged: the PO line is already
						    // saved and pono already written, so the call still goes ahead.
						    try {
						    	exportFile = CrystalExporter.exportCrystalReport(reportName, reportParentFolder,parameters.toString(), outputDirectory, fileName, tmpDirName,connPropFile,deleteInstance);
						    	StringBuilder subject = new StringBuilder();
						    	subject.append("PO ").append(po.getFenvatraPoNo()).append(" for Vendor ").append(po.getSkuSourceID());
						    	SimpleEmailSender.sendAuthenticated(emailRecipients, boeFromAddr, subject.toString(), "Your report is ready!", propertiesFileName, exportFile, false);
						    } catch (Exception ex) {
						    	logger.error("Error", ex);
						    } finally {
						    	// Deleting the parent removes the temporary directory only when it
						    	// is empty, since File.delete does not remove a non-empty
						    	// directory.
						    	if (exportFile != null) {
									// delete the exported file and its temporary directory
									File f = new File(exportFile);
									f.delete();
									f.getParentFile().delete();
								}
						    }
						} 
					} finally {
						
						// disconnect
						pom.disconnect();
					}
				} else { // feed it to V4
					// The V4 path connects through TcaInvoker using the settings prefixed
					// clarity.tca. in the fresh properties, then copies the PO fields onto the
					// service before execute.
					logger.debug("Sending po line to V4");
					controller = new FenvatraPurchApplication();
					TcaInvoker.connectTca(controller, p, "clarity.tca.");
					addPoService = controller.getAddPOService(); 
			        addPoService.setAltSourceFlg(po.getAltSourceFlg());
					addPoService.setAltSourceID(po.getAltSourceID());
					addPoService.setCarrier(po.getCarrier());
					addPoService.setDeliveryMethod(po.getDeliveryMethod());
					addPoService.setExpDate(po.getExpdate());
					addPoService.setFOB(po.getFob());
					// Freight is a string on the PO and is parsed here. A non-numeric or missing
					// value throws before execute, so nothing is sent.
					addPoService.setFreight(Double.valueOf(po.getFreight()));
					addPoService.setFrtCalcMeth(po.getFrtCalcMeth());
					addPoService.setHdrComment(po.getHdrComment());
					addPoService.setLastline(po.getLastLine());
					addPoService.setOrderDate(po.getOrderDate());
					addPoService.setorderDlvryDate(po.getOrderDlvryDate());
					addPoService.setOrderSourceFlg(po.getOrderSourceFlg());
					addPoService.setPickupDate(po.getPickupDate());
					addPoService.setsequenceID(po.getSequenceId());
					addPoService.setskuApprvdQty(po.getSkuApprvdQty());
					addPoService.setskuAvgPrchPrc(po.getSkuAvgPrchPrc().doubleValue());
					addPoService.setskuDestID(po.getSkuDestID());
					addPoService.setskuDestID2(po.getSkuDestID2());
					addPoService.setskuFwdBuyQty(po.getSkuFwdBuyQty());
					addPoService.setskuItemDesc(po.getSkuItemDesc());
					addPoService.setskuItemNum(po.getSkuItemNum());
					addPoService.setskuMinPrchQty(po.getSkuMinPrchQty());
					addPoService.setskuMltBuyUnits(po.getSkuMltBuyUnits());
					addPoService.setskuPlannedQty(po.getSkuPlannedQty());
					addPoService.setskuSourceID(po.getSkuSourceID());
					addPoService.setskuSrcShipPt(po.getSkuSrcShipPt());
					addPoService.setSysOrderFlg(po.getSysOrderFlg());
					addPoService.setTransShrtQty(po.getTranShrtQty());
					addPoService.execute();
					// The confirmed number is read from the service after execute and returned as
					// pono.
					int confirmedPoNum = addPoService.getPONO();
					out.putInt("pono", confirmedPoNum);
					if (logger.isInfoEnabled()) {
						StringBuilder sb = new StringBuilder();
						sb.append("V4 po: ").append(confirmedPoNum).
							append(" for clarity sequence id ").append(sequenceId);
						logger.info(sb.toString());
					}
				}
			}
		} catch (Throwable ex) {
			// This method writes no outerrcode or outerrmsg, so a failure reaches the workflow
			// only through sendError and the log.
			logger.error("Error in AddPO service for sequence " + sequenceId + ":",ex);
			sendError("Error in AddPO service for sequence " + sequenceId + ": " + ex.toString());
		} finally {
			// Each disconnect has its own try, so a failure on the service still lets the
			// controller disconnect. Both calls also run on the V1 path, where both references are
			// still null.
			try {
				TcaInvoker.disconnect(addPoService);
			} catch (Exception e) {
				logger.warn("Non fatal error in disconnecting from addPoService:",e);
			}
			try {
				TcaInvoker.disconnect(controller);
			} catch (Exception e) {
				logger.warn("Non fatal error in disconnecting from " +
							"FenvatraPurchApplication:",e);
			}
		}
    }
    
    /**
     * Parses the header comment and returns the parsed values.  The first
     * element is the pickup code, the second is the dock time, the last is
     * the remaining input with the matches removed
     * @param patternSets  The patterns to check, alternatives separated by "||"
     * @param inputData  The text to parse
     * @return Returns a list with one match (or "") per pattern set followed by the remaining input
     */
    public static ArrayList<String> parseData(ArrayList<String> patternSets, String inputData) {
    	// Results get one entry per pattern set, either the match or an empty string, plus the
    	// trimmed leftover text. Two sets therefore always give three entries.
    	ArrayList<String> results = new ArrayList<String>();
    	logger.debug("parseData: input is " + inputData);
    	Pattern pattern = null;
    	Matcher matcher = null;
    	// Each set searches the text left after earlier sets removed their matches, so an earlier
    	// pattern can consume text a later one would have matched.
    	String remaining = inputData;
    	boolean matchFound = false;
    	for (String s: patternSets) {
    		// alternatives are separated by ||
    		String[] patterns = s.split("\\|\\|");
    		// Alternatives are tried in order and the first that finds a match wins. The flag ends
    		// the loop and is reset after each set.
    		for (int i = 0; i < patterns.length && !matchFound; i++) {
    			if (logger.isDebugEnabled()) {
    				logger.debug("matching for pattern " + patterns[i]);
    			}
    			pattern = Pattern.compile(patterns[i]);
    			matcher = pattern.matcher(remaining);
    			if (matcher.find()) {
    				results.add(matcher.group());
    				// replaceFirst with the same regex removes the leftmost occurrence, the same
    				// one find reported. For example, sets P\d+ and \d\d:\d\d on "P12 dock 08:30
    				// fragile" give P12, 08:30 and "dock  fragile", with the double space kept.
    				remaining = remaining.replaceFirst(patterns[i], "");
    				matchFound = true;
    			} else {
    				// no more patterns and no match, add an empty value
    				if (i == patterns.length - 1) {
    					// The empty value is added only after the last alternative fails, so each
    					// set contributes exactly one entry.
    					results.add("");
    				}
    			}
    		}
    		matchFound = false;
    	}
    	results.add(remaining.trim());
    	return results;
    }
    
	/**
	 * calls DateTime Convert.  Called via TIBCO Workflow
	 */
	public void executeConvertDate() {
		Logger logger = Logger.getLogger("JavaComponent.executeConvertDate");
		logger.debug("Entered executeDateConvert");
		Properties p = new Properties();
		int errorCode = 0;
		String errorMsg = "";
		TCAMap in = getInputs();
		TCAMap out = getOutputs();
		try {
			p = PropertyUtils.createProperties(propertiesFileName);
			// The return format defaults to yyyyMMdd|HHmmssSSS and needs a | so that the result
			// splits into a date part and a time part.
			String returnFormat = p.getProperty(
						DATE_TIME_RETURN_FORMAT_KEY,"yyyyMMdd|HHmmssSSS");
			String value = in.getString("invalue") != null ? 
							in.getString("invalue").trim() : null;
			String format = in.getString("informat") != null ?
							in.getString("informat").trim(): null;
			// A missing value or format is thrown as an Exception and reported with code 100.
			// Strings that are empty after trimming pass this check.
			if (value == null || format == null) {
				throw new Exception("Must specify invalue and informat!");
			}

			if (logger.isDebugEnabled()) {
				logger.debug("input was " + value);
				logger.debug("format was " + format);
			}

			// Dots are removed from the value and the format alike, so 01.15 with MM.dd is parsed
			// as 0115 with MMdd.
			value = value.replaceAll("\\.","");
			format = format.replaceAll("\\.","");
			logger.debug("converting value: '" + value + "'");
			SimpleDateFormat parseFormat = new SimpleDateFormat(format); 
			SimpleDateFormat toDateFormat = new SimpleDateFormat(returnFormat); 
			Calendar potentialDate = Calendar.getInstance();
			Calendar tempParsedDate = Calendar.getInstance();
			
			// A value the format cannot parse throws ParseException, which is reported as code
			// 100.
			tempParsedDate.setTime(parseFormat.parse(value));
			// ambiguity only if one year is used
			if (format.indexOf("y") == format.lastIndexOf("y")) {
				// since its ambiguous (09 can mean 2009 or 1909) we will assume
				// its whatever is generated from today (i.e. 09 => 2009)
				// but we will check the window between the last 4 years 
				// and the next 5 years from today
				String correctedYear = Integer.toString(potentialDate.get(Calendar.YEAR));
				// The block runs when the format holds at most one y. With no y the parsed year is
				// 1970, no nearby year ends in it, and the current year is used. The parsed year's
				// text is matched against the end of each candidate: first the current year, then
				// up to five years ahead, then up to four back. With no match the current year is
				// kept. For example, a parsed 9 with the current year ending in 7 matches two
				// years ahead.
				if(!correctedYear.endsWith(Integer.toString(tempParsedDate.get(Calendar.YEAR)))) {
					boolean matchFound = false;
					String tempParsedYear = Integer.toString(tempParsedDate.get(Calendar.YEAR));
					// check future window
					for (int i = 1; i <= 5 && !matchFound; i++) { 
						potentialDate.add(Calendar.YEAR, 1);
						if (Integer.toString(potentialDate.get(Calendar.YEAR)).endsWith(tempParsedYear)) {
							matchFound = true;
							correctedYear = Integer.toString(potentialDate.get(Calendar.YEAR));
						}
					}
					// Reset to today before the backward search, because the forward loop may have
					// moved the calendar up to five years ahead.
					potentialDate = Calendar.getInstance();
					// search backwards if no match
					for (int i = 1; i < 5 && !matchFound; i++) { 
						potentialDate.add(Calendar.YEAR, -1);
						if (Integer.toString(potentialDate.get(Calendar.YEAR)).endsWith(tempParsedYear)) {
							matchFound = true;
							correctedYear = Integer.toString(potentialDate.get(Calendar.YEAR));
						}
					}
				}
				// Only the year is overwritten; month, day and time keep their parsed values.
				tempParsedDate.set(Calendar.YEAR,Integer.parseInt(correctedYear));
			}
			// With the default return format, a time of 13:45:02.789 gives values[1] of 134502789.
			// Dropping two characters leaves 1345027.
			String[] values = toDateFormat.format(tempParsedDate.getTime()).split("\\|");
			// remove last two digits of the milliseconds
			String truncatedTime = values[1].substring(0, values[1].length() - 2);
			if (values != null && values.length >= 2) {
				out.putString("outdate", values[0]);
				out.putString("outtime", truncatedTime);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("outdate: " + values[0]);
				logger.debug("outtime: " + truncatedTime);
			}
			
		} catch (Exception ex) {
			logger.error("Error in ConvertDate:",ex);
			errorCode = 100;
			errorMsg = ex.getMessage();
		}
		out.putInt("outerrcode", errorCode);
		out.putString("outerrmsg",errorMsg);
	}
	
	/**
	 * Synchronized so concurrent reloads run one at a time. The volatile field publishes the new
	 * object to readers. On failure the assignment never happens, so the previous properties
	 * object stays in place.
	 */
	public static synchronized void loadPropertiesFile() {
		logger.debug("Loading properties file...");
		try {
			properties = PropertyUtils.createProperties(propertiesFileName);
		} catch (Exception e) {
			logger.error("Error loading properties file",e);
		}
		logger.debug("Properties file loaded");
	}
    /**
     * exports a crystal report and emails the user the results as an attachment
     */
	public void executeRunReport() {
		Logger logger = Logger.getLogger("JavaComponent.executeRunReport");
		int errorCode = 0;
	    String errorMsg = "";
	    TCAMap in = getInputs();
	    TCAMap out = getOutputs();
	    // Export directory, connection file and default sender come from the cached properties, so
	    // they change only after LOAD_PROPS. Report name, folder, parameters, file name and
	    // recipients come from the inputs.
	    String outputDirectory = properties.getProperty(BOE_EXPORT_DIR_KEY);
	    String tmpDirName = new Long(Thread.currentThread().getId()).toString();
	    String connPropFile = properties.getProperty(BOE_PROP_FILE_KEY);
	    String defaultFromAddr = properties.getProperty(BOE_FROM_ADDRESS_KEY);
	    String reportName = in.getString("name"); 
	    String reportParentFolder = in.getString("parentfolder");
	    String parameters = in.getString("params");
	    String fileName = in.getString("filename");
	    String emailRecipients = in.getString("recipients"); 
	    String fromAddress = in.getString("fromaddress");
	    // A blank or missing fromaddress falls back to the configured boe.from.address value.
	    fromAddress = fromAddress != null && fromAddress.trim().length() > 0 ? fromAddress : defaultFromAddr;
	    String exportFile = null; 
	    try {
	    	exportFile = CrystalExporter.exportCrystalReport(reportName, reportParentFolder,parameters, outputDirectory, fileName, tmpDirName,connPropFile);
	    	// The report name doubles as the email subject, and the exported file is sent as the
	    	// attachment.
	    	SimpleEmailSender.sendAuthenticated(emailRecipients, fromAddress, reportName, "Your report is ready!", propertiesFileName, exportFile, false);
	    } catch (Throwable ex) {
	    	logger.error("Error in RunReport:", ex);
	    	errorCode = 100;
	    	errorMsg = ex.getMessage();
	    } finally {
	    	// Outputs are written in finally so they are set on success and failure alike, before
	    	// the exported file and its thread-named temporary directory are removed.
	    	out.putInt("outerrcode", errorCode);
	    	out.putString("outerrmsg",errorMsg);	
	    	if (exportFile != null) {
				// delete the exported file and its temporary directory
				File f = new File(exportFile);
				f.delete();
				f.getParentFile().delete();
			}
	    } 
		
	}
  }
