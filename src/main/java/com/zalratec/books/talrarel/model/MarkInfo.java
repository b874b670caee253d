/*
 * A plain holder for one bookmark: the book name, chapter number and name, page, line, a comment,
 * a time string and a count. Each setter stores its value exactly as given, with no checks.
 */
package com.zalratec.books.talrarel.model;

public class MarkInfo {
    /**
     * Strings start null and ints start 0, so an unset field reads as null or 0.
     */
    String book_name = null;
    int count = 0;
    int chapter = 0;
    String chapter_name = null;
    int page = 0;
    int line = 0;
    String mark_comment = null;
    /**
     * The time is kept as a string; this class neither parses nor formats it.
     */
    String time = null;
    
    public void setBookName(String BookName) {
    	book_name = BookName;
    }
    
    public String getBookName() { return book_name; }
    
    public void setCount(int Count) {
    	count = Count;
    }
    
    public int getCount() { return count; }
    
    public void setChapter(int Chapter) {
    	chapter = Chapter;
    }    

    public int getChapter() { return chapter; }

    public void setChapterName(String ChapterName) {
    	chapter_name = ChapterName;
    }    

    public String getChapterName() { return chapter_name; }
    
    public void setPage(int Page) {
    	page = Page;
    }

    public int getPage() { return page; }
    
    public void setLine(int Line) {
    	line = Line;
    }

    public int getLine() { return line; }
    
    public void setComment(String Comment) {
    	mark_comment = Comment;
    }

    public String getComment() { return mark_comment; }
    
    public void setTime(String Time) {
    	time = Time;
    }

    public String getTime() { return time; }
}
