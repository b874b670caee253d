/*
 * Carries one book's descriptive data, storage paths and reading state, along with shelf, bookmark
 * and category flags, a rating and a file type. Two books count as the same book when their names
 * match after trimming and lowercasing. hashCode is built from that same key, so hash sets and
 * maps agree with equals. It implements Serializable so a whole instance can be written out or
 * passed as one object.
 */
package com.zalratec.books.talrarel.model;

import java.io.Serializable;

public class BookInfo implements Serializable {
	
	private String book_name;//书名
	private String bookSource;//来源
	private String bookDownLoadURL;//下载的地址
	private String bookAuthor;//作者
	
	private String bookDirPath;//目录路径，子路径
	private String last_read_time;
    private String bookCoverFullPath;
	private int is_book_marked; //是否添加书签
	private int is_book_on_shelf;//是否添加到书架
	/**
	 * The last reading position is kept as a chapter, a page and a line, and all three default to
	 * 0.
	 */
	private int last_read_chap;
	private int last_read_page;
	private int last_read_line;
	private int book_love_level;//书的喜好等级
	private String book_love_reason;//评论
	private int book_order =0;//阅读的顺序
	/**
	 * The constants BOOK_TYPE_TXT and BOOK_TYPE_EPUB hold these same two values.
	 */
	private int book_type=0;//书的类型，0为 .txt，1为 .epub
	/**
	 * This is a plain boolean, unlike the int flags above, and stays false until
	 * setIsbelongToACategory is called.
	 */
	private boolean isbelongToACategory = false;
	
	/**
	 * Names are compared after trim and lowercase, so " Dune " and "dune" match. Any non-BookInfo
	 * argument, null included, gives false. Both names are dereferenced, so each book needs its
	 * name set first; setBookName stores an empty string when given null.
	 */
	@Override
	public boolean equals(Object o) {
		
		if(o instanceof BookInfo){
			
			BookInfo ob = (BookInfo)o;
			if(ob.getBookName().trim().toLowerCase().equals(book_name.trim().toLowerCase())){
				
				return true;
			}
			else{
				
			    return false;
			}
			
		}
		
		return false;
	}
	
	/**
	 * Uses the same trimmed, lowercased name as equals, so two equal books always produce the same
	 * hash.
	 */
	@Override
	public int hashCode() {
		
		return book_name.trim().toLowerCase().hashCode();
	}
	
    
    
    public String getBookDownLoadURL() {
		return bookDownLoadURL;
	}
	public void setBookDownLoadURL(String bookDownLoadURL) {
		
		this.bookDownLoadURL = bookDownLoadURL;
	}
	public String getBookSource() {
		
		return bookSource;
	}
	public void setBookSource(String bookSource) {
		
		this.bookSource = bookSource;
	}
	
	public String getBookAuthor() {
		
		return bookAuthor;
	}


	
	public void setBookAuthor(String bookAuthor) {
		
		this.bookAuthor = bookAuthor;
	}
	public String getLast_read_time() {
		return last_read_time;
	}
	
	public boolean getIsbelongToACategory(){
		
		return isbelongToACategory;
	}
	
	public void setIsbelongToACategory(boolean istrue){
		
		isbelongToACategory = istrue;
	}


	public void setLast_read_time(String last_read_time) {
		this.last_read_time = last_read_time;
	}
	public int getBook_type() {
		return book_type;
	}
	public void setBook_type(int book_type) {
		this.book_type = book_type;
	}
	
	public int getBook_order() {
		return book_order;
	}
	public void setBook_order(int book_order) {
		this.book_order = book_order;
	}

	/**
	 * Returns the raw stored name, without the trimming or lowercasing that equals uses.
	 */
	@Override
	public String toString() {
		return book_name;
	}

	/**
	 * Null becomes the empty string, so equals and hashCode, which call trim on the name, always
	 * have a string to work on.
	 */
	public void setBookName(String bookNameString) {
		if(bookNameString == null) {
			book_name = "";
		}
		else{
			book_name = bookNameString;			
		}
	}

	public String getBookName() {
		return book_name;
	}

	public void setBookDirPath(String bookPathString) {
		bookDirPath = bookPathString;
	}

	public String getBookDirPath() {
		return bookDirPath;
	}

	public void setIs_book_marked(int is_book_marked) {
		this.is_book_marked = is_book_marked;
	}

	public int getIs_book_marked() {
		return is_book_marked;
	}

	public void setLastReadChap(int chap_num) {
		last_read_chap = chap_num;
	}

	public int getLastReadChap() {
		return last_read_chap;
	}

	public void setLastReadPage(int chap_page) {
		last_read_page = chap_page;
	}

	public int getLastReadPage() {
		return last_read_page;
	}
	
	public void setLastReadLine(int line_num) {
		last_read_line = line_num;
	}

	public int getLastReadLine() {
		return last_read_line;
	}

	public void setBookCoverFullPath(String bookCoverFullPath) {
		this.bookCoverFullPath = bookCoverFullPath;
	}

	public String getBookCoverFullPath() {
		return bookCoverFullPath;
	}

	public void setIs_book_on_shelf(int is_book_on_shelf) {
		this.is_book_on_shelf = is_book_on_shelf;
	}

	public int getIs_book_on_shelf() {
		return is_book_on_shelf;
	}
	
	public void setBook_love_level(int book_love_level) {
		this.book_love_level = book_love_level;
	}

	public int getBook_love_level() {
		return book_love_level;
	}
	/**
	 * These are the values for book_type, and a new book starts as BOOK_TYPE_TXT.
	 */
	public static  final int BOOK_TYPE_TXT = 0;
	public static  final int BOOK_TYPE_EPUB = 1;

	public void setBook_love_reason(String book_love_reason) {
		this.book_love_reason = book_love_reason;
	}
	public String getBook_love_reason() {
		return book_love_reason;
	}
}
