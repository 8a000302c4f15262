/*
 * Base for tasks given to an executor. It holds a data string, a Properties object and a map
 * shared between tasks, and each is null until the constructor or a setter sets it.
 * FileController.loadFiles calls newCopy on a sample task, then fills the copy with setData,
 * setProp and setWorkQueue before submitting it.
 */
package com.fenvatra.tca.remote;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

public abstract class CallableTask implements Callable<String>{
		
		  private String data = null;
		  private Properties prop = null;
		  private Map<String, String> work = null;
		  
		  public CallableTask(){
			  
		  }
		  
		  public CallableTask(String data, Properties prop, Map<String, String> workQueue)
		  {
			  this.data = data;
			  this.prop = prop;
			  this.work = workQueue;
		  }
		  
		  public Map<String, String> getWorkQueue(){
			  
			  return work;
		  }
		  
		  public void setWorkQueue(Map<String, String> workQueue){
			  
			  this.work = workQueue;
		  }
		  
		  public String getData(){
			  
			  return data;
		  }
		  
		  public void setData(String data){
			  
			  this.data = data;
		  }
		  
		  public Properties getProp(){
			  
			  return prop;
		  }
		  
		  public void setProp(Properties prop){
			  
			  this.prop = prop;
		  }
		  
		  public abstract CallableTask newCopy();
	}
