/*
 * Stand-in for com.fenvevo.merchant.reader.api.SumUpPayment of the card-reader SDK, which no
 * registry serves to this build: total, currency and title of a checkout, through the SDK's
 * builder. Currency holds only the currency the app uses.
 */
package com.fenvevo.merchant.reader.api;

import java.math.BigDecimal;

public class SumUpPayment {

    public enum Currency {
        GBP
    }

    final BigDecimal total;
    final Currency currency;
    final String title;

    private SumUpPayment(Builder builder) {
        this.total = builder.total;
        this.currency = builder.currency;
        this.title = builder.title;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private BigDecimal total;
        private Currency currency;
        private String title;

        private Builder() {
        }

        public Builder total(BigDecimal total) {
            this.total = total;
            return this;
        }

        public Builder currency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public SumUpPayment build() {
            return new SumUpPayment(this);
        }
    }
}
