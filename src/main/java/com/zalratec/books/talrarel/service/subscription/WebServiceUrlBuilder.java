package com.zalratec.books.talrarel.service.subscription;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.protocol.HTTP;

/**
 * URL创建构建器。URL构建器，用于构建完全符合Java Web规范的URL。
 */
public class WebServiceUrlBuilder {

    private String mServerUrl;

    private String mPath = "";

    private final Map<String, String> mQueries = new LinkedHashMap<String, String>();

    /**
     * WebServiceUrlBuilder构造方法。
     *
     * @param serverUrl   服务器地址。如：http://127.0.0.1。
     */
    protected WebServiceUrlBuilder(String serverUrl) {
        setServerUrl(serverUrl);
    }

    /**
     * 获取服务器地址。如：http://127.0.0.1。
     *
     * @return 服务器地址。
     */
    protected final String getServerUrl() {
        return mServerUrl;
    }

    /**
     * 设置服务器地址。如：http://127.0.0.1。
     *
     * @param value  新的服务器地址。
     */
    public final void setServerUrl(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("server url may not be null.");
        }

        // 去掉末尾的"/"，避免拼接路径时出现"//"
        if (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        mServerUrl = value;
    }

    /**
     * 在URL的资源路径后，继续追加更多的路径片段。
     *
     * @param segements 路径片段。
     */
    public final void appendPath(Object... segements) {
        // Each segment gets a leading '/', so appendPath("a", 1) on "/api" gives "/api/a/1".
        // Segments are stringified without encoding, so a null segment becomes "null".
        StringBuilder pathBuilder = new StringBuilder();
        for (Object segement : segements) {
            pathBuilder.append('/');
            pathBuilder.append(segement);
        }
        mPath += pathBuilder.toString();
    }

    /**
     * 设置URL资源路径。该方法会清除已经设置的其它路径。
     *
     * @param segements 路径片段。
     */
    public void setPath(Object... segements) {
        StringBuilder pathBuilder = new StringBuilder();
        for (Object segement : segements) {
            pathBuilder.append('/');
            pathBuilder.append(segement);
        }
        // With no segments the path becomes empty, and build() returns only the server URL plus
        // the queries.
        mPath = pathBuilder.toString();
    }

    /**
     * 添加URL查询参数。
     *
     * @param key   查询参数的名称。
     * @param value 查询参数的值。NULL值会被转换为空字符串。
     */
    public final void addQuery(String key, String value) {
        // Null and empty both become "". Values are form-encoded as UTF-8, so a space becomes "+",
        // while keys are appended as given.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        try {
            value = URLEncoder.encode(value, HTTP.UTF_8);
            // A repeated key replaces the value but keeps its first position in the LinkedHashMap
            // order.
            mQueries.put(key, value);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * 添加URL查询参数。
     *
     * @param key   查询参数的名称。
     * @param value 查询参数的值。NULL值会被转换为空字符串。
     */
    public final void addQuery(String key, Object value) {
        String v;
        if (value != null) {
            v = String.valueOf(value);
        } else {
            v = "";
        }
        addQuery(key, v);
    }

    /**
     * 添加URL查询参数。
     *
     * @param key   查询参数的名称。
     * @param value 查询参数的值。
     */
    public final void addQuery(String key, boolean value) {
        addQuery(key, String.valueOf(value));
    }

    /**
     * 添加URL查询参数。
     *
     * @param key   查询参数的名称。
     * @param value 查询参数的值。
     */
    public final void addQuery(String key, byte value) {
        addQuery(key, String.valueOf(value));
    }

    /**
     * 添加URL查询参数。
     *
     * @param key   查询参数的名称。
     * @param value 查询参数的值。
     */
    public final void addQuery(String key, char value) {
        addQuery(key, String.valueOf(value));
    }

    /**
     * 添加URL查询参数。
     *
     * @param key   查询参数的名称。
     * @param value 查询参数的值。
     */
    public final void addQuery(String key, short value) {
        addQuery(key, String.valueOf(value));
    }

    /**
     * 添加URL查询参数。
     *
     * @param key   查询参数的名称。
     * @param value 查询参数的值。
     */
    public final void addQuery(String key, int value) {
        addQuery(key, String.valueOf(value));
    }

    /**
     * 添加URL查询参数。
     *
     * @param key   查询参数的名称。
     * @param value 查询参数的值。
     */
    public final void addQuery(String key, long value) {
        addQuery(key, String.valueOf(value));
    }

    /**
     * 添加URL查询参数。
     *
     * @param key   查询参数的名称。
     * @param value 查询参数的值。
     */
    public final void addQuery(String key, float value) {
        addQuery(key, String.valueOf(value));
    }

    /**
     * 添加URL查询参数。
     *
     * @param key   查询参数的名称。
     * @param value 查询参数的值。
     */
    public final void addQuery(String key, double value) {
        addQuery(key, String.valueOf(value));
    }

    /**
     * 构建完整的URL字符串。
     *
     * @return 完整的URL字符串。
     */
    public String build() {
        return mServerUrl + buildPathAndQuery();
    }

    /**
     * 构建URL资源路径和参数字符串。例如：%s?%s。
     *
     * @return URL资源路径和参数字符串。
     */
    public String buildPathAndQuery() {
        StringBuilder builder = new StringBuilder();

        // 资源路径
        builder.append(mPath);

        // 查询参数
        Set<Entry<String, String>> queries = mQueries.entrySet();
        // Without queries no '?' is added. The trailing '&' is dropped, so path "/subscribe" with
        // a=1 and b="x y" gives "/subscribe?a=1&b=x+y".
        if (!queries.isEmpty()) {
            builder.append('?');
            for (Entry<String, String> entry : queries) {
                builder.append(entry.getKey());
                builder.append('=');
                builder.append(entry.getValue());
                builder.append('&');
            }
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }
}
