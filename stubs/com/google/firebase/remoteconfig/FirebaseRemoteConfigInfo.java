// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig, old v16-v18 API), which Maven Central does not serve: state of the last fetch.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    int getLastFetchStatus();
}
