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

/**
 * Tip screen with three one-time "inapp" products: "1coffee", "5coffee" and "10coffee". A purchase
 * whose signature checks out is passed to billingClient.b along with purchaseListener.
 */
public class DeveloperCoffe extends AppCompatActivity implements b1.i_2 {
    LinearLayout coffee1Button, coffee5Button, coffee10Button;
    public String selectedProductId;
    private com.android.billingclient.api.a_2 billingClient;

    /**
     * Thanks the user only when the result code is 0; any other result shows nothing.
     */
    b1.e_2 purchaseListener = new b1.e_2() {
        @Override
        public void a(com.android.billingclient.api.d_2 billingResult, String purchaseToken) {
            if (billingResult.b() == 0) {
                Toast.makeText(DeveloperCoffe.this, "Thank You for buying us coffee, more Wallpapers are on the way !!!", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Needs selectedProductId set by a button first. Only the first returned SkuDetails is
     * launched, since the query asks for a single id.
     */
    private void queryAndLaunchPurchase() {
        List<String> skuList = new ArrayList<>();
        skuList.add(selectedProductId);

        com.android.billingclient.api.g_2.a_2 params = com.android.billingclient.api.g_2.c();
        params.b(skuList).c("inapp");

        billingClient.j(params.a(), new b1.k_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult, List skuDetailsList) {
                if (billingResult.b() == 0) {
                    // A null or empty list means the id matched no product in the store.
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        com.android.billingclient.api.c_2 purchaseParams =
                                com.android.billingclient.api.c_2.a()
                                        .c((SkuDetails) skuDetailsList.get(0))
                                        .a();

                        billingClient.e(DeveloperCoffe.this, purchaseParams);
                    } else {
                        Toast.makeText(getApplicationContext(), "Purchase Item not Found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), " Error " + billingResult.a(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Checks the purchase data against its signature with the Play key
    private boolean verifyPurchaseSignature(String rawPurchaseData, String signature) {
        try {
            return SignatureVerifier.verifyPurchase(AppFile.playKey, rawPurchaseData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void a(com.android.billingclient.api.d_2 billingResult, List purchases) {
        if (billingResult.b() == 0 && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.b() == 7) {
            billingClient.i("inapp", new b1.h_2() {
                @Override
                public void a(com.android.billingclient.api.d_2 billingResult, List list) {
                    if (list != null) {
                        handlePurchases(list);
                    }
                }
            });
        } else if (billingResult.b() == 1) {
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.a(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only purchases whose g() contains selectedProductId are handled. A failed signature returns
     * at once, so later purchases in the same list are left unprocessed.
     */
    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.g().contains(selectedProductId) && (purchase.d() == 1)) {
                if (!verifyPurchaseSignature(purchase.b(), purchase.f())) {
                    // Invalid purchase
                    return;
                }
                if (!purchase.h()) {
                    b1.d_2 r = b1.d_2.b()
                            .b(purchase.e())
                            .a();
                    billingClient.b(r, purchaseListener);
                }
            } else if (purchase.g().contains(selectedProductId) && (purchase.d() == 2)) {
                // Pending purchase: nothing is done until it completes
            } else if (purchase.g().contains(selectedProductId)) {
                purchase.d();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        setContentView(R.layout.activity_developer_coffe);
        // Reset on every visit to this screen.
        AppFile.coffeeChecked = false;
        coffee1Button = (LinearLayout) findViewById(R.id.coffe1);
        coffee1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedProductId = "1coffee";
                // onCreate always sets the field before any click can arrive. If the client is not
                // ready, a new one is built and connected, and the purchase flow starts only once
                // its setup reports 0.
                if (billingClient.d()) {
                    queryAndLaunchPurchase();
                }
                else {
                    billingClient = com.android.billingclient.api.a_2.f(DeveloperCoffe.this)
                            .b()
                            .c(DeveloperCoffe.this)
                            .a();
                    billingClient.k(new b1.c_2() {
                        @Override
                        public void a(com.android.billingclient.api.d_2 billingResult) {
                            if (billingResult.b() == 0) {
                                queryAndLaunchPurchase();
                            } else {
                                Toast.makeText(getApplicationContext(), "Error " + billingResult.a(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void b() {
                        }
                    });
                }
            }
        });
        coffee5Button = (LinearLayout) findViewById(R.id.coffe5);
        coffee5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedProductId = "5coffee";
                if (billingClient.d()) {
                    queryAndLaunchPurchase();
                }
                else {
                    billingClient = com.android.billingclient.api.a_2.f(DeveloperCoffe.this)
                            .b()
                            .c(DeveloperCoffe.this)
                            .a();
                    billingClient.k(new b1.c_2() {
                        @Override
                        public void a(com.android.billingclient.api.d_2 billingResult) {
                            if (billingResult.b() == 0) {
                                queryAndLaunchPurchase();
                            } else {
                                Toast.makeText(getApplicationContext(), "Error " + billingResult.a(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void b() {
                        }
                    });
                }
            }
        });
        coffee10Button = (LinearLayout) findViewById(R.id.coffe10);
        coffee10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedProductId = "10coffee";
                if (billingClient.d()) {
                    queryAndLaunchPurchase();
                }
                else {
                    billingClient = com.android.billingclient.api.a_2.f(DeveloperCoffe.this)
                            .b()
                            .c(DeveloperCoffe.this)
                            .a();
                    billingClient.k(new b1.c_2() {
                        @Override
                        public void a(com.android.billingclient.api.d_2 billingResult) {
                            if (billingResult.b() == 0) {
                                queryAndLaunchPurchase();
                            } else {
                                Toast.makeText(getApplicationContext(), "Error " + billingResult.a(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void b() {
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
        // Built after the listeners are attached; onCreate finishes before any click is delivered,
        // so the handlers never see a null client.
        billingClient = com.android.billingclient.api.a_2.f(this)
                .b()
                .c(DeveloperCoffe.this)
                .a();
        billingClient.k(new b1.c_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult) {
                if (billingResult.b() == 0) {
                    // Re-reads purchases already owned, so any left from an earlier session still
                    // go through handlePurchases.
                    billingClient.i("inapp", new b1.h_2() {
                        @Override
                        public void a(com.android.billingclient.api.d_2 billingResult, List purchases) {
                            if (purchases != null && purchases.size() > 0) {
                                handlePurchases(purchases);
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

    @Override
    protected void onDestroy() {
        // Ends the billing connection with the activity; the null check covers an onCreate that
        // failed before the client was built.
        super.onDestroy();
        if (billingClient != null) {
            billingClient.c();
        }
    }
}
