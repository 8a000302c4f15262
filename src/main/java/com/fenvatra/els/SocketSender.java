/*
 * Sends queued lines over TCP to a host chosen per location, on one of three sockets picked by a
 * type code: A uses the actual port, P the plan port and R the performance port. configureByProps
 * must run first to set host, ports, timeouts and ack codes. connect(type) then opens the socket
 * for one type, and sendLine with the same type frames a line and reads the reply. disconnect
 * closes whichever sockets were opened. For A and P, a single acknowledgement byte is checked
 * against the configured codes, while R returns the full response text.
 */
package com.fenvatra.els;

import com.fenvatra.extol.bps.FenvatraFunctions;
import com.fenvatra.util.PropertyUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

public class SocketSender {
  
  /**
   * Host and port keys get "." plus the location appended, for example els.socket.host.001; the
   * ack and timeout keys are shared by all locations.
   */
  public static String PROPERTY_HOST_KEY = "els.socket.host";
  public static String PROPERTY_PLAN_PORT_KEY = "els.socket.plan.port";
  public static String PROPERTY_ACTUAL_PORT_KEY = "els.socket.actual.port";
  public static String PROPERTY_PERF_PORT_KEY = "els.socket.perf.port";
  public static String PROPERTY_PLAN_TIMEOUT_KEY = "els.socket.plan.timeout";
  public static String PROPERTY_ACTUAL_TIMEOUT_KEY = "els.socket.actual.timeout";
  public static String PROPERTY_PERF_TIMEOUT_KEY = "els.socket.perf.timeout";
  public static String PROPERTY_SUCCESS_ACK = "els.socket.acks.success";
  public static String PROPERTY_FAILURE_ACK = "els.socket.acks.failure";
  
  private String host;
  /**
   * Port of the socket opened by the last connect call; RecordProcessor puts it in its error
   * messages.
   */
  private int port = 0;
  private int planPort = 0;
  private int actualPort = 0;
  private int performancePort = 0;
  private int planTimeout = 0;
  private int actualTimeout = 0;
  private int perfTimeout = 0;
  /**
   * -1 means unset; sendLine skips reading an acknowledgement only when both codes are negative.
   */
  private int successAckCode = -1;
  private int failedAckCode = -1;
  
  private Socket planSocket;
  private Socket actualSocket;
  private Socket performanceSocket;
  
  /**
   * Renders line numbers as five digits, so 42 becomes 00042. RecordProcessor rolls its counter
   * over at 99999, which keeps the field at five digits.
   */
  private DecimalFormat df = new DecimalFormat("00000");

  private static final Logger logger = Logger.getLogger(SocketSender.class);
    
  public SocketSender() {

  }

  public void configureByProps(String propFileName, String loc) throws FileNotFoundException, IOException {
  	configureByProps(PropertyUtils.createProperties(propFileName), loc);
  }
  
  public void configureByProps(Properties props, String loc) {
    // Host and the three ports have no default. A missing port key gives new Integer(null), which
    // throws NumberFormatException, and a missing ack code does the same.
    this.host = props.getProperty(PROPERTY_HOST_KEY + "." + loc);
    this.planPort = new Integer(props.getProperty(PROPERTY_PLAN_PORT_KEY + "." + loc)).intValue();
    this.actualPort = new Integer(props.getProperty(PROPERTY_ACTUAL_PORT_KEY + "." + loc)).intValue();
    this.performancePort = new Integer(props.getProperty(PROPERTY_PERF_PORT_KEY + "." + loc)).intValue();
    
    this.successAckCode = new Integer(props.getProperty(PROPERTY_SUCCESS_ACK)).intValue();
    this.failedAckCode = new Integer(props.getProperty(PROPERTY_FAILURE_ACK)).intValue();
    
    // Timeouts default to 0, which setSoTimeout treats as no limit, so reads then block until data
    // arrives or the socket closes.
    this.planTimeout = new Integer(props.getProperty(PROPERTY_PLAN_TIMEOUT_KEY, "0")).intValue();
    this.actualTimeout = new Integer(props.getProperty(PROPERTY_ACTUAL_TIMEOUT_KEY, "0")).intValue();
    this.perfTimeout = new Integer(props.getProperty(PROPERTY_PERF_TIMEOUT_KEY, "0")).intValue();
  }       
  
  /**
   * Opening a second type on the same instance leaves the first socket open but points port at the
   * new one. An unknown type throws before any socket is created.
   */
  public void connect(String type) throws Exception {
  	if ("A".equals(type)) {
  		if (logger.isDebugEnabled()) {
  			logger.debug("Connecting SocketSender on " + host + ":" + this.actualPort + " timeout " + this.actualTimeout);
  		}
  		this.port = this.actualPort;
  		this.actualSocket = new Socket(host, this.actualPort);
  		this.actualSocket.setSoTimeout(this.actualTimeout);
  	} else if ("P".equals(type)) {
  		if (logger.isDebugEnabled()) {
  			logger.debug("Connecting SocketSender on " + host + ":" + this.planPort + " timeout " + this.planTimeout);
  		}
  		this.port = this.planPort;
  		this.planSocket = new Socket(host, this.planPort);
  		this.planSocket.setSoTimeout(this.planTimeout);
  	} else if ("R".equals(type)) {
  		if (logger.isDebugEnabled()) {
  			logger.debug("Connecting SocketSender on " + host + ":" + this.performancePort + " timeout " + this.perfTimeout);
  		}
  		this.port = this.performancePort;
  		this.performanceSocket = new Socket(host, this.performancePort);
  		this.performanceSocket.setSoTimeout(this.perfTimeout);
  	} else {
  		throw new Exception("Invalid port type:" + type);
  	}
  }
  
