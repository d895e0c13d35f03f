// Replacement of the WeChat share SDK (com.tencent.mm.sdk): a local file to share.
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
    public String filePath;

    public void setFilePath(String path) {
        filePath = path;
    }
}
