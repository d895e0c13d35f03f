/* Replacement of the JieLi stream library's ICommon: the dashcam's command codes and topics. */
package com.jieli.lib.stream.util;

public interface ICommon {
    String TOPIC_SETTING = "1";
    String TOPIC_STATUS = "2";
    String CMD_DEVICE_STATUS = "0600";
    String CMD_RECORD_STATE = "0027";
    String CMD_START_RECORD = "0014";
    String CMD_STOP_RECORD = "0015";
    String CMD_FORMAT = "0010";
    String CMD_RESET = "0004";
    String CMD_RESTART = "0035";
    String CMD_CHANGE_SSID = "0031";
    String CMD_CHANGE_PWD = "0032";
    String CMD_SOFT_ID = "0040";
    String CMD_DEVICE_ID = "0041";
}
