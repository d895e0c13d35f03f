/*
 * Lists the downloaded videos from a fixed folder, filtered by name, with a check box on each row.
 * The selection is a set of list positions, so every load clears it. selectAll toggles between all
 * and none and tells MainActivity through selectAllT or selectAllF. A row tap opens
 * VideoPlayerActivity with the position as text, which works only while both build the same list
 * in the same order.
 */
package com.pelberix.bsjwifi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberix.bsjwifi.R;
import com.pelberix.bsjwifi.data.beans.FileInfo;
import com.pelberix.bsjwifi.ui.activity.MainActivity;
import com.pelberix.bsjwifi.ui.activity.VideoPlayerActivity;
import com.pelberix.bsjwifi.util.AppUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** The file tab: the downloaded videos (the list the player plays), each with a check box. */
public class FileFragment extends Fragment implements AdapterView.OnItemClickListener {
    private List<FileInfo> mFiles;
    /**
     * Holds row positions, not files, so it is valid only for the current mFiles.
     */
    private final Set<Integer> mSelected = new HashSet<>();
    private final FileAdapter mAdapter = new FileAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        View v = inflater.inflate(R.layout.fragment_file, container, false);
        ListView list = (ListView) v.findViewById(R.id.file_lv);
        list.setEmptyView(v.findViewById(R.id.file_tv_empty));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        load();
        return v;
    }

    /** The same list, in the same order, as VideoPlayerActivity reads: 22-letter names that are not .JPG. */
    private void load() {
        mFiles = AppUtil.getLocalFileInfo(Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video");
        for (Iterator<FileInfo> it = mFiles.iterator(); it.hasNext(); ) {
            String t = it.next().getTitle();
            // substring(18, 22) is the last four letters of a 22-letter name. A 22-letter name
            // ending ".MOV" is kept, one ending ".JPG" is dropped, and a 21-letter name is
            // dropped. The match is case-sensitive, so ".jpg" stays.
            if (t.length() != 22 || t.substring(18, 22).equals(".JPG")) {
                it.remove();
            }
        }
        // After a reload the positions could point at other files, so the selection is cleared.
        mSelected.clear();
        mAdapter.notifyDataSetChanged();
    }

    /** Selects every file, or none when all are selected; the screen's label tells which a tap does next. */
    public void selectAll() {
        MainActivity activity = (MainActivity) getActivity();
        // An empty list never counts as all selected: it takes the else branch, adds nothing and
        // calls selectAllF.
        if (!mFiles.isEmpty() && mSelected.size() == mFiles.size()) {
            mSelected.clear();
            activity.selectAllT();
        } else {
            for (int i = 0; i < mFiles.size(); i++) {
                mSelected.add(i);
            }
            activity.selectAllF();
        }
        mAdapter.notifyDataSetChanged();
    }

    /** Reloads the list with nothing selected, as the "select all" label says. */
    public void initSelectAllCheckBox() {
        // Does nothing before onCreateView has run, since that step loads the list itself.
        if (getView() != null) {
            load();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        // The position is sent as text, so the player must build the same filtered list to map it
        // back to a file.
        intent.putExtra("video_file", String.valueOf(position));
        startActivity(intent);
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFiles == null ? 0 : mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.bsj_item_file, parent, false);
            ((TextView) v.findViewById(R.id.item_file_tv_name)).setText(mFiles.get(position).getTitle());
            CheckBox check = (CheckBox) v.findViewById(R.id.item_file_cb);
            // Cleared before setChecked, so restoring a recycled row's state fires no change
            // listener.
            check.setOnCheckedChangeListener(null);
            check.setChecked(mSelected.contains(position));
            // A new listener on each bind captures this row's position, so a recycled view toggles
            // the right entry. The box toggles itself on click, and the remove-or-add below
            // mirrors that change in mSelected.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View c) {
                    if (!mSelected.remove(position)) {
                        mSelected.add(position);
                    }
                }
            });
            return v;
        }
    }
}
