/*
 * Remote operations the MainService stubs implement; both return void and report call failures
 * only as RemoteException, so a normal return is the caller's only sign of success.
 */
package com.fenvatra.clarity.services;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Calendar;

public interface MainServiceSoap_PortType extends Remote {
    public void updateOrderInformation(int headerSID, String documentNumber, Calendar documentDate, Calendar requestDate, String shipToNumber, String shipToName, String addr1, String addr2, String city, String state, double orderQty, double sellingPrice, int lineNumber, int status, Calendar updateDate, String changedBy) throws RemoteException;
    public void updateItemSellingPrice(String itemNumber, String priceCode, String priceList, String priceUnit, double sellingPrice) throws RemoteException;
}
