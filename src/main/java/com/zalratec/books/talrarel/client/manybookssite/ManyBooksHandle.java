/*
 * Turns an RSS-style XML stream, read by a SAX parser, into a list of ManybooksBook objects.
 * startElement picks a parsing state from each tag name, characters appends the text it receives
 * to the matching field of the book being filled, and endElement resets the state and, at each
 * closing item tag, formats that book and stores its clone. startDocument must run first, because
 * it creates the list and an initial book; getData is meant to be read once parsing has finished.
 */
package com.zalratec.books.talrarel.client.manybookssite;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class ManyBooksHandle extends DefaultHandler2 {

    @SuppressWarnings("unused")
    private final String TAG = ManyBooksHandle.class.getSimpleName();

    // 6种解析状态
    final private int RSS_ITEM = 0;
    final private int RSS_TITLE = 1;
    final private int RSS_LINK = 2;
    final private int RSS_DESCRIPTION = 3;
    final private int RSS_PUB_DATE = 4;
    final private int RSS_GUID = 5;

    /**
     * The book being filled; a new one replaces it at every opening item tag, so text of
     * title-like tags before the first item goes into the book made in startDocument.
     */
    ManybooksBook mBook;
    // 保存解析书籍信息的容器
    private ArrayList<ManybooksBook> mData;
    // 起始状态
    private int current_state = -1;

    public ManyBooksHandle() {}
    
    /**
     * Returns null until startDocument has run.
     */
    public ArrayList<ManybooksBook> getData() {
        return mData;
    }
    
    @Override
    public void endCDATA() throws SAXException {
        super.endCDATA();
    }
    
    @Override
    public void startCDATA() throws SAXException {
        super.startCDATA();
    }
    /**
     * 解析到节点内容时调用。注意：在这个函数外没有字符串变量保存，所以要尽快处理解析到的内容
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        
        // A parser may split one element's text across several calls to characters, so each case
        // appends to the field instead of overwriting it.
        String theString = new String(ch, start, length);
        switch (current_state) {
        case RSS_ITEM:
            // 有一个条目
            if (mBook == null){
            } 
            break;
        case RSS_TITLE:
            if (mBook != null && theString != null) {
                mBook.setTitle(mBook.getTitle() + theString);
            }
            break;
        case RSS_LINK:
            if (mBook != null && theString != null) {
                mBook.setLink(mBook.getLink() + theString);
            }
            break;
        case RSS_DESCRIPTION:
            if (mBook != null && theString != null) {
                mBook.setDescription(mBook.getDescription() + theString);
            }
            break;
        case RSS_PUB_DATE:
            if (mBook != null && theString != null) {
                mBook.setPubDate(mBook.getPubDate() + theString);
            }
            break;
        case RSS_GUID:
            if (mBook != null && theString != null) {
                mBook.setGuid(mBook.getGuid() + theString);
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startDocument() throws SAXException {
        // 当读到xml文件时，new一个容器
        mData = new ArrayList<ManybooksBook>();
        mBook = new ManybooksBook();
    }

    /**
     * 读到节点头，根据节点名设置解析状态，遇到<item>节点时新建书籍对象
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

        // Only the item name is trimmed before comparing; the other names must match exactly.
        if (localName.trim().equals("item")) {
            // 新建书籍对象，等待接收这个<item>节点的数据
            mBook = new ManybooksBook();
            // 记录进入<item>节点的状态
            current_state = RSS_ITEM;
        }
        else if (localName.equals("title")) {
            // Unlisted tags leave the state unchanged, but the next end tag resets it anyway.
            current_state = RSS_TITLE;
        } 
        else if (localName.equals("link")) {
            current_state = RSS_LINK;
        }
        else if (localName.equals("description")) {
            current_state = RSS_DESCRIPTION;
        } 
        else if (localName.equals("pubDate")){
            current_state = RSS_PUB_DATE;
        }
        else if (localName.equals("guid")) {
            current_state = RSS_GUID;
        }
    }

    /**
     * 解析到<item>节点尾时，整理书籍信息并把它的副本加入容器
     */
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // Back to the start state, so the whitespace after a tag and the text of other elements go
        // to no field.
        current_state = -1;
        if (localName.trim().equals("item")) {
            try {
                // format runs before cloning, so the stored copy gets the formatted values.
                mBook.format();
                mData.add((ManybooksBook) mBook.clone());
            } 
            catch (CloneNotSupportedException e) {
                // If cloning fails, this item is left out of the list and parsing goes on with the
                // next one.
                e.printStackTrace();
            }
        }
    }
}
