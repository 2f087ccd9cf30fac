/*
 * Each tap on the notification arrives here as a broadcast whose action names the control that was
 * tapped. Two actions act at once and return: one opens the music pages, the other stops
 * PingService. The three playback actions each pick a transport command, which is then sent to the
 * current speaker's connection. When no speaker is connected the command is dropped.
 */
package com.galsaza.service.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.PingService;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

/**
 * Carries out the taps on PingService's notification: back to the app, play/pause, previous and
 * next on the current speaker, and close (which ends the service and its notification).
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String transport = null;
        // String.valueOf turns a null action into "null", which matches no case and returns at
        // default. The switch therefore never throws on an intent without an action.
        switch (String.valueOf(intent.getAction())) {
            case "com.galsaza.service.ACTION_BACKUP_APP":
                context.startActivity(new Intent(context, MusicContentPagersActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                return;
            case "com.galsaza.service.ACTION_CLOSE_APP":
                context.stopService(new Intent(context, PingService.class));
                return;
            case "com.galsaza.service.ACTION_PLAY_BUTTON":
                transport = "PlayPause";
                break;
            case "com.galsaza.service.ACTION_PLAY_PREVIOUS":
                transport = "Previous";
                break;
            case "com.galsaza.service.ACTION_PLAY_NEXT":
                transport = "Next";
                break;
            default:
                return;
        }
        // This is reached only by the play/pause, previous and next cases, so transport is never
        // null here.
        DeviceConnection connection = WAApplication.instance.getDlnaService();
        if (connection != null) {
            connection.transport(transport);
        }
    }
}
