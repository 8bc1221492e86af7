/*
 * Runs a background service that holds one MQTT client and turns the broker's JSON messages into
 * Android notifications and in-process broadcasts. onCreate reads the broker settings and builds
 * the broker URL and client id. onStartCommand then either publishes, or records an extra topic
 * and the activity class to open from notifications; in every case it then calls
 * connectToMqttBroker when MQTT is enabled. The connect listener subscribes to the app topics, and
 * the client callback hands each message to broadcastMessage on a single worker thread, which
 * filters and dispatches it. mqttClient, mqtt_enabled, topic and PARENT_CLASS are shared by all
 * methods, and every connection change is mirrored into GLOBAL_SESSION.MQTT_STATUS and status
 * broadcasts.
 */
package com.solrinix.genesis_core.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.control.mqtt.MqttAndroidClient;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Used both as a started service, which takes commands through intents, and as a bound service,
 * whose binder returns this instance to callers in the same process.
 */
public class MqttForegroundService extends Service {
    private static final String TAG = "MqttForegroundService";
    /**
     * Null means no client exists. connectToMqttBroker builds a client only while this is null,
     * and the connect failure path sets it back to null so that the delayed retry can build a
     * fresh one.
     */
    private MqttAndroidClient mqttClient;
    /**
     * Built as upper-cased app id, a colon, the upper-cased device id, then CURRENT_APPID_DEBUG;
     * for example app "pos" and device "ab1" give "POS:AB1" plus that suffix. It also names the
     * per-client topic and the status topic.
     */
    private String clientId;
    /**
     * Stays empty until connectToMqttBroker sets it to "devices/<clientId>/status"; publishOnline
     * does nothing while it is empty.
     */
    private String willTopic = "";
    private String mqtt_host;
    private String mqtt_user;
    private String mqtt_pwd;
    /**
     * The master switch. It stays false when there is no current profile or when settings fail to
     * load, and then every connect, publish and broadcast method returns early.
     */
    private boolean mqtt_enabled;
    private String brokerUrl;
    /**
     * Extra topic taken from the start intent. onStartCommand turns a null value into "", so later
     * isEmpty checks are safe.
     */
    private String topic = "";
    /**
     * Activity class that a notification tap opens. While it is null, notifications are shown
     * without a tap action.
     */
    private Class<?> PARENT_CLASS;

