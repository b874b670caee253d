package com.talvaren.network;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 简单防护HttpClient参数
 */
public class HttpClient extends DefaultHttpClient {
    static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.1.8) Gecko/20100202 Firefox/3.5.8 GTB6";
    /**
     * 标记当前线程是否禁止发送HTTP请求
     */
    private static final ThreadLocal<Boolean> sThreadBlocked = new ThreadLocal<Boolean>();
    
    static final int DEFAULT_CONN_TIMEOUT = 20;
    static final int DEFAULT_SO_TIMEOUT = 20;
    static final int DEFAULT_SO_BUFFER_SIZE = 8192;
    /**
     * Seconds converted to milliseconds: 20 * 1000 = 20000 ms; the socket timeout is converted the
     * same way.
     */
    private static int sConnectionTimeout = DEFAULT_CONN_TIMEOUT * 1000;
    private static int sSocketTimeout = DEFAULT_SO_TIMEOUT * 1000;
    private static int sSocketBufferSize = DEFAULT_SO_BUFFER_SIZE;
    private static String sSSLAlgorithm = null;
    
    private boolean mCookieEnabled = false;
    
    static final int ONE_SECOND_IN_MILLISECONDS = 1 * 1000;

    /**
     * access to the connection timeout.
     * @return connection timeout in milliseconds. default (see {@link #DEFAULT_CONN_TIMEOUT} seconds)
     */
    public static int getConnectionTimeout() {
        return sConnectionTimeout;
    }

    /**
     * think twice before using this!
     *
     * @param connectionTimeout - set connection timeout in milliseconds.
     */
    public static void setConnectionTimeout(int connectionTimeout) {
        // Not validated; the value is read only when newInstance builds parameters, so clients
        // created earlier keep their old timeout.
        sConnectionTimeout = connectionTimeout;
    }

    /**
     * override socket timeout. NOTE: don't use this. see {@link #setConnectionTimeout(int)}
     *
     * @param socketTimeout - set socket timeout in milliseconds.
     */
    public static void setSocketTimeout(int socketTimeout) {
        sSocketTimeout = socketTimeout;
    }

    /**
     * access to the socket timeout (aka SO_TIMEOUT in Java).
     * NOTE: don't use this. see {@link #getConnectionTimeout()}
     *
     * @return socket timeout in milliseconds. default (see {@link #DEFAULT_SO_TIMEOUT} seconds)
     */
    public static int getSocketTimeout() {
        return sSocketTimeout;
    }

    /**
     * please think twice about this.
     * @see HttpConnectionParams#setSocketBufferSize(HttpParams, int)
     * @param size non positive means default size.
     */
    public static void setSocketBufferSize(int size) {
        // Zero or negative restores the default of 8192 bytes.
        sSocketBufferSize = size > 0 ? size : DEFAULT_SO_BUFFER_SIZE;
    }

    /**
     * see {@link #setSocketBufferSize(int)}
     * @return SocketBufferSize. default ({@link #DEFAULT_SO_BUFFER_SIZE})
     */
    public static int getSocketBufferSize() {
        return sSocketBufferSize;
    }

    /**
     * @return what you give. default is null.
     */
    public static String getSSLAlgorithm() {
        return sSSLAlgorithm;
    }

    /**
     * @param algorithm SSL algorithm name, such as "TLS".
     */
    public static void setSSLAlgorithm(String algorithm) {
        sSSLAlgorithm = algorithm;
    }

    public static HttpClient newInstance() {
        return newInstance(null);
    }

    public static HttpClient newInstance(String userAgent) {
        HttpParams httpParams = new BasicHttpParams();

        // With stale checking off, a pooled connection closed by the server is only discovered
        // when a request on it fails.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, sConnectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, sSocketTimeout);
        HttpConnectionParams.setSocketBufferSize(httpParams, sSocketBufferSize);

        // Redirects are followed, so callers normally see the final response, not the 3xx.
        HttpClientParams.setRedirecting(httpParams, true);

        // set user agent
        String userAgentStr = userAgent;
        // A null or empty user agent falls back to DEFAULT_USER_AGENT.
        if (TextUtils.isEmpty(userAgentStr)) userAgentStr = DEFAULT_USER_AGENT;
        HttpProtocolParams.setUserAgent(httpParams, userAgentStr);

        // Create and initialize scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https",
                SSLSocketFactory.getSocketFactory(), 443));

        // A thread-safe manager lets one instance serve several threads at once.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        return new HttpClient(cm, httpParams);
    }

    /**
     * With dummySSL, https servers are taken without checking their certificate or name.
     */
    public static HttpClient newInstance(String userAgent, boolean dummySSL) {
        HttpClient client = newInstance(userAgent);
        if (dummySSL) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] {new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }}, null);
                SSLSocketFactory factory = new SSLSocketFactory(context.getSocketFactory());
                factory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", factory, 443));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return client;
    }

    /**
     * The URL with spaces, non-ASCII and the other characters a URL may not hold percent-encoded
     * as UTF-8; its reserved characters and existing escapes stay as they are.
     */
    public static String encodeUrlString(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                sb.append((char) c);
            } else {
                sb.append(String.format("%%%02X", c));
            }
        }
        return sb.toString();
    }

    /**
     * See {@link HttpGetUtil#downloadFile(String, File)}.
     */
    public static boolean downloadFile(String url, File saveToFile) {
        return HttpGetUtil.downloadFile(url, saveToFile);
    }

    private HttpClient(ClientConnectionManager conman, HttpParams params) {
        super(conman, params);
    }
    
    private HttpClient(HttpParams params) {
        super(params);
    }
    
    public boolean isCookieEnabled() {
        return mCookieEnabled;
    }

    public void setCookieEnabled(boolean enable) {
        mCookieEnabled = enable;
    }
    
    /**
     * The interceptor runs before each request is sent, so a blocked thread fails before any
     * network I/O.
     */
    protected BasicHttpProcessor createHttpProcessor() {
        BasicHttpProcessor processor = super.createHttpProcessor();
        processor.addRequestInterceptor(sThreadCheckInterceptor);
        return processor;
    }
    
    protected HttpContext createHttpContext() {
        HttpContext context = new BasicHttpContext();
        context.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, getAuthSchemes());
        context.setAttribute(ClientContext.COOKIESPEC_REGISTRY, getCookieSpecs());
        context.setAttribute(ClientContext.CREDS_PROVIDER, getCredentialsProvider());
        // 仅在启用Cookie时才设置CookieStore
        if(mCookieEnabled) {
            context.setAttribute(ClientContext.COOKIE_STORE, getCookieStore());
        }
        
        return context;
    }
    
    /**
     * The flag is per thread and stays set until this thread clears it with false; a pooled thread
     * keeps it across tasks.
     */
    public static void setThreadBlocked(boolean isBlocked) {
        sThreadBlocked.set(isBlocked);
    }
    
    private static final HttpRequestInterceptor sThreadCheckInterceptor =
        new HttpRequestInterceptor() {

        public void process(HttpRequest request, HttpContext context) {
            // The null check is needed because a thread that never called setThreadBlocked holds
            // null, and unboxing it would throw NullPointerException.
            if(sThreadBlocked.get() != null && sThreadBlocked.get()) {
                throw new RuntimeException("This thread forbids HTTP requests");
            }
        }
    };
    
    static final String TAG = HttpClient.class.getSimpleName();
    
    public static String getSetCookieString(Cookie c) {
        if (c == null)
            return null;

        StringBuilder sb = new StringBuilder();
        sb.append(c.getName());
        sb.append("=");
        sb.append(c.getValue());

        // An expiry is written only for non-session cookies, in the form d MMM yyyy HH:mm:ss GMT.
        Date d = c.getExpiryDate();
        if (d != null) {
            sb.append(";expires=");
            sb.append(d.toGMTString());
        }

        // Path and domain are always appended, even when the cookie carries none.
        sb.append(";path=");
        sb.append(c.getPath());

        sb.append(";domain=");
        sb.append(c.getDomain());

        if (c.isSecure()) {
            sb.append(";Secure");
        }

        return sb.toString();
    }
    
