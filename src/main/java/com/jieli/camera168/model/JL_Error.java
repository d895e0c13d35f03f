/*
 * An immutable error code and message handed to file-list callbacks; only the message has a
 * getter, and the code shows in toString.
 */
package com.jieli.camera168.model;

/** An error code with its description. */
public class JL_Error {
    private final int code;
    private final String message;

    public JL_Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() { return message; }

    @Override
    public String toString() {
        return "JL_Error{" + code + ", " + message + "}";
    }
}
