package com.torromex.rupee.model.intentService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued work itself, in order, on one background thread, instead of going through
 * JobScheduler, so it works the same on a device and under Robolectric. Work comes from
 * enqueueWork (a fresh instance attached to the application context) or from startService.
 */
public abstract class CustomJobIntentService extends Service {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void enqueueWork(Context context, Class<?> cls, int jobId, final Intent work) {
        final CustomJobIntentService service;
        try {
            service = (CustomJobIntentService) cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't create " + cls.getName(), e);
        }
        service.attachBaseContext(context.getApplicationContext());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                service.onHandleWork(work);
            }
        });
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleWork(intent);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
