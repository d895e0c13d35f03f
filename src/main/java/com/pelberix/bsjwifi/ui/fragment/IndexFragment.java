/*
 * Shows one panel set of the live tab from three flags that the display calls set. show()
 * reapplies all four visibilities from those flags and returns early while there is no view, so a
 * call made before onViewCreated is kept in the flags and applied once the view is built.
 */
package com.pelberix.bsjwifi.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelberix.bsjwifi.R;
import com.pelberix.bsjwifi.ui.service.EncodeAVIToMP4Service;

/** The live tab: the live panel once the dashcam is linked, the scale panel, and the no-card notice. */
public class IndexFragment extends Fragment {
    /**
     * live and scale are never cleared in this class; noSdcard is cleared only by displayVideo. A
     * panel once shown stays shown for the life of this instance.
     */
    private boolean live, scale, noSdcard;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.fragment_index, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        show();
    }

    private void show() {
        // getView() is null before onCreateView returns and after the view is destroyed. The flags
        // still hold the state, and the next show() applies it.
        View v = getView();
        if (v == null) {
            return;
        }
        v.findViewById(R.id.index_tv_connect).setVisibility(live ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.index_rl_live).setVisibility(live ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.index_rl_scale).setVisibility(scale ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.index_tv_no_sdcard).setVisibility(noSdcard ? View.VISIBLE : View.GONE);
    }

    public void displayVideo() {
        live = true;
        noSdcard = false;
        show();
    }

    public void displayScalePanel() {
        scale = true;
        show();
    }

    public void displayNoSdcard() {
        noSdcard = true;
        show();
    }

    /**
     * Reads the encoder service's static flag, so this is true while any queued AVI is being
     * converted, no matter which screen queued it.
     */
    public boolean getIsEncording() {
        return EncodeAVIToMP4Service.getIsEncoding();
    }

    /** The app itself records nothing from the live view. */
    public boolean getIsRecording() {
        return false;
    }
}
