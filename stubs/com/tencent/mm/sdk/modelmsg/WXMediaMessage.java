// Replacement of the WeChat share SDK (com.tencent.mm.sdk): a message that wraps one media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;

    public interface IMediaObject {
    }
}
