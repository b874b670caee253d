/*
 * Holds just two public coordinates, read and written directly.
 */
package com.zalratec.books.talrarel.Utilities.tool;

/**
 * A vector of the plane, for the angle MyMath works out between two of them.
 */
public class Vector {
	public float x;
	public float y;
}
