/*
 * Keeps the latest state each camera reported, keyed by its address. update sorts each answer by
 * topic into four concurrent maps. clear drops every entry for one address when its link ends. The
 * getters read those maps and fall back to fixed values when nothing is known. Because the maps
 * are ConcurrentHashMaps, updates from the link and reads from screens may run on different
 * threads, and a getter sees only what an earlier update stored for the same address string.
 */
package com.jieli.camera168.tool;

import com.jieli.camera168.model.DeviceDesc;
import com.jieli.camera168.model.DeviceSettingInfo;
import com.jieli.camera168.util.CommonUtil;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What each camera (by address) has told about itself: description, settings, card and record state.
 */
public class DeviceInfoManager {
    /**
     * Created lazily, under the class lock, in getInstance.
     */
    private static DeviceInfoManager sInstance;
    private final Map<String, DeviceDesc> mDescs = new ConcurrentHashMap<>();
    private final Map<String, DeviceSettingInfo> mSettings = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mCards = new ConcurrentHashMap<>();
    private final Map<String, Integer> mRecords = new ConcurrentHashMap<>();

    public static synchronized DeviceInfoManager getInstance() {
        if (sInstance == null) sInstance = new DeviceInfoManager();
        return sInstance;
    }

    /** Keeps the state that a camera's answer carries. */
    public void update(String ip, NotifyInfo info) {
        Map<String, String> p = info.getParams();
        // An answer with an error type, no parameters or no address changes nothing, so a failed
        // answer never wipes the last good state.
        if (ip == null || info.getErrorType() != 0 || p == null) return;
        // String.valueOf turns a null topic into "null", which falls to the default branch.
        switch (String.valueOf(info.getTopic())) {
            case "DEVICE_DESC":
                mDescs.put(ip, new DeviceDesc(p));
                // A description also carries the four rates, so both entries are replaced together
                // and stay in step.
                mSettings.put(ip, new DeviceSettingInfo(CommonUtil.convertToInt(p.get("front_rate")),
                        CommonUtil.convertToInt(p.get("front_sample_rate")), CommonUtil.convertToInt(p.get("rear_rate")),
                        CommonUtil.convertToInt(p.get("rear_sample_rate"))));
                break;
            case "SD_STATUS":
                // Only the text "1" counts as online; any other value, or a missing one, stores
                // false.
                mCards.put(ip, "1".equals(p.get("online")));
                break;
            case "VIDEO_CTRL":
            case "VIDEO_FINISH":
                // An answer without a status keeps the last known record state.
                if (p.get("status") != null) mRecords.put(ip, CommonUtil.convertToInt(p.get("status")));
                break;
            default:
                break;
        }
    }

    /** Forgets a camera (its link ended). */
    public void clear(String ip) {
        if (ip == null) return;
        mDescs.remove(ip);
        mSettings.remove(ip);
        mCards.remove(ip);
        mRecords.remove(ip);
    }

    public DeviceDesc getDeviceDesc(String ip) {
        return ip == null ? null : mDescs.get(ip);
    }

    public DeviceSettingInfo getDeviceSettingInfo(String ip) {
        return ip == null ? null : mSettings.get(ip);
    }

    public boolean isCardOnLine(String ip) {
        return ip != null && Boolean.TRUE.equals(mCards.get(ip));
    }

    /** 1 while the camera records. */
    public int getRecordStatus(String ip) {
        // No entry, or a null address, reads as 0 (not recording).
        Integer s = ip == null ? null : mRecords.get(ip);
        return s == null ? 0 : s;
    }

    /** 1 front, 2 rear. */
    public int getCameraType(String ip) {
        DeviceDesc d = getDeviceDesc(ip);
        int type = d == null ? -1 : CommonUtil.convertToInt(d.getCamera_type());
        // Negative values fall back to 1 (front), including the -1 used when no description is
        // stored.
        return type < 0 ? 1 : type;
    }

    public int getRtsType(String ip) {
        DeviceDesc d = getDeviceDesc(ip);
        // -1 when no description is stored; getDeviceNetType does the same.
        return d == null ? -1 : CommonUtil.convertToInt(d.getRts_type());
    }

    public int getDeviceNetType(String ip) {
        DeviceDesc d = getDeviceDesc(ip);
        return d == null ? -1 : CommonUtil.convertToInt(d.getNet_type());
    }
}
