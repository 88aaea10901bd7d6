/*
 * Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection of the Firebase
 * Performance Monitoring SDK (firebase-perf), which no registry serves to this build. Only the
 * member the app calls: instrument() hands back the connection it is given, unmeasured.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object wrapped) throws IOException {
        // Firebase's own instrument() returns a wrapping HttpURLConnection or HttpsURLConnection
        // that records a network trace of the request.
        return wrapped;
    }
}
