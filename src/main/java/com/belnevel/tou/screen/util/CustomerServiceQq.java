/*
 * Keeps the customer-service QQ number in a static field, filled by an asynchronous config
 * request.
 */
package com.belnevel.tou.screen.util;

import com.belnevel.tou.screen.loginAndVip.model.AdConfigModel;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 客服QQ：启动时从服务器的应用配置（"qq"）读取
 */
public class CustomerServiceQq {

    /**
     * Stays empty until a fetch succeeds; readers must handle the empty value.
     */
    public static String qqNumber = "";

    public static void fetchQqNumber() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", "com.belnevel.tou.screen");
        request.asClass(AdConfigModel.class)
                .subscribe(data -> {
                    Map<String, String> map = data.getObj();
                    // The number is replaced only on code 200 with a non-null qq entry. Otherwise,
                    // and on network errors (which are only printed), the previous value stays.
                    if (data.getCode() == 200 && map != null && map.get("qq") != null) {
                        qqNumber = map.get("qq");
                    }
                }, Throwable::printStackTrace);
    }
}
