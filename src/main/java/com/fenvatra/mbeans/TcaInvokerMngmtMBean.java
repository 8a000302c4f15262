/*
 * Declares the shutdown, property-reload and active-task listing operations for JMX management.
 */
package com.fenvatra.mbeans;

import java.io.IOException;
import java.util.ArrayList;

public interface TcaInvokerMngmtMBean
{
	public  void shutdown();
	public  void reloadProperties() throws IOException;
	public ArrayList<String> showActiveTasks();
}
