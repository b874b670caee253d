package com.zalratec.books.talrarel.service.subscription;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The client of the app's subscription server: an address is signed up for an app's news by a
 * POST of a JSON object (appId, accountId and the extra parameters) to its subscribe path, and
 * the server's 200 answer means it is kept.
 */
public class SubscriptioServiceClient extends JsonWebServiceClient implements SubscriptionService {

    private static final String SERVER_URL = "http://subscription.shelfserver.example/api";

    private static SubscriptioServiceClient sInstance;

    private SubscriptioServiceClient() {
        super(SERVER_URL);
    }

    public static synchronized SubscriptioServiceClient getInstance() {
        if (sInstance == null) {
            sInstance = new SubscriptioServiceClient();
        }
        return sInstance;
    }

    @Override
    public boolean subscribe(String appId, String accountId, Bundle params) {
        Map<String, Object> body = body(appId, accountId);
        if (params != null) {
            for (String key : params.keySet()) {
                body.put(key, params.get(key));
            }
        }
        return postContent(url(API_PATH_SUBSCRIBE), body);
    }

    @Override
    public boolean unsubscribe(String appId, String accountId) {
        return postContent(url(API_PATH_UNSUBSCRIBE), body(appId, accountId));
    }

    /**
     * The server answers "true" for a subscribed address.
     */
    @Override
    public boolean isSubscribed(String appId, String accountId) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.setPath(API_PATH_VALIDATE);
        builder.addQuery("appId", appId);
        builder.addQuery("accountId", accountId);
        return decodeEntityAsBoolean(getUrl(builder.build()));
    }

    private String url(String path) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.setPath(path);
        return builder.build();
    }

    private static Map<String, Object> body(String appId, String accountId) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("appId", appId);
        body.put("accountId", accountId);
        return body;
    }
}
