package com.fenvatra.extol.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Ends a SAX parse at the Nth start element (N = uniqueElementCount, 1 = root) and records its
 * name as the key.
 */
public class ContentRouterHandler extends DefaultHandler {
	
	private String key = null;
	private String validException = "Element Located.";
	private int uniqueElementCount = 1;	
	private int elementCounter = 0;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The counter is never reset, so a second parse with the same instance does not match
		// again and the old key stays.
		elementCounter++;
		
		/*
		 * If the unique element count has been reached, generate a unique key.
		 * Keys are formatted using the following rules:
		 * 1.) If there is a namespace provided within the element, the namespace is used as the prefix for the key value.
		 * 2.) The local name of the element is used as the key or a suffix of the key value.
		 * 
		 */
		if(this.uniqueElementCount == this.elementCounter) {
			// SAX gives an empty uri when there is no namespace or when namespace processing is
			// off.
			if(!"".equals(uri)) {
				this.key = uri + "/" + localName;
			} else {
				this.key = localName;
			}
			// Throwing is how the parse stops early, and the caller treats any SAXException as
			// done.
			throw new SAXException(this.validException);
		}
	}
	
	public String getKey() {
		return(this.key);
	}

	public String getValidException() {
		return validException;
	}

	public void setValidException(String validException) {
		this.validException = validException;
	}

	public int getUniqueElementCount() {
		return uniqueElementCount;
	}

	public void setUniqueElementCount(int uniqueElementCount) {
		this.uniqueElementCount = uniqueElementCount;
	}
}
