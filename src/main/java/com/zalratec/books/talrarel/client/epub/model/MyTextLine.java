/*
 * Holds a line's start and end positions, height, width and list of words.
 */
package com.zalratec.books.talrarel.client.epub.model;

import java.util.List;

/**
 * 文本类，用于换行
 * 
 */
public class MyTextLine {
	private long mStart;
	private long mEnd;
	private int mHeight;
	private int mWidth;
	private List<MyTextWord> mWords;

}
