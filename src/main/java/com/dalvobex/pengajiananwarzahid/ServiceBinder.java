package com.dalvobex.pengajiananwarzahid;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to the clients of a local service; it only gives the service itself back.
 */
final class ServiceBinder extends Binder {
    /**
     * The binder holds the service object itself, so getService is usable only within the
     * service's own process.
     */
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    /**
     * Callers cast the result to the service they bound (AudioService or AudioCacheService).
     */
    Service getService() {
        return service;
    }
}
