/*
 * Runs the MQTT foreground service against a live broker whose address comes from the mqtt.host
 * and mqtt.port system properties. setUp signs in a device with a fresh id and connects a separate
 * peer client. Each test then opens MainActivity, takes the MqttForegroundService intent it queued
 * and runs that service under Robolectric. The peer publishes to the device's clients/<id> topic
 * and watches devices/<id>/status. Status and message broadcasts collected through
 * LocalBroadcastManager let await wait for subscriptions, disconnects or delivered payloads, and
 * tearDown clears what the run left on the broker.
 */
package com.solrinix.genesis_core.services;

import android.app.Application;
import android.app.NotificationManager;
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
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MQTT against the real broker: the service IniMQTT starts announces the device and hands on this branch's messages. */
@RunWith(RobolectricTestRunner.class)
public class MqttTest {
    private static final String HOST = System.getProperty("mqtt.host", "127.0.0.1");
    private static final String PORT = System.getProperty("mqtt.port", "1883");
    private static final String BROKER = "tcp://" + HOST + ":" + PORT;

    private Application app;
    /**
     * Built in setUp to match the id the service connects with, because the tests address
     * clients/<id> and devices/<id>/status and tearDown reconnects under it.
     */
    private String clientId;
    /**
     * A second client with its own id, connected in setUp, that publishes and subscribes as
     * another device would.
     */
    private MqttClient peer;
    /**
     * Set by startService and destroyed in tearDown, unless a test has already destroyed it and
     * set it to null.
     */
    private ServiceController<MqttForegroundService> service;