/**
 * 发送请求
 * @param request {@link HttpUriRequest}
 * @param headers {@link Cookie}和其他请标头
 * @param asFailure 是否当成失败
 * @return {@link HttpResponse}
 * @throws ClientProtocolException {@link HttpException} 请求失败
 * @throws IOException 网络错误
 */
static final HttpResponse sendRequest(HttpUriRequest request, Header[] headers, boolean asFailure)
    throws ClientProtocolException, IOException {
    if (headers != null) {
        for (Header h : headers) {
            // addHeader appends, so a name already on the request gets a second header instead of
            // replacing the first one.
            request.addHeader(h);
        }
    }

    HttpClient client = newInstance();
    // Each call builds a new client with its own connection manager, which nothing shuts down, so
    // its connection is closed once the response is read instead of kept in that manager's pool.
    // Cookies stay off, since cookies are disabled by default.
    client.setReuseStrategy(new NoConnectionReuseStrategy());
    HttpResponse response = client.execute(request);
    int status = response.getStatusLine().getStatusCode();
    // Only 200, 204 and 304 count as success; 201 and every other code throw HttpException when
    // asFailure is true, or come back unchanged when it is false.
    switch (status) {
        // OK, Response Data Available
        case HttpStatus.SC_NO_CONTENT:  // 204 No Content
        case HttpStatus.SC_OK:          // 200 OK
        case HttpStatus.SC_NOT_MODIFIED:// 304 Not Modified
            break;

            // Other fail
        default:
            if (asFailure) {
                // Reads the body out, so its connection is closed
                EntityUtils.consume(response.getEntity());
                throw new HttpException(request, response);
            }
    }

    return response;
}

