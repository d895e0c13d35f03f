/*
 * Builds the drawer view and keeps the title and the Pengci circle for later updates. The circle
 * starts hidden when the application's getIsRegisterPengci returns true, and displayNoPengciCilcle
 * hides it later. Clicks are routed from onClick: the settings row opens SettingActivity, and the
 * firmware row calls uploadSoft only when the host activity is a MainActivity. Any other host
 * ignores that click.
 */
package com.pelberix.bsjwifi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelberix.bsjwifi.MainApplication;
import com.pelberix.bsjwifi.R;
import com.pelberix.bsjwifi.ui.activity.MainActivity;
import com.pelberix.bsjwifi.ui.activity.SettingActivity;

/** A drawer of the main screen: messages (with their count), the settings screen and the firmware install. */
public class LeftFragment extends Fragment implements View.OnClickListener {
    private TextView mTvFirstTitle;
    private View mPengciCircle;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        View v = inflater.inflate(R.layout.fragment_left, container, false);
        mTvFirstTitle = (TextView) v.findViewById(R.id.left_tv_first_title);
        mPengciCircle = v.findViewById(R.id.left_im_pengci);
        // Read once at view creation; a later change in the application flag shows only after
        // displayNoPengciCilcle or a new view.
        mPengciCircle.setVisibility(MainApplication.getApplication().getIsRegisterPengci() ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.left_rl_setting).setOnClickListener(this);
        v.findViewById(R.id.left_rl_firmware).setOnClickListener(this);
        return v;
    }

    /** Shows the number of unread push messages beside the first title. */
    public void setFirstTitleLeftView(int count) {
        // Must run after onCreateView, because mTvFirstTitle is null before it. Example: a count
        // of 3 gives "<messages> (3)", while 0 or a negative count gives the bare title.
        String title = getString(R.string.left_messages);
        mTvFirstTitle.setText(count > 0 ? title + " (" + count + ")" : title);
    }

    public void displayNoPengciCilcle() {
        // Like the title setter, this needs the view to have been created first.
        mPengciCircle.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_rl_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (v.getId() == R.id.left_rl_firmware && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).uploadSoft();
        }
    }
}
