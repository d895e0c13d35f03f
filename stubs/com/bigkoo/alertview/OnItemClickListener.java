/* Replacement of the AlertView library (com.bigkoo.alertview): the click callback, -1 for cancel. */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
