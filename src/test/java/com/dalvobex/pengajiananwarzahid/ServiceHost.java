package com.dalvobex.pengajiananwarzahid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stands in for the system's service manager under Robolectric, which records started services but runs none:
 * creates each service the app starts or binds once, hands the bound services' binders to bindService, and
 * delivers the recorded start intents to onStartCommand.
 */
public final class ServiceHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> services = new HashMap<>();
    private int startId;

    public ServiceHost() {
        // the device's part of MediaPlayer: every data source plays for 3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 10));
        // the cache is bound with its START action; the player with START or any of its play intents
        Intent cacheStart = new Intent("com.dalvobex.pengajiananwarzahid.AudioCache.action.START", null, app,
                AudioCacheService.class);
        // The cache's binder is registered for this exact START intent, so a bind with another
        // action or extra finds no service. The player's binder below is registered for its
        // component, so any intent naming AudioService gets it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheStart, cacheStart.getComponent(),
                service(AudioCacheService.class).onBind(cacheStart));
        Intent audioStart = new Intent(app, AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(audioStart.getComponent(),
                service(AudioService.class).onBind(audioStart));
    }

    /** The running instance of a service class, created on first use. */
    public <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            // Each class is created once, with onCreate run. Binding and later starts of the same
            // class then reach the same instance.
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return type.cast(service);
    }

    /** Delivers every start intent recorded so far, and the broadcasts and callbacks that follow. */
    public void deliver() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Starting a class that is not a Service throws ClassCastException here.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // startId counts across all services, from 1, and never resets.
            service(type).onStartCommand(intent, 0, ++startId);
        }
        // Runs the broadcasts and handler messages that onStartCommand posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the services, background threads and broadcasts run for about the given time. */
    public void settle(long millis) throws Exception {
        // Works in 50 ms steps, rounded up: 120 gives 3 steps. Zero or less gives a single
        // deliver().
        for (long waited = 0; waited < millis; waited += 50) {
            deliver();
            // Advances the main looper's clock so delayed messages fire. The real sleep lets
            // background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        deliver();
    }
}
