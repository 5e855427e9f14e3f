// Stand-in for Firebase Realtime Database's DataSnapshot: the value read at one node, null where
// the node is absent.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public <T> T getValue(Class<T> valueType) {
        // Only casts; Firebase also converts to bean classes.
        return valueType.cast(value);
    }
}
