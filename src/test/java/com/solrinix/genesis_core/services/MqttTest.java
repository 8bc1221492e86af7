package com.solrinix.genesis_core.services;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrinix.gendispatch.MainActivity;
import com.solrinix.gendispatch.SplashActivity;
import com.solrinix.gendispatch.TestErp;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MQTT against the real broker: the service IniMQTT starts announces the device and hands on this branch's messages. */
@RunWith(RobolectricTestRunner.class)
public class MqttTest {
    private static final String HOST = System.getProperty("mqtt.host", "127.0.0.1");
    private static final String PORT = System.getProperty("mqtt.port", "1883");
    private static final String BROKER = "tcp://" + HOST + ":" + PORT;

    private Application app;
    private String clientId;
    private MqttClient peer;
    private ServiceController<MqttForegroundService> service;

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static BroadcastReceiver collect(List<String> into, String extra) {
        return new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                into.add(intent.getStringExtra(extra));
            }
        };
    }

    private static byte[] message(String branch, String sender, String docno) {
        return ("{\"CO\":\"01\",\"BRANCH\":\"" + branch + "\",\"SENDER_DEVICE\":\"" + sender + "\",\"TXTP\":\"INV\",\"DOCNO\":\""
                + docno + "\",\"IS_TRIGGER\":\"N\"}").getBytes(StandardCharsets.UTF_8);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String run = Long.toHexString(System.nanoTime());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "t" + run);
        TestErp.installProfile(app, "t_mqtttest");
        GLOBAL_SESSION.myDB.saveSetting(200, HOST);
        GLOBAL_SESSION.myDB.saveSetting(201, PORT);
        GLOBAL_SESSION.myDB.saveSetting(205, "Y");
        GLOBAL_SESSION.ini(app, app.getPackageName());
        GLOBAL_SESSION.SignIn(app, "DISP01", "Dispatcher", "01", "01");
        clientId = GLOBAL_SESSION.CURRENT_APPID.toUpperCase() + ":" + GLOBAL_SESSION.DEVICEID.toUpperCase() + GLOBAL_SESSION.CURRENT_APPID_DEBUG;
        peer = new MqttClient(BROKER, "peer-" + run, new MemoryPersistence());
        peer.connect();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        Thread.sleep(300);
        // forget this run's device on the broker: its retained status and its stored session
        MqttClient same = new MqttClient(BROKER, clientId, new MemoryPersistence());
        MqttConnectOptions clean = new MqttConnectOptions();
        clean.setCleanSession(true);
        same.connect(clean);
        same.publish("devices/" + clientId + "/status", new byte[0], 1, true);
        same.disconnect();
        same.close();
        peer.disconnect();
        peer.close();
    }

    @Test
    public void serviceStartedAfterSignInPublishesOnlineAndPassesOnThisBranchsMessages() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !MqttForegroundService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("IniMQTT started no MqttForegroundService", started);
        assertEquals(SplashActivity.class.getName(), started.getStringExtra("intent_class"));

        List<String> status = new CopyOnWriteArrayList<>(), received = new CopyOnWriteArrayList<>();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        lbm.registerReceiver(collect(status, "status"), new IntentFilter("MQTT_STATUS_CHANGED"));
        lbm.registerReceiver(collect(received, "message"), new IntentFilter("MQTT_MESSAGE_RECEIVED"));
        service = Robolectric.buildService(MqttForegroundService.class, started).create().startCommand(0, 1);
        // its topics: clients/<id>, GENESIS-APPS, the server code and the app id
        await("4 subscriptions", () -> Collections.frequency(status, "SUBSCRIBED") >= 4);

        String statusTopic = "devices/" + clientId + "/status";
        List<MqttMessage> statuses = new CopyOnWriteArrayList<>();
        IMqttMessageListener listener = (t, m) -> statuses.add(m);
        peer.subscribe(statusTopic, 1, listener);
        await("the online status", () -> !statuses.isEmpty());
        statuses.clear();
        peer.unsubscribe(statusTopic);
        peer.subscribe(statusTopic, 1, listener); // a new subscriber gets it from the broker: retained
        await("the retained status", () -> !statuses.isEmpty());
        assertTrue(statuses.get(0).isRetained());
        JsonObject online = JsonParser.parseString(new String(statuses.get(0).getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("online", online.get("STATUS").getAsString());
        assertEquals("01", online.get("BRANCH").getAsString());

        // another branch, then this device's own message, then one for this branch from another device
        String topic = "clients/" + clientId;
        peer.publish(topic, message("02", "OTHER", "INV1004"), 1, false);
        peer.publish(topic, message("01", GLOBAL_SESSION.DEVICEID, "INV1001"), 1, false);
        peer.publish(topic, message("01", "OTHER", "INV1003"), 1, false);
        await("the message for this branch", () -> !received.isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("INV1003", JsonParser.parseString(received.get(0)).getAsJsonObject().get("DOCNO").getAsString());
    }
}
