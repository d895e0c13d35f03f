// Replacement of the WeChat share SDK (com.tencent.mm.sdk): a plain stand-in that reports the WeChat app as not
// installed; a request to send is refused and the user is told so with a toast (in Chinese, as the CarDVR screens).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Toast.makeText(context, "未安装微信", Toast.LENGTH_LONG).show();
                return false;
            }
        };
    }
}
