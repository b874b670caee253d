/*
 * Stand-in for the reader engine's word: Length chars of Data from Offset.
 */
package org.geometerplus.zlibrary.text.view;

public final class ZLTextWord extends ZLTextElement {
	public final char[] Data;
	public final int Offset;
	public final int Length;

	public ZLTextWord(char[] data, int offset, int length) {
		Data = data;
		Offset = offset;
		Length = length;
	}
}
