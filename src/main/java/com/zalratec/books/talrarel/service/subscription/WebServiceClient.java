package com.zalratec.books.talrarel.service.subscription;

import android.text.TextUtils;

import com.talvaren.network.HttpClient;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络上数据访问基类。
 */
public abstract class WebServiceClient {

    private static final String TAG = WebServiceClient.class.getSimpleName();

    /** 读写缓存大小 */
    public static final int BUFFER_SIZE = 8192;

    /** 压缩格式：不压缩 */
    protected static final String COMPRESS_FORMAT_NONE = null;

    /** 压缩格式：gzip */
    protected static final String COMPRESS_FORMAT_GZIP = "gzip";

    /** 压缩格式：deflate */
    protected static final String COMPRESS_FORMAT_DEFLATE = "deflate";

    /** 对于安全赋于SSL验证的URL协议。 */
    protected static final String SECURE_HTTP_SCHEMA = "https";

    private String mCompressionFormat;

    private final Map<String, HttpResponse> mRememberedResponses = new HashMap<String, HttpResponse>();

    private final Map<String, HttpClientConfig> mConfigs = new HashMap<String, HttpClientConfig>();

    private String mServerUrl;

    /**
     * 解码相应数据实体为可读取的流。
     * <p/>
     * 过程中，根据指定的压缩格式进行解压。如果解码过程遇到异常，返回NULL。
     *
     * @param entity 相应数据实体。
     * @return 相应数据实体对应的流。
     */
    public static InputStream decodeEntityAsStream(HttpEntity entity) {
        // Null both when entity is null and when opening or wrapping the content throws. The
        // caller owns the returned stream and must close it.
        InputStream result = null;

        if (entity != null) {
            try {
                boolean flag = false;
                String encoding = null;
                InputStream compressStream = null;

                // The header match ignores case, so "GZIP" and "gzip" both unwrap. Any other
                // encoding, or none, returns the raw content stream.
                Header contentEncoding = entity.getContentEncoding();
                if (contentEncoding != null) {
                    encoding = contentEncoding.getValue();
                    if (COMPRESS_FORMAT_GZIP.equalsIgnoreCase(encoding)) { // gzip压缩
                        flag = true;
                        // GZIPInputStream reads the gzip header here, so a body labelled gzip that
                        // isn't gzip throws, and the method returns null instead of a stream.
                        compressStream = new GZIPInputStream(entity.getContent(),
                                BUFFER_SIZE);
                    } else if (COMPRESS_FORMAT_DEFLATE.equalsIgnoreCase(encoding)) { // deflate压缩
                        flag = true;
                        compressStream = new InflaterInputStream(entity.getContent());
                    }
                }
                if (flag && compressStream != null) {
                    if (TextUtils.isEmpty(encoding)) {
                        encoding = EntityUtils.getContentCharSet(entity);
                    }
                    result = compressStream;
                } else {
                    result = entity.getContent();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 解码相应数据实体为字符串。
     * <p/>
     * 过程中，根据指定的压缩格式进行解压。如果解码过程遇到异常，返回NULL。
     *
     * @param entity 相应数据实体。
     * @return 相应数据实体构造的字符串。
     */
    public static String decodeEntityAsString(HttpEntity entity) {
        // Returns null for a null entity or on any decode failure, including a malformed
        // compressed body.
        String result = null;
        if (entity != null) {
            try {
                boolean flag = false;
                String encoding = null;
                InputStream compressStream = null;

                // Picks the decoder the same way as decodeEntityAsStream: gzip and deflate bodies
                // are unwrapped, and everything else goes to EntityUtils unchanged.
                Header contentEncoding = entity.getContentEncoding();
                if (contentEncoding != null) {
                    encoding = contentEncoding.getValue();
                    if (COMPRESS_FORMAT_GZIP.equalsIgnoreCase(encoding)) { // gzip压缩
                        flag = true;
                        compressStream = new GZIPInputStream(entity.getContent(),
                                BUFFER_SIZE);
                    } else if (COMPRESS_FORMAT_DEFLATE.equalsIgnoreCase(encoding)) { // deflate压缩
                        flag = true;
                        compressStream = new InflaterInputStream(entity.getContent());
                    }
                }
                if (flag && compressStream != null) {
                    // The text's charset, not the compression read into encoding above.
                    encoding = EntityUtils.getContentCharSet(entity);
                    result = StringUtil.stringFromInputStream(compressStream, encoding);
                } else {
                    // 解析后的字符串，可能有乱码。
                    result = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 解码相应数据实体为Boolean。
     * <p/>
     * 过程中，把相应数据转换为字符串之后，再解析为Boolean。出现任何异常，都返回假值（false）。
     *
     * @param entity 相应数据实体。
     * @return 相应数据实体对应的Boolean对象。
     * @see #decodeEntityAsString(HttpEntity)
     */
    public static boolean decodeEntityAsBoolean(HttpEntity entity) {
        // Boolean.valueOf is true only for "true" in any case. Null, "1", "yes" and " true" with
        // surrounding spaces all give false, so a failed request also reads as false.
        String value = decodeEntityAsString(entity);
        return Boolean.valueOf(value);
    }

    /**
     * 基于的服务器URL地址初始化WebServiceClient子类的对象。
     *
     * @param serverUrl 服务器URL。例如：http://127.0.0.1
     */
    public WebServiceClient(String serverUrl) {
        mServerUrl = serverUrl;
    }

    public final String getCompressionFormat() {
        return mCompressionFormat;
    }

    /**
     * 记录响应。之后对该URL的请求应答会被保存，直到调用forgetResponse。
     *
     * @param url 响应目标网址。
     */
    protected final void rememberResponse(String url) {
        // The null value marks the URL as remembered, because saveResponse checks containsKey and
        // not the value.
        synchronized (mRememberedResponses) {
            mRememberedResponses.put(url, null);
        }
    }

    /**
     * 保存相应的应答。仅保存已通过rememberResponse记录的URL的应答。
     *
     * @param url      响应目标网址。
     * @param response 响应应答。
     */
    private void saveResponse(String url, HttpResponse response) {
        // Only replaces the placeholder of a remembered URL, so ordinary requests never add
        // entries. The stored response is null when the request threw before execute returned.
        synchronized (mRememberedResponses) {
            if (mRememberedResponses.containsKey(url)) {
                mRememberedResponses.put(url, response);
            }
        }
    }

    /**
     * 忘记响应，移除并返回通过rememberResponse记录的应答。
     *
     * @param url 响应目标网址。
     * @return 响应应答。如果没有相应的应答，返回NULL。
     */
    protected final HttpResponse forgetResponse(String url) {
        // After removal this URL's responses are no longer saved until rememberResponse is called
        // again. Null means never remembered, or remembered with no response yet.
        synchronized (mRememberedResponses) {
            return mRememberedResponses.remove(url);
        }
    }

    /**
     * 查看响应。在你没有主动调用forgetResponse之前，应答都不会被清除。
     *
     * @param url 响应目标网址。
     * @return 响应应答。如果没有相应的应答，返回NULL。
     * @see #forgetResponse(String)
     */
    protected final HttpResponse peekResponse(String url) {
        // Null has several meanings here: not remembered, no request yet, or a request that threw
        // before a response arrived.
        synchronized (mRememberedResponses) {
            return mRememberedResponses.get(url);
        }
    }

    /**
     * 获取服务器的URL地址。
     *
     * @return 服务器的URL地址。例如：http://127.0.0.1
     */
    public final String getServerUrl() {
        return mServerUrl;
    }

    /**
     * 向服务器发起GET请求。
     *
     * @param path HTTP请求资源的URL地址。
     * @return 一个HTTP响应实体。
     */
    protected final HttpEntity getUrl(String path) {
        // Null unless the status is exactly 200. Other 2xx codes such as 204 also give null.
        HttpEntity result = null;

        HttpResponse httpResponse = null;
        try {
            HttpClient httpClient = createHttpClient(path);

            HttpGet httpGet = new HttpGet(path);
            // The hook runs after the request is built and before execute, so subclasses can add
            // or override headers.
            prepareRequest(httpGet, path);
            httpResponse = httpClient.execute(httpGet);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == statusCode) {
                result = httpResponse.getEntity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success, on non-200 and on exception alike, so a remembered URL always holds
            // its latest outcome, which is null when execute threw.
            saveResponse(path, httpResponse);
        }

        return result;
    }

    /**
     * 向服务器发起GET请求，并返回一个可以读取的流。
     *
     * @param path HTTP请求资源的URL地址。
     * @return 一个可以读取的流。
     */
    protected final InputStream getUrlAsStream(String path) {
        HttpEntity entity = getUrl(path);
        InputStream result = decodeEntityAsStream(entity);
        return result;
    }

    /**
     * 向服务器发起GET请求，并返回一个包含响应数据的字符串。
     *
     * @param path HTTP请求资源的URL地址。
     * @return 一个包含响应数据的字符串。
     */
    protected final String getUrlAsString(String path) {
        HttpEntity entity = getUrl(path);
        String result = decodeEntityAsString(entity);
        return result;
    }

    /**
     * 创建URL创建构建器。URL构建器，用于构建完全符合Java Web规范的URL。
     *
     * @return URL创建构建器。
     */
    protected WebServiceUrlBuilder newUrlBuilder() {
        return newUrlBuilder(false);
    }

    /**
     * 创建URL创建构建器。URL构建器，用于构建完全符合Java Web规范的URL。
     *
     * @param aSecure 是否使用安全协议。
     * @return URL创建构建器。
     */
    protected WebServiceUrlBuilder newUrlBuilder(boolean aSecure) {
        String serverUrl = mServerUrl;
        if (aSecure && serverUrl.startsWith("http") && !serverUrl.startsWith(SECURE_HTTP_SCHEMA)) {
            serverUrl = serverUrl.replaceFirst("http", SECURE_HTTP_SCHEMA);
        }
        return new WebServiceUrlBuilder(serverUrl);
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path   HTTP请求资源的URL地址。
     * @param entity 拼接二进制数据。
     * @return true表示请求成功并返回成功标记；否则返回false。
     */
    protected final boolean postContent(String path, HttpEntity entity) {
        // Reports only whether the status was 200. The body is not read here, but the response is
        // still saved for remembered URLs.
        HttpResponse httpResponse = null;
        try {
            HttpClient httpClient = createHttpClient(path);

            HttpPost httpPost = new HttpPost(path);
            if (entity != null) {
                httpPost.setEntity(entity);
            }

            prepareRequest(httpPost, path);
            httpResponse = httpClient.execute(httpPost);
            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            return HttpStatus.SC_OK == statusCode;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            saveResponse(path, httpResponse);
        }
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path HTTP请求资源的URL地址。
     * @return true表示请求成功并返回成功标记；否则返回false。
     */
    protected final boolean postContent(String path) {
        return postContent(path, (HttpEntity) null);
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path   HTTP请求资源的URL地址。
     * @param stream 拼接数据流。
     * @param len    拼接数据流的大小。
     * @return true表示请求成功并返回成功标记；否则返回false。
     * @see #postContent(String, HttpEntity)
     */
    protected final boolean postContent(String path, InputStream stream, long len) {
        // len is the declared body length. The stream is read while the request is sent, so it
        // must stay open until this call returns.
        return postContent(path, new InputStreamEntity(stream, len));
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path       HTTP请求资源的URL地址。
     * @param parameters 拼接参数列表。
     * @return true表示请求成功并返回成功标记；否则返回false。
     * @see #postContent(String, List, String)
     */
    protected final boolean postContent(String path, List<? extends NameValuePair> parameters) {
        // Defaults to UTF-8. An encoding failure is reported the same way as a failed request, as
        // false.
        try {
            return postContent(path, parameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        return false;
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path        HTTP请求资源的URL地址。
     * @param parameters  拼接参数列表。
     * @param contentType 拼接数据的编码类型。
     * @return true表示请求成功并返回成功标记；否则返回false。
     * @throws UnsupportedEncodingException 指定类型编码出现异常。
     * @see #postContent(String, HttpEntity)
     */
    protected final boolean postContent(
            String path, List<? extends NameValuePair> parameters, String contentType)
            throws UnsupportedEncodingException {
        return postContent(path, new UrlEncodedFormEntity(parameters, contentType));
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path    HTTP请求资源的URL地址。
     * @param content 拼接字符串。
     * @return true表示请求成功并返回成功标记；否则返回false。
     * @see #postContent(String, String, String)
     */
    protected final boolean postContent(String path, String content) {
        try {
            // Same UTF-8 default. An encoding failure returns false.
            return postContent(path, content, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        return false;
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path        HTTP请求资源的URL地址。
     * @param content     拼接字符串。
     * @param contentType 拼接字符串的编码类型。
     * @return true表示请求成功并返回成功标记；否则返回false。
     * @throws UnsupportedEncodingException 指定类型编码出现异常。
     * @see #postContent(String, HttpEntity)
     */
    protected final boolean postContent(String path, String content, String contentType)
            throws UnsupportedEncodingException {
        StringEntity entity = new StringEntity(content, contentType);
        entity.setContentEncoding(contentType);
        return postContent(path, entity);
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path   HTTP请求资源的URL地址。
     * @param entity 拼接二进制数据。
     * @return 一个包含响应数据的数据实体。
     */
    protected final HttpEntity postContentForResult(String path, HttpEntity entity) {
        HttpResponse httpResponse = null;
        try {
            HttpClient httpClient = createHttpClient(path);

            HttpPost httpPost = new HttpPost(path);
            if (entity != null) {
                httpPost.setEntity(entity);
                // The StringEntity's Content-Encoding and Content-Type are copied onto the request
                // headers. prepareRequest runs after this and can still override them.
                if (entity instanceof StringEntity) { // 重新设置编码类型和数据类型
                    StringEntity stringEntity = (StringEntity) entity;
                    httpPost.setHeader(stringEntity.getContentEncoding());
                    httpPost.setHeader(stringEntity.getContentType());
                }
            }

            prepareRequest(httpPost, path);
            httpResponse = httpClient.execute(httpPost);

            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // A non-200 status and an exception both give null. For a remembered URL, the saved
            // response carries the actual status.
            if (HttpStatus.SC_OK != statusCode) {
                return null;
            }

            // The entity is returned unread. Decode it with decodeEntityAsStream or
            // decodeEntityAsString.
            return httpResponse.getEntity();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            saveResponse(path, httpResponse);
        }
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path HTTP请求资源的URL地址。
     * @return 一个包含响应数据的数据实体。
     */
    protected final HttpEntity postContentForResult(String path) {
        return postContentForResult(path, (HttpEntity) null);
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path   HTTP请求资源的URL地址。
     * @param stream 拼接数据流。
     * @param len    拼接数据流的大小。
     * @return 一个包含响应数据的数据实体。
     * @see #postContentForResult(String, HttpEntity)
     */
    protected final HttpEntity postContentForResult(String path, InputStream stream, long len) {
        InputStreamEntity inputStreamEntity = new InputStreamEntity(stream, len);
        return postContentForResult(path, inputStreamEntity);
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path       HTTP请求资源的URL地址。
     * @param parameters 拼接参数列表。
     * @return 一个包含响应数据的数据实体。
     * @see #postContentForResult(String, List, String)
     */
    protected final HttpEntity postContentForResult(String path, List<? extends NameValuePair> parameters) {
        try {
            // Same UTF-8 default. An encoding failure returns null, like a failed request.
            return postContentForResult(path, parameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path        HTTP请求资源的URL地址。
     * @param parameters  拼接参数列表。
     * @param contentType 拼接数据的编码类型。
     * @return 一个包含响应数据的数据实体。
     * @throws UnsupportedEncodingException 指定类型编码出现异常。
     * @see #postContentForResult(String, HttpEntity)
     */
    protected final HttpEntity postContentForResult(
            String path, List<? extends NameValuePair> parameters, String contentType)
            throws UnsupportedEncodingException {
        return postContentForResult(path, new UrlEncodedFormEntity(parameters, contentType));
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path    HTTP请求资源的URL地址。
     * @param content 拼接字符串。
     * @return 一个包含响应数据的数据实体。
     * @see #postContentForResult(String, String, String)
     */
    protected final HttpEntity postContentForResult(String path, String content) {
        try {
            return postContentForResult(path, content, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * 向服务器发起POST请求。
     *
     * @param path        HTTP请求资源的URL地址。
     * @param content     拼接字符串。
     * @param contentType 拼接字符串的编码类型。
     * @return 一个包含响应数据的数据实体。
     * @throws UnsupportedEncodingException 指定类型编码出现异常。
     * @see #postContentForResult(String, HttpEntity)
     */
    protected final HttpEntity postContentForResult(String path, String content, String contentType)
            throws UnsupportedEncodingException {
        StringEntity entity = new StringEntity(content, contentType);
        entity.setContentEncoding(contentType);
        return postContentForResult(path, entity);
    }

    /**
     * 准备HTTP请求。用于在向服务器提交请求前，设置一些参数。
     *
     * @param httpRequest HTTP请求对象。
     * @param url         HTTP请求资源的URL地址。
     * @param userData    可选的用户数据。
     */
    protected void prepareRequest(HttpRequest httpRequest, String url, Object... userData) {
        // 派生类可在此添加与特定HTTP请求相关的参数。
    }

    /**
     * 设置请求（返回响应）压缩数据格式。
     *
     * @param format 压缩数据格式。可选值基类的静态字段。
     */
    protected final void setCompressionFormat(String format) {
        mCompressionFormat = format;
    }

    /**
     * 设置服务器URL地址。
     *
     * @param value 服务器URL地址。
     */
    protected final void setServerUrl(String value) {
        mServerUrl = value;
    }

    /**
     * 是否使用虚假的安全查询（不对服务器做SSL安全验证）。
     *
     * @return 是否使用虚假的安全查询
     */
    protected boolean isDummySSL() {
        return false;
    }

    /**
     * 获取默认UA。可以在派生类中重写该方法，以提供自定义UA。
     *
     * @return 默认UA。
     */
    protected String getDefaultUserAgent() {
        return null;
    }

    /**
     * 创建用于向服务器提交具体资源请求的HttpClient对象。每次请求都创建新的对象。
     * <p/>
     * 如果该URL设置了HttpClient配置，则使用配置中的UA和SSL选项。
     *
     * @param strURL 请求的URL地址。
     * @return 用于向服务器提交数据的HttpClient对象。
     */
    protected HttpClient createHttpClient(String strURL) {
        // A per-URL config beats the overridable defaults. Its SSL flag always wins, but its UA
        // only when non-empty, so an empty UA falls back to getDefaultUserAgent.
        String userAgent = getDefaultUserAgent();
        boolean isDummySSL = isDummySSL();

        // Looking up a once-only config consumes it, so each request builds a new client from the
        // settings present at that moment.
        HttpClientConfig config = getHttpClientConfig(strURL);
        if (config != null) {
            isDummySSL = config.useDummySSL;
            if (!TextUtils.isEmpty(config.userAgent)) {
                userAgent = config.userAgent;
            }
        }

        HttpClient httpClient = HttpClient.newInstance(userAgent, isDummySSL);
        // The client is this request's own: its connection closes once the response is read
        httpClient.setReuseStrategy(new NoConnectionReuseStrategy());
        return httpClient;
    }

    /**
     * 获取即时的HttpClient配置对象。仅生效一次的配置在获取后被移除。
     *
     * @param strURL 请求的URL地址。
     * @return HttpClient配置对象。
     */
    private HttpClientConfig getHttpClientConfig(String strURL) {
        // Keys are exact URL strings, so a config for a URL without query parameters doesn't apply
        // to the same path with them. A once-only config is removed on first lookup, so only the
        // next request for that URL uses it.
        HttpClientConfig config = mConfigs.get(strURL);
        if (config != null && config.once) {
            mConfigs.remove(strURL);
        }
        return config;
    }

    /**
     * 设置即时的HttpClient配置对象。
     *
     * @param strURL 请求的URL地址。
     * @param config HttpClient配置对象。
     */
    protected final void setHttpClientConfig(String strURL, HttpClientConfig config) {
        mConfigs.put(strURL, config);
    }

    /**
     * 设置即时的HttpClient配置对象。配置仅生效一次。
     *
     * @param strURL       请求的URL地址。
     * @param userAgent    请求使用的UA。
     * @param isDummyHttps 是否是虚假的HTTPS请求（不对服务器做SSL安全验证）。
     */
    protected final void setHttpClientConfig(String strURL, String userAgent, boolean isDummyHttps) {
        // Sets once to true. Use keepHttpClientConfig for a config that stays.
        setHttpClientConfig(strURL, userAgent, isDummyHttps, true);
    }

    /**
     * 设置即时的HttpClient配置对象。配置仅生效一次。
     *
     * @param strURL    请求的URL地址。
     * @param userAgent 请求使用的UA。
     */
    protected final void setHttpClientConfig(String strURL, String userAgent) {
        // Captures the isDummySSL() value at call time, not at request time.
        setHttpClientConfig(strURL, userAgent, isDummySSL(), true);
    }

    /**
     * 设置即时的HttpClient配置对象。配置仅生效一次。
     *
     * @param strURL       请求的URL地址。
     * @param isDummyHttps 是否是虚假的HTTPS请求（不对服务器做SSL安全验证）。
     */
    protected final void setHttpClientConfig(String strURL, boolean isDummyHttps) {
        setHttpClientConfig(strURL, getDefaultUserAgent(), isDummyHttps, true);
    }

    /**
     * 设置即时的HttpClient配置对象。
     *
     * @param strURL       请求的URL地址。
     * @param userAgent    请求使用的UA。
     * @param isDummyHttps 是否是虚假的HTTPS请求（不对服务器做SSL安全验证）。
     * @param isOnce       配置仅生效一次（结合createHttpClient在处理请求后，销毁配置）。
     */
    protected final void setHttpClientConfig(String strURL, String userAgent, boolean isDummyHttps, boolean isOnce) {
        // Replaces any earlier config for the same URL, whether it was once-only or kept.
        HttpClientConfig config = new HttpClientConfig();
        config.userAgent = userAgent;
        config.useDummySSL = isDummyHttps;
        config.once = isOnce;
        setHttpClientConfig(strURL, config);
    }

    /**
     * 设置持续生效的HttpClient配置对象。
     *
     * @param strURL    请求的URL地址。
     * @param userAgent 请求使用的UA。
     */
    protected final void keepHttpClientConfig(String strURL, String userAgent) {
        setHttpClientConfig(strURL, userAgent, isDummySSL(), false);
    }

    /**
     * 设置持续生效的HttpClient配置对象。
     *
     * @param strURL       请求的URL地址。
     * @param isDummyHttps 是否是虚假的HTTPS请求（不对服务器做SSL安全验证）。
     */
    protected final void keepHttpClientConfig(String strURL, boolean isDummyHttps) {
        setHttpClientConfig(strURL, getDefaultUserAgent(), isDummyHttps, false);
    }

    /**
     * HttpClient配置类。
     */
    public static class HttpClientConfig {

        /** 创建HttpClient时使用的虚假HTTPS。 */
        public boolean useDummySSL;

        /** 创建HttpClient时使用的UA。 */
        public String userAgent;

        /** 创建HttpClient时使用的配置是否只使用一次。 */
        public boolean once = true;
    }
}
