package com.fenvatra.tca;

import java.util.Date;
import java.util.concurrent.Future;

/**
 * A command that TcaInvokerServer runs, with its id, start time and the future of its output.
 */
public class TcaTask {
	private final long taskId;
	private final String command;
	private Future<String> result;
	private final Date started;

	public TcaTask(long taskId, String command, Future<String> result, Date started) {
		this.taskId = taskId;
		this.command = command;
		this.result = result;
		this.started = started;
	}

	public long getTaskId() {
		return taskId;
	}

	public String getCommand() {
		return command;
	}

	public Future<String> getResult() {
		return result;
	}

	public void setResult(Future<String> result) {
		this.result = result;
	}

	public String toString() {
		return taskId + " " + command + " started " + started;
	}
}
