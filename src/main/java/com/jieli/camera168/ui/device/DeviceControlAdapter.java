/*
 * Binds each CommonItem to a device_control_item row: the name is always set, and the value is
 * used as an image resource shown as the icon.
 */
package com.jieli.camera168.ui.device;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.camera168.R;
import com.jieli.camera168.model.CommonItem;

import java.util.List;

/** The function bar: each item's icon (its value, if any) and name. */
public class DeviceControlAdapter extends BaseQuickAdapter<CommonItem, BaseViewHolder> {

    public DeviceControlAdapter(List<CommonItem> data) {
        super(R.layout.device_control_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonItem item) {
        helper.setText(R.id.device_control_name, item.getName());
        View icon = helper.getView(R.id.device_control_icon);
        // Rows are recycled, so visibility is set both ways; a value of 0 means no icon and hides
        // the view, so the row keeps no old image.
        icon.setVisibility(item.getValue() != 0 ? View.VISIBLE : View.GONE);
        if (item.getValue() != 0) helper.setImageResource(R.id.device_control_icon, item.getValue());
    }
}
