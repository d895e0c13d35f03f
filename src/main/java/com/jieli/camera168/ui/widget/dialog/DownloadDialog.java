/*
 * A non-cancelable download dialog whose state lives in fields: each setter stores its value and
 * calls refresh, which writes everything to the views only while root exists. Values set before
 * onCreateView appear when it runs, and updates after onDestroyView are kept for the next view.
 * isShow follows the show and dismiss overrides, so callers can query it directly.
 */
package com.jieli.camera168.ui.widget.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jieli.camera168.R;

/** Shows the downloaded file's name, the download progress and the MP4 conversion progress. */
public class DownloadDialog extends DialogFragment {
    private String fileName;
    private int downloadProgress, convertProgress;
    /**
     * The download part starts visible and the conversion part starts hidden.
     */
    private boolean downloadEnable = true, convertEnable;
    private boolean isShow;
    private View root;

    public DownloadDialog() {
        // Neither the back key nor an outside tap can close the dialog; only dismiss does.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.dialog_download, container, false);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so that refresh stops writing to the views of a destroyed layout.
        root = null;
    }

    public void resetDownloadUI() {
        // Clears the name and both progress values but keeps which parts are shown.
        fileName = null;
        downloadProgress = 0;
        convertProgress = 0;
        refresh();
    }

    public void setLayoutEnable(boolean download, boolean convert) {
        downloadEnable = download;
        convertEnable = convert;
        refresh();
    }

    public void updateFileName(String name) {
        fileName = name;
        refresh();
    }

    public void updateDownloadProgress(int progress) {
        downloadProgress = progress;
        refresh();
    }

    /** Conversion progress; it shows the conversion part. */
    public void updateConvertProgress(int progress) {
        convertProgress = progress;
        convertEnable = true;
        refresh();
    }

    public boolean isShow() {
        return isShow;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        isShow = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        isShow = false;
        // Allowing state loss avoids the exception a plain dismiss throws after the host has saved
        // its state.
        super.dismissAllowingStateLoss();
    }

    private void refresh() {
        if (root == null) return;
        ((TextView) root.findViewById(R.id.download_dialog_name)).setText(fileName);
        ((ProgressBar) root.findViewById(R.id.download_dialog_progress)).setProgress(downloadProgress);
        ((TextView) root.findViewById(R.id.download_dialog_progress_text)).setText(getString(R.string.download_dialog_progress, downloadProgress));
        ((ProgressBar) root.findViewById(R.id.download_dialog_convert)).setProgress(convertProgress);
        ((TextView) root.findViewById(R.id.download_dialog_convert_text)).setText(getString(R.string.download_dialog_convert, convertProgress));
        // Each part hides as a whole through its layout, so a hidden bar keeps its value.
        root.findViewById(R.id.download_dialog_download_layout).setVisibility(downloadEnable ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.download_dialog_convert_layout).setVisibility(convertEnable ? View.VISIBLE : View.GONE);
    }
}
