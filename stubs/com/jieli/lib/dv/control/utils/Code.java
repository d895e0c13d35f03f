// Replacement of the camera SDK's Code (com.jieli.lib.dv.control): error codes and their descriptions.
package com.jieli.lib.dv.control.utils;

public class Code {
    public static final int SUCCESS = 1;
    /** Errors reported by the camera in a notification's errorType. */
    public static final int ERROR_NO_CARD = 2;
    public static final int ERROR_UNKNOWN_CMD = 3;
    public static final int ERROR_BAD_PARAM = 4;
    public static final int ERROR_CARD_FULL = 5;
    /** Errors of this side. */
    public static final int ERROR_SEND_FAILED = 4098;
    public static final int ERROR_RESPONSE = 4100;
    public static final int ERROR_PARAM = 8197;
    public static final int ERROR_FILE_EXIST = 8202;

    public static String getCodeDescription(int code) {
        switch (code) {
            case ERROR_NO_CARD:
                return "no sd card.";
            case ERROR_UNKNOWN_CMD:
                return "command not supported.";
            case ERROR_BAD_PARAM:
                return "bad parameter.";
            case ERROR_CARD_FULL:
                return "sd card is full.";
            case ERROR_SEND_FAILED:
                return "send cmd failed.";
            case ERROR_RESPONSE:
                return "response error.";
            case ERROR_PARAM:
                return "param is error.";
            case ERROR_FILE_EXIST:
                return "file is exist.";
            default:
                return "error code " + code;
        }
    }
}