    /**
     * The condition is tested before each wait, so a condition that already holds returns at once.
     * Otherwise it sleeps 50 ms per round for up to 10 s and idles the main looper each time so
     * posted broadcasts and notifications get handled. On timeout it fails with the given
     * description.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Appends the named string extra of every matching broadcast to the list, adding null when the
     * extra is absent.
     */
    private static BroadcastReceiver collect(List<String> into, String extra) {
        return new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                into.add(intent.getStringExtra(extra));
            }
        };
    }

    /**
     * The company and transaction type are fixed; branch and sender vary so the tests can check
     * which messages the service passes on. Values are pasted in unescaped, so they must not
     * contain quotes.
     */
    private static byte[] message(String branch, String sender, String docno) {
        return ("{\"CO\":\"01\",\"BRANCH\":\"" + branch + "\",\"SENDER_DEVICE\":\"" + sender + "\",\"TXTP\":\"INV\",\"DOCNO\":\""
                + docno + "\",\"IS_TRIGGER\":\"N\"}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A notification payload for branch 01 from another sender; docno goes into PARAM1, which the
     * last check reads back from each notification.
     */
    private static byte[] notice(String docno) {
        return ("{\"CO\":\"01\",\"BRANCH\":\"01\",\"SENDER_DEVICE\":\"OTHER\",\"IS_NOTIFICATION\":\"Y\",\"TITLE\":\"Invoice\",\"PARAM1\":\""
                + docno + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Throws if the payload is empty or not a JSON object, or if it lacks STATUS.
     */
    private static String statusOf(MqttMessage message) {
        return JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject().get("STATUS").getAsString();
    }

    /** Opens MainActivity, whose IniMQTT asks for the service, and starts that service; status gets its status broadcasts. */
    private Intent startService(List<String> status) {
        // setup takes the activity through create, start and resume, so IniMQTT's start request is
        // recorded on the shadow application.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started;
        // Skips other queued service starts until one targets MqttForegroundService; when the
        // queue runs out, started is null and the assertion below fails.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !MqttForegroundService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("IniMQTT started no MqttForegroundService", started);
        // Registered before the service is created so its first status broadcasts are not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(collect(status, "status"), new IntentFilter("MQTT_STATUS_CHANGED"));
        // create followed by startCommand with flags 0 and start id 1 delivers the captured intent
        // as the system would.
        service = Robolectric.buildService(MqttForegroundService.class, started).create().startCommand(0, 1);
        return started;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The nanoTime in hex makes the Android id and the peer's client id differ from run to
        // run, so state left on the broker by another run does not meet this one.
        String run = Long.toHexString(System.nanoTime());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "t" + run);
        TestErp.installProfile(app, "t_mqtttest");
        // Settings 200 and 201 get the broker's host and port before ini reads the stored
        // settings.
        GLOBAL_SESSION.myDB.saveSetting(200, HOST);
        GLOBAL_SESSION.myDB.saveSetting(201, PORT);
        GLOBAL_SESSION.myDB.saveSetting(205, "Y");
        GLOBAL_SESSION.ini(app, app.getPackageName());
        GLOBAL_SESSION.SignIn(app, "DISP01", "Dispatcher", "01", "01");
        // Upper-cased app id and device id joined by a colon, followed by the debug suffix.
        clientId = GLOBAL_SESSION.CURRENT_APPID.toUpperCase() + ":" + GLOBAL_SESSION.DEVICEID.toUpperCase() + GLOBAL_SESSION.CURRENT_APPID_DEBUG;
        peer = new MqttClient(BROKER, "peer-" + run, new MemoryPersistence());
        peer.connect();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        // Gives the service's disconnect time to finish before a client with the same id connects
        // below.
        Thread.sleep(300);
        // forget this run's device on the broker: its retained status and its stored session
        MqttClient same = new MqttClient(BROKER, clientId, new MemoryPersistence());
        MqttConnectOptions clean = new MqttConnectOptions();
        // A clean session makes the broker drop the stored session kept for this id.
        clean.setCleanSession(true);
        same.connect(clean);
        // A zero-length retained publish is how MQTT removes a topic's retained message.
        same.publish("devices/" + clientId + "/status", new byte[0], 1, true);
        same.disconnect();
        same.close();
        peer.disconnect();
        peer.close();
    }

    @Test
    public void serviceStartedAfterSignInPublishesOnlineAndPassesOnThisBranchsMessages() throws Exception {
        List<String> status = new CopyOnWriteArrayList<>(), received = new CopyOnWriteArrayList<>();
        // Registered before the service starts so no forwarded message can arrive unseen.
        LocalBroadcastManager.getInstance(app).registerReceiver(collect(received, "message"), new IntentFilter("MQTT_MESSAGE_RECEIVED"));
        Intent started = startService(status);
        // The start intent names SplashActivity under intent_class.
        assertEquals(SplashActivity.class.getName(), started.getStringExtra("intent_class"));
        // its topics: clients/<id>, GENESIS-APPS, the server code and the app id
        await("4 subscriptions", () -> Collections.frequency(status, "SUBSCRIBED") >= 4);

        String statusTopic = "devices/" + clientId + "/status";
        List<MqttMessage> statuses = new CopyOnWriteArrayList<>();
        IMqttMessageListener listener = (t, m) -> statuses.add(m);
        peer.subscribe(statusTopic, 1, listener);
        // The first subscription may get the status live or from the retained store, so it is
        // cleared and the topic subscribed again below.
        await("the online status", () -> !statuses.isEmpty());
        statuses.clear();
        peer.unsubscribe(statusTopic);
        peer.subscribe(statusTopic, 1, listener); // a new subscriber gets it from the broker: retained
        await("the retained status", () -> !statuses.isEmpty());
        // Only a message handed out from the retained store when a subscription is made carries
        // the retained flag.
        assertTrue(statuses.get(0).isRetained());
        JsonObject online = JsonParser.parseString(new String(statuses.get(0).getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("online", online.get("STATUS").getAsString());
        assertEquals("01", online.get("BRANCH").getAsString());

        // another branch, then this device's own message, then one for this branch from another device
        String topic = "clients/" + clientId;
        peer.publish(topic, message("02", "OTHER", "INV1004"), 1, false);
        peer.publish(topic, message("01", GLOBAL_SESSION.DEVICEID, "INV1001"), 1, false);
        peer.publish(topic, message("01", "OTHER", "INV1003"), 1, false);
        // Waits for the first forwarded message, then pauses and idles once more so any message
        // wrongly passed on would also have arrived; exactly one, INV1003, must remain.
        await("the message for this branch", () -> !received.isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("INV1003", JsonParser.parseString(received.get(0)).getAsJsonObject().get("DOCNO").getAsString());
    }

    @Test
    public void aReconnectAfterTheBrokerDroppedTheDevicePublishesOnlineAgain() throws Exception {
        List<String> status = new CopyOnWriteArrayList<>();
        startService(status);
        await("4 subscriptions", () -> Collections.frequency(status, "SUBSCRIBED") >= 4);

        // a client with the device's id takes its place, leaves it offline (as its will does) and goes
        String statusTopic = "devices/" + clientId + "/status";
        MqttClient same = new MqttClient(BROKER, clientId, new MemoryPersistence());
        MqttConnectOptions keep = new MqttConnectOptions();
        // With cleanSession false the broker keeps the device's session and subscriptions instead
        // of wiping them when this client takes the id over.
        keep.setCleanSession(false);
        same.connect(keep);
        same.publish(statusTopic, "{\"STATUS\":\"offline\"}".getBytes(StandardCharsets.UTF_8), 1, true);
        same.disconnect();
        same.close();

        List<MqttMessage> statuses = new CopyOnWriteArrayList<>();
        // The peer first gets the retained offline status, so the wait below looks at the latest
        // status, not the first.
        peer.subscribe(statusTopic, 1, (t, m) -> statuses.add(m));
        // the service reconnects by itself (automatic reconnect)
        await("online again", () -> !statuses.isEmpty() && statusOf(statuses.get(statuses.size() - 1)).equals("online"));
    }

    @Test
    public void twoNotificationsEachOpenWithTheirOwnData() throws Exception {
        startService(new CopyOnWriteArrayList<>());
        // Waiting on the service's own connection state, since no status list is kept here.
        await("the connection", () -> service.get().isConnected());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        String topic = "clients/" + clientId;
        peer.publish(topic, notice("INV1001"), 1, false);
        await("the first notification", () -> notifications.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the clock gives each its id
        peer.publish(topic, notice("INV1003"), 1, false);
        await("the second notification", () -> notifications.size() == 2);

        // Each content intent must carry its own notification's PARAM1; if both carried the same
        // one, the set would hold a single value and the equality would fail.
        Set<String> opened = notifications.getAllNotifications().stream()
                .map(n -> shadowOf(n.contentIntent).getSavedIntent().getStringExtra("PARAM1")).collect(Collectors.toSet());
        assertEquals(Set.of("INV1001", "INV1003"), opened);
    }

    @Test
    public void destroyedWhileAReconnectWaitsTheServiceConnectsNoMore() throws Exception {
        // Port 0 picks a free port, and the socket closes when the try ends, so the saved port
        // most likely refuses connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            GLOBAL_SESSION.myDB.saveSetting(201, String.valueOf(closed.getLocalPort()));
        }
        // Reloads the settings because setUp already read the old port before this test changed
        // it.
        GLOBAL_SESSION.readSettings();
        List<String> status = new CopyOnWriteArrayList<>();
        startService(status);
        await("the failed connect", () -> status.contains("DISCONNECTED"));

        service.destroy();
        service = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // past the reconnect's 10 s
        // Sleeps and idles again so work posted from background threads also runs; any status from
        // a further connection attempt would lengthen the list past the single DISCONNECTED.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("DISCONNECTED"), status);
    }
}
