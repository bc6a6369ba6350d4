/*
 * Tip screen where each of three buttons stores a product id in selectedProductId and then starts
 * a purchase. If the BillingClient is not ready, the button builds a new client, connects it, and
 * queries on a successful setup. queryAndLaunchPurchase looks up the product details and opens the
 * Play purchase flow. The result comes back through onPurchasesUpdated, which passes purchases to
 * handlePurchases; that method filters them by selectedProductId, checks their signatures and
 * consumes them. At startup a client is connected, and any owned "inapp" purchases it reports also
 * go to handlePurchases.
 */
package com.prisanex.belbetia;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

/**
 * Tip screen with three one-time "inapp" products: "1coffee", "5coffee" and "10coffee". A purchase
 * whose signature checks out is passed to billingClient.consumeAsync along with purchaseListener.
 */
public class DeveloperCoffe extends AppCompatActivity implements PurchasesUpdatedListener {
    LinearLayout coffee1Button, coffee5Button, coffee10Button;
    /**
     * Set by a button before each query. It is null until the first click, so purchases reported
     * by the startup query match none of the branches in handlePurchases.
     */
    public String selectedProductId;
    /**
     * Assigned in onCreate before any click can be dispatched, so the isReady() checks in the
     * click handlers never see null.
     */
    private BillingClient billingClient;

    /**
     * Only an OK result shows the thank-you toast; any other response code is ignored without a
     * message.
     */
    ConsumeResponseListener purchaseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Toast.makeText(DeveloperCoffe.this, "Thank You for buying us coffee, more Wallpapers are on the way !!!", Toast.LENGTH_LONG).show();
            }
        }
    };

    private void queryAndLaunchPurchase() {
        List<String> skuList = new ArrayList<>();
        // The query asks for a single product id, so a non-empty result holds that product's
        // details at index 0.
        skuList.add(selectedProductId);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // "inapp" selects one-time products, which can be bought again after they are consumed.
        params.setSkusList(skuList).setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        BillingFlowParams purchaseParams =
                                BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();

                        // The outcome is delivered to onPurchasesUpdated, because each client is
                        // built with this activity as its listener.
                        billingClient.launchBillingFlow(DeveloperCoffe.this, purchaseParams);
                    } else {
                        Toast.makeText(getApplicationContext(), "Purchase Item not Found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Checks the purchase data against its signature with the Play key
    private boolean verifyPurchaseSignature(String rawPurchaseData, String signature) {
        // An IOException thrown during verification counts as a failed check.
        try {
            return SignatureVerifier.verifyPurchase(AppFile.playKey, rawPurchaseData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // OK with a null list fails this test, matches none of the codes below, and reaches the
        // final else branch, which shows "Error".
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // ITEM_ALREADY_OWNED means an earlier purchase was never consumed, so owned purchases
            // are fetched again to be consumed, which lets the product be bought again.
            billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                    if (list != null) {
                        handlePurchases(list);
                    }
                }
            });
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only purchases whose getSkus() contains selectedProductId are handled. A failed signature returns
     * at once, so later purchases in the same list are left unprocessed.
     */
    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Only a PURCHASED state moves on to signature checking and consumption.
            if (purchase.getSkus().contains(selectedProductId) && (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {
                if (!verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    // Invalid purchase
                    return;
                }
                // Only unacknowledged purchases are consumed; acknowledged ones are skipped.
                if (!purchase.isAcknowledged()) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.consumeAsync(consumeParams, purchaseListener);
                }
            } else if (purchase.getSkus().contains(selectedProductId) && (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)) {
                // Pending purchase: nothing is done until it completes
            } else if (purchase.getSkus().contains(selectedProductId)) {
                purchase.getPurchaseState();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Forces a black navigation bar, no matter which color theme is saved.
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        setContentView(R.layout.activity_developer_coffe);
        // Clears the shared AppFile.coffeeChecked flag each time this screen is created.
        AppFile.coffeeChecked = false;
        coffee1Button = (LinearLayout) findViewById(R.id.coffe1);
        coffee1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is stored before the query, because both queryAndLaunchPurchase and
                // handlePurchases read it.
                selectedProductId = "1coffee";
                if (billingClient.isReady()) {
                    queryAndLaunchPurchase();
                }
                else {
                    // A new client replaces the current one, and the query runs only once setup
                    // succeeds.
                    billingClient = BillingClient.newBuilder(DeveloperCoffe.this)
                            .enablePendingPurchases()
                            .setListener(DeveloperCoffe.this)
                            .build();
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                queryAndLaunchPurchase();
                            } else {
                                Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onBillingServiceDisconnected() {
                        }
                    });
                }
            }
        });
        // Same flow as the first button, for "5coffee".
        coffee5Button = (LinearLayout) findViewById(R.id.coffe5);
        coffee5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedProductId = "5coffee";
                if (billingClient.isReady()) {
                    queryAndLaunchPurchase();
                }
                else {
                    billingClient = BillingClient.newBuilder(DeveloperCoffe.this)
                            .enablePendingPurchases()
                            .setListener(DeveloperCoffe.this)
                            .build();
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                queryAndLaunchPurchase();
                            } else {
                                Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                        }
                    });
                }
            }
        });
        // Same flow as the first button, for "10coffee".
        coffee10Button = (LinearLayout) findViewById(R.id.coffe10);
        coffee10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedProductId = "10coffee";
                if (billingClient.isReady()) {
                    queryAndLaunchPurchase();
                }
                else {
                    billingClient = BillingClient.newBuilder(DeveloperCoffe.this)
                            .enablePendingPurchases()
                            .setListener(DeveloperCoffe.this)
                            .build();
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                queryAndLaunchPurchase();
                            } else {
                                Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                        }
                    });
                }
            }
        });
        ImageButton back = (ImageButton)findViewById(R.id.backToMain);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // This client is created after the listeners are registered but before any click can be
        // handled.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(DeveloperCoffe.this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Owned one-time purchases are fetched at startup, and a non-empty list is
                    // passed to handlePurchases.
                    billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
                            if (purchases != null && purchases.size() > 0) {
                                handlePurchases(purchases);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the client currently stored in billingClient is disconnected.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
