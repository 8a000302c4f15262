/*
 * Axis client service that builds ErpflatfileSoap proxies for two ports, SOAP 1.2 and plain SOAP,
 * each with its own mutable endpoint address and WSDD service name. The no-argument getters turn
 * the stored address into a URL and hand off to the URL overloads, which construct the stub and
 * stamp it with the current service name as its port name. Addresses must therefore be set before
 * a stub is fetched, because a stub already built keeps the URL it was given. The generic getPort
 * and setEndpointAddress methods route by port name onto the same per-port fields.
 */
package com.fenvatra.clarity.services;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class ErpflatfileLocator extends Service implements Erpflatfile {
        public ErpflatfileLocator() {        	
	    }   
	    public ErpflatfileLocator(EngineConfiguration config) {
	        super(config);
	    }

	    public ErpflatfileLocator(String wsdlLoc, QName sName) throws ServiceException {
	        super(wsdlLoc, sName);
	    }

	    /**
	     * Default SOAP 1.2 endpoint, read each time geterpflatfileSoap12() runs, so
	     * seterpflatfileSoap12EndpointAddress or setEndpointAddress("erpflatfileSoap12", …)
	     * affects only stubs fetched afterwards.
	     */
	    private String erpflatfileSoap12_address = "http://erp-server.example/clarityreplenish/services/erpflatfile.asmx";

	    public String geterpflatfileSoap12Address() {
	        return erpflatfileSoap12_address;
	    }

	    /**
	     * Becomes the stub's port name in geterpflatfileSoap12(URL) and getPort(Class); it plays
	     * no part in choosing the address.
	     */
	    private String erpflatfileSoap12WSDDServiceName = "erpflatfileSoap12";

	    public String geterpflatfileSoap12WSDDServiceName() {
	        return erpflatfileSoap12WSDDServiceName;
	    }

	    public void seterpflatfileSoap12WSDDServiceName(String name) {
	        erpflatfileSoap12WSDDServiceName = name;
	    }

	    public ErpflatfileSoap geterpflatfileSoap12() throws ServiceException {
	       URL endpoint;
	        try {
	            // A malformed address surfaces as a ServiceException wrapping the
	            // MalformedURLException, so callers handle one checked exception type.
	            endpoint = new URL(erpflatfileSoap12_address);
	        }
	        catch (MalformedURLException e) {
	            throw new ServiceException(e);
	        }
	        return geterpflatfileSoap12(endpoint);
	    }

	    public ErpflatfileSoap geterpflatfileSoap12(URL portAddress) throws ServiceException {
	        try {
	            ErpflatfileSoap12Stub _stub = new ErpflatfileSoap12Stub(portAddress, this);
	            _stub.setPortName(geterpflatfileSoap12WSDDServiceName());
	            return _stub;
	        }
	        catch (AxisFault e) {
	            // An AxisFault while building the stub yields null rather than an exception, so
	            // callers must null-check the proxy before invoking startImport.
	            return null;
	        }
	    }

	    public void seterpflatfileSoap12EndpointAddress(String address) {
	        erpflatfileSoap12_address = address;
	    }


	    /**
	     * Defaults to the same URL as the SOAP 1.2 port, but the two addresses are stored and
	     * changed independently.
	     */
	    private String erpflatfileSoap_address = "http://erp-server.example/clarityreplenish/services/erpflatfile.asmx";

	    public String geterpflatfileSoapAddress() {
	        return erpflatfileSoap_address;
	    }

	    private String erpflatfileSoapWSDDServiceName = "erpflatfileSoap";

	    public String geterpflatfileSoapWSDDServiceName() {
	        return erpflatfileSoapWSDDServiceName;
	    }

	    public void seterpflatfileSoapWSDDServiceName(String name) {
	        erpflatfileSoapWSDDServiceName = name;
	    }

	    public ErpflatfileSoap geterpflatfileSoap() throws ServiceException {
	       URL endpoint;
	        try {
	            endpoint = new URL(erpflatfileSoap_address);
	        }
	        catch (MalformedURLException e) {
	            throw new ServiceException(e);
	        }
	        return geterpflatfileSoap(endpoint);
	    }

	    public ErpflatfileSoap geterpflatfileSoap(URL portAddress) throws ServiceException {
	        try {
	            ErpflatfileSoapStub _stub = new ErpflatfileSoapStub(portAddress, this);
	            _stub.setPortName(geterpflatfileSoapWSDDServiceName());
	            return _stub;
	        }
	        catch (AxisFault e) {
	            return null;
	        }	        
	    }

	    public void seterpflatfileSoapEndpointAddress(String address) {
	        erpflatfileSoap_address = address;
	    }

	    /**
	     * For the given interface, get the stub implementation.
	     * If this service has no port for the given interface,
	     * then ServiceException is thrown.
	     */
	    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
	        try {
	            // Any interface assignable to ErpflatfileSoap, including ErpflatfileSoap itself,
	            // gets the SOAP 1.2 stub built from erpflatfileSoap12_address.
	            if (ErpflatfileSoap.class.isAssignableFrom(serviceEndpointInterface)) {
	                ErpflatfileSoap12Stub _stub = new ErpflatfileSoap12Stub(new URL(erpflatfileSoap12_address), this);
	                _stub.setPortName(geterpflatfileSoap12WSDDServiceName());
	                return _stub;
	            }
	            if (ErpflatfileSoap.class.isAssignableFrom(serviceEndpointInterface)) {
	                ErpflatfileSoapStub _stub = new ErpflatfileSoapStub(new URL(erpflatfileSoap_address), this);
	                _stub.setPortName(geterpflatfileSoapWSDDServiceName());
	                return _stub;
	            }
	        }
	        catch (Throwable t) {
	            // Malformed addresses, AxisFaults and any other failure while building the stub
	            // are all rewrapped as ServiceException.
	            throw new ServiceException(t);
	        }
	        // Reached when the interface is not assignable to ErpflatfileSoap.
	        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
	    }

	    /**
	     * For the given interface, get the stub implementation.
	     * If this service has no port for the given interface,
	     * then ServiceException is thrown.
	     */
	    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
	        if (portName == null) {
	            return getPort(serviceEndpointInterface);
	        }
	        // Only the local part is compared, so a port QName in any namespace with local part
	        // "erpflatfileSoap" selects the plain SOAP port.
	        String inputPortName = portName.getLocalPart();
	        if ("erpflatfileSoap12".equals(inputPortName)) {
	            return geterpflatfileSoap12();
	        }
	        else if ("erpflatfileSoap".equals(inputPortName)) {
	            return geterpflatfileSoap();
	        }
	        else  {
	            // Unrecognised local names fall back to the interface lookup, and the stub's port
	            // name is then overwritten with the caller's full QName.
	            Remote _stub = getPort(serviceEndpointInterface);
	            ((Stub) _stub).setPortName(portName);
	            return _stub;
	        }
	    }

	    public QName getServiceName() {
	        return new QName("http://tempuri.org/", "erpflatfile");
	    }

	    private HashSet ports = null;

	    public Iterator getPorts() {
	        // Built lazily on first call and reused; the iterator walks a HashSet, so the two port
	        // QNames come back in no fixed order.
	        if (ports == null) {
	            ports = new HashSet();
	            ports.add(new QName("http://tempuri.org/", "erpflatfileSoap12"));
	            ports.add(new QName("http://tempuri.org/", "erpflatfileSoap"));
	        }
	        return ports.iterator();
	    }

	    /**
	    * Set the endpoint address for the specified port name.
	    */
	    public void setEndpointAddress(String portName, String address) throws ServiceException {
	        
// Exact, case-sensitive match on the port name; for example "ErpFlatfileSoap" or null falls
// through to the exception branch.
if ("erpflatfileSoap12".equals(portName)) {
            seterpflatfileSoap12EndpointAddress(address);
        }
        else 
if ("erpflatfileSoap".equals(portName)) {
            seterpflatfileSoapEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // Drops the namespace, so it behaves exactly as the String overload applied to the local
        // part.
        setEndpointAddress(portName.getLocalPart(), address);
    }	
    
	/**
	 * Command-line entry that calls startImport once, passing args[0] as the user name, and prints
	 * the result and the elapsed seconds.
	 */
	public static void main(String[] args) {
		try
		{
		    System.out.println("here");
			long start = System.currentTimeMillis();
			  ErpflatfileLocator loc = new ErpflatfileLocator();	
			  // The system property clarity.erpflatfile.url overrides the default endpoint, and it
			  // is applied to both ports before any stub is fetched.
			  String address = System.getProperty("clarity.erpflatfile.url", "http://erp-server.example/clarityreplenish/services/erpflatfile.asmx");
			  loc.seterpflatfileSoap12EndpointAddress(address);
			  loc.seterpflatfileSoapEndpointAddress(address);
			  // Uses the plain SOAP port, not SOAP 1.2.
			  ErpflatfileSoap port = loc.geterpflatfileSoap();
			   // With no argument, args[0] throws ArrayIndexOutOfBoundsException, which the catch
			   // below prints as a stack trace.
			   System.out.println(port.startImport(true,args[0]));
				long end = System.currentTimeMillis();
				// Milliseconds are converted to fractional seconds; for example 2350 ms prints
				// 2.35.
				System.out.println((end - start)/1000.0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
