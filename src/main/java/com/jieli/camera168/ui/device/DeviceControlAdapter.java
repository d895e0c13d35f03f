// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.ui.device;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.camera168.model.CommonItem;

import java.util.List;

public class DeviceControlAdapter extends BaseQuickAdapter<CommonItem, BaseViewHolder> {
    public DeviceControlAdapter(List<CommonItem> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonItem item) { }
}
