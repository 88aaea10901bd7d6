/*
 * Stand-in for com.fenvevo.merchant.reader.models.TransactionInfo of the card-reader SDK, which no
 * registry serves to this build: a checkout's transaction as handed back under "tx-info". The app
 * reads its status and stores it as Gson JSON.
 */
package com.fenvevo.merchant.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class TransactionInfo implements Parcelable {

    private final String transactionCode;
    private final String status;
    private final BigDecimal amount;
    private final String currency;

    public TransactionInfo(String transactionCode, String status, BigDecimal amount, String currency) {
        this.transactionCode = transactionCode;
        this.status = status;
        this.amount = amount;
        this.currency = currency;
    }

    private TransactionInfo(Parcel in) {
        this(in.readString(), in.readString(), new BigDecimal(in.readString()), in.readString());
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "TransactionInfo{transactionCode=" + transactionCode + ", status=" + status
                + ", amount=" + amount + ", currency=" + currency + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionCode);
        dest.writeString(status);
        dest.writeString(amount.toPlainString());
        dest.writeString(currency);
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel in) {
            return new TransactionInfo(in);
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };
}
