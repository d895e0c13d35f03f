// Replacement of the WeChat share SDK (com.tencent.mm.sdk): the API handle; WXAPIFactory gives a plain stand-in.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
