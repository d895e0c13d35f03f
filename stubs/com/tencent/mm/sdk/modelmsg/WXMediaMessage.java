/* SKELETON (bsj-player owns it): replacement of the WeChat share SDK. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
}
