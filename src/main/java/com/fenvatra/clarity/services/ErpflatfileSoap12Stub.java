package com.fenvatra.clarity.services;

import java.net.URL;

import org.apache.axis.AxisFault;
import org.apache.axis.soap.SOAPConstants;

/**
 * Client stub of the erpflatfileSoap12 port: the same StartImport as erpflatfileSoap, sent in a
 * SOAP 1.2 envelope.
 */
public class ErpflatfileSoap12Stub extends ErpflatfileSoapStub {

    public ErpflatfileSoap12Stub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super(endpointURL, service);
        soapVersion = SOAPConstants.SOAP12_CONSTANTS;
    }
}
