/*
 * Exposes a TcaInvokerServer as a JMX management bean; each operation forwards to whichever server
 * is currently held, which the constructor sets and setServer can replace.
 */
package com.fenvatra.mbeans;

import com.fenvatra.tca.TcaInvokerServer;

import java.io.IOException;
import java.util.ArrayList;

public class TcaInvokerMngmt implements TcaInvokerMngmtMBean
{
	private TcaInvokerServer server;
	
	public TcaInvokerServer getServer()
	{
		return this.server;
	}

	public void setServer(TcaInvokerServer server)
	{
		this.server = server;
	}

	public TcaInvokerMngmt(TcaInvokerServer server){
		this.server = server;
	}
	

	/**
	 * Returns the server's own list reference.
	 */
	public ArrayList<String> showActiveTasks()
	{
		return this.server.showActiveTasks();
	}
	
	public void shutdown()
	{
		this.server.shutdown();
	}
	
	public void reloadProperties() throws IOException
	{
		this.server.reloadProperties();
	}
}
