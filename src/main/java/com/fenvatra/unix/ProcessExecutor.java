/*
 * Runs one shell command on its own thread. It logs every line the child writes and records the
 * exit code, the elapsed time and any exception. Callers set the command, start the thread and
 * join it before reading the getters, because the fields keep their defaults until run ends.
 */
package com.fenvatra.unix;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class ProcessExecutor extends Thread{
	
	private String command = null;
	/**
	 * Stays -1 if exec or the wait fails, so -1 means no exit code was obtained.
	 */
	private int retCode = -1;
	private Exception exception = null;
	private long executionTime = 0;
	private static Logger logger = Logger.getLogger(ProcessExecutor.class);
	
	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getRetCode() {
		return retCode;
	}

	public Exception getException() {
		return exception;
	}
		
	public long getExecutionTime() {
		return executionTime;
	}

	public void run(){
		
		String s = null;
		
		long startTime = System.currentTimeMillis();
		
		try{
			
			logger.info(this.getId() + ": Executing command " + command);
			
			// Runtime.exec(String) splits the command on whitespace, and quotes do not group
			// arguments.
			Process p = Runtime.getRuntime().exec(command);
			
			logger.debug(this.getId() + ": Retrieving standard input stream.");
			
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			
			logger.debug(this.getId() + ": Retrieving standard output stream.");
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			
			// Standard error is read on a thread of its own while standard output is read here, so
			// a child that fills one pipe is not left blocked while the other is waited on.
			Thread errorReader = new Thread(() -> stdError.lines().forEach(e -> logger.error(this.getId() + ": [STDERR] - " + e )));
			errorReader.start();
			
			while((s=stdInput.readLine()) != null){
				logger.info(this.getId() + ": [STDIN] - " + s );
			}
				
			// Both streams are drained before waitFor, so all output is logged before the exit
			// code is read.
			errorReader.join();
				
			retCode = p.waitFor();

			executionTime = System.currentTimeMillis() - startTime;

		}
		catch(Exception e){
			// On failure executionTime stays 0 and retCode stays -1, and getException returns the
			// cause.
			logger.error(this.getId() + ": Exception occurred.",e);
			exception = e;
		}
	}
}
