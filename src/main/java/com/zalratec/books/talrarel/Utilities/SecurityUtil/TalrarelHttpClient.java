/*
 * Wraps one com.talvaren.network.HttpClient per instance, set up by newInstance never to reuse
 * connections. Adds static helpers that read a response entity as text or as a stream.
 */
package com.zalratec.books.talrarel.Utilities.SecurityUtil;

import com.talvaren.network.HttpClient;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP client of the signed requests: the app's com.talvaren.network.HttpClient.
 */
public class TalrarelHttpClient
{
    /**
     * newInstance sets this client's reuse strategy, so instances should come from newInstance
     * rather than the constructor.
     */
    private final HttpClient client = HttpClient.newInstance();

    public static TalrarelHttpClient newInstance()
    {
        TalrarelHttpClient httpClient = new TalrarelHttpClient();
        // The client is this request's own: its connection closes once the response is read
        httpClient.client.setReuseStrategy(new NoConnectionReuseStrategy());
        return httpClient;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException
    {
        return client.execute(request);
    }

    public static String toString(HttpEntity entity) throws IOException
    {
        // UTF-8 applies only when the entity names no charset of its own.
        return EntityUtils.toString(entity, "UTF-8");
    }

    public static InputStream getContent(HttpEntity entity) throws IOException
    {
        return entity.getContent();
    }
}
