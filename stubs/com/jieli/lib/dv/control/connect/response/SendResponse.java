// Replacement of the camera SDK's SendResponse (com.jieli.lib.dv.control): the result of sending one command.
package com.jieli.lib.dv.control.connect.response;

public interface SendResponse {
    /** @param code 1 when the command was sent, otherwise an error code of {@link com.jieli.lib.dv.control.utils.Code} */
    void onResponse(Integer code);
}
