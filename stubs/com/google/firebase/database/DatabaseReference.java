// Replacement for the Firebase Realtime Database client: a path such as myServers/USA in the JSON
// tree that FirebaseDatabase reads.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final String path;
    private final List<ValueEventListener> listeners = new ArrayList<>();

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Reads the node once; the listener is called on the main thread after this returns, with a
     * null value where the node is missing, or onCancelled where the file can't be read; a listener
     * removed by then isn't called.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        Runnable callback;
        try {
            Object node = new JSONObject(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("firebase.database.file", ""))), StandardCharsets.UTF_8));
            for (String key : path.split("/")) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
            }
            final DataSnapshot snapshot = new DataSnapshot(node);
            callback = new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(listener))
                        listener.onDataChange(snapshot);
                }
            };
        } catch (IOException | JSONException e) {
            callback = new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(listener))
                        listener.onCancelled(new DatabaseError());
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(callback);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
