/*
 * Unchecked exception describing a failed HTTP exchange. It keeps the request, the response and
 * the response's status line, uses the reason phrase as its message, and reads getStatusCode from
 * the stored status line.
 */
package com.talvaren.network;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * 简单封装
 */
public class HttpException extends RuntimeException {
    /** @serial 兼容性防护 */
    private static final long serialVersionUID = -6959552511858299804L;
    
    private final HttpRequest mRequest;
    private final HttpResponse mResponse;
    private final StatusLine mStatus;

    /**
     * resp must be non-null and carry a status line, because both are read here before any field
     * is set.
     */
    HttpException(HttpRequest req, HttpResponse resp) {
        super(resp.getStatusLine().getReasonPhrase());
        mRequest = req;
        mResponse = resp;
        mStatus = resp.getStatusLine();
    }

    public HttpRequest getRequest() {
        return mRequest;
    }

    public HttpResponse getResponse() {
        return mResponse;
    }

    public StatusLine getStatus() {
        return mStatus;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }
}
