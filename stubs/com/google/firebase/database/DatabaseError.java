// Replacement for the Firebase Realtime Database client: a read that failed (the file that holds
// the database could not be read).
package com.google.firebase.database;

public class DatabaseError {
}
