package com.fenvatra.clarity.services;

import java.net.URL;

import org.apache.axis.AxisFault;
import org.apache.axis.soap.SOAPConstants;

/**
 * Client stub of the MainServiceSoap12 port: the same operations as MainServiceSoap, sent in
 * SOAP 1.2 envelopes.
 */
public class MainServiceSoap12Stub extends MainServiceSoap_BindingStub {

    public MainServiceSoap12Stub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super(endpointURL, service);
        soapVersion = SOAPConstants.SOAP12_CONSTANTS;
    }
}
