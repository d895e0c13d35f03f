/*
 * Base of the camera part's fragments: it takes the shared singletons once, at construction, and
 * holds one event callback. While that callback is registered, it turns the client's state changes
 * into onConnectState and each notification into onCmdCallback, calling onCardStatusChange first
 * for an error-free SD_STATUS notice. Subclasses override the empty hooks and pair
 * enableClientCallback with disabledClientCallback.
 */
package com.jieli.camera168.ui.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.jieli.camera168.MainApplication;
import com.jieli.camera168.tool.ClientManager;
import com.jieli.camera168.tool.DeviceInfoManager;
import com.jieli.camera168.tool.EventCallback;
import com.jieli.camera168.tool.HandlerManage;
import com.jieli.camera168.util.CommonUtil;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;

/**
 * The camera part's fragments: the shared tools, and the camera link's events routed to onConnectState,
 * onCmdCallback and onCardStatusChange while enabled.
 */
public abstract class BaseFragment extends Fragment {
    protected String tag = getClass().getSimpleName();
    protected MainApplication mApplication = MainApplication.getApplication();
    protected ClientManager mClientManager = ClientManager.getInstance();
    protected DeviceInfoManager mDeviceInfoManager = DeviceInfoManager.getInstance();
    protected HandlerManage mHandlerManage = HandlerManage.getInstance();
    /**
     * Mirrors whether mEventCallback is registered; only the enable and disable methods change it.
     */
    protected boolean isEnableCallback;

    private final EventCallback mEventCallback = new EventCallback() {
        @Override
        public void onStateChanged(Integer state) {
            onConnectState(state);
        }

        @Override
        public void onNotify(NotifyInfo info) {
            // Only an error-free SD_STATUS notice that has parameters reports the card: an online
            // value of 1 gives 1, and anything else gives 0, including unparseable text, which
            // convertToInt turns into -1.
            if ("SD_STATUS".equals(info.getTopic()) && info.getErrorType() == 0 && info.getParams() != null) {
                onCardStatusChange(CommonUtil.convertToInt(info.getParams().get("online")) == 1 ? 1 : 0);
            }
            // Every notice, the SD_STATUS one included, also reaches onCmdCallback.
            onCmdCallback(info);
        }
    };

    /** Registers the callbacks; a link that ended while they were off is told at once. */
    protected void enableClientCallback() {
        mClientManager.registerEventCallback(mEventCallback);
        isEnableCallback = true;
        // The check runs after registration, so a disconnect that happens later arrives through
        // the callback instead.
        if (!mClientManager.isClientConnected()) onConnectState(ClientManager.STATE_DISCONNECTED);
    }

    protected void disabledClientCallback() {
        mClientManager.unregisterEventCallback(mEventCallback);
        isEnableCallback = false;
    }

    public abstract void initView(View view);

    public void initHandler() {
    }

    /** Fills the host's top bar; the host calls it when the fragment shows. */
    public void updateTopBar() {
    }

    protected void onConnectState(int status) {
    }

    protected void onCmdCallback(NotifyInfo info) {
    }

    protected void onCardStatusChange(int status) {
    }
}
