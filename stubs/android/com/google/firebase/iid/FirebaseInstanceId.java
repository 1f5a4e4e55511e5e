/*
 * Stand-in for Firebase's FirebaseInstanceId, which this app only asks for a push token. The one
 * firebase-iid that Maven Central serves (21.1.0) is built on AndroidX while this app is on the
 * support library, and a token needs Google Play services and Google's servers. It answers as a
 * device that has no token yet does: null.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
