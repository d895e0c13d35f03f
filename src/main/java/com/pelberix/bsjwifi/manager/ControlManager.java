/*
 * Sends commands through one shared instance to CommandHub's singleton. sendCommand carries a
 * value, and requestStatus sends only topic and cmd. ModifyDeviceDialog sends 0031 and 0032 on
 * topic "1" this way.
 */
package com.pelberix.bsjwifi.manager;

import com.jieli.lib.stream.tools.CommandHub;

/** Sends the screens' commands and status requests to the dashcam over the command link. */
public class ControlManager {
    private static final ControlManager INSTANCE = new ControlManager();

    public static ControlManager getInstance() {
        return INSTANCE;
    }

    public void sendCommand(String topic, String cmd, String value) {
        CommandHub.getInstance().sendCommand(topic, cmd, value);
    }

    public void requestStatus(String topic, String cmd) {
        CommandHub.getInstance().requestStatus(topic, cmd);
    }
}
