/* Replacement of the JieLi stream library's StateInfo: one reply or notice of the dashcam (topic, code, values). */
package com.jieli.lib.stream.beans;

import java.io.Serializable;

public class StateInfo implements Serializable {
    private final String topic;
    private final String cmdNumber;
    private final String[] param;

    public StateInfo(String topic, String cmdNumber, String[] param) {
        this.topic = topic;
        this.cmdNumber = cmdNumber;
        this.param = param;
    }

    public String getTopic() {
        return topic;
    }

    public String getCmdNumber() {
        return cmdNumber;
    }

    public String[] getParam() {
        return param;
    }
}