/**
 * 返回String形式数据
 * @param request {@link HttpUriRequest}
 * @param headers {@link Cookie}和其他请标头
 * @return String形式数据
 */
static final String getResponseAsString(HttpUriRequest request, Header[] headers) {
    String data = null;

    try {
        HttpResponse response = sendRequest(request, headers, true);
        if (response != null) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // Without a charset in Content-Type, EntityUtils decodes as ISO-8859-1.
                data = EntityUtils.toString(entity);
            } else {
                // A missing body gives an empty string, so null is returned only when the request
                // failed or threw.
                data = "";
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }

    return data;
}

/**
 * 返回HttpEntity
 * @param request {@link HttpUriRequest}
 * @param headers {@link Cookie}和其他请标头
 * @return HttpEntity
 */
static final HttpEntity getResponseAsEntity(HttpUriRequest request, Header[] headers) {
    HttpEntity entity = null;

    try {
        HttpResponse response = sendRequest(request, headers, true);
        // The entity's content is still tied to the connection; the caller must read or close it.
        entity = response == null ? null : response.getEntity();
    } catch (Exception e) {
        e.printStackTrace();
    }

    return entity;
}

/**
 * 将请求的HttpEntity转换为bytes[]返回
 * @param request {@link HttpUriRequest}
 * @param headers {@link Cookie}和其他请标头
 * @return ByteArray
 */
static final byte[] getResponseAsBytes(HttpUriRequest request, Header[] headers) {
    byte[] data = null;

    try {
        HttpResponse response = sendRequest(request, headers, true);
        if (response != null) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                data = EntityUtils.toByteArray(entity);
            } else {
                data = new byte[0];
            }
        }
   } catch (Exception e) {
        e.printStackTrace();
    }

    return data;
}

/**
 * 返回HttpResponse
 * @param request {@link HttpUriRequest}
 * @param headers {@link Cookie}和其他请标头
 * @return HttpRepsonse
 * @see #sendRequest(HttpUriRequest, Header[], boolean)
 */
static final HttpResponse getResponse(HttpUriRequest request, Header[] headers) {
    HttpResponse response = null;

    try {
        // asFailure is false, so any status code is returned; null means only that an exception
        // was thrown.
        response = sendRequest(request, headers, false);
    } catch (Exception e) {
        e.printStackTrace();
    }
    return response;
}

