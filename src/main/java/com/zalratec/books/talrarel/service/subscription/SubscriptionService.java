package com.zalratec.books.talrarel.service.subscription;

import android.os.Bundle;

/**
 * 订阅接口
 */
public interface SubscriptionService {

    /**
     * 订阅
     */
    String API_PATH_SUBSCRIBE = "subscribe";

    /**
     * 取消订阅
     */
    String API_PATH_UNSUBSCRIBE = "unsubscribe";

    /**
     * 验证
     */
    String API_PATH_VALIDATE = "subValidate";

    /**
     * 订阅
     *
     * @param appId     应用id
     * @param accountId 账号id
     * @param params    扩展参数
     * @return 是否成功
     */
    boolean subscribe(String appId, String accountId, Bundle params);

    /**
     * 取消订阅
     *
     * @param appId     应用id
     * @param accountId 账号id
     * @return 是否成功
     */
    boolean unsubscribe(String appId, String accountId);

    /**
     * 验证
     *
     * @param appId     应用id
     * @param accountId 账号id
     * @return 是否订阅状态
     */
    boolean isSubscribed(String appId, String accountId);
}
