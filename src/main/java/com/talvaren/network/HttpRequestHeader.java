package com.talvaren.network;

/**
 * Marks a class that deals with HTTP request headers, as {@link HttpHeader} does with their dates.
 */
public interface HttpRequestHeader {
}
