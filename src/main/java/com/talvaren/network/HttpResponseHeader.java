package com.talvaren.network;

/**
 * Marks a class that deals with HTTP response headers, as {@link HttpHeader} does with their dates.
 */
public interface HttpResponseHeader {
}
