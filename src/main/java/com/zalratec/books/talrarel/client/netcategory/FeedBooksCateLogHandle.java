/*
 * SAX handler that turns an Atom catalog feed into a list of CateLogInfo entries, a next-page link
 * and three paging counters. startElement picks a capture state from the element name. characters
 * appends text to whichever field that state selects. endElement clears the state and, when an
 * entry closes, stores a clone and starts a fresh object. startDocument must run before
 * getCategorys, because it creates the list.
 */
package com.zalratec.books.talrarel.client.netcategory;

import com.zalratec.books.talrarel.model.CateLogInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class FeedBooksCateLogHandle extends DefaultHandler2{
		final int RSS_TITLE = 1;
		final int RSS_LINK = 2;
		final int RSS_UPDATE=3;
		final int RSS_ID=4;
		final int RSS_CONTENT=5;
		final int RSS_TOTAL_RESULTS=6;
		final int RSS_ITEM_PER_PAGE=7;
		final int RSS_START_INDEX=8;
		/**
		 * Zero means text is ignored; the RSS_* constants select which field characters() appends
		 * to.
		 */
		int currentState = 0;
		/**
		 * Stays null until a feed link with rel "next" and type atom+xml is seen; a later such
		 * link overwrites an earlier one.
		 */
		String nextPageURL;
		CateLogInfo mCateLogInfo;
		ArrayList<CateLogInfo> mCategorys;
		
		/**
		 * Filled by appending every characters() chunk as text; nothing in this class parses them
		 * as numbers.
		 */
		String totalResult = "";
		String itemPerPage = "";
		String startIndex = "";
		
		public String getNextURL()
		{
			return nextPageURL;
		}
		
		public boolean isRequestNext()
		{
			return (nextPageURL == null ? false : true);
		}
		
		public ArrayList<CateLogInfo> getCategorys()
		{
			// The list is shallow-cloned, so callers can change the returned list without touching
			// this handler's list, but the entry objects are shared.
			return (ArrayList<CateLogInfo>) mCategorys.clone();
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may split one element's text across several calls, so every case appends to what
			// is already stored rather than replacing it.
			String theSting = new String(ch, start, length); 
			switch(currentState)
			{
				case RSS_TITLE:if (mCateLogInfo != null && theSting!=null){mCateLogInfo.setTitle(mCateLogInfo.getTitle()+theSting);} return;
				case RSS_LINK: if (mCateLogInfo != null && theSting==null){;}return;
				
				case RSS_UPDATE:mCateLogInfo.setUpdate(mCateLogInfo.getUpdate()+theSting);
								if (mCateLogInfo != null && theSting==null){;} return;
								
				case RSS_ID:mCateLogInfo.setId(mCateLogInfo.getId()+theSting);
									if (mCateLogInfo != null && theSting==null){;} return;
				case RSS_CONTENT:mCateLogInfo.setContent(mCateLogInfo.getContent()+theSting);
									if (mCateLogInfo != null && theSting==null){;} return;
				// These three states are set even when no entry is open, so feed-level counters
				// are collected outside entries too.
				case RSS_TOTAL_RESULTS: this.totalResult += theSting; break;
				case RSS_ITEM_PER_PAGE: this.itemPerPage += theSting; break;
				case RSS_START_INDEX: this.startIndex += theSting; break;
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Any closing tag stops capture, so whitespace between elements is not appended to the
			// last field.
			currentState = 0;
			if (localName.equals("entry"))
			{
				try {
					currentState = 0;
					// A clone is stored and a new object follows, so the next entry's appends
					// cannot change the stored one. If cloning fails, the entry is left out and
					// the same instance stays in use.
					mCategorys.add((CateLogInfo) mCateLogInfo.clone());
					mCateLogInfo=new CateLogInfo();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void startDocument() throws SAXException {
			// The only place the list is reset; mCateLogInfo is not reset here.
			mCategorys = new ArrayList<CateLogInfo>();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (localName.equals("entry"))
			{
				// Only the first entry creates the object; after each entry closes, endElement has
				// already left a fresh one.
				if (mCateLogInfo==null)
				{
					currentState = 0;
					mCateLogInfo=new CateLogInfo();
				}
			}
			else if (localName.equals("title"))
			{
				if (mCateLogInfo != null){currentState = RSS_TITLE;}
			}
			else if (localName.equals("link"))
			{
				// Checked whether or not an entry is open, so a feed-level next link is caught.
				if (attributes.getValue("type") != null && attributes.getValue("rel") !=null && 
						attributes.getValue("type").trim().equals("application/atom+xml") &&
						attributes.getValue("rel").trim().equals("next"))
				{
					nextPageURL = attributes.getValue("href");
				}
				
				// Both atom+xml and text/html links are passed to setLinks in document order.
				if (mCateLogInfo != null && attributes.getValue("type") != null &&
						(attributes.getValue("type").trim().equals("application/atom+xml")||
						attributes.getValue("type").trim().equals("text/html"))){
					currentState = RSS_LINK;
					mCateLogInfo.setLinks(attributes.getValue("href"));
				}
				if (mCateLogInfo != null && attributes.getValue("type") != null &&
						(attributes.getValue("type").trim().equals("image/png"))){
					currentState = RSS_LINK;
					// the image is embedded as a base64 data URI
					String imageString=attributes.getValue("href");
					// Only the fixed PNG data-URI prefix is removed, so what is stored is just the
					// encoded payload.
					imageString=imageString.replace("data:image/png;base64,", "");
					mCateLogInfo.setImage(imageString);
				}
			}
			else if (localName.equals("updated"))
			{
				if (mCateLogInfo != null){currentState = RSS_UPDATE;}
			}
			else if (localName.equals("id"))
			{
				if (mCateLogInfo != null){currentState = RSS_ID;}
			}
			else if (localName.equals("content"))
			{
				if (mCateLogInfo != null){currentState = RSS_CONTENT;}
			}
			else if (localName.equals("totalResults")) currentState = RSS_TOTAL_RESULTS;
			else if (localName.equals("itemsPerPage")) currentState = RSS_ITEM_PER_PAGE;
			else if (localName.equals("startIndex")) currentState = RSS_START_INDEX;
			
		}
}
