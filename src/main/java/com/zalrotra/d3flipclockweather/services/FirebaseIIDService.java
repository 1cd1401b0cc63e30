/*
 * Logs the Firebase instance ID token under the debug tag FirebaseIIDService whenever the platform
 * reports a refresh; the token is not stored or sent here.
 */
package com.zalrotra.d3flipclockweather.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIIDService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FirebaseIIDService", "Token: " + refreshedToken);
    }
}
