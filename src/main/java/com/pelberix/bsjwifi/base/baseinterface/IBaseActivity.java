/*
 * Callbacks of the cloud API. refresh arrives on the main thread, while onDownloadSoft is called
 * on the download's own background thread.
 */
package com.pelberix.bsjwifi.base.baseinterface;

/** A screen that takes the cloud API's answers. */
public interface IBaseActivity {
    /** param[0]: the request code (Integer); param[1]: the reply (JSON text). */
    void refresh(Object... param);

    void onDownloadSoft(boolean isSuccess, String path, String softId);
}
