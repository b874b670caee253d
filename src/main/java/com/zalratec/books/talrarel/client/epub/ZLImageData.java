/*
 * Empty interface with no methods; it serves only as a type.
 */
package com.zalratec.books.talrarel.client.epub;

public interface ZLImageData {
}
