/*
 * Sends one GET per call on a fresh HttpClient and wraps the response entity. Its body is read
 * later through Response, as text or as bytes.
 */
package com.talrarel.ads;

import com.talvaren.network.HttpClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.util.EntityUtils;

/** GET requests of the ad library, through the app's HttpClient. */
public class AlpHttpClient {
    public Response get(String url) throws IOException {
        HttpClient client = HttpClient.newInstance();
        // The client is this call's own: its connection closes once the response is read
        client.setReuseStrategy(new NoConnectionReuseStrategy());
        return new Response(client.execute(new HttpGet(url)).getEntity());
    }

    public static class Response {
        private final HttpEntity entity;

        /**
         * entity is null when the response carried none, and both readers then return null.
         */
        Response(HttpEntity entity) {
            this.entity = entity;
        }

        public String asString() throws IOException {
            // The entity's own charset wins if its content type names one; otherwise UTF-8 is
            // used.
            return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        }

        /**
         * A streamed entity can be read only once, so call asString or asBytes, not both.
         */
        public byte[] asBytes() throws IOException {
            return entity == null ? null : EntityUtils.toByteArray(entity);
        }
    }
}
