// Stand-in for Firebase's FirebaseInstanceId (not served on Maven Central). No push service is
// contacted: it holds the token last handed to FirebaseInstanceIdService.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
