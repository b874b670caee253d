/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalratec.books.talrarel.Utilities.tool;

public class ResourceHelper {
}
