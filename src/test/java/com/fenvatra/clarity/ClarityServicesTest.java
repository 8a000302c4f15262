/*
 * Tests the generated SOAP client classes against a ClarityService started on a free port. All
 * tests share the URL of its MainService endpoint. One test runs ErpflatfileLocator.main with its
 * endpoint taken from a system property and captures standard output. The other tests set the
 * endpoint on a MainServiceLocator, call updateItemSellingPrice and read the stored price back
 * from the service.
 */
package com.fenvatra.clarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import clarity.ClarityService;

import com.fenvatra.clarity.services.ErpflatfileLocator;
import com.fenvatra.clarity.services.MainServiceLocator;
import com.fenvatra.clarity.services.MainServiceSoap_BindingStub;
import com.fenvatra.clarity.services.MainServiceSoap_PortType;

public class ClarityServicesTest {

    private static ClarityService service;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        service = new ClarityService(0);
        url = "http://127.0.0.1:" + service.getPort() + "/clarityreplenish/Services/MainService.asmx";
    }

    @AfterClass
    public static void stop() {
        service.stop();
    }

    @Test
    public void startImportMainPrintsTheAnswer() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The property points main at this service's erpflatfile endpoint. The property and
        // System.out are both restored in finally, so later tests see neither change.
        System.setProperty("clarity.erpflatfile.url", "http://127.0.0.1:" + service.getPort() + "/clarityreplenish/services/erpflatfile.asmx");
        System.setOut(new PrintStream(buf, true));
        try {
            ErpflatfileLocator.main(new String[] {"jsmith"});
        } finally {
            System.setOut(out);
            System.clearProperty("clarity.erpflatfile.url");
        }
        // The captured output is also the assertion message, so a failure shows what main printed.
        assertTrue(buf.toString(), buf.toString().contains("Import started for user jsmith (input true)"));
    }

    @Test
    public void updateItemSellingPriceReachesTheService() throws Exception {
        MainServiceLocator locator = new MainServiceLocator();
        locator.setMainServiceSoap12EndpointAddress(url);
        // Both endpoint addresses point at the local service, so whichever binding
        // getMainServiceSoap returns reaches it.
        locator.setMainServiceSoapEndpointAddress(url);
        MainServiceSoap_BindingStub port = (MainServiceSoap_BindingStub) locator.getMainServiceSoap();
        port.updateItemSellingPrice("100234", "S17", "SP01", "WH1", 12.75);
        // Reads back from the service the price stored under the same four codes the call was
        // given.
        assertEquals(Double.valueOf(12.75), service.getSellingPrice("100234", "S17", "SP01", "WH1"));
    }

    /** getPort by interface hands out the SOAP 1.2 stub. */
    @Test
    public void portByInterfaceSpeaksSoap12() throws Exception {
        MainServiceLocator locator = new MainServiceLocator();
        locator.setMainServiceSoap12EndpointAddress(url);
        // Only the SOAP 1.2 address is set here, so the call can reach the service only if getPort
        // returns the SOAP 1.2 stub.
        MainServiceSoap_PortType port = (MainServiceSoap_PortType) locator.getPort(MainServiceSoap_PortType.class);
        port.updateItemSellingPrice("100235", "S17", "SP01", "WH1", 3.5);
        assertEquals(Double.valueOf(3.5), service.getSellingPrice("100235", "S17", "SP01", "WH1"));
    }
}
