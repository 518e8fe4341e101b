/*
 * Stand-in for the ad SDK's request (no registry serves the ad SDK): holds nothing, sends nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
