package com.talvaren.network;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;

public final class HttpPostUtil {
    static final String TAG = HttpClient.TAG;
    
    /**
     * 使用POST方式向指定地址发送数据
     * @param url URL地址
     * @param entity HttpEntity实现类
     * @param headers Map类型的HTTP请求头部标记
     * @return HttpResponse对象
     */
    public static final HttpResponse postToUrl(String url, HttpEntity entity,
                                               Map<String, String> headers) {
        // An empty map results in no extra headers.
        if (headers == null) headers = new HashMap<String, String>(1);

        HttpPost post = new HttpPost(url);
        if (entity != null) post.setEntity(entity);

        // getResponse does not throw on error status codes; any status comes back, and null means
        // an exception occurred.
        return HttpClient.getResponse(post, headers);
    }

    /**
     * 使用POST方式向指定地址发送数据并希望从返回结果中获得交互结果进一步处理
     * @param url URL地址
     * @param entity HttpEntity实现类
     * @param headers Map类型的HTTP请求头部标记
     * @return {@link HttpResponse}的getStatusLine().getStatusCode()值为200或201时返回true，其他情况返回false
     */
    public static final boolean postToUrlForResult(String url, HttpEntity entity,
                                                   Map<String, String> headers) {
        // The response body is not read here.
        HttpResponse response = postToUrl(url, entity, headers);
        boolean ret = false;
        // 检验返回结果
        if (response != null) {
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Success means 200 or 201 only; for example, 202 or 204 give false.
            ret = HttpStatus.SC_OK <= statusCode && statusCode <= HttpStatus.SC_CREATED;
        }

        return ret;
    }

    /**
     * 使用POST方式向指定地址发送数据并希望从返回结果中获得交互结果进一步处理
     * @param url URL地址
     * @param entity HttpEntity实现类
     * @return 同{@link #postToUrlForResult(String, org.apache.http.HttpEntity, java.util.Map)}
     */
    public static final boolean postToUrlForResult(String url, HttpEntity entity) {
        return postToUrlForResult(url, entity, null);
    }

    private HttpPostUtil() {}
}
