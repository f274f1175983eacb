// STAND-IN: replaces gdx-pay-android-googlebilling (the Google Play billing service), which is not
// served. It installs and offers the configured products, but no payment can be made here: every
// purchase is answered unpaid with an error to the observer, and a restore finds nothing.
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.Date;

public class PurchaseManagerGoogleBilling implements PurchaseManager {
    PurchaseObserver observer;
    PurchaseManagerConfig config;
    /** No payment is made here; only a test in this package may say otherwise. */
    boolean paid;

    public PurchaseManagerGoogleBilling(Activity activity) {
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        if (config.getOffer(identifier) == null) {
            observer.handlePurchaseError(new GdxPayException("Unknown product " + identifier));
        } else if (!paid) {
            observer.handlePurchaseError(new GdxPayException("Payment not completed"));
        } else {
            Transaction transaction = new Transaction();
            transaction.setIdentifier(identifier);
            transaction.setStoreName(storeName());
            transaction.setOrderId("order-" + System.nanoTime());
            transaction.setPurchaseTime(new Date());
            observer.handlePurchase(transaction);
        }
    }

    @Override
    public void purchaseRestore() {
        observer.handleRestore(new Transaction[0]);
    }

    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }
}
