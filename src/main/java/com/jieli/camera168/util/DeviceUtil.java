/*
 * Reads the front camera's frame and sample rates for an ip from DeviceInfoManager, with fixed
 * defaults while no settings are known for it.
 */
package com.jieli.camera168.util;

import com.jieli.camera168.model.DeviceSettingInfo;
import com.jieli.camera168.tool.DeviceInfoManager;

/**
 * The connected camera's stream rates (front camera).
 */
public class DeviceUtil {
    public static int getDeviceFrameRate(String ip) {
        DeviceSettingInfo info = DeviceInfoManager.getInstance().getDeviceSettingInfo(ip);
        return info == null ? 30 : info.getFrontRate();
    }

    public static int getDeviceSimpleRate(String ip) {
        DeviceSettingInfo info = DeviceInfoManager.getInstance().getDeviceSettingInfo(ip);
        return info == null ? 8000 : info.getFrontSampleRate();
    }
}
