/* SKELETON (bsj-player owns it): replacement of the WeChat share SDK. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
