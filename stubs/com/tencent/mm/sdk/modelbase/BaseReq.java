// Replacement of the WeChat share SDK (com.tencent.mm.sdk): base of a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
