/*
 * Stand-in for the Clarity replenishment system's .NET web services (MainService.asmx and
 * erpflatfile.asmx), which can't be had here. A loopback SOAP 1.1/1.2 endpoint on every path: it
 * reads each request's operation (namespace http://tempuri.org/) and values, logs them, keeps the
 * selling prices sent by UpdateItemSellingPrice, and answers in the request's envelope version.
 * StartImport answers a line naming the user it was given; an unknown operation gets a fault.
 * Start: java clarity.ClarityService, port from the system property clarity.port (default 8089).
 */
package clarity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ClarityService {

    static final Logger logger = Logger.getLogger(ClarityService.class);

    static final String NS = "http://tempuri.org/";
    static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    private final HttpServer server;
    private final Map<String, Double> prices = new ConcurrentHashMap<String, Double>();

    /** Starts listening on 127.0.0.1; port 0 takes a free port. */
    public ClarityService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        logger.info("Clarity stand-in listening on port " + getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last selling price sent for the item, price code, price list and price unit, or null. */
    public Double getSellingPrice(String itemNumber, String priceCode, String priceList, String priceUnit) {
        return prices.get(itemNumber + "|" + priceCode + "|" + priceList + "|" + priceUnit);
    }

    private void handle(HttpExchange ex) throws IOException {
        String envNs = "http://schemas.xmlsoap.org/soap/envelope/";
        String body;
        int status = HttpURLConnection.HTTP_OK;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            envNs = env.getNamespaceURI();
            Element op = firstElement(firstElement(env, "Body"), null);
            Map<String, String> values = new LinkedHashMap<String, String>();
            for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    values.put(n.getLocalName(), n.getTextContent());
                }
            }
            String name = op.getLocalName();
            logger.info(name + " " + values);
            String result = null;
            if (!NS.equals(op.getNamespaceURI())) {
                throw new IllegalArgumentException("Unknown operation {" + op.getNamespaceURI() + "}" + name);
            } else if ("UpdateItemSellingPrice".equals(name)) {
                prices.put(values.get("itemNumber") + "|" + values.get("priceCode") + "|" + values.get("priceList")
                        + "|" + values.get("priceUnit"), Double.valueOf(values.get("sellingPrice")));
            } else if ("StartImport".equals(name)) {
                result = "Import started for user " + values.get("userName") + " (input " + values.get("input") + ")";
            } else if (!"UpdateOrderInformation".equals(name)) {
                throw new IllegalArgumentException("Unknown operation " + name);
            }
            body = "<" + name + "Response xmlns=\"" + NS + "\">"
                    + (result == null ? "" : "<" + name + "Result>" + escape(result) + "</" + name + "Result>")
                    + "</" + name + "Response>";
        } catch (Exception e) {
            logger.warn("Fault: " + e);
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            String text = escape(String.valueOf(e.getMessage()));
            body = SOAP12.equals(envNs)
                    ? "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
                        + text + "</soap:Text></soap:Reason></soap:Fault>"
                    : "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + text + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + envNs
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (SOAP12.equals(envNs) ? "application/soap+xml" : "text/xml") + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The first child element with the given local name (any name when null). */
    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("No " + (localName == null ? "operation" : localName) + " element");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        PropertyConfigurator.configure("logger.properties");
        new ClarityService(Integer.getInteger("clarity.port", 8089));
    }
}
