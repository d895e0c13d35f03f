/*
 * Routes connect and description requests to the ClientManager singleton, either directly through
 * sendServiceCmd or by starting the service with EXTRA_CMD. Each start is handled at once, and
 * then the service stops itself.
 */
package com.jieli.camera168.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jieli.camera168.tool.ClientManager;
import com.jieli.camera168.tool.EventCallback;

/**
 * Carries the app's commands for the camera link: connect to the camera, ask its description.
 */
public class CommunicationService extends Service {
    public static final int CMD_CONNECT = 1;
    public static final int CMD_REQUEST_DESC = 2;
    public static final String EXTRA_CMD = "cmd";

    /**
     * CMD_CONNECT, or CMD_REQUEST_DESC without a link: connects the client (which asks the description itself; arg may
     * be an EventCallback told the outcome). CMD_REQUEST_DESC on a link asks the camera's description again.
     */
    public static void sendServiceCmd(Context context, int cmd, Object arg, int arg2) {
        ClientManager client = ClientManager.getInstance();
        if (cmd == CMD_REQUEST_DESC && client.isClientConnected()) {
            client.requestDeviceDesc(null);
        } else {
            client.connect(context, arg instanceof EventCallback ? (EventCallback) arg : null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing; a missing EXTRA_CMD counts as CMD_CONNECT, and no callback
        // is passed.
        if (intent != null) sendServiceCmd(this, intent.getIntExtra(EXTRA_CMD, CMD_CONNECT), null, 0);
        // Stopping with startId leaves the service running if a newer start has arrived;
        // START_NOT_STICKY keeps it from being recreated after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
