/*
 * Checks with Play Billing whether the user owns a pro in-app product and reports the answer
 * through ProStatusListener. A caller constructs it with an activity, calls buildBillingClient,
 * which creates the client, before restorePurchases, and sets the listener before any result can
 * arrive. restorePurchases queries owned in-app purchases directly when the client is ready.
 * Otherwise it connects first and queries from the setup callback. Both paths end in the same
 * check: no purchases means not pro, any purchases go to handlePurchases.
 */
package com.prisanex.belbetia;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

public class BillingHelper implements PurchasesUpdatedListener {

    private Activity activity;
    private BillingClient billingClient;
    private ProStatusListener listener;


    /**
     * Purchase updates from the client are delivered here and not acted on; status is only
     * reported from restorePurchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
    }


    public void restorePurchases() {

        // isReady is true only for a connected client. Otherwise a connection is started and the
        // same query runs from its setup callback.
        if (billingClient.isReady()) {

            // query owned in-app products
            billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {


                    // A null or empty result reports not pro; any purchases go to handlePurchases,
                    // which decides.
                    if (purchases != null 
                                && purchases.size() > 0 ) {
                        handlePurchases(purchases);

                    } else {

                        listener.onProChecked(false);

                    }
                }
            });
        } else {

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // response code 0: connection set up successfully
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        // Only an OK setup continues to the query; with any other response code
                        // the listener hears nothing.
                        billingClient.queryPurchasesAsync(
                                "inapp",
                                new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(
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
                public void onBillingServiceDisconnected() {

                }
            });
        }
    }


    /**
     * Calls onProChecked(true) once for each purchase in state PURCHASED whose SKUs include
     * proversion, proversion_tip_small or proversion_tip_big. For [tip_big PURCHASED, proversion
     * PENDING] that is one call. When nothing matches, as with only pending purchases, no call is
     * made.
     */
    void handlePurchases( List purchases) {
        for (Purchase purchase : (List<Purchase>) purchases) {
            if (purchase
                        .getSkus()
                        .contains("proversion")
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                listener.onProChecked(true);
            }

            else if (purchase
                     .getSkus()
                     .contains("proversion_tip_small")
                     && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                listener.onProChecked(true);
            }

            else if (purchase
                         .getSkus()
                         .contains("proversion_tip_big")
                             && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                listener.onProChecked(true);
            } else if (purchase
                               .getSkus()
                               .contains("proversion")
                               && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            } else if (purchase
                               .getSkus()
                               .contains("proversion")) {

            }
        }
    }


    public void buildBillingClient() {
         // This object is registered as the client's purchase listener, and pending purchases are
         // enabled on the client.
         billingClient =
                BillingClient
                        .newBuilder(activity)
                        .enablePendingPurchases()
                        .setListener(this)
                        .build();

    }


    public BillingHelper(Activity activity) {
        this.activity = activity;
    }


    public void setProStatusListener(ProStatusListener listener) {
        this.listener = listener;
    }

    /**
     * The single callback for both outcomes; isPro is false only when the query returned no
     * purchases.
     */
    public interface ProStatusListener {

        void onProChecked(boolean isPro);


    }

}
