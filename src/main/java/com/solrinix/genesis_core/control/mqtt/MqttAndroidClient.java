/*
 * Wraps one paho MqttAsyncClient that keeps its in-flight message state in memory only, so that
 * state is gone when the process ends. connect installs a forwarding callback on the paho client,
 * and on every event that callback reads the volatile callback field. Because of this, setCallback
 * works whether it is called before or after connect, and the value set last wins. Events that
 * arrive while no callback is set are dropped, and connectComplete reaches only a callback that
 * implements MqttCallbackExtended. The other methods pass straight through to paho.
 */
package com.solrinix.genesis_core.control.mqtt;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The MQTT client MqttForegroundService uses, over paho's MqttAsyncClient (in-memory persistence).
 * The callback may be set after connect: the paho client gets a forwarding callback at connect time,
 * which passes every event to the callback set last.
 */
public class MqttAndroidClient {
    /**
     * Created once in the constructor; every later method delegates to this instance.
     */
    private final MqttAsyncClient client;
    /**
     * volatile because paho calls the forwarder on its own callback thread while setCallback runs
     * on the caller's thread; null means events are discarded.
     */
    private volatile MqttCallback callback;

    /**
     * context is not used; only serverUri and clientId reach the paho client.
     */
    public MqttAndroidClient(Context context, String serverUri, String clientId) {
        try {
            client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            // Wraps the checked MqttException in an unchecked one, so callers of the constructor
            // need no throws clause but must be ready for a runtime failure.
            throw new IllegalArgumentException(e);
        }
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener listener) throws MqttException {
        // Installed before client.connect so that events of this connection attempt already find
        // the forwarder; each later connect replaces it with an identical one.
        client.setCallback(new MqttCallbackExtended() {
            public void connectComplete(boolean reconnect, String serverURI) {
                // instanceof is also false for null, so this line needs no separate null check.
                if (callback instanceof MqttCallbackExtended) ((MqttCallbackExtended) callback).connectComplete(reconnect, serverURI);
            }
            public void connectionLost(Throwable cause) {
                if (callback != null) callback.connectionLost(cause);
            }
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // Any exception thrown by the set callback propagates back into paho's message
                // handling.
                if (callback != null) callback.messageArrived(topic, message);
            }
            public void deliveryComplete(IMqttDeliveryToken token) {
                if (callback != null) callback.deliveryComplete(token);
            }
        });
        // Returns at once; success or failure is reported later through the listener and the
        // returned token.
        return client.connect(options, userContext, listener);
    }

    /**
     * Takes effect for the next event even while connected; passing null makes later events be
     * dropped.
     */
    public void setCallback(MqttCallback callback) {
        this.callback = callback;
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener listener) throws MqttException {
        return client.subscribe(topic, qos, userContext, listener);
    }

    /**
     * Uses the QoS and retained flag already set on the message; paho throws MqttException
     * straight away if it rejects the call.
     */
    public IMqttDeliveryToken publish(String topic, MqttMessage message) throws MqttException {
        return client.publish(topic, message);
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    /**
     * Disconnecting finishes asynchronously; paho's close refuses a client that is still
     * connected, so close should follow only after this token completes.
     */
    public IMqttToken disconnect() throws MqttException {
        return client.disconnect();
    }

    public void close() throws MqttException {
        client.close();
    }

    /** The Android client unregisters its broadcast receiver here; this one registers none. */
    public void unregisterResources() {
    }
}
