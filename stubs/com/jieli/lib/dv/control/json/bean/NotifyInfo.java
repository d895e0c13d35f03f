// Replacement of the camera SDK's NotifyInfo (com.jieli.lib.dv.control): one notification (answer or event) from the camera.
package com.jieli.lib.dv.control.json.bean;

import java.util.Map;

public class NotifyInfo {
    private String topic;
    private int errorType;
    private Map<String, String> params;

    public NotifyInfo(String topic, int errorType, Map<String, String> params) {
        this.topic = topic;
        this.errorType = errorType;
        this.params = params;
    }

    public String getTopic() {
        return topic;
    }

    public int getErrorType() {
        return errorType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "NotifyInfo{topic=" + topic + ", errorType=" + errorType + ", params=" + params + "}";
    }
}
