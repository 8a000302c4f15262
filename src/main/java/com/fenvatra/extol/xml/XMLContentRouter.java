package com.fenvatra.extol.xml;

import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XMLContentRouter {
	private InputStream stream = null;
	private ContentRouterHandler handler = null;
	
	public XMLContentRouter(InputStream inputStream, ContentRouterHandler contentHandler) {
		this.stream = inputStream;
		this.handler = contentHandler;
	}
	
	/**
	 * Returns null if the document has fewer start elements than the target, or if it fails to
	 * parse before the target, because every SAXException is ignored. IOExceptions still
	 * propagate.
	 */
	public String getKey() throws Exception {
		XMLReader reader = XMLReaderFactory.createXMLReader();
		// Do not resolve external entities.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(this.handler);
		
		try {
			reader.parse(new InputSource(this.stream));
		} catch(SAXException e) {
			// The handler throws this once the key element is found, so just ignore it.
		}
		
		return(this.handler.getKey());
	}
	
}
