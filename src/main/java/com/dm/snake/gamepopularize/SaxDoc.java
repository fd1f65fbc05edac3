/*
 * SAX handler that turns each item element into a Popularize. startDocument makes a new list and
 * startElement on item starts a new object. characters collects text only while inside an item.
 * The end of apptitle, appid or appmore stores the trimmed buffer in the matching field and
 * empties the buffer, and the end of item appends the object. Whitespace between tags also lands
 * in the buffer, and the trim removes it.
 */
package com.dm.snake.gamepopularize;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//SaxDoc.java
public class SaxDoc extends DefaultHandler {
	
	private boolean in_item; 						// 是否在第一層的 tag 內？
	private StringBuffer buf;						// 宣告一個緩衝區，用來記錄 XML 中的值
	
	private List<Popularize> li;					// 宣告一個存放 Popularize 的 List
	private Popularize popularize;					// 宣告一個 Popularize 類別的物件（在後面才建立），用來存放從 XML 取得的值
	
	public SaxDoc() { 
		super(); 
		in_item = false;
    	buf = new java.lang.StringBuffer(); 
	}
    
    /**
     * Returns null until parsing reaches startDocument, then a new list for each parsed document.
     */
    public List<Popularize> getParsedData() { 
        return this.li; 
    } 
    
	public void startDocument() throws SAXException {
		li = new ArrayList<Popularize>();
	}

	public void endDocument() throws SAXException {
		
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("item")) {
			in_item = true;
			popularize = new Popularize();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		if (localName.equals("item")) {								// 是否為第一層的結束 tag 
			in_item = false;
			li.add(popularize);
		} else if (localName.equals("apptitle")) {
			if (in_item) {
				popularize.setAppTitle(buf.toString().trim());		// 將接到文字內存放的空白符號去掉
				buf.setLength(0);
			}
		} else if (localName.equals("appid")) {
			if (in_item) {
				popularize.setAppID(buf.toString().trim());		// 將接到文字內存放的空白符號去掉
				buf.setLength(0);
			}
		} else if (localName.equals("appmore")) {
			if (in_item) {
				popularize.setAppMore(buf.toString().trim());		// 將接到文字內存放的空白符號去掉
				buf.setLength(0);
			}
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (in_item) {
			buf.append(ch, start, length);
		}
	}

}
