/*
 * Stand-in for the reader engine's text element: what a word cursor points at.
 */
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextElement {
}
