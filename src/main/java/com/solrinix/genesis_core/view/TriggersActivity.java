/*
 * Collects trigger broadcasts only while this screen exists. The receiver is registered in
 * onCreate and removed in onDestroy, so nothing from before the screen opened or after it closed
 * is kept. Each accepted broadcast becomes one text line placed at the top of the list that backs
 * the ArrayAdapter, which then redraws.
 */
package com.solrinix.genesis_core.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.model.MyAppActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the MQTT triggers ("mqtt_trigger" local broadcasts of MqttForegroundService) that arrive
 * while the screen is open, newest first.
 */
public class TriggersActivity extends MyAppActivity {
    /**
     * Backing list shared with the adapter; the receiver changes it in place, and index 0 is
     * always the newest entry.
     */
    private final List<String> triggers = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final BroadcastReceiver triggerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts flagged REFRESH carry no trigger and add no line.
            if (intent.getBooleanExtra("REFRESH", false)) return;
            String line = text(intent, "TITLE") + ": " + text(intent, "BODY");
            // Example: TXTP "INV" and DOCNO "1003" append " [INV 1003]". If only one is present,
            // trim drops the stray space; if both are missing, nothing is appended.
            String doc = (text(intent, "TXTP") + " " + text(intent, "DOCNO")).trim();
            if (!doc.isEmpty()) line = line + " [" + doc + "]";
            triggers.add(0, line);
            // LocalBroadcastManager delivers on the main thread, so the adapter can be notified
            // directly here.
            adapter.notifyDataSetChanged();
        }
    };

    private static String text(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        // Missing extras read as empty strings, so the line never shows "null".
        return value == null ? "" : value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_triggers);
        ListView lstTriggers = findViewById(R.id.lstTriggers);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, triggers);
        lstTriggers.setAdapter(adapter);
        lstTriggers.setEmptyView(findViewById(R.id.txtEmpty));
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        LocalBroadcastManager.getInstance(this).registerReceiver(triggerReceiver, new IntentFilter("mqtt_trigger"));
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps the receiver from outliving the screen and updating an adapter
        // that is no longer shown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(triggerReceiver);
        super.onDestroy();
    }
}
