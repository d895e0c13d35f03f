/*
 * Base of the camera's file lists. prepare copies the manager's video or photo list into files and
 * the file names into the adapter, keeping both in the same order so that a row's position picks
 * its FileInfo. It runs when the view is made and each time the fragment is shown again. A tap
 * hands the file to the parent LiveStreamingFragment, and rows are marked through setSelectState.
 */
package com.jieli.camera168.ui.device;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jieli.camera168.R;
import com.jieli.camera168.model.FileInfo;
import com.jieli.camera168.tool.DeviceFilesManager;

import java.util.ArrayList;
import java.util.List;

/** A list of the camera's videos or photos; a tap selects a file and opens it on the live screen's ruler. */
abstract class DeviceFileFragment extends Fragment {
    /**
     * Kept in the same order as the adapter's rows; the click handler indexes it by position.
     */
    private final List<FileInfo> files = new ArrayList<>();
    private ListView listView;
    private ArrayAdapter<String> adapter;

    abstract boolean isVideoList();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_file_list, container, false);
        listView = view.findViewById(R.id.device_file_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_activated_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Ignores taps when the fragment is not hosted by LiveStreamingFragment or when
                // the row has no matching file.
                if (getParentFragment() instanceof LiveStreamingFragment && position < files.size()) {
                    ((LiveStreamingFragment) getParentFragment()).enterWorkModeFromDeviceFile(files.get(position));
                }
            }
        });
        prepare();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) prepare();
    }

    /** Lists the files of the camera's last file list. */
    public void prepare() {
        files.clear();
        files.addAll(DeviceFilesManager.getInstance().getFileList(isVideoList()));
        // Before onCreateView the file list is refreshed, but there are no rows yet to fill.
        if (adapter == null) return;
        adapter.clear();
        for (FileInfo f : files) adapter.add(f.getName());
        // Old choices point at positions in the previous list, so they are dropped.
        listView.clearChoices();
    }

    /** Selects the item at the position; -1 clears the selection. */
    public void setSelectState(int position) {
        if (listView == null) return;
        if (position < 0) {
            listView.clearChoices();
            // clearChoices does not redraw the rows, so the adapter is refreshed to remove the
            // highlight.
            adapter.notifyDataSetChanged();
        } else {
            listView.setItemChecked(position, true);
        }
    }
}
