/*
 * A SAX handler that turns an Atom book feed into a list of NetBookInfo objects. startElement sets
 * currentState from each element's local name, characters appends text to the matching field of
 * the current book or to the paging counters, and endElement resets the state. When an entry
 * closes, endElement attaches copies of that entry's categories and links and adds the book to the
 * list. startDocument must run first to create the containers, and getNetBooks, getNextURL and the
 * other getters are read after parsing ends.
 */
package com.zalratec.books.talrarel.client.netcategory;

import com.zalratec.books.talrarel.model.NetBookInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class FeedBooksBookHandle extends DefaultHandler2{

	/**
	 * State codes for characters(); they only need to be distinct and nonzero, since 0 means
	 * "ignore text".
	 */
	private  final int RSS_TITLE = 1;
	private  final int RSS_ID = 2;
	private  final int RSS_AUTHOR_NAME = 3;
	private  final int RSS_AUTHOR_URI = 4;
	private  final int RSS_UPDATED = 5;
	private  final int RSS_LANGUAGE = 6;
	private  final int RSS_ISSUED = 7;
	private  final int RSS_CATEGORY = 8;
	private  final int RSS_SUMMARY = 9;
	private  final int RSS_RIGHT = 10;
	private  final int RSS_LINK = 11;
	private  final int RSS_SOURCE = 12;
	private  final int RSS_TOTAL_RESULTS = 13;
	private  final int RSS_ITEM_PER_PAGE = 14;
	private  final int RSS_START_INDEX = 15;
	
	/**
	 * Selects which field characters() appends to; 0 ignores text. Any end tag sets it back to 0,
	 * so the whitespace between elements is appended nowhere.
	 */
	private int currentState = 0;
	/**
	 * Feed-level paging values, built up across characters() calls whether or not an entry is
	 * open.
	 */
	private String totalResult = "", itemPerPage = "", startIndex = "";
	private ArrayList<NetBookInfo> mBooks;
	private NetBookInfo mNetBookInfo;
	/**
	 * Holds the href of the latest atom link with rel "next"; stays null when there is none, which
	 * makes isRequestNext false.
	 */
	private  String mNextPageURL;
	public boolean isRequestNext(){
		return (mNextPageURL== null)?false:true;
	}
	public String getNextURL(){
		return mNextPageURL;
	}
	/**
	 * Reused across entries and cleared when each entry starts; endElement hands each book its own
	 * clone.
	 */
	private ArrayList<String> mCategories;
	private HashMap<String, String> mLinks;
	
	public ArrayList<String> getCategorys(){
		return mCategories;
	}
	public HashMap<String, String> getLinks(){
		return mLinks;
	}
	public ArrayList<NetBookInfo> getNetBooks(){
		return mBooks;
	}
	
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		// SAX may split one element's text across several calls, so every case appends rather than
		// sets.
		String theSting = new String(ch, start, length);
		
		switch (currentState) {
		case RSS_TITLE:
			//第一个entry开始前mNetBookInfo为null
			if (mNetBookInfo != null && theSting != null){
				mNetBookInfo.setTitle(mNetBookInfo.getTitle()
						+ theSting);
			}
			break;
		case RSS_ID:
			if (mNetBookInfo != null && theSting != null)
				mNetBookInfo.setBookId(mNetBookInfo.getBookId()
						+ theSting);
			break;
		case RSS_AUTHOR_NAME:
			if (mNetBookInfo != null && theSting != null)
				mNetBookInfo.setAuthorName(mNetBookInfo.getAuthorName()
						+ theSting);
			break;
		case RSS_AUTHOR_URI:
			if (mNetBookInfo != null && theSting != null)
				mNetBookInfo.setAuthorURL(mNetBookInfo.getAuthorURL()
						+ theSting);
			break;
		case RSS_UPDATED:
			if (mNetBookInfo != null && theSting != null)
				mNetBookInfo.setUpdate(mNetBookInfo.getUpdate()
						+ theSting);
			break;
		case RSS_LANGUAGE:
			if (mNetBookInfo != null && theSting != null)
				mNetBookInfo.setLanguage(mNetBookInfo.getLanguage()
						+ theSting);
			break;
		case RSS_ISSUED:
			if (mNetBookInfo != null && theSting != null)
				mNetBookInfo.setIssued(mNetBookInfo.getIssued()
						+ theSting);
			break;
		// Category text is ignored; the label attribute was already taken in startElement.
		case RSS_CATEGORY:
			if (mNetBookInfo == null) {

				// DO Nothing
			}
			break;
		case RSS_SUMMARY:
			if (mNetBookInfo != null && theSting != null){
				mNetBookInfo.setSummary(mNetBookInfo.getSummary()
						+ theSting);			
			}
			break;
		case RSS_RIGHT:
			if (mNetBookInfo != null && theSting != null){
					// If the current value equals that placeholder, the first chunk replaces it
					// and later chunks are appended; for example the placeholder plus "Public
					// domain" becomes "Public domain".
					if(mNetBookInfo.getRight().equals("No Rights Available"))
						mNetBookInfo.setRight(theSting);
					else
						mNetBookInfo.setRight(mNetBookInfo.getRight()
								+ theSting);
			}
			
			break;
		case RSS_LINK:
			if (mNetBookInfo == null) {
				// DO Nothing
			}
			break;
		case RSS_SOURCE:
			if (mNetBookInfo != null && theSting != null)
				mNetBookInfo.setSource(mNetBookInfo.getSource()
						+ theSting);
			break;
		case RSS_TOTAL_RESULTS:
			totalResult += theSting;
			break;
		case RSS_ITEM_PER_PAGE:
			itemPerPage += theSting;
			break;
		case RSS_START_INDEX:
			startIndex += theSting;
			break;
		}		
		
	}
	@Override
	public void endDocument() throws SAXException {
		
	}
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		currentState = 0;
		if (localName.equals("entry")) {
			// Cloning is needed because the next entry's clear() would otherwise empty this book's
			// categories and links.
			mNetBookInfo.setCategories(
					(ArrayList<String>) mCategories.clone());
			mNetBookInfo.setLinks(
					(HashMap<String, String>) mLinks.clone());
			mBooks.add(mNetBookInfo);
			currentState = 0;
		}
	}
	@Override
	public void startDocument() throws SAXException {
		// Fresh containers per document, so the results of one parse don't carry into the next.
		mBooks = new ArrayList<NetBookInfo>();
		mLinks = new HashMap<String, String>();
		mCategories = new ArrayList<String>();
	}
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		
		// Matching uses localName, which SAX fills only when the parser is namespace-aware.
		if (localName.equals("entry")) {
			//开始解析新的一本图书
			mNetBookInfo = new NetBookInfo();
			mCategories.clear();
			mLinks.clear();
			currentState = 0;
		} else if (localName.equals("title")) {
			currentState = RSS_TITLE;
		} else if (localName.equals("id")) {
			currentState = RSS_ID;
		} else if (localName.equals("name")) {
			// Any element named "name" or "uri" lands here, not just an author's children.
			currentState = RSS_AUTHOR_NAME;
		} else if (localName.equals("uri")) {
			currentState = RSS_AUTHOR_URI;
		} else if (localName.equals("updated")) {
			currentState = RSS_UPDATED;
		} else if (localName.equals("language")) {
			currentState = RSS_LANGUAGE;
		} else if (localName.equals("issued")) {
			currentState = RSS_ISSUED;
		} else if (localName.equals("category")) {
			currentState = RSS_CATEGORY;
			// Adds the label attribute, or null when it is absent, in document order.
			mCategories.add(attributes.getValue("label"));
		} else if (localName.equals("summary")) {
			currentState = RSS_SUMMARY;
		} else if (localName.equals("rights")) {
			currentState = RSS_RIGHT;
		} else if (localName.equals("link")) {
			// Both type "application/atom+xml" and rel "next" must match after trimming; for
			// example rel="next " with that type still sets the next-page URL.
			if (attributes.getValue("type") != null
					&& attributes.getValue("rel") != null
					&& attributes.getValue("type").trim().equals(
							"application/atom+xml")
					&& attributes.getValue("rel").trim().equals("next")) {
				mNextPageURL = attributes.getValue("href");
			}
			// Links are stored only once an entry has begun, keyed by type, so a later link with
			// the same type replaces the earlier href.
			if (mNetBookInfo != null) {
				mLinks.put(attributes.getValue("type"),
						attributes.getValue("href"));
				currentState = RSS_LINK;						
			}
		} else if (localName.equals("source")) {
			currentState = RSS_SOURCE;
		} else if (localName.equals("totalResults")) {
			// Paging elements outside entries feed the counters through characters().
			currentState = RSS_TOTAL_RESULTS;
		} else if (localName.equals("itemsPerPage")) {
			currentState = RSS_ITEM_PER_PAGE;
		} else if (localName.equals("startIndex")) {
			currentState = RSS_START_INDEX;
		}
			
			
	}
		

}
