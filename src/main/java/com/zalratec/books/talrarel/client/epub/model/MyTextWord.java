/*
 * Holds a word's start and end positions, its characters and a length.
 */
package com.zalratec.books.talrarel.client.epub.model;

/**
 * 文本字符类，用于换行
 * 
 */
public class MyTextWord {
	private long mStart;
	private long mEnd;
	private char[] mData;
	private int length;
}
