/*
 * Parses a feed whose kind is not known in advance by feeding every SAX event to both a book
 * handler and a catalog handler. When the first entry ends, it sets the type: book if an EPUB link
 * appeared by then, otherwise catalog. After that, events go only to the matching handler.
 * getFeeds and getNextURL read from that handler and return null while the type is still unknown.
 * startDocument does not reset mType or the two flags, so a reused instance keeps the first feed's
 * type.
 */
package com.zalratec.books.talrarel.client.netcategory;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class FeedHandle extends DefaultHandler2{

	private static final String LINK = "link";
	private static final String EPUB_TYPE = "application/epub+zip";
	private static final String TYPE = "type";
	private static final String ENTRY = "entry";
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_BOOK = 2;
	public static final int TYPE_CATALOG = 1;
	public static final int TYPE_HTML = 3;
	
	private FeedBooksBookHandle mBookHandle = new FeedBooksBookHandle();
	private FeedBooksCateLogHandle mCateLogHandle = new FeedBooksCateLogHandle();
	private int mType = TYPE_UNKNOWN;
	
	private boolean mEntryStarted = false;
	private boolean mHasDownloadLink = false;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// While the type is unknown both handlers receive text, so whichever is chosen already
		// holds the first entry's data.
		if (mType == TYPE_UNKNOWN || TYPE_BOOK == mType){
			mBookHandle.characters(ch, start, length);
		}
		
		if (mType == TYPE_UNKNOWN || TYPE_CATALOG == mType){
			mCateLogHandle.characters(ch, start, length);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The type is set before this end tag is forwarded, so the first entry's closing tag
		// reaches only the chosen handler.
		if (mType == TYPE_UNKNOWN){
			
			// the first finished entry decides the feed type: an EPUB link means a book feed
			if (mEntryStarted && ENTRY.equalsIgnoreCase(localName)){
				mType = mHasDownloadLink ?  (TYPE_BOOK) : (TYPE_CATALOG);
			}
		}
		
		if (mType == TYPE_UNKNOWN || TYPE_BOOK == mType){
			mBookHandle.endElement(uri, localName, qName);
		}
		
		if (mType == TYPE_UNKNOWN || TYPE_CATALOG == mType){
			mCateLogHandle.endElement(uri, localName, qName);
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
		
		mBookHandle.startDocument();
		mCateLogHandle.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (mType == TYPE_UNKNOWN){
			
			if (ENTRY.equalsIgnoreCase(localName)){
				mEntryStarted = true;
			}
		
			// Any EPUB-typed link counts, including one before the first entry; equalsIgnoreCase
			// returns false when the type attribute is absent.
			if (LINK.equalsIgnoreCase(localName) && attributes != null && 
				EPUB_TYPE.equalsIgnoreCase(attributes.getValue(TYPE))){
				mHasDownloadLink = true;
			}
		}
		
		if (mType == TYPE_UNKNOWN || TYPE_BOOK == mType){
			mBookHandle.startElement(uri, localName, qName, attributes);
		}
		
		if (mType == TYPE_UNKNOWN || TYPE_CATALOG == mType){
			mCateLogHandle.startElement(uri, localName, qName, attributes);
		}
	}

	public int getType()
	{
		return mType;
	}
	
	public ArrayList<Object> getFeeds()
	{
		// Raw casts let either handler's typed list be returned as a list of Object; a feed with
		// no entry leaves the type unknown and returns null.
		ArrayList<Object> feedList = null;
		
		if (TYPE_BOOK == mType){
			feedList =  (ArrayList) mBookHandle.getNetBooks();
		}
		else if (TYPE_CATALOG == mType){
			feedList = (ArrayList) mCateLogHandle.getCategorys();
		}
		
		return feedList;
	}
	
	public String getNextURL()
	{
		String nextUrl = null;
		
		if (TYPE_BOOK == mType){
			nextUrl = mBookHandle.getNextURL();
		}
		else if (TYPE_CATALOG == mType){
			nextUrl = mCateLogHandle.getNextURL();
		}
		
		return nextUrl;
	}
}
