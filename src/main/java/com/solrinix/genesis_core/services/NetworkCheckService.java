/*
 * Runs a reachability probe of the session's ERP connection on one background thread. The first
 * start command starts the probe, and it repeats with a five-second gap measured from the end of
 * each run; onDestroy stops it. Each run reads the shared GLOBAL_SESSION.connection when it
 * executes, so a connection that is set or replaced later is used from the next pass.
 */
package com.solrinix.genesis_core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrinix.genesis_core.control.ERPConnection;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * While started, checks every few seconds whether the profile's server accepts a connection and
 * sends the "network_status" broadcast with "server_reachable".
 */
public class NetworkCheckService extends Service {

    private static final long CHECK_INTERVAL_SECONDS = 5;

    private ScheduledExecutorService scheduler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands reuse the running scheduler, so each service instance has only
        // one probe loop.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // Fixed delay, not fixed rate: a slow isReachable call pushes the next check back
            // instead of queuing extra runs. An initial delay of 0 probes at once.
            scheduler.scheduleWithFixedDelay(this::check, 0, CHECK_INTERVAL_SECONDS, TimeUnit.SECONDS);
        }
        // If the process is killed, the system does not restart the service, so checks resume only
        // when something starts it again.
        return START_NOT_STICKY;
    }

    private void check() {
        try {
            ERPConnection connection = GLOBAL_SESSION.connection;
            // A missing connection is reported as unreachable rather than skipped, so listeners
            // still receive false.
            boolean ok = connection != null && connection.isReachable();
            sendBroadcast(new Intent("network_status").putExtra("server_reachable", ok));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (scheduler != null) {
            // shutdownNow interrupts a probe in progress; clearing the field lets a later start on
            // the same instance build a new scheduler.
            scheduler.shutdownNow();
            scheduler = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
