// Stand-in for Firebase Realtime Database's FirebaseDatabase, which no registry here serves. The
// database is a JSON file in the shape of a Realtime Database export, named by the system property
// "firebase.database.file"; with the property unset the database is empty.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /**
     * Needs no FirebaseApp, unlike Firebase, which throws without one.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }
}
