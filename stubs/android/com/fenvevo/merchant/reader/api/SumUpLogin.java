/*
 * Stand-in for com.fenvevo.merchant.reader.api.SumUpLogin of the card-reader SDK, which no
 * registry serves to this build: the affiliate key and the access token a login is made with,
 * through the SDK's builder.
 */
package com.fenvevo.merchant.reader.api;

public class SumUpLogin {

    final String affiliateKey;
    final String accessToken;

    private SumUpLogin(Builder builder) {
        this.affiliateKey = builder.affiliateKey;
        this.accessToken = builder.accessToken;
    }

    public static Builder builder(String affiliateKey) {
        return new Builder(affiliateKey);
    }

    public static class Builder {

        private final String affiliateKey;
        private String accessToken;

        private Builder(String affiliateKey) {
            this.affiliateKey = affiliateKey;
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public SumUpLogin build() {
            return new SumUpLogin(this);
        }
    }
}
