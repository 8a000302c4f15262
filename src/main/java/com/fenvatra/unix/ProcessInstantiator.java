/*
 * Command-line launcher that runs shell commands in a fixed order through ProcessExecutor threads
 * and logs their exit codes and times. main parses the arguments into static fields, then runs the
 * -p1 command, then the -p commands either one after another or all at once, then the -pn command.
 * Each finished executor is appended to the shared processes list, and the summary reads that list
 * in order. All state is static, so a second call to main in the same JVM adds to the earlier
 * commands and results.
 */
package com.fenvatra.unix;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ProcessInstantiator {
	
	//classifications of commands to be executed
	public static String firstCommand = null;
	public static String lastCommand = null;
	/**
	 * Filled in argument order by each -p flag, and a duplicate is kept and run twice.
	 */
	public static ArrayList<String> commands = new ArrayList<String>();

	//container that holds all process objects with return codes
	public static ArrayList<ProcessExecutor> processes = new ArrayList<ProcessExecutor>();
	
	//indicates if -p processes are ran concurrently with each other (excludes -p1 & -pn)
	public static boolean executeParallel = false;
	
	//amount of time to wait right before launching next parallel process
	public static int waitInterval = 0;
	
	public static Logger logger = Logger.getLogger(ProcessInstantiator.class);
	public static final double version = 1.0;
	
	public static void main(String [] args){
		
		long startTime = System.currentTimeMillis();
		
		// Reads logger.properties relative to the working directory, before anything below logs.
		PropertyConfigurator.configure("logger.properties");
		logger.debug("ProcessInstantiator " + version + " starting.");
		
		// Parsing finishes before any command runs, so a bad argument means nothing is executed.
		try{
			//read & assign arguments
			processInboundArguments(args);
			
			//process -p1 option
			if(firstCommand != null)
				executeSingleProcess(firstCommand);
			
			//execute -p processes
			if(executeParallel)
				executeParallelProcess();
			else
				for(String s : commands)
					executeSingleProcess(s);
			
			//process -pn option
			if(lastCommand != null)
				executeSingleProcess(lastCommand);
			
			createExecutionSummary();
			
			long finishTime = System.currentTimeMillis() - startTime;
			logger.debug("Total execution time => " + finishTime);
		}
		catch (Exception e){
			logger.error("Failure executing ProcessInstantiator", e);
		}
		
	}
	
	
	/**
	 * Flags match case-insensitively, and each value is the next argument. A flag given last with
	 * no value makes args[x] throw ArrayIndexOutOfBoundsException, which main logs. If -p1, -pn,
	 * -ep or -w is repeated, only its last value is kept.
	 */
	public static void processInboundArguments(String [] args) throws Exception{
		
		String firstCommandArg = "-p1";
		String lastCommandArg = "-pn";
		String commandArg = "-p";
		String execParallelArg = "-ep";
		String waitArg = "-w";
		String helpArg = "-h";
		
		for(int x=0; x<args.length; x++){
			if(firstCommandArg.equalsIgnoreCase(args[x])){
				x++;
				firstCommand = args[x];
			}	
			else if(lastCommandArg.equalsIgnoreCase(args[x])){
				x++;
				lastCommand = args[x];
			}	
			else if(commandArg.equalsIgnoreCase(args[x])){
				commands.add(args[++x]);
			}	
			else if(execParallelArg.equalsIgnoreCase(args[x])){
				x++;
				// Only "true", in any case, gives true; any other word, such as "yes", leaves the
				// -p commands serial.
				executeParallel = Boolean.parseBoolean(args[x]);
			}	
			else if(waitArg.equalsIgnoreCase(args[x])){
				x++;
				// A non-numeric value throws NumberFormatException, which ends the whole run
				// before anything executes.
				waitInterval = Integer.parseInt(args[x]);
			}	
			else if(helpArg.equalsIgnoreCase(args[x])){
				// Help is printed, but parsing and execution carry on afterwards.
				printHelp();
			}
			else
				throw new Exception("Unknown argument " + args[x] + " passed to the ProcessInstantiator.");
		}
	}
	
	/**
	 * Blocks until the command finishes, so serial commands never overlap. If the join is
	 * interrupted, the executor is still recorded, possibly before its fields are set.
	 */
	public static void executeSingleProcess(String command){
		
		logger.debug("Starting executeSingleProcess with command: " + command);
		
		ProcessExecutor executor = new ProcessExecutor();
		executor.setCommand(command);
		executor.start();
		
		try{
			executor.join();
		}
		catch(Exception e){
			logger.error("Failure checking if single run process is still alive.",e);
		}
		
		processes.add(executor);
		
		logger.debug("Completed executeSingleProcess");
	}
	
	public static void executeParallelProcess(){
		
		logger.debug("executeParallelProcess starting.");
		
		Vector<ProcessExecutor> threadList = new Vector<ProcessExecutor>();
		//runs all -p processes in separate threads
		for(String s : commands){
			ProcessExecutor executor = new ProcessExecutor();
			executor.setCommand(s);
			threadList.add(executor);
			
			// Each command starts before the sleep. With three commands and -w 500, they launch at
			// 0, 500 and 1000 ms, and joining begins at 1500 ms.
			executor.start();
			
			try{
				Thread.sleep(waitInterval);
			}
			catch(Exception e){
				logger.error("Failure sleeping in executeParallelProcess.",e);
			}
		}
		
		// Joins in launch order, so results are recorded in that order whatever order the commands
		// finish in. An executor whose join is interrupted is left out of the summary.
		for(ProcessExecutor p : threadList){
			try{
				p.join();
				processes.add(p);
			}
			catch(InterruptedException e){
				logger.error("Failure waiting for a thread to complete in executeParallelProcess.",e);
			}
		}
		
		logger.debug("executeParallelProcess completed.");
		
	}
	
	public static void createExecutionSummary(){
		
		String seperator = "***********************************************************************";
		logger.info(seperator);
		logger.info("Execution Results for ProcessInstantiator");
		
		// An executor that failed shows Return Code => -1 and Execution Time => 0.
		for(ProcessExecutor p : processes)
			logger.info("[" + p.getCommand() + "]" + " Return Code => " + p.getRetCode() +
						" Execution Time => " + p.getExecutionTime());
		
		logger.info(seperator);
		
	}
	
	public static void printHelp(){
			System.out.println("*********************************************************************");
			System.out.println(" ProcessInstantiator Help");
			System.out.println(" Version: " + version);
			System.out.println(" Valid Options");
			System.out.println(" ----- -------");
			System.out.println(" -p1 processName - executes this process before all others");
			System.out.println(" -p processName - executes a process");
			System.out.println(" -pn processName - executes this process last");
			System.out.println(" -ep (true/false) - true to execute -p options in parallel");
			System.out.println(" -w waitInterval - time in milliseconds before launching");
			System.out.println("                   next parallel process");
			System.out.println(" -h - prints this help screen");
			System.out.println("*********************************************************************");
	}
	
	
}
