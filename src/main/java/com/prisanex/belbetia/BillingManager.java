package com.prisanex.belbetia;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class BillingManager implements b1.i_2 {

    private Activity activity;
    private BillingClient billingClient;
    private ProStatusListener listener;


    @Override
    public void a(BillingResult billingResult, List list) {
    }


    public void restorePurchases() {

        if (billingClient.d()) {

            // query owned in-app products
            billingClient.i("inapp", new b1.h_2() {
                @Override
                public void a(BillingResult billingResult, List purchases) {


                    if (purchases != null 
                                && purchases.size() > 0 ) {
                        handlePurchases(purchases);

                    } else {

                        listener.onProChecked(false);

                    }
                }
            });
        } else {

            billingClient.k(new b1.c_2() {
                @Override
                public void a(BillingResult billingResult) {
                    // response code 0: connection set up successfully
                    if (billingResult.b() == 0) {

                        billingClient.i(
                                "inapp",
                                new b1.h_2() {
                                    @Override
                                    public void a(
                                            BillingResult billingResult,
                                            List purchases) {

                                        if (purchases != null
                                                    && purchases.size() > 0 ) {
                                            handlePurchases(purchases);

                                        } else {

                                            listener.onProChecked(false);

                                        }
                                    }
                                });
                    } 
                }

                @Override
                public void b() {

                }
            });
        }
    }


    void handlePurchases( List purchases) {
        for (Purchase purchase : (List<Purchase>) purchases) {
            if (purchase
                        .g()
                        .contains("proversion")
                        && purchase.d() == Purchase.PurchaseState.PURCHASED) {

                listener.onProChecked(true);
            }

            else if (purchase
                     .g()
                     .contains("proversion_tip_small")
                     && purchase.d() == Purchase.PurchaseState.PURCHASED) {

                listener.onProChecked(true);
            }

            else if (purchase
                         .g()
                         .contains("proversion_tip_big")
                             && purchase.d() == Purchase.PurchaseState.PURCHASED) {

                listener.onProChecked(true);
            } else if (purchase
                               .g()
                               .contains("proversion")
                               && purchase.d() == Purchase.PurchaseState.PENDING) {
            } else if (purchase
                               .g()
                               .contains("proversion")) {

            }
        }
    }


    public void buildBillingClient() {
         billingClient =
                BillingClient
                        .f(activity)
                        .b()
                        .c(this)
                        .a();

    }


    public BillingManager(Activity activity) {
        this.activity = activity;
    }


    public void setProStatusListener(ProStatusListener listener) {
        this.listener = listener;
    }

    public interface ProStatusListener {

        void onProChecked(boolean isPro);


    }

}
