package com.talvaren.network;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单完成HTTP请求的处理，防护通用
 */
public final class HttpGetUtil {
    static final String TAG = HttpClient.TAG;
    
/**
 * 简单完成所有的HTTP处理
 * @param url 请求的URL地址
 * @param ifModifiedSince 是否请求自该时间之后的数据，低于等于表示当成普通请求
 * @param authorization 认证字符串
 * @param headers Map类型的标头数据
 * @return HttpEntity
 */
public static final HttpEntity getUrl(String url, long ifModifiedSince, String authorization,
                                      Map<String, String> headers) {
    // A caller-supplied map is modified in place: If-Modified-Since and Authorization stay in it
    // and go out again if the map is reused.
    if (headers == null) headers = new HashMap<String, String>(1);
    // ifModifiedSince is milliseconds since the epoch; zero or negative sends no If-Modified-Since
    // header.
    if (ifModifiedSince > 0) {
        // 添加：“If-Modified-Since”节点，校验时间戳
        headers.put("If-Modified-Since", HttpHeader.getHttpDate(ifModifiedSince));
    }
    // A null or empty authorization sends no header; a non-empty value is sent as-is, so it must
    // already include its scheme.
    if (!TextUtils.isEmpty(authorization)) {
        headers.put("Authorization", authorization);
    }

    HttpGet httpGet = new HttpGet(url);
    return HttpClient.getResponseAsEntity(httpGet, headers);
}

/**
 * 简单完成所有的HTTP处理
 * @param url 请求的URL地址
 * @param ifModifiedSince 是否请求自该时间之后的数据，低于等于表示当成普通请求
 * @param authorization 认证字符串
 * @param headers Map类型的标头数据
 * @return String类型返回内容
 */
public static final String getUrlAsString(String url, long ifModifiedSince, String authorization,
                                          Map<String, String> headers) {
    if (headers == null) headers = new HashMap<String, String>(1);
    if (ifModifiedSince > 0) {
        // 添加：“If-Modified-Since”节点，校验时间戳
        headers.put("If-Modified-Since", HttpHeader.getHttpDate(ifModifiedSince));
    }
    if (!TextUtils.isEmpty(authorization)) {
        headers.put("Authorization", authorization);
    }

    HttpGet httpGet = new HttpGet(url);
    // A 304 reply passes as success; with no body it yields an empty string rather than null.
    return HttpClient.getResponseAsString(httpGet, headers);
}

/**
 * 简单完成所有的HTTP处理
 * @param url 请求的URL地址
 * @param ifModifiedSince 是否请求自该时间之后的数据，低于等于表示当成普通请求
 * @param authorization 认证字符串
 * @param headers Map类型的标头数据
 * @return InputStream形式的数据
 */
public static final InputStream getUrlAsStream(String url, long ifModifiedSince, String authorization,
                                               Map<String, String> headers) {
    if (headers == null) headers = new HashMap<String, String>(1);
    if (ifModifiedSince > 0) {
        // 添加：“If-Modified-Since”节点，校验时间戳
        headers.put("If-Modified-Since", HttpHeader.getHttpDate(ifModifiedSince));
    }
    if (!TextUtils.isEmpty(authorization)) {
        headers.put("Authorization", authorization);
    }

    HttpGet httpGet = new HttpGet(url);
    return HttpClient.getResponseAsStream(httpGet, headers);
}

/**
 * 简单完成所有的HTTP处理
 * @param url 请求的URL地址
 * @param ifModifiedSince 是否请求自该时间之后的数据，低于等于表示当成普通请求
 * @param authorization 认证字符串
 * @param headers Map类型的标头数据
 * @return byte[]形式的返回内容
 */
public static final byte[] getUrlAsBytes(String url, long ifModifiedSince, String authorization,
                                         Map<String, String> headers) {
    if (headers == null) headers = new HashMap<String, String>(1);
    if (ifModifiedSince > 0) {
        // 添加：“If-Modified-Since”节点，校验时间戳
        headers.put("If-Modified-Since", HttpHeader.getHttpDate(ifModifiedSince));
    }
    if (!TextUtils.isEmpty(authorization)) {
        headers.put("Authorization", authorization);
    }

    HttpGet httpGet = new HttpGet(url);
    return HttpClient.getResponseAsBytes(httpGet, headers);
}

/**
 * 与getUrlAsString(String, long, String, Map)等价，不检测修改时间
 * @param url URL地址
 * @param authorization 认证字符串
 * @param headers Http标头数据
 * @return String类型的返回数据
 */
public static final String getUrlAsString(String url, String authorization,
                                          Map<String, String> headers) {
    return getUrlAsString(url, 0, authorization, headers);
}

/**
 * 与getUrlAsStream等价
 * @param url URL地址
 * @param authorization 认证字符串
 * @param headers Http标头数据
 * @return InputStream类型的返回数据
 */
public static final InputStream getUrlAsStream(String url, String authorization,
                                               Map<String, String> headers) {
    return getUrlAsStream(url, 0, authorization, headers);
}

/**
 * 与getUrlAsBytes等价
 * @param url URL地址
 * @param headers Http标头数据
 * @return byte[]类型的返回数据
 */
public static final byte[] getUrlAsBytes(String url, Map<String, String> headers) {
    return getUrlAsBytes(url, 0, null, headers);
}

/**
 * 通过Map形式的请求头部完成处理
 * @param url URL地址
 * @param headers Http标头数据
 * @return String类型的返回数据
 */
public static final String getUrlAsString(String url, Map<String, String> headers) {
    return getUrlAsString(url, 0, null, headers);
}

/**
 * 通过Map形式的请求头部完成处理
 * @param url URL地址
 * @param headers Http标头数据
 * @return InputStream形式的返回数据
 */
public static final InputStream getUrlAsStream(String url, Map<String, String> headers) {
    return getUrlAsStream(url, 0, null, headers);
}

/**
 * 通过Map形式的请求头部完成处理
 * @param url URL地址
 * @param authorization 认证字符串
 * @param headers Http标头数据
 * @return byte[]类型的返回数据
 */
public static final byte[] getUrlAsBytes(String url, String authorization, Map<String, String> headers) {
    return getUrlAsBytes(url, 0, authorization, headers);
}

/**
 * 与getUrlAsString(String, long, String, Map)等价
 * @param url URL地址
 * @param ifModifiedSince 检测此时间之后是否被修改
 * @return String类型的返回数据
 */
public static final String getUrlAsString(String url, long ifModifiedSince) {
    return getUrlAsString(url, ifModifiedSince, null, null);
}

/**
 * 与getUrl等价
 * @param url URL地址
 * @param ifModifiedSince 检测期间内是否被修改
 * @return HttpEntity
 */
public static final HttpEntity getUrl(String url, long ifModifiedSince) {
    return getUrl(url, ifModifiedSince, null, null);
}

/**
 * 与getUrlAsStream(String, long, String, Map)等价
 * @param url URL地址
 * @param ifModifiedSince 是否检测自此后是否被更改
 * @return InputStream类型的返回数据
 */
public static final InputStream getUrlAsStream(String url, long ifModifiedSince) {
    return getUrlAsStream(url, ifModifiedSince, null, null);
}

/**
 * 与getUrlAsBytes(String, long, String, Map)等价
 * @param url URL地址
 * @param ifModifiedSince 是否检测自此后是否被更改
 * @return byte[]类型的返回数据
 */
public static final byte[] getUrlAsBytes(String url, long ifModifiedSince) {
    return getUrlAsBytes(url, ifModifiedSince, null, null);
}

/**
 * 与getUrlAsString等价
 * @param url URL地址
 * @param authorization 认证字符串
 * @return String类型的返回数据
 */
public static final String getUrlAsString(String url, String authorization) {
    return getUrlAsString(url, 0, authorization, null);
}

/**
 * 与getUrlAsStream等价
 * @param url URL地址
 * @param authorization 用户认证权限
 * @return InputStream类型的返回数据
 */
public static final InputStream getUrlAsStream(String url, String authorization) {
    return getUrlAsStream(url, 0, authorization, null);
}

/**
 * 与getUrlAsBytes等价
 * @param url URL地址
 * @param authorization 用户认证权限
 * @return byte[]类型的返回数据
 */
public static final byte[] getUrlAsBytes(String url, String authorization) {
    return getUrlAsBytes(url, 0, authorization, null);
}

/**
 * 与getUrlAsString等价
 * @param url URL地址
 * @return String类型的返回数据
 */
public static final String getUrlAsString(String url) {
    return getUrlAsString(url, 0, null, null);
}

/**
 * 与getUrl等价
 * @param url URL地址
 * @return HttpEntity
 */
public static final HttpEntity getUrl(String url) {
    return getUrl(url, 0, null, null);
}

/**
 * 与getUrlAsStream等价
 * @param url URL地址
 * @return InputStream类型的返回数据
 */
public static final InputStream getUrlAsStream(String url) {
    return getUrlAsStream(url, 0, null, null);
}

/**
 * 与getUrlAsBytes等价
 * @param url URL地址
 * @return byte[]类型的返回数据
 */
public static final byte[] getUrlAsBytes(String url) {
    return getUrlAsBytes(url, 0, null, null);
}

/**
 * 将String类型JSON数据转换成{@link JSONObject}对象返回
 * @param url URL地址
 * @return {@link JSONObject}对象，当且仅当返回null表示有错误发生
 */
public static JSONObject getUrlAsJSONObject(String url) {
    JSONObject ret = null;
    // Null is returned when the request fails, and also when the body is not a JSON object; an
    // empty body fails to parse.
    String json = getUrlAsString(url);
    if (json != null) {
        try {
            ret = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    return ret;
}

/**
 * 将String类型的JSON数据转换成{@link JSONArray}返回
 * @param url URL地址
 * @return 当且仅当返回null表示有错误发生
 */
public static JSONArray getUrlAsJSONArray(String url) {
    JSONArray ret = null;
    // Same as getUrlAsJSONObject: a failed request or a body that is not a JSON array gives null.
    String json = getUrlAsString(url);
    if (json != null) {
        try {
            ret = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    return ret;
}

/**
 * 下载指定URL的文件到指定的位置，已存在的文件会先被删除
 * @param url 地址，空表示不处理
 * @param saveToFile 保存文件的位置，不可为null
 * @return 正常保存返回true，否则false
 */
public static boolean downloadFile(String url, File saveToFile) {
    // An empty URL is treated as nothing to do and reported as success.
    if (TextUtils.isEmpty(url)) return true;
    if (saveToFile == null) {
        throw new IllegalArgumentException("saveToFile may not be null.");
    }
    // 1、已存在则先删除
    if (saveToFile.exists()) {
        // The result of delete is not checked.
        saveToFile.delete();
    }

    HttpClient httpClient = null;
    try {
        HttpGet httpGet = new HttpGet(url);
        httpClient = HttpClient.newInstance();
        // This calls execute directly rather than sendRequest, so only an exact 200 is saved; 204,
        // 304 and others return false.
        HttpResponse response = httpClient.execute(httpGet);
        int statusCode = response.getStatusLine().getStatusCode();
        // 2、转存文件
        if (HttpStatus.SC_OK == statusCode) {
            FileOutputStream os = new FileOutputStream(saveToFile);
            try {
                response.getEntity().writeTo(os);
            } finally {
                os.close();
            }
            return true;
        }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        // The client is this call's own, so its connections end with it
        if (httpClient != null) httpClient.getConnectionManager().shutdown();
    }

    return false;
}

private HttpGetUtil() {
}
}
