/* SKELETON (bsj-player owns it): replacement of the WeChat share SDK. */
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
    public String filePath;

    public void setFilePath(String path) {
        filePath = path;
    }
}
