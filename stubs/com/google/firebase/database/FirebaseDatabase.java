// Replacement for the Firebase Realtime Database client: the database is a JSON tree in the file
// that the system property firebase.database.file names (stubs/database.json has the servers).
package com.google.firebase.database;

public class FirebaseDatabase {

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