    /**
     * Has a single thread, so incoming messages are handled one at a time in arrival order and
     * away from the MQTT callback thread.
     */
    private ExecutorService messageExecutor;
    /**
     * Runs the 10-second reconnect retry. onDestroy clears it so that no retry fires after the
     * service is gone.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Binder for activities to bind to this service
    private final IBinder binder = new MqttServiceBinder();
    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        messageExecutor = Executors.newSingleThreadExecutor();
        try {
            // Sets up the shared session when the database is not ready yet. The service can start
            // without any UI, and the settings read below depend on the session.
            if (GLOBAL_SESSION.myDB == null) {
                GLOBAL_SESSION.ini(mContext,GLOBAL_SESSION.CURRENT_APPID);
            }
            // The status starts as disconnected until a connect callback reports otherwise.
            GLOBAL_SESSION.MQTT_STATUS = false;
            if(GLOBAL_SESSION.CurrentProfile!=null){
                // Setting 205 turns MQTT on only when it equals "Y", ignoring case. Settings 200
                // to 203 give host, port, user and password.
                mqtt_enabled = Utils.Number_Map_String(GLOBAL_SESSION.SETTINGS, 205).equalsIgnoreCase("Y");
                mqtt_host = Utils.Number_Map_String(GLOBAL_SESSION.SETTINGS, 200);
                mqtt_user = Utils.Number_Map_String(GLOBAL_SESSION.SETTINGS, 202);
                mqtt_pwd = Utils.Number_Map_String(GLOBAL_SESSION.SETTINGS, 203);
                int port = Utils.String2Int(Utils.Number_Map_String(GLOBAL_SESSION.SETTINGS, 201));
                brokerUrl = "tcp://" + mqtt_host + ":" + port;
                clientId = GLOBAL_SESSION.CURRENT_APPID.toUpperCase() + ":" + GLOBAL_SESSION.DEVICEID.toUpperCase() +GLOBAL_SESSION.CURRENT_APPID_DEBUG;
            }
        }catch (Exception ex){
            // An error here is only logged, so mqtt_enabled keeps its default of false and the
            // service stays idle instead of crashing.
            Log.e(TAG,"onCreate error: " + ex.getMessage());
        }
        // The channel is created even when the settings failed, because sendNotification always
        // posts to it.
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26 on. On older versions the channel id passed to the
        // notification builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Must stay equal to the channel id built in sendNotification, or notifications would
            // go to a channel that was never created.
            String _channelId = GLOBAL_SESSION.CURRENT_APPID + "_notifications";
            NotificationChannel channel = new NotificationChannel(_channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                String action = intent.getAction();
                // The command is chosen by the intent action. Any other action, including none, is
                // treated as a start request that carries the topic and activity class.
                if ("PUBLISH_MESSAGE".equals(action)) {
                    String topic = intent.getStringExtra("topic");
                    String message = intent.getStringExtra("message");
                    publishMessage(topic, message);
                } else if ("PUBLISH_STATUS".equals(action)) {
                    publishOnline();
                } else {
                    // Overwrites the field with the extra even when it is missing, so a start
                    // without "topic" clears the earlier extra topic (null becomes "" below).
                    topic = intent.getStringExtra("topic");
                    String intent_class = intent.getStringExtra("intent_class");
                    try {
                        if (intent_class != null && !intent_class.isEmpty()) {
                            // A failed lookup is logged and keeps the previously resolved class.
                            PARENT_CLASS = Class.forName(intent_class);
                        }
                    } catch (ClassNotFoundException ex) {
                        Log.e(TAG,"Class not found: " + ex.getMessage());
                    }
                }
            }
            // A null intent, which the system can deliver when it restarts a sticky service,
            // leaves topic and PARENT_CLASS unchanged.
            if (topic == null) {
                topic = "";
            }
            // Nếu có broker, khởi tạo hoặc reconnect
            if(mqtt_enabled && !mqtt_host.isEmpty()) {
                connectToMqttBroker();
            }
        }catch (Exception ex){
            Log.e(TAG,"onStartCommand error: " + ex.getMessage());
        }
        // Asks the system to recreate the service after it is killed, possibly with a null intent.
        return START_STICKY; // đảm bảo tái khởi tạo sau crash
    }

    // Client có thể bind tới service này
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MqttServiceBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the service instance through
         * the binder.
         */
        MqttForegroundService getService() {
            return MqttForegroundService.this;
        }
    }

    /**
     * Builds the client, the options and the last-will message, then starts an asynchronous
     * connect. Results come back through the listener below, not as a return value.
     */
    public void connectToMqttBroker() {
        try {
            if (GLOBAL_SESSION.myDB == null) GLOBAL_SESSION.ini(mContext, GLOBAL_SESSION.CURRENT_APPID);
        }catch (Exception ex){
            Log.e(TAG,"DB init error: " + ex.getMessage());
        }
        // A client that already exists, whether connecting or connected, ends the call here. This
        // is what keeps the retry loop and repeated starts from creating duplicate clients.
        if (!mqtt_enabled) return;
        if (mqttClient != null ) return;
        willTopic = "devices/" + clientId + "/status";
        mqttClient = new MqttAndroidClient(this, brokerUrl, clientId);
        try {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(mqtt_user);
            options.setPassword(mqtt_pwd.toCharArray());
            // A persistent session lets the broker keep this client id's subscriptions and queued
            // QoS 1 messages across reconnects. With automatic reconnect, the library restores a
            // dropped link without this method running again.
            options.setCleanSession(false);
            options.setAutomaticReconnect(true);
            // The connection timeout is 10 seconds and the keep-alive interval is 120 seconds. At
            // most 50 messages can be in flight unacknowledged.
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(120);
            options.setMaxInflight(50);
            JsonObject status = buildStatusPayload("offline", new Date());
            // The broker publishes this retained QoS 1 "offline" payload if the link drops without
            // a clean disconnect. Its time fields are frozen at connect time. publishOnline later
            // replaces the retained value on the same topic.
            options.setWill(willTopic, status.toString().getBytes(StandardCharsets.UTF_8), 1, true);
            mqttClient.connect(options, null, new IMqttActionListener() {
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "Connected to MQTT broker");
                    try {
                        // Subscribes to the per-client topic, the shared GENESIS-APPS topic, the
                        // server code, the app id, and then the extra topic unless it equals the
                        // server code ignoring case, which would repeat a subscription.
                        // CurrentProfile is non-null here because mqtt_enabled is only set when a
                        // profile exists.
                        subscribeToTopic("clients/" + clientId);
                        subscribeToTopic("GENESIS-APPS");
                        if(!GLOBAL_SESSION.CurrentProfile.ServerCode.isEmpty()) subscribeToTopic(GLOBAL_SESSION.CurrentProfile.ServerCode);
                        if (!GLOBAL_SESSION.CURRENT_APPID.isEmpty()) subscribeToTopic(GLOBAL_SESSION.CURRENT_APPID);
                        if (topic != null && !topic.isEmpty()
                                && !topic.equalsIgnoreCase(GLOBAL_SESSION.CurrentProfile.ServerCode)) {
                            subscribeToTopic(topic);
                        }
                    }catch (Exception ex){
                        Log.e(TAG,"Subscribe error: " + ex.getMessage());
                    }
                    broadcastStatus("CONNECTED");
                    GLOBAL_SESSION.MQTT_STATUS = true;
                }
                // Releases the failed client and nulls it, then schedules another attempt in
                // 10,000 ms on the main looper. The cycle repeats until a connect succeeds or
                // onDestroy removes the pending callback.
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    broadcastStatus("DISCONNECTED");
                    GLOBAL_SESSION.MQTT_STATUS = false;
                    try {
                        mqttClient.unregisterResources();
                        mqttClient.close();
                    } catch (Exception ex) {
                        Log.e(TAG,"Close error: " + ex.getMessage());
                    }
                    mqttClient = null;
                    mainHandler.postDelayed(() -> connectToMqttBroker(), 10000);
                }
            });
            // Runs on the first connect and after every automatic reconnect. Each time it
            // republishes the online status, so the retained offline will is overwritten again
            // after a drop. On the first connect, both this and onSuccess broadcast CONNECTED.
            mqttClient.setCallback(new MqttCallbackExtended() {
                public void connectComplete(boolean reconnect, String serverURI) {
                    Log.d(TAG, "Connect complete: " + (reconnect ? "Reconnected" : "Connected"));
                    broadcastStatus("CONNECTED");
                    publishOnline();
                    GLOBAL_SESSION.MQTT_STATUS = true;
                }
                // Only reports the drop. Recovery is left to automatic reconnect, so no retry is
                // scheduled here, unlike the onFailure path.
                public void connectionLost(Throwable cause) {
                    GLOBAL_SESSION.MQTT_STATUS = false;
                    broadcastStatus("DISCONNECTED");
                    if(cause!=null) {
                        Log.e(TAG, cause.getMessage());
                    }
                }
                public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
                    // Payload bytes are decoded as UTF-8, matching the encoding used for every
                    // publish in this service.
                    String messageContent = new String(message.getPayload(), StandardCharsets.UTF_8);
                    broadcastMessage(topic, messageContent);
                }
                public void deliveryComplete(IMqttDeliveryToken token) {
                    Log.d(TAG, "Message delivered");
                }
            });

        } catch (Exception ex) {
            Log.e(TAG,"Connection error: " + ex.getMessage());
            GLOBAL_SESSION.MQTT_STATUS = false;
        }
    }

    // Payload trạng thái thiết bị (online / offline)
    private JsonObject buildStatusPayload(String status, Date now) {
        JsonObject payload = new JsonObject();
        payload.add("STATUS", new JsonPrimitive(status));
        if (GLOBAL_SESSION.CurrentProfile != null) {
            payload.add("SERVER_CODE", new JsonPrimitive(nullSafe(GLOBAL_SESSION.CurrentProfile.ServerCode)));
            payload.add("CO", new JsonPrimitive(nullSafe(GLOBAL_SESSION.ACCOUNT_COMPANY)));
            payload.add("BRANCH", new JsonPrimitive(nullSafe(GLOBAL_SESSION.ACCOUNT_BRANCH)));
        }
        // TIME and DATE use the session's shared formats, so their layout follows those
        // formatters.
        payload.add("TIME", new JsonPrimitive(GLOBAL_SESSION.timeFormat.format(now)));
        payload.add("DATE", new JsonPrimitive(GLOBAL_SESSION.dateFormat.format(now)));
        payload.add("DEVICE_TYPE", new JsonPrimitive("ANDROID"));
        payload.add("DEVICE_ID", new JsonPrimitive(nullSafe(GLOBAL_SESSION.DEVICEID)));
        payload.add("DEVICE_NAME", new JsonPrimitive(nullSafe(GLOBAL_SESSION.DEVICENAME)));
        payload.add("USERCODE", new JsonPrimitive(nullSafe(GLOBAL_SESSION.CURRENT_USERCODE)));
        payload.add("APP_ID", new JsonPrimitive(nullSafe(GLOBAL_SESSION.CURRENT_APPID)));
        payload.add("APP_VERSION", new JsonPrimitive(nullSafe(GLOBAL_SESSION.APP_VERSION)));
        payload.add("LONGITUDE", new JsonPrimitive(Objects.requireNonNullElse(GLOBAL_SESSION.LONGITUDE, 0)));
        payload.add("LATITUDE", new JsonPrimitive(Objects.requireNonNullElse(GLOBAL_SESSION.LATITUDE, 0)));
        payload.add("BATTERY", new JsonPrimitive(Objects.requireNonNullElse(Utils.getBatteryLevel(mContext), 0)));
        return payload;
    }

    // Hàm helper xử lý null
    private static String nullSafe(String value) {
        return value != null ? value : "";
    }

    /**
     * Subscribes at QoS 0. Each successful subscription broadcasts SUBSCRIBED, so a single connect
     * produces several such broadcasts.
     */
    private void subscribeToTopic(String topic) {
        if (!mqtt_enabled) return;
        if (mqttClient == null) return;
        if(topic == null) return;

        try {
            mqttClient.subscribe(topic, 0, null, new IMqttActionListener() {
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "Subscribed to: " + topic);
                    broadcastStatus("SUBSCRIBED");
                }
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "Subscribe failed: " + topic);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG,"Subscribe exception: " + ex.getMessage());
        }
    }

    /**
     * Sends at QoS 0 without retain. While disconnected the message is dropped, not queued. A null
     * message throws inside the try and is only logged.
     */
    public void publishMessage(String _topic, String message){
        if (!mqtt_enabled) return;
        if (mqttClient == null || !mqttClient.isConnected()) return;
        try {
            org.eclipse.paho.client.mqttv3.MqttMessage mqttMessage =
                    new org.eclipse.paho.client.mqttv3.MqttMessage(message.getBytes(StandardCharsets.UTF_8));
            mqttMessage.setQos(0);
            mqttMessage.setRetained(false);

            mqttClient.publish(_topic, mqttMessage);
            Log.d(TAG, "Message published: " + message);
        } catch (MqttException e) {
            Log.e(TAG, "Publish failed: " + e.getMessage());
        } catch (Exception ex) {
            Log.e(TAG,"Publish error: " + ex.getMessage());
        }
    }

    /**
     * Publishes the same payload shape as the will, but with STATUS "online" and the current time,
     * retained at QoS 1 on the will topic, so new subscribers see the latest state.
     */
    public void publishOnline() {
        if (!mqtt_enabled) return;
        if (mqttClient == null || !mqttClient.isConnected() || willTopic.isEmpty()) return;

        try {
            JsonObject payload = buildStatusPayload("online", new Date());
            org.eclipse.paho.client.mqttv3.MqttMessage message =
                    new org.eclipse.paho.client.mqttv3.MqttMessage(payload.toString().getBytes(StandardCharsets.UTF_8));
            message.setQos(1);
            message.setRetained(true);

            mqttClient.publish(willTopic.trim(), message);
        } catch (MqttException e) {
            Log.e(TAG, "Publish failed: " + e.getMessage());
        } catch (Exception ex) {
            Log.e(TAG,"PublishOnline error: " + ex.getMessage());
        }
    }

    /**
     * Reports false while disabled or before a client exists, without asking the library.
     */
    public boolean isConnected() {
        if (!mqtt_enabled) return false;
        if (mqttClient == null) return false;
        return mqttClient.isConnected();
    }

    /**
     * Parses the message as JSON, drops it unless it is fresh, then may post a notification and
     * sends up to two local broadcasts. The work runs on messageExecutor.
     */
    private void broadcastMessage(String topic, String message) {
        if (!mqtt_enabled) return;
        messageExecutor.execute(() -> {
            String txtp = "";
            String docno = "";
            String task_time = "";
            boolean isFresh = false;
            boolean isTrigger = false;
            JsonObject jsonobj = null;
            boolean has_notification = false;
            try {
                try {
                    Log.d("MQTT_MESSAGE", message);
                    // A parse failure leaves isFresh false, so messages that are not JSON objects
                    // return below and are never broadcast.
                    jsonobj = JsonParser.parseString(message).getAsJsonObject();
                    txtp = Utils.JSON_String(jsonobj, "TXTP");
                    docno = Utils.JSON_String(jsonobj, "DOCNO");
                    String device_id = Utils.JSON_String(jsonobj, "SENDER_DEVICE");
                    String branch = Utils.JSON_String(jsonobj, "BRANCH");
                    String co = Utils.JSON_String(jsonobj, "CO");
                    task_time = Utils.JSON_String(jsonobj, "TASK_TIME");
                    // A message is fresh only when CO is non-empty and matches the account
                    // company, BRANCH matches the account branch (an empty branch matches an empty
                    // one), and SENDER_DEVICE is not this device. All comparisons ignore case.
                    // This keeps the device from reacting to its own messages.
                    isFresh = (!co.isEmpty() && co.equalsIgnoreCase(GLOBAL_SESSION.ACCOUNT_COMPANY)
                            && branch.equalsIgnoreCase(GLOBAL_SESSION.ACCOUNT_BRANCH));
                    if(isFresh && device_id.equalsIgnoreCase(GLOBAL_SESSION.DEVICEID)) isFresh = false;
                    isTrigger = Utils.JSON_String(jsonobj, "IS_TRIGGER").equalsIgnoreCase("Y");
                    has_notification = Utils.JSON_String(jsonobj, "IS_NOTIFICATION").equalsIgnoreCase("Y");
                } catch (Exception ex) {
                    Log.e(TAG, "Message parse error: " + ex.getMessage());
                }
                boolean is_stale = false;
                try{
                    // Whole minutes between TASK_TIME and now are truncated, and 15 or more counts
                    // as stale. For example, a task at 10:00:00 processed at 10:14:59 gives 14
                    // (not stale), while at 10:15:00 it gives 15 (stale). A future time gives a
                    // negative value, and a parse error leaves the message not stale.
                    if(!task_time.isEmpty()){
                        Date task_dt = Utils.String2Date("yyyy/MM/dd HH:mm:ss", task_time);
                        long diffInMillis = System.currentTimeMillis() - task_dt.getTime();
                        long diffInMinutes = diffInMillis / (60 * 1000);
                        is_stale = diffInMinutes >= 15;
                        if(is_stale) {
                            Log.d("MQTT_TIME", "[TASK]:" + task_time + " ||| [PROCESS]:" + GLOBAL_SESSION.DTO.format(new Date()));
                        }
                    }
                }catch (Exception ex) {
                    Log.e(TAG, "Time check error: " + ex.getMessage());
                }
                //CHECK FRESH
                if(!isFresh) return;
                //PUSH NOTIFICATION
                if (has_notification && jsonobj != null && !is_stale) {
                    try {
                        Drawable _drawable = Utils.getDrawable(MqttForegroundService.this, R.drawable.genesis_64);
                        IconCompat smallIconCompat = Utils.drawableToIconCompat(_drawable, _drawable.getIntrinsicWidth(), _drawable.getIntrinsicHeight());
                        int not_id = (int) System.currentTimeMillis();
                        String title = Utils.JSON_String(jsonobj, "TITLE");
                        String msg = Utils.JSON_String(jsonobj, "MESSAGE");
                        //BUILD DATA
                        JsonObject data = Utils.JSON_JSONObject(jsonobj,"DATA_SET");
                        try {
                            String[] keys = new String[]{"ACTION", "ACTION_TYPE", "PARAM1", "PARAM2", "PARAM3", "PARAM4", "PARAM5"};
                            for (String _key : keys) {
                                if(!data.has(_key)){
                                    data.add(_key,new JsonPrimitive(Utils.JSON_String(jsonobj, _key)));
                                }
                            }
                        } catch (Exception ex) {
                            Log.e(TAG,"Data build error: " + ex.getMessage());
                        }
                        //SEND
                        sendNotification(smallIconCompat, getString(R.string.app_name), not_id, title, msg, data);
                    }catch (Exception ex) {
                        Log.e(TAG,"Notification error: " + ex.getMessage());
                    }
                }
                // PUSH BROADCAST MQTT FOR APP
                if(!isTrigger) {
                    Intent dataIntent = new Intent("MQTT_MESSAGE_RECEIVED");
                    dataIntent.putExtra("topic", topic);
                    dataIntent.putExtra("message", message);
                    LocalBroadcastManager.getInstance(MqttForegroundService.this).sendBroadcast(dataIntent);
                }
                // PUSH BROADCAST MQTT TRIGGER
                try{
                    // The trigger broadcast is sent whatever IS_TRIGGER says. A fresh message has
                    // already been parsed, so the else branch is reached for stale messages, which
                    // send only a REFRESH flag.
                    if (jsonobj != null && !is_stale) {
                        String title = Utils.JSON_String(jsonobj, "TITLE");
                        String body = Utils.JSON_String(jsonobj, "MESSAGE");
                        JsonObject dataelement = Utils.JSON_JSONObject(jsonobj, "DATA_SET");
                        Intent is_intend = new Intent("mqtt_trigger");
                        //REPLY DATA
                        is_intend.putExtra("TITLE", title);
                        is_intend.putExtra("BODY", body);
                        is_intend.putExtra("TXTP", txtp);
                        is_intend.putExtra("DOCNO", docno);
                        //ATTACH DATA FROM PUSH NOTIFICCATION
                        is_intend.putExtra("ACTION",Utils.JSON_String(jsonobj,"ACTION"));
                        is_intend.putExtra("ACTION_TYPE",Utils.JSON_String(jsonobj,"ACTION_TYPE"));
                        is_intend.putExtra("PARAM1",Utils.JSON_String(jsonobj,"PARAM1"));
                        is_intend.putExtra("PARAM2",Utils.JSON_String(jsonobj,"PARAM2"));
                        is_intend.putExtra("PARAM3",Utils.JSON_String(jsonobj,"PARAM3"));
                        is_intend.putExtra("PARAM4",Utils.JSON_String(jsonobj,"PARAM4"));
                        is_intend.putExtra("PARAM5",Utils.JSON_String(jsonobj,"PARAM5"));
                        is_intend.putExtra("USERCODE",Utils.JSON_String(jsonobj,"USERCODE"));
                        is_intend.putExtra("DEVICE_NAME",Utils.JSON_String(jsonobj,"DEVICE_NAME"));
                        is_intend.putExtra("LATITUDE",Utils.JSON_Double(jsonobj,"LATITUDE"));
                        is_intend.putExtra("LONGITUDE",Utils.JSON_Double(jsonobj,"LONGITUDE"));
                        try {
                            // Here DATA_SET entries fill only keys not set above, so top-level
                            // values take precedence, the reverse of the notification data. A
                            // value that cannot be read as a string stops the merge, and the
                            // entries after it are skipped.
                            for (Map.Entry<String, JsonElement> entry : dataelement.entrySet()) {
                                if (!is_intend.hasExtra(entry.getKey())) {
                                    is_intend.putExtra(entry.getKey(), entry.getValue().getAsString());
                                }
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "Data merge error: " + ex.getMessage());
                        }
                        LocalBroadcastManager.getInstance(MqttForegroundService.this).sendBroadcast(is_intend);
                    }else{
                        Intent is_intend = new Intent("mqtt_trigger");
                        is_intend.putExtra("REFRESH",true);
                        LocalBroadcastManager.getInstance(MqttForegroundService.this).sendBroadcast(is_intend);
                    }
                }catch (Exception ex){
                    Log.e("MQTT_BROADCAST",ex.getMessage());
                }
            }catch (Throwable ex){
                Log.e("MQTT_BROADCAST",ex.getMessage());
            }
        });
    }

    private void broadcastStatus(String status) {
        if (!mqtt_enabled) return;
        Log.d("MQTT_STATUS", status);
        // Any status other than DISCONNECTED, including SUBSCRIBED, marks the session as
        // connected.
        GLOBAL_SESSION.MQTT_STATUS = !status.equalsIgnoreCase("DISCONNECTED");
        // The same status goes out under two actions, "MQTT_STATUS_CHANGED" and "mqtt_status", so
        // receivers registered for either one are told.
        Intent dataIntent = new Intent("MQTT_STATUS_CHANGED");
        dataIntent.putExtra("status", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(dataIntent);
        Intent statusIntent = new Intent("mqtt_status");
        statusIntent.putExtra("status", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent);
    }

    /**
     * Posts to the channel created in createNotificationChannel. An empty or null title falls back
     * to the app name.
     */
    private void sendNotification(IconCompat iconcompat, String _default_title, int not_id, String title, String body, JsonObject data) {
        try {
            String channelId = GLOBAL_SESSION.CURRENT_APPID + "_notifications";
            Intent intent = null;
            if(PARENT_CLASS!=null) {
                intent = new Intent(this, PARENT_CLASS);
            }
            // Each data value is copied as a string extra. A value that cannot be read as a string
            // throws, and the catch below skips the whole notification.
            if (data != null && intent != null) {
                for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue().getAsString());
                }
            }
            if (title == null || title.isEmpty()) {
                title = _default_title;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(iconcompat)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true);
            if (intent != null) {
                // Reuses a running instance of the activity instead of stacking a new one.
                // FLAG_ONE_SHOT lets a tap fire only once, and FLAG_IMMUTABLE is required when
                // targeting API 31 and later.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, not_id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);
            }
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(not_id, builder.build());
        }catch (Exception ex){
            Log.e(TAG,"Notification error: " + ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            GLOBAL_SESSION.MQTT_STATUS = false;
            if (messageExecutor != null) messageExecutor.shutdown();
            mainHandler.removeCallbacksAndMessages(null);
            if (!mqtt_enabled) return;
            if (mqttClient != null) {
                try {
                    // If disconnect throws, the unregister and the nulling of the client after it
                    // are skipped, and the error is only logged.
                    mqttClient.disconnect();
                    mqttClient.unregisterResources();
                    mqttClient = null;
                } catch (Exception ex) {
                    Log.e(TAG,"Error during disconnect: " + ex.getMessage());
                }
                Log.d(TAG, "MQTT Service destroyed");
            }
        }catch (Exception ex){
            Log.e(TAG,"onDestroy error: " + ex.getMessage());
        }
    }
}
