package com.zalratec.books.talrarel.service.subscription;

import android.text.TextUtils;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Base {@link WebServiceClient} that adds some basic JSON encoding and decoding
 * support. Developers are still responsible for building meaningful URLs and
 * structuring their HTTP POST bodies, as those formats are specific to each
 * application.
 */
public abstract class JsonWebServiceClient extends WebServiceClient {
    @SuppressWarnings("unused")
    private static final String TAG = JsonWebServiceClient.class.getSimpleName();

    /**
     * Constructor you can use to build a subclass of this class with a given
     * base server URL;
     */
    public JsonWebServiceClient(String baseServerUrl) {
        super(baseServerUrl);
    }

    /**
     * Requests an URL and returns the result as a {@link JSONObject}, or will
     * return null if the URL can't be resolved as a JSON object.
     */
    protected final JSONObject getUrlAsJSONObject(String url) {
        // Any failure ends in null: an empty body, the literal text "null" in any case, or text
        // that is not a JSON object.
        String json = getUrlAsString(url);
        // A body of "null" is rejected here, so a JSON null is never parsed as an object.
        if (!TextUtils.isEmpty(json) && !"null".equalsIgnoreCase(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Requests an URL and returns the result as a {@link JSONArray}, or will
     * return null if the URL can't be resolved as a JSON array.
     */
    protected final JSONArray getUrlAsJSONArray(String url) {
        // Works like getUrlAsJSONObject, but the body must be a JSON array.
        String json = getUrlAsString(url);
        if (!TextUtils.isEmpty(json) && !"null".equalsIgnoreCase(json)) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Requests a URL based on a {@link WebServiceUrlBuilder} and returns the
     * result as a {@link JSONArray}, or will return null if the URL can't be
     * resolved as a JSON array.
     */
    protected final JSONArray getUrlBuilderAsJSONArray(WebServiceUrlBuilder urlBuilder) {
        // Fails before any request is made, so a missing builder never reaches the network.
        if (urlBuilder == null)
            throw new IllegalArgumentException("Url builder must not be null");
        return getUrlAsJSONArray(urlBuilder.build());
    }

    /**
     * Posts JSON content to a URL.
     */
    protected final boolean postContent(String url, JSONStringer jsonStringer) {
        return postContent(url, jsonStringer.toString());
    }

    /**
     * Posts JSON content to a URL.
     */
    protected final boolean postContent(String url, JSONObject json) {
        return postContent(url, json.toString());
    }

    /**
     * Posts JSON content to a URL.
     */
    protected final boolean postContent(String url, JSONArray json) {
        return postContent(url, json.toString());
    }

    /**
     * Posts JSON content to a URL.
     */
    protected final boolean postContent(String url, Map<?, ?> json) {
        // The map is wrapped in a JSONObject, so it is posted as a JSON object and never as an
        // array.
        return postContent(url, new JSONObject(json));
    }

    /**
     * Posts JSON content to a URL.
     */
    protected final HttpEntity postContentForResult(String url, JSONStringer jsonStringer) {
        return postContentForResult(url, jsonStringer.toString());
    }

    /**
     * Posts JSON content to a URL.
     */
    protected final HttpEntity postContentForResult(String url, JSONObject json) {
        return postContentForResult(url, json.toString());
    }

    /**
     * Posts JSON content to a URL.
     */
    protected final HttpEntity postContentForResult(String url, JSONArray json) {
        return postContentForResult(url, json.toString());
    }

    /**
     * Posts JSON content to a URL.
     */
    protected final HttpEntity postContentForResult(String url, Map<?, ?> json) {
        // The map is wrapped in a JSONObject and sent through the JSONObject overload.
        return postContentForResult(url, new JSONObject(json));
    }

    /**
     * Utility method to decode the result of a POST request into a JSONArray
     */
    public static final JSONArray decodeEntityAsJSONArray(HttpEntity entity) {
        // Only an empty body is checked here, unlike the URL getters. A body of "null" or any
        // other non-array text fails to parse and also returns null.
        String str = decodeEntityAsString(entity);
        JSONArray jsnArray = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                jsnArray = new JSONArray(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsnArray;

    }

    /**
     * Utility method to decode the result of a POST request into a JSONObject
     */
    public static final JSONObject decodeEntityAsJSONObject(HttpEntity entity) {
        // Only an empty body is checked here. A body that does not parse as a JSON object returns
        // null.
        String str = decodeEntityAsString(entity);
        JSONObject jsnObject = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                jsnObject = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsnObject;
    }

    /**
     * Appends a property to a JSONStringer
     */
    public static final void addProperty(JSONStringer json, String name, Object value) throws JSONException {
        // JSONStringer needs the key before its value, inside an object that is already open.
        // Otherwise it throws JSONException.
        json.key(name);
        json.value(value);
    }

    /**
     * Appends a property to a JSONStringer
     */
    public static final void addProperty(JSONStringer json, String name, boolean value) throws JSONException {
        json.key(name);
        json.value(value);
    }

    /**
     * Appends a property to a JSONStringer
     */
    public static final void addProperty(JSONStringer json, String name, double value) throws JSONException {
        json.key(name);
        json.value(value);
    }

    /**
     * Appends a property to a JSONStringer
     */
    public static final void addProperty(JSONStringer json, String name, long value) throws JSONException {
        json.key(name);
        json.value(value);
    }

    /** "null", a stringified null value */
    private static final String NULL = "null";
}
