/*
 * Sells one-time in-app products through the Play Billing client on behalf of one Activity and
 * reports results through a BillingCallback. startConnection builds the client, with this class as
 * its purchase listener, and loads formatted prices for three fixed product ids. purchase(sku)
 * stores the id, connects if needed, fetches that product's details and launches the billing flow.
 * The outcome returns through onPurchasesUpdated, and processPurchases verifies matching purchases
 * against AppFile.playKey. It then records the order id in AppFile.planType and unlocks either at
 * once or after acknowledgement. setCallback and startConnection have to run first, because the
 * callbacks use purchaseCallback directly and purchase reads billingClient.
 */
package app.billing;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.prisanex.belbetia.AppFile;
import com.prisanex.belbetia.SignatureVerifier;

import java.io.IOException;
import java.util.List;

import com.google.common.collect.ImmutableList;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesResponseListener;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Id of the product being bought; set by purchase and read by the purchase flow, purchase
     * processing and both unlock paths.
     */
    private String productId;
    private BillingClient billingClient;
    private Activity activity;
    private BillingCallback purchaseCallback;

    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult result, String purchaseToken) {
            // Only the response code is read; no state changes follow a consume response.
            result.getResponseCode();
        }
    };
    /**
     * Finishes unlocking an unacknowledged purchase: when the acknowledgement returns OK, it
     * reports the plan stored by processPurchases and recreates the activity; any other code
     * leaves the item locked.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult result) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // An empty order id is replaced, so an order id of "" is reported as plan
                // "coupon".
                if (AppFile.planType.equals(""))
                    AppFile.planType = "coupon";
                purchaseCallback.onUnlocked(true, AppFile.planType, productId);
                activity.recreate();
            }
        }
    };

    /**
     * Queries details for the three fixed one-time products and reports their formatted prices
     * through onPricesLoaded.
     */
    private void queryProducts() {
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("proversion")
                                .setProductType("inapp")
                                .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("proversion_tip_small")
                                .setProductType("inapp")
                                .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("proversion_tip_big")
                                .setProductType("inapp")
                                .build()
                ))
                .build();

        billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (list != null && list.size() > 0) {
                        // Prices are taken by list position 0, 1 and 2, in the order the response
                        // lists them.
                        String[] priceArray = new String[]{
                                list.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice(),
                                list.get(1).getOneTimePurchaseOfferDetails().getFormattedPrice(),
                                list.get(2).getOneTimePurchaseOfferDetails().getFormattedPrice(),
                        };
                        purchaseCallback.onPricesLoaded(priceArray);
                    } else {
                        Toast.makeText(activity, "Purchase Item not Found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Needs productId set; fetches that single product's details and launches the purchase with
     * the first returned entry, and the outcome arrives in onPurchasesUpdated.
     */
    private void launchPurchaseFlow() {
        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType("inapp")
                        .build()
        );

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (list != null && list.size() > 0) {
                        ImmutableList products = ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(list.get(0))
                                        .build()
                        );
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(products)
                                .build();
                        billingClient.launchBillingFlow(activity, billingFlowParams);
                    } else {
                        Toast.makeText(activity, "Purchase Item not Found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * onUnlocked is called with true, the plan and the product id after verification and
     * acknowledgement; onPurchasesRefreshed is called before an OK update is processed;
     * onPricesLoaded receives the three formatted prices.
     */
    static public interface BillingCallback {
        void onUnlocked(boolean purchased, String plan, String sku);

        void onPurchasesRefreshed();

        void onPricesLoaded(String[] prices);

    }

    /**
     * Only stores the activity; billingClient stays null until startConnection or purchase builds
     * it.
     */
    public BillingManager(Activity act) {
        activity = act;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchaseCallback.onPurchasesRefreshed();
            processPurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult result, List list) {
                    if (list != null) {
                        processPurchases(list);
                    }
                }
            });
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(activity, "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles only purchases that contain the current productId and are in the PURCHASED state, so
     * pending purchases are left alone.
     */
    void processPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId)) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // A purchase that fails verification stops all further processing
                    if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                        return;
                    }
                    // unlock the item
                    AppFile.planType = purchase.getOrderId();

                    // Already acknowledged purchases unlock immediately; recreating the activity
                    // makes it start again after the plan change.
                    if (purchase.isAcknowledged()) {
                        AppFile.planType = purchase.getOrderId();
                        // Same empty-order-id rule as the acknowledgement listener: "" becomes
                        // "coupon".
                        if (AppFile.planType.equals(""))
                            AppFile.planType = "coupon";
                        purchaseCallback.onUnlocked(true, AppFile.planType, productId);
                        activity.recreate();
                    } else {
                        // Unacknowledged purchases are acknowledged first, and the unlock happens
                        // in acknowledgeListener when that returns OK.
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(params, acknowledgeListener);
                    }
                }
            }
        }
    }

    /**
     * An IOException from the verifier counts as a failed verification, which makes
     * processPurchases stop.
     */
    private boolean verifySignature(String purchaseData, String signature) {
        try {
            return SignatureVerifier.verifyPurchase(
                    AppFile.playKey, purchaseData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * If the client is ready, prices are queried at once; otherwise a client is built and
     * connected, and prices are queried only when setup returns OK.
     */
    public void startConnection() {
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        if (billingClient.isReady()) {
            queryProducts();
        } else {
            billingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryProducts();
                    } else {
                        Toast.makeText(activity, "Error " + result.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                // A disconnect triggers no reconnection here; a later purchase call reconnects
                // because it checks isReady first.
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * productId is stored before any connection attempt so that the asynchronous flow and purchase
     * processing see the requested item.
     */
    public void purchase(String sku) {
        productId = sku;
        if (billingClient.isReady()) {
            launchPurchaseFlow();
        } else {
            billingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        launchPurchaseFlow();
                    } else {
                        Toast.makeText(activity, "Error " + result.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });

        }
    }

    public void setCallback(BillingCallback callback) {
        purchaseCallback = callback;
    }
}
