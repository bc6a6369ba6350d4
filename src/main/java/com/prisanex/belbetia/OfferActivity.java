/*
 * Wires one buy button to a BillingManager purchase of proversion. When the callback reports a
 * purchase, it records pro status and returns to MainActivity. The sale extra only changes the
 * offer text.
 */
package com.prisanex.belbetia;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingManager;

/**
 * Sells pro: MainActivity opens it with the "sale" (percent off) extra, the community feed without.
 */
public class OfferActivity extends AppCompatActivity {
    BillingManager billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);

        // Defaults to 0, so without the extra the layout's own text stays.
        int sale = getIntent().getIntExtra("sale", 0);
        if (sale > 0) {
            ((TextView) findViewById(R.id.offerText)).setText(sale + "% off Pro: every wallpaper, no ads.");
        }

        final PrefsManager prefs = PrefsManager.getInstance(this, "belbetia_default");
        billing = new BillingManager(this);
        billing.startConnection();
        billing.setCallback(new BillingManager.BillingCallback() {
            @Override
            public void onUnlocked(boolean purchased, String plan, String sku) {
                // Only a completed purchase acts, and the flag is stored first, ahead of the
                // posted UI work.
                if (purchased) {
                    prefs.putBoolean("pro_status", true);
                    // The toast, navigation and finish are posted to the main thread, whatever
                    // thread the callback arrives on. finish removes the offer from the back
                    // stack.
                    runOnUiThread(() -> {
                        Toast.makeText(OfferActivity.this, "Thank You for purchasing the Pro version.", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(OfferActivity.this, MainActivity.class));
                        finish();
                    });
                }
            }

            @Override
            public void onPurchasesRefreshed() {
            }

            @Override
            public void onPricesLoaded(String[] prices) {
            }
        });
        findViewById(R.id.buy).setOnClickListener(view -> billing.purchase("proversion"));
    }
}
