/*
 * Sends the MainServiceSoap operations through Axis as void document/literal calls. Each public
 * operation passes its operation name and three parallel arrays to the private invoke: element
 * names, XML schema types and argument values. invoke builds a fresh Call against the endpoint
 * stored at construction and uses the soapVersion field, which a subclass can switch to SOAP 1.2.
 * Neither operation returns data, and failures come back as RemoteException.
 */
package com.fenvatra.clarity.services;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Calendar;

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
 * Client stub of the MainServiceSoap port: each operation is sent as a document/literal SOAP
 * request in the http://tempuri.org/ namespace, with SOAPAction http://tempuri.org/<Operation>.
 */
public class MainServiceSoap_BindingStub extends Stub implements MainServiceSoap_PortType {

    static final String NS = "http://tempuri.org/";

    /**
     * Read on each invoke. A subclass constructor replaces it after this initializer runs.
     */
    protected SOAPConstants soapVersion = SOAPConstants.SOAP11_CONSTANTS;

    public MainServiceSoap_BindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super.service = service;
        super.cachedEndpoint = endpointURL;
    }

    /**
     * The three arrays must have the same length and order, because invoke pairs name i with type
     * i and value i. The Calendar arguments go as xsd:dateTime, and the int and double arguments
     * are autoboxed into the values array.
     */
    public void updateOrderInformation(int headerSID, String documentNumber, Calendar documentDate, Calendar requestDate, String shipToNumber, String shipToName, String addr1, String addr2, String city, String state, double orderQty, double sellingPrice, int lineNumber, int status, Calendar updateDate, String changedBy) throws RemoteException {
        invoke("UpdateOrderInformation",
            new String[] {"headerSID", "documentNumber", "documentDate", "requestDate", "shipToNumber", "shipToName", "addr1", "addr2", "city", "state", "orderQty", "sellingPrice", "lineNumber", "status", "updateDate", "changedBy"},
            new QName[] {XMLType.XSD_INT, XMLType.XSD_STRING, XMLType.XSD_DATETIME, XMLType.XSD_DATETIME, XMLType.XSD_STRING, XMLType.XSD_STRING, XMLType.XSD_STRING, XMLType.XSD_STRING, XMLType.XSD_STRING, XMLType.XSD_STRING, XMLType.XSD_DOUBLE, XMLType.XSD_DOUBLE, XMLType.XSD_INT, XMLType.XSD_INT, XMLType.XSD_DATETIME, XMLType.XSD_STRING},
            new Object[] {headerSID, documentNumber, documentDate, requestDate, shipToNumber, shipToName, addr1, addr2, city, state, orderQty, sellingPrice, lineNumber, status, updateDate, changedBy});
    }

    /**
     * Five parameters: four strings and a double price, kept in the same order across the names,
     * types and values arrays.
     */
    public void updateItemSellingPrice(String itemNumber, String priceCode, String priceList, String priceUnit, double sellingPrice) throws RemoteException {
        invoke("UpdateItemSellingPrice",
            new String[] {"itemNumber", "priceCode", "priceList", "priceUnit", "sellingPrice"},
            new QName[] {XMLType.XSD_STRING, XMLType.XSD_STRING, XMLType.XSD_STRING, XMLType.XSD_STRING, XMLType.XSD_DOUBLE},
            new Object[] {itemNumber, priceCode, priceList, priceUnit, sellingPrice});
    }

    /**
     * Sends one wrapped operation; a SOAP fault or transport error comes back as AxisFault.
     */
    private void invoke(String operation, String[] names, QName[] types, Object[] values) throws RemoteException {
        Call call;
        try {
            call = _createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            // The ServiceException is wrapped in an AxisFault, which is a RemoteException, so the
            // operation methods need declare nothing else.
            throw new AxisFault("Failure trying to get the Call object", e);
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        call.setSOAPVersion(soapVersion);
        // The operation name and the SOAPAction below are both built from NS and the name passed
        // in, so the two always agree.
        call.setOperationName(new QName(NS, operation));
        call.setOperationStyle(Style.WRAPPED);
        call.setOperationUse(Use.LITERAL);
        call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        call.setUseSOAPAction(true);
        call.setSOAPActionURI(NS + operation);
        // Parameters are declared in array order. That order is the order in which the entries of
        // values are sent.
        for (int i = 0; i < names.length; i++) {
            call.addParameter(new QName(NS, names[i]), types[i], ParameterMode.IN);
        }
        // AXIS_VOID declares that the response carries no return value.
        call.setReturnType(XMLType.AXIS_VOID);
        // Any object returned by invoke is discarded.
        call.invoke(values);
    }
}
