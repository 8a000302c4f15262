/*
 * Sends StartImport to the erpflatfileSoap port through Axis. Each startImport call creates a
 * fresh Call from the Stub and points it at the endpoint the constructor stored. It applies the
 * soapVersion field, which a subclass can switch to SOAP 1.2, and declares both parameters and the
 * string return before invoking.
 */
package com.fenvatra.clarity.services;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.soap.SOAPConstants;

/**
 * Client stub of the erpflatfileSoap port: StartImport is sent as a document/literal SOAP request
 * in the http://tempuri.org/ namespace, with SOAPAction http://tempuri.org/StartImport.
 */
public class ErpflatfileSoapStub extends Stub implements ErpflatfileSoap {

    static final String NS = "http://tempuri.org/";

    /**
     * Read on every call. A subclass overwrites it in its constructor, after this initializer has
     * run.
     */
    protected SOAPConstants soapVersion = SOAPConstants.SOAP11_CONSTANTS;

    public ErpflatfileSoapStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // The inherited Stub fields are set directly: _createCall builds each Call from service,
        // and every request is sent to cachedEndpoint.
        super.service = service;
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Returns the StartImportResult text; a SOAP fault or transport error comes back as AxisFault.
     */
    public String startImport(boolean input, String userName) throws RemoteException {
        Call call;
        try {
            call = _createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            // Wrapping the ServiceException keeps the method's only checked exception
            // RemoteException, because AxisFault extends it.
            throw new AxisFault("Failure trying to get the Call object", e);
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        call.setSOAPVersion(soapVersion);
        call.setOperationName(new QName(NS, "StartImport"));
        call.setOperationStyle(Style.WRAPPED);
        call.setOperationUse(Use.LITERAL);
        // No xsi:type attributes are written on the parameter elements.
        call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        call.setUseSOAPAction(true);
        call.setSOAPActionURI(NS + "StartImport");
        // Declaration order must match the Object array passed to invoke below: input first, then
        // userName.
        call.addParameter(new QName(NS, "input"), XMLType.XSD_BOOLEAN, ParameterMode.IN);
        call.addParameter(new QName(NS, "userName"), XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        // The boolean is autoboxed to Boolean.
        return (String) call.invoke(new Object[] {input, userName});
    }
}
