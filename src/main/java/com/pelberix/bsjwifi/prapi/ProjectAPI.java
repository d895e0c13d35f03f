package com.pelberix.bsjwifi.prapi;

import com.pelberix.bsjwifi.base.baseinterface.IBaseActivity;

/** SKELETON (bsj-cloud owns it): the cloud API. */
public class ProjectAPI {
    public void getOauth(IBaseActivity activity, String deviceUuid, int code) {
    }

    public void getPengciInfo(IBaseActivity activity, int type, String deviceId, int code) {
    }

    public void getUpdateMobileRecord(IBaseActivity activity, String token, String uuid, String appVersion,
                                      String softId, String deviceId, String cid, int code) {
    }

    public void getSoftVersionInfo(IBaseActivity activity, String token, String uuid, String deviceId,
                                   String softId, int code) {
    }

    public void getAPPVersionInfo(IBaseActivity activity, String token, String uuid, String appVersion, int code) {
    }

    public void downloadSoft(IBaseActivity activity, String url, String softId, String size, String md5) {
    }
}
