package com.pelberix.wifi_ddh;

/**
 * Listener that DownloadService keeps (setOnDownloadResultListener); nothing calls it.
 */
public interface OnDownloadResultListener {
}
