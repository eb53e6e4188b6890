/*
 * Builds one player when the service is created and releases it when the service is destroyed, so
 * the player lives as long as the service. Clients bind, cast the binder to LocalBinder, call
 * getService and then getPlayerInstance. Every bind gets the same binder.
 */
package com.alletec.doris.ext.audioonly;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alletec.doris.DorisPlayer;
import com.alletec.doris.ExoDorisBuilder;

/**
 * Keeps one player alive for audio playback outside the player's screen. Bind to it to reach the player.
 */
public class AudioService extends Service {

    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private DorisPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new ExoDorisBuilder(this).build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    public DorisPlayer getPlayerInstance() {
        return player;
    }
}
