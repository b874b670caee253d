/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.zalratec.books.talrarel.client.manybookssite;

public class GoogleBookUtil{
}
