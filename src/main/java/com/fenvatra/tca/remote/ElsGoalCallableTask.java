package com.fenvatra.tca.remote;

import com.fenvatra.tca.TcaInvoker;
import com.fenvatra.util.FileUtilities;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Callable task which is used in thread execution
 *
 */
public class ElsGoalCallableTask extends CallableTask {

	Logger logger = Logger.getLogger(ElsGoalCallableTask.class);

	/**
	 * Constructor for callable task,
	 * @param data : File path
	 * @param prop : Properties from properties file
	 * @param workQueue : Map containing queue
	 */
	public ElsGoalCallableTask(String data, Properties prop, Map<String, String> workQueue) {
		
		super(data, prop,workQueue);
  }


	public ElsGoalCallableTask() {
	}


	/**
	 * Every callable task will have a call method, 
	 * which contains logic for processing files
	 */
	
    public String call() throws Exception {
    	
    	String loc = null;
    	
    	try{
    		
    		// Replaces the "N" set by loadFiles. The key stays in the map, so a rescan of the
    		// directory will not submit this file again while it runs.
    		this.getWorkQueue().put(this.getData(),"W");
    		logger.debug("Started load task for "+this.getData());
    		
    		// loc is the text after the last dot; for example, "/in/goal.123" gives "123". A name
    		// with no dot gives the whole path.
    		String[] parts = this.getData().split("\\.");
    		loc = parts[parts.length-1];
    		
    		//invoke service call with file loc
    		String output = TcaInvoker.invokeELSCallService(this.getProp(),this.getData(),loc);
    		logger.debug("Output from ELSCallService:"+output);
    		
    		String archiveDir = this.getProp().getProperty("els.goal.archive.dir");
    		//move file to the archive dir, or delete it when none is configured
    		if(archiveDir != null){
    			FileUtilities.moveFile(this.getData(), archiveDir, false);
    		}else{
    			File f = new File(this.getData());
    			f.delete();
    		}
    		
    	}catch(Exception ex){
    		logger.error("Error in processing " + this.getData() + " for loc " + loc, ex);
    		
    	}finally{
    		// Runs even on failure. A file that was not moved or deleted will then be picked up
    		// again by the next loadFiles.
    		this.getWorkQueue().remove(this.getData());
    	}
    	
    	return this.getData();
    }

	@Override
	public CallableTask newCopy() {
		return new ElsGoalCallableTask();
	}
	
}