/**
 * 返回HttpEntity的InputStream形式，请自行close
 * @param request {@link HttpUriRequest}
 * @param headers {@link Cookie}和其他请标头
 * @return InputStream类型的返回Entity
 */
static final InputStream getResponseAsStream(HttpUriRequest request, Header[] headers) {
    InputStream response = null;

    try {
        HttpResponse resp = sendRequest(request, headers, true);
        if (resp != null) {
            HttpEntity entity = resp.getEntity();
            if (entity != null) {
                // The stream is live on the connection; closing it releases the connection.
                response = entity.getContent();
            } else {
                response = new ByteArrayInputStream(new byte[0]);
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }

    return response;
}

/**
 * Map形式Header的方便使用方式
 * @param request {@link HttpUriRequest}
 * @param headers Map形式的请求Header形式，客户端自行管理Cookie
 * @return String类型返回内容
 * @see #getResponseAsString(HttpUriRequest, Header[])
 */
static final String getResponseAsString(HttpUriRequest request, Map<String, String> headers) {
    Header[] requestHeaders = null;
    if (headers != null) {
        int j = 0;
        // The array length equals the map size, so each entry fills one slot in iteration order.
        requestHeaders = new Header[headers.size()];
        Set<Map.Entry<String, String>> entrys = headers.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            requestHeaders[j++] = new BasicHeader(entry.getKey(), entry.getValue());
        }
    }

    return getResponseAsString(request, requestHeaders);
}

/**
 * Map形式Header的方便使用方式
 * @param request {@link HttpUriRequest}
 * @param headers Map形式的请求Header形式，客户端自行管理Cookie
 * @return HttpEntity
 */
static final HttpEntity getResponseAsEntity(HttpUriRequest request, Map<String, String> headers) {
    Header[] requestHeaders = null;
    if (headers != null) {
        int j = 0;
        requestHeaders = new Header[headers.size()];
        Set<Map.Entry<String, String>> entrys = headers.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            requestHeaders[j++] = new BasicHeader(entry.getKey(), entry.getValue());
        }
    }

    return getResponseAsEntity(request, requestHeaders);
}

/**
 * Map形式Header的方便使用方式
 * @param request {@link HttpUriRequest}
 * @param headers Map形式的请求Header形式，客户端自行管理Cookie
 * @return 请求内容byte[]
 */
static final byte[] getResponseAsBytes(HttpUriRequest request, Map<String, String> headers) {
    Header[] requestHeaders = null;
    if (headers != null) {
        int j = 0;
        requestHeaders = new Header[headers.size()];
        Set<Map.Entry<String, String>> entrys = headers.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            requestHeaders[j++] = new BasicHeader(entry.getKey(), entry.getValue());
        }
    }

    return getResponseAsBytes(request, requestHeaders);
}

/**
 * Map形式Header的方便使用方式
 * @param request {@link HttpUriRequest}
 * @param headers Map形式的请求Header形式，客户端自行管理Cookie
 * @return HttpResponse
 */
static final HttpResponse getResponse(HttpUriRequest request, Map<String, String> headers) {
    Header[] requestHeaders = null;
    if (headers != null) {
        int j = 0;
        requestHeaders = new Header[headers.size()];
        Set<Map.Entry<String, String>> entrys = headers.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            requestHeaders[j++] = new BasicHeader(entry.getKey(), entry.getValue());
        }
    }

    return getResponse(request, requestHeaders);
}

/**
 * Map形式Header的方便使用方式
 * @param request {@link HttpUriRequest}
 * @param headers Map形式的请求Header形式，客户端自行管理Cookie
 * @return InputStream类型的返回Entity
 */
static final InputStream getResponseAsStream(HttpUriRequest request, Map<String, String> headers) {
    Header[] requestHeaders = null;
    if (headers != null) {
        int j = 0;
        requestHeaders = new Header[headers.size()];
        Set<Map.Entry<String, String>> entrys = headers.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            requestHeaders[j++] = new BasicHeader(entry.getKey(), entry.getValue());
        }
    }

    return getResponseAsStream(request, requestHeaders);
}

}
