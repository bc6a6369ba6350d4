package app.billing;

import android.app.Activity;
import android.widget.Toast;

import b1.b_2;
import b1.e_2;
import b1.g_2;
import b1.i_2;
import b1.j_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.prisanex.belbetia.AppFile;
import com.prisanex.belbetia.SignatureVerifier;

import java.io.IOException;
import java.util.List;

import y4.c_2;

/**
 * Receives purchase updates because every client it builds registers this object as listener.
 * setCallback and startConnection must run before purchase or any result arrives, since both
 * fields are dereferenced without checks.
 */
public class BillingManager implements i_2 {

    private String productId;
    private com.android.billingclient.api.a_2 billingClient;
    private Activity activity;
    private BillingCallback purchaseCallback;

    e_2 consumeListener = new e_2() {
        @Override
        public void a(d_2 result, String s) {
            result.b();
        }
    };
    b_2 acknowledgeListener = new b_2() {
        @Override
        public void a(d_2 result) {
            if (result.b() == 0) {
                if (AppFile.planType.equals(""))
                    AppFile.planType = "coupon";
                purchaseCallback.onUnlocked(true, AppFile.planType, productId);
                activity.recreate();
            }
        }
    };

    private void queryProducts() {
        f_2 queryParams = f_2.a()
                .b(c_2.v(
                        f_2.b_2.a()
                                .b("proversion")
                                .c("inapp")
                                .a(),
                        f_2.b_2.a()
                                .b("proversion_tip_small")
                                .c("inapp")
                                .a(),
                        f_2.b_2.a()
                                .b("proversion_tip_big")
                                .c("inapp")
                                .a()
                ))
                .a();

        billingClient.g(queryParams, new g_2() {
            @Override
            public void a(d_2 billingResult, List list) {
                if (billingResult.b() == 0) {
                    if (list != null && list.size() > 0) {
                        String[] priceArray = new String[]{
                                ((com.android.billingclient.api.e_2) list.get(0)).a().a(),
                                ((com.android.billingclient.api.e_2) list.get(1)).a().a(),
                                ((com.android.billingclient.api.e_2) list.get(2)).a().a(),
                        };
                        purchaseCallback.onPricesLoaded(priceArray);
                    } else {
                        Toast.makeText(activity, "Purchase Item not Found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, " Error " + billingResult.a(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void launchPurchaseFlow() {
        c_2 productList = c_2.u(
                f_2.b_2.a()
                        .b(productId)
                        .c("inapp")
                        .a()
        );

        f_2 queryParams = f_2.a()
                .b(productList)
                .a();

        billingClient.g(queryParams, new g_2() {
            @Override
            public void a(d_2 billingResult, List list) {
                if (billingResult.b() == 0) {
                    if (list != null && list.size() > 0) {
                        c_2 products = c_2.u(
                                com.android.billingclient.api.c_2.b_2.a()
                                        .b((com.android.billingclient.api.e_2) list.get(0))
                                        .a()
                        );
                        com.android.billingclient.api.c_2 billingFlowParams = com.android.billingclient.api.c_2.a()
                                .b(products)
                                .a();
                        billingClient.e(activity, billingFlowParams);
                    } else {
                        Toast.makeText(activity, "Purchase Item not Found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, " Error " + billingResult.a(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Results are delivered through this; onUnlocked receives the plan type and the product id.
     */
    static public interface BillingCallback {
        void onUnlocked(boolean purchased, String plan, String sku);

        void onPurchasesRefreshed();

        void onPricesLoaded(String[] prices);

    }

    public BillingManager(Activity act) {
        activity = act;
    }

    @Override
    public void a(d_2 billingResult, List purchases) {
        if (billingResult.b() == 0 && purchases != null) {
            purchaseCallback.onPurchasesRefreshed();
            processPurchases(purchases);
        } else if (billingResult.b() == 7) {
            billingClient.h(j_2.a().b("inapp").a(), new b1.h_2() {
                @Override
                public void a(d_2 result, List list) {
                    if (list != null) {
                        processPurchases(list);
                    }
                }
            });
        } else if (billingResult.b() == 1) {
            Toast.makeText(activity, "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Error " + billingResult.a(), Toast.LENGTH_SHORT).show();
        }
    }

    void processPurchases(List<Purchase> purchases) {
        // Only purchases listing the current productId and whose state is 1 are handled, so
        // productId must already be set by purchase.
        for (Purchase purchase : purchases) {
            if (purchase.c().contains(productId)) {
                if (purchase.d() == 1) {
                    // A purchase that fails verification stops all further processing
                    if (!verifySignature(purchase.b(), purchase.f())) {
                        return;
                    }
                    // unlock the item
                    AppFile.planType = purchase.a();

                    // Already acknowledged purchases unlock at once; others are acknowledged first
                    // and unlock in acknowledgeListener.
                    if (purchase.h()) {
                        AppFile.planType = purchase.a();
                        if (AppFile.planType.equals(""))
                            AppFile.planType = "coupon";
                        purchaseCallback.onUnlocked(true, AppFile.planType, productId);
                        activity.recreate();
                    } else {
                        b1.a_2 params = b1.a_2.b()
                                .b(purchase.e())
                                .a();
                        billingClient.a(params, acknowledgeListener);
                    }
                }
            }
        }
    }

    /**
     * An IOException from verification counts as a failed check.
     */
    private boolean verifySignature(String purchaseData, String signature) {
        try {
            return SignatureVerifier.verifyPurchase(
                    AppFile.playKey, purchaseData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    public void startConnection() {
        billingClient = com.android.billingclient.api.a_2.f(activity)
                .b()
                .c(this)
                .a();

        // When the new client is not ready, a second one is built and connected; products are
        // queried only after a 0 result.
        if (billingClient.d()) {
            queryProducts();
        } else {
            billingClient = com.android.billingclient.api.a_2.f(activity)
                    .b()
                    .c(this)
                    .a();
            billingClient.k(new b1.c_2() {
                @Override
                public void a(d_2 result) {
                    if (result.b() == 0) {
                        queryProducts();
                    } else {
                        Toast.makeText(activity, "Error " + result.a(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void b() {
                }
            });
        }
    }

    public void purchase(String sku) {
        // Stored first because the purchase flow, processPurchases and acknowledgeListener all
        // match against it.
        productId = sku;
        // Reuses the client when ready; otherwise rebuilds it and launches the flow only after a 0
        // connection result.
        if (billingClient.d()) {
            launchPurchaseFlow();
        } else {
            billingClient = com.android.billingclient.api.a_2.f(activity)
                    .b()
                    .c(this)
                    .a();

            billingClient.k(new b1.c_2() {
                @Override
                public void a(d_2 result) {
                    if (result.b() == 0) {
                        launchPurchaseFlow();
                    } else {
                        Toast.makeText(activity, "Error " + result.a(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void b() {
                }
            });

        }
    }

    public void setCallback(BillingCallback callback) {
        purchaseCallback = callback;
    }
}
