/*
 * Routes main-thread messages by their code. A user takes a unique code from getFreeMessageCode,
 * adds it to a HandlerFilter with a callback, and registers the filter. Anything later posted to
 * getMainHandler with that code reaches every registered filter that holds it.
 */
package com.jieli.camera168.tool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One main-thread Handler shared by the screens: each message goes to the filters that hold its code.
 */
public class HandlerManage {
    /**
     * Codes start at 0x1000, and getAndIncrement hands each caller a different one, even across
     * threads.
     */
    private static final AtomicInteger sCode = new AtomicInteger(0x1000);
    private static HandlerManage sInstance;
    private final List<HandlerFilter> mFilters = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // One message can reach several filters; the copy-on-write list lets a callback
            // unregister filters while this loop runs.
            for (HandlerFilter f : mFilters) {
                if (f.mCodes.contains(msg.what) && f.mCallback != null) f.mCallback.handleMessage(msg);
            }
        }
    };

    public static synchronized HandlerManage getInstance() {
        if (sInstance == null) sInstance = new HandlerManage();
        return sInstance;
    }

    /** A message code that no other user has. */
    public static int getFreeMessageCode() {
        return sCode.getAndIncrement();
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public void registerHandlerFilter(HandlerFilter filter) {
        // Duplicates are skipped, so a filter registered twice is still called once per message.
        if (filter != null && !mFilters.contains(filter)) mFilters.add(filter);
    }

    public void unregisterHandlerFilter(HandlerFilter filter) {
        mFilters.remove(filter);
    }

    public interface OnMessageCallback {
        void handleMessage(Message msg);
    }

    public static class HandlerFilter {
        /**
         * Read on the main thread during dispatch, so codes are best added before the filter is
         * registered.
         */
        private final Set<Integer> mCodes = new HashSet<>();
        private OnMessageCallback mCallback;

        public void addMessageCode(int code) {
            mCodes.add(code);
        }

        public void setOnMessageCallback(OnMessageCallback callback) {
            mCallback = callback;
        }
    }
}
