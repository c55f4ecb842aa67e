/*
 * Runs each key request on a thread of its own, so several requests can be in flight at once. It
 * reports back only through broadcasts, and binding is refused.
 */
package com.obralix.filemanager.sendanywhere;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sendanywhere.TransferServer;
import com.utility.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends files through Send Anywhere. Action "send_start" with "send_paths" broadcasts send_start,
 * asks the transfer server for a key off the main thread, then broadcasts send_key with the key or
 * send_cancel. Started without an action it waits idle for work.
 */
public class SendAnyWhereService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is reached only through
        // startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a START_STICKY restart the system can pass a null intent, and that start does
        // nothing here.
        if (intent != null && "send_start".equals(intent.getAction())) {
            final ArrayList<String> paths = intent.getStringArrayListExtra("send_paths");
            sendBroadcast(new Intent("send_start"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String key = TransferServer.requestKey(paths);
                        // The key travels in an extra that has the same name as the action.
                        sendBroadcast(new Intent("send_key").putExtra("send_key", key));
                    } catch (IOException ex) {
                        Logger.logException(ex);
                        sendBroadcast(new Intent("send_cancel"));
                    }
                }
            }).start();
        }
        return START_STICKY;
    }
}
