// Stand-in for the ad SDK's AdRequest: ad service not rebuilt here; a request carries no options and AdView shows no ad for it.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