  public void disconnect() {
    logger.info("Disconnecting SocketSender");
    FenvatraFunctions.closeObject(this.actualSocket);
  	FenvatraFunctions.closeObject(this.performanceSocket);
  	FenvatraFunctions.closeObject(this.planSocket);
  }
  
  /**
   * Each close is tried separately with its exception ignored, and neither is attempted on a null
   * or already closed socket.
   */
  private void closeSocketStreams(Socket s) {
  	try {
 			if (s != null && !s.isClosed()) {
  			s.getInputStream().close();
    	}
  	}
  	catch (Exception ex) {}
  	
  	try {
  		if (s != null && !s.isClosed()) {
        s.getOutputStream().close();
      }
  	}
  	catch (Exception ex) {}
  }
  

  /**
   * Returns the response text for R and null for A and P. A failure ack, an unknown ack or an
   * unknown type throws.
   */
  public String sendLine(String line, int lineNum, String socketType) throws Exception {
  	String response = null;
  	if (logger.isDebugEnabled()) logger.debug("Sending: " + socketType + " " + lineNum + ": " + line);
    BufferedOutputStream out = null;
    InputStream in = null;
    
    try {
    	if ("A".equals(socketType)) {
    		out = new BufferedOutputStream(this.actualSocket.getOutputStream());
    		in = this.actualSocket.getInputStream();
    	} else if ("P".equals(socketType)) {
    		out = new BufferedOutputStream(this.planSocket.getOutputStream());
    		in = this.planSocket.getInputStream();
    	} else if ("R".equals(socketType)) {
    		out = new BufferedOutputStream(this.performanceSocket.getOutputStream());
    		// The perf socket now has a response, so the in stream is high...
    		in = new BufferedInputStream(this.performanceSocket.getInputStream());
    	} else {
    		throw new Exception("Invalid port type:" + socketType);
    	}
    	
      out.write(0x01);
      out.write(df.format(lineNum).getBytes());
      out.write(0x30);
      out.write(0x02);
      out.write(line.getBytes());
      out.write(0x03);
      out.write(0x04);
      out.flush();
      
      if (logger.isDebugEnabled()) logger.debug("Record sent");
      
      if ("R".equals(socketType)) {
    	  int c = 0;
    	  if (logger.isDebugEnabled()) logger.debug("Reading perf response...");
    	  StringBuilder sb = new StringBuilder();
		  boolean more = true;
	      while (more) {
	        // Collects bytes up to and including the 0x04 terminator, casting each byte straight
	        // to a char. The returned text therefore ends with 0x04 unless the stream ended first.
	        c = in.read();
	        // end of stream: the peer closed before sending 0x04
	        if (c == -1) {
	          break;
	        }
	        sb.append((char) c);
	        more = (c != 0x04);
	      }
	      response = sb.toString();
      } else if (this.successAckCode >= 0 || this.failedAckCode >= 0) {
        // One byte is read, and a read timeout throws SocketTimeoutException. End of stream reads
        // as -1, which counts as a failure ack only if failedAckCode is also -1, and as unknown
        // otherwise.
        int code = in.read();
        if (code >= 0 && code == this.successAckCode) {
	      if (logger.isDebugEnabled()) logger.debug("success ack received: " + code);
        } else if (code == this.failedAckCode) {
	      if (logger.isDebugEnabled()) logger.debug("failure ack received: " + code);
	      throw new Exception("failure ack received: "+ code + " for type " + socketType);
        } else {
	      throw new Exception("Unknown ack received: "+ code + " for type " + socketType);
        }
      }
    }
    finally {
      // Only the local references are dropped and the streams stay open, because closing a
      // socket's stream closes the socket that later lines still use.
      out = null;
      in = null;
    }
    return response;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  /**
   * Port set by the last connect call or by setPort.
   */
  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public int getSuccessAckCode() {
    return successAckCode;
  }

  public void setSuccessAckCode(int successAckCode) {
    this.successAckCode = successAckCode;
  }

  public int getFailedAckCode() {
    return failedAckCode;
  }

  public void setFailedAckCode(int failedAckCode) {
    this.failedAckCode = failedAckCode;
  }

  public int getPerformancePort() {
    return performancePort;
  }

  public void setPerformancePort(int performancePort) {
    this.performancePort = performancePort;
  }

	public int getPerfTimeout() {
		return perfTimeout;
	}

	public void setPerfTimeout(int perfTimeout) {
		this.perfTimeout = perfTimeout;
	}
}
