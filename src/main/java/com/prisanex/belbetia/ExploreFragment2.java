package com.prisanex.belbetia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.belbetia.adapters.WallpaperAdapter;

import billing.BillingManager;

import c1.t_2;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.u_2;

import dialogs.ProDialog;

import models.WallpaperItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreFragment2 extends Fragment {

    private FirebaseAuth auth;
    private u_2 currentUser;
    private static View exploreView;
    private static RelativeLayout loadingLayout;
    RecyclerView recyclerView;
    View rootView;
    WallpaperAdapter adapter;
    List items;
    ProgressBar progressBar;
    GridLayoutManager layoutManager;
    int pageCounter = 0;
    String deviceType;
    SharedPreferences prefs, statusPrefs;
    SharedPreferences.Editor prefsEditor;
    Boolean statusFlag = false;
    RadioGroup deviceGroup;
    RadioButton device1Button, device2Button, device3Button;
    RelativeLayout deviceLayout;
    String exploreUrl = AppFile.imageListUrl + "explore.php";
    ProgressDialog progressDialog;
    int totalPages = 0;
    int currentPage = 1;
    private boolean isScrolling = true;
    int firstVisibleItem, totalItems, visibleCount;
    c1.n_2 requestQueue;
    boolean firstLoad = true;
    MenuItem proMenuItem;

    private PrefsManager purchasePrefs;
    BillingHelper billingHelper;
    Boolean isPro = false;
    public String[] prices;
    private BillingManager billingManager;
    String purchaseUpdateUrl = AppFile.appDataUrl + "jupdatepurchase.php";

    // Loads the next page once the user has scrolled to the end of the list
    private void addScrollListener() {
        this.recyclerView.addOnScrollListener(new RecyclerView.u_2() {
            @Override
            public void a(RecyclerView recyclerView, int i) {
                super.a(recyclerView, i);
                if (i == 1) {
                    ExploreFragment2.this.isScrolling = true;
                }
            }

            @Override
            public void b(RecyclerView recyclerView, int i, int i2) {
                super.b(recyclerView, i, i2);
                ExploreFragment2 exploreFragment2 = ExploreFragment2.this;
                exploreFragment2.firstVisibleItem = ExploreFragment2.this.layoutManager.K();
                ExploreFragment2.this.totalItems = ExploreFragment2.this.layoutManager.Z();
                ExploreFragment2.this.visibleCount = ExploreFragment2.this.layoutManager.b2();
                if (ExploreFragment2.this.isScrolling && ExploreFragment2.this.firstVisibleItem + ExploreFragment2.this.visibleCount == ExploreFragment2.this.totalItems) {
                    ExploreFragment2.this.isScrolling = false;
                    if (ExploreFragment2.this.totalPages > ExploreFragment2.this.currentPage) {
                        ExploreFragment2.this.currentPage++;
                        ExploreFragment2.this.exploreUrl = AppFile.imageListUrl + "explore.php?currentpage=" + ExploreFragment2.this.currentPage;
                        ExploreFragment2.this.loadItems();
                        ExploreFragment2.loadingLayout.setVisibility(0);
                    }
                }
            }
        });
    }

    private void showDeviceDialog() {
        ViewGroup viewGroup = (ViewGroup) i().findViewById(android.R.id.content);
        View inflate = LayoutInflater.from(i()).inflate(R.layout.device_dialog, viewGroup, false);
        this.deviceGroup = (RadioGroup) inflate.findViewById(R.id.radioGrpDevice);
        this.device1Button = (RadioButton) inflate.findViewById(R.id.device1);
        this.device2Button = (RadioButton) inflate.findViewById(R.id.device2);
        this.device3Button = (RadioButton) inflate.findViewById(R.id.device3);
        this.deviceLayout = (RelativeLayout) inflate.findViewById(R.id.layDevice);
        this.device1Button.setText(AppFile.deviceLabel1);
        this.device2Button.setText(AppFile.deviceLabel2);
        this.device3Button.setText(AppFile.deviceLabel3);
        if (this.deviceType.equals("S20")) {
            this.device1Button.toggle();
        } else if (this.deviceType.equals("S21")) {
            this.device2Button.toggle();
        } else if (this.deviceType.equals("S24 Ultra")) {
            this.device3Button.toggle();
        }
        this.deviceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.device1) {
                    ExploreFragment2.this.prefsEditor.putString("type", "S20");
                    ExploreFragment2.this.prefsEditor.apply();
                } else if (i == R.id.device2) {
                    ExploreFragment2.this.prefsEditor.putString("type", "S21");
                    ExploreFragment2.this.prefsEditor.apply();
                } else if (i == R.id.device3) {
                    ExploreFragment2.this.prefsEditor.putString("type", "S24 Ultra");
                    ExploreFragment2.this.prefsEditor.apply();
                }
                // Restart the activity so the new device type takes effect
                ExploreFragment2.this.i().finish();
                ExploreFragment2.this.i().overridePendingTransition(0, 0);
                ExploreFragment2.this.i().startActivity(ExploreFragment2.this.i().getIntent());
                ExploreFragment2.this.i().overridePendingTransition(0, 0);
            }
        });
        androidx.appcompat.app.c_2.a_2 aVar = new androidx.appcompat.app.c_2.a_2(i());
        aVar.i(inflate);
        aVar.a().show();
    }

    private void showCrossPromo(View view) {
        ViewGroup viewGroup = (ViewGroup) view.findViewById(android.R.id.content);
        View inflate = LayoutInflater.from(o()).inflate(R.layout.cross_promo, viewGroup, false);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.header);
        ImageView imageView2 = (ImageView) inflate.findViewById(R.id.icon);
        TextView textView = (TextView) inflate.findViewById(R.id.appTitle);
        TextView textView2 = (TextView) inflate.findViewById(R.id.appDescription);
        ((Button) inflate.findViewById(R.id.checkout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                try {
                    ExploreFragment2.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + AppFile.sharedTextE)));
                    return;
                } catch (ActivityNotFoundException unused) {
                    ExploreFragment2.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + AppFile.sharedTextE)));
                }
            }
        });
        com.bumptech.glide.b_2.u(this).j().A0(AppFile.sharedTextB).t0(new b2.b_2(imageView2) {
            @Override
            public void c(Object obj, c2.b_2 b_2Var) {
                showBitmap((Bitmap) obj, b_2Var);
            }

            public void showBitmap(Bitmap bitmap, c2.b_2 b_2Var) {
                imageView2.setImageBitmap(bitmap);
            }
        });
        ((com.bumptech.glide.j_2) com.bumptech.glide.b_2.u(this).j().A0(AppFile.sharedTextA).X(R.mipmap.ic_launcher)).t0(new b2.b_2(imageView) {
            @Override
            public void c(Object obj, c2.b_2 b_2Var) {
                showBitmap((Bitmap) obj, b_2Var);
            }

            public void showBitmap(Bitmap bitmap, c2.b_2 b_2Var) {
                imageView.setImageBitmap(bitmap);
            }
        });
        textView.setText(AppFile.sharedTextC);
        textView2.setText(AppFile.sharedTextD);
        androidx.appcompat.app.c_2.a_2 aVar = new androidx.appcompat.app.c_2.a_2(o());
        aVar.i(inflate);
        Dialog a2 = aVar.a();
        a2.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        a2.show();
    }

    @Override
    public void A1(boolean z) {
        super.A1(z);
        if (z && ((MainActivity) i()) != null && MainActivity.proUnlocked) {
            this.adapter.notifyDataSetChanged();
            MainActivity.proUnlocked = false;
        }
    }

    @Override
    public void F0() {
        super.F0();
    }

    public void sendProUpdate() {
        c1.m_2 stringPostRequest = new d1.k_2(1, this.purchaseUpdateUrl, new c1.o_2.b_2<String>() {
            @Override
            public void a(String str) {
            }
        }, new c1.o_2.a_2() {
            @Override
            public void a(t_2 volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> o() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("email", ExploreFragment2.this.currentUser.r());
                hashMap.put("uid", ExploreFragment2.this.currentUser.z());
                hashMap.put("pro", "1");
                hashMap.put("orderid", AppFile.planType);
                hashMap.put("key", AppFile.apiKey3);
                return hashMap;
            }
        };
        stringPostRequest.N(new c1.e_2(30000, 1, 1.0f));
        d1.l_2.a(o()).a(stringPostRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.rootView = view;
    }

    public void parseExploreItems(JSONObject jSONObject) {
        try {
            JSONArray jSONArray = jSONObject.getJSONArray("explore");
            for (int i = 0; i < jSONArray.length(); i++) {
                if (i == 6) {
                    // Ad slot (view type 2) before the seventh item for non-pro users
                    if (!this.isPro) {
                        WallpaperItem wallpaperItem = new WallpaperItem();
                        wallpaperItem.setViewType(2);
                        this.items.add(wallpaperItem);
                    }
                    WallpaperItem wallpaperItem2 = new WallpaperItem();
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                    String string = jSONObject2.getString("img");
                    String string2 = jSONObject2.getString("category");
                    String string3 = jSONObject2.getString("downloads");
                    String string4 = jSONObject2.getString("description");
                    String string5 = jSONObject2.getString("size");
                    String string6 = jSONObject2.getString("id");
                    String string7 = jSONObject2.getString("res");
                    int i2 = jSONObject2.getInt("pro");
                    wallpaperItem2.setImageUrl(string);
                    if (this.deviceType.equals("S20")) {
                        wallpaperItem2.setDeviceName("S23 Ultra");
                    } else if (this.deviceType.equals("S24 Ultra")) {
                        wallpaperItem2.setDeviceName(string2);
                    } else {
                        wallpaperItem2.setDeviceName("S23");
                    }
                    wallpaperItem2.setDescription(string4);
                    wallpaperItem2.setDownloads(string3);
                    wallpaperItem2.setSize(string5);
                    wallpaperItem2.setId(string6);
                    wallpaperItem2.setResolution(string7);
                    wallpaperItem2.setPro(i2);
                    wallpaperItem2.setViewType(1);
                    this.items.add(wallpaperItem2);
                } else {
                    WallpaperItem wallpaperItem3 = new WallpaperItem();
                    JSONObject jSONObject3 = jSONArray.getJSONObject(i);
                    String string8 = jSONObject3.getString("img");
                    String string9 = jSONObject3.getString("category");
                    String string10 = jSONObject3.getString("downloads");
                    String string11 = jSONObject3.getString("description");
                    String string12 = jSONObject3.getString("size");
                    String string13 = jSONObject3.getString("res");
                    String string14 = jSONObject3.getString("id");
                    int i3 = jSONObject3.getInt("pro");
                    wallpaperItem3.setImageUrl(string8);
                    if (this.deviceType.equals("S20")) {
                        wallpaperItem3.setDeviceName("S23 Ultra");
                    } else if (this.deviceType.equals("S24 Ultra")) {
                        wallpaperItem3.setDeviceName(string9);
                    } else {
                        wallpaperItem3.setDeviceName("S23");
                    }
                    wallpaperItem3.setDescription(string11);
                    wallpaperItem3.setDownloads(string10);
                    wallpaperItem3.setSize(string12);
                    wallpaperItem3.setId(string14);
                    wallpaperItem3.setResolution(string13);
                    wallpaperItem3.setPro(i3);
                    wallpaperItem3.setViewType(1);
                    this.items.add(wallpaperItem3);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.adapter.notifyDataSetChanged();
        addScrollListener();
    }

    public void loadItems() {
        c1.m_2 headersBodyRequest = new HeadersBodyRequest(1, exploreUrl, new c1.o_2.b_2<HeadersBodyRequest.ResponseData>() {
            @Override
            public void a(HeadersBodyRequest.ResponseData responseData) {
                ExploreFragment2.loadingLayout.setVisibility(8);
                ExploreFragment2.this.progressBar.setVisibility(8);
                try {
                    ExploreFragment2.this.totalPages = Integer.parseInt((String) responseData.headers.get("pages"));
                    String str = responseData.body;
                    JSONObject jSONObject = new JSONObject(str);
                    ExploreFragment2.this.parseExploreItems(jSONObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new c1.o_2.a_2() {
            @Override
            public void a(t_2 volleyError) {
                ExploreFragment2.this.loadItems();
                ExploreFragment2.loadingLayout.setVisibility(8);
                ExploreFragment2.this.progressBar.setVisibility(8);
            }
        }) {
            @Override
            protected Map<String, String> o() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("app", "ultrapix");
                hashMap.put("key", AppFile.apiKey3);
                return hashMap;
            }
        };
        headersBodyRequest.N(new c1.e_2(30000, 30, 1.0f));
        if (this.requestQueue == null) {
            this.requestQueue = d1.l_2.a(i());
        }
        this.requestQueue.a(headersBodyRequest);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.toolbar_search, menu);
        if (this.isPro) {
            this.proMenuItem = menu.findItem(R.id.pro_button);
            this.proMenuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        exploreView = layoutInflater.inflate(R.layout.fragment_explore, viewGroup, false);
        t1(true);
        this.purchasePrefs = PrefsManager.getInstance(o(), "belbetia_default");
        this.isPro = Boolean.valueOf(this.purchasePrefs.getBoolean("pro_status", false));
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        this.auth = firebaseAuth;
        this.currentUser = firebaseAuth.c();
        this.prices = new String[]{"$4.00", "$6.00", "$9.99"};
        BillingHelper billingHelper = new BillingHelper(i());
        this.billingHelper = billingHelper;
        billingHelper.buildBillingClient();
        this.billingHelper.setProStatusListener(new BillingHelper.ProStatusListener() {
            @Override
            public void onProChecked(boolean proStatus) {
                if (proStatus) {
                    ExploreFragment2.this.purchasePrefs.putBoolean("pro_status", proStatus);
                    ExploreFragment2.this.isPro = Boolean.TRUE;
                    if (ExploreFragment2.this.currentUser != null) {
                        ExploreFragment2.this.sendProUpdate();
                    }
                    ExploreFragment2.this.i().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ExploreFragment2.this.startActivity(new Intent(ExploreFragment2.this.i(), MainActivity.class));
                            ExploreFragment2.this.i().finish();
                            Toast.makeText(ExploreFragment2.this.i(), "Please Restart the App to activate Premium version", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                ExploreFragment2.this.progressDialog.dismiss();
            }
        });

        BillingManager billingManager2 = new BillingManager(i());
        this.billingManager = billingManager2;
        billingManager2.startConnection();
        this.billingManager.setCallback(new BillingManager.BillingCallback() {
            @Override
            public void onPurchasesRefreshed() {
            }

            @Override
            public void onUnlocked(boolean z, String str, String str2) {
                if (z) {
                    ExploreFragment2.this.purchasePrefs.putBoolean("pro_status", true);
                    if (ExploreFragment2.this.currentUser != null) {
                        ExploreFragment2.this.sendProUpdate();
                    } else {
                        Toast.makeText(ExploreFragment2.this.o(), "Thank You for purchasing the Pro version. Please Restart the App to remove ads", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onPricesLoaded(String[] strArr) {
                Log.d("pricelistx", strArr[0].toString());
                String[] prices = ExploreFragment2.this.prices;
                prices[0] = strArr[0];
                prices[1] = strArr[2];
                prices[2] = strArr[1];
            }
        });

        this.prefs = u0.b_2.a(i());
        SharedPreferences.Editor edit = prefs.edit();
        this.prefsEditor = edit;
        this.deviceType = this.prefs.getString("type", "S20");
        SharedPreferences prefs = u0.b_2.a(i());
        this.statusPrefs = prefs;
        this.statusFlag = Boolean.valueOf(prefs.getBoolean("status", false));
        this.items = new ArrayList();
        this.recyclerView = (RecyclerView) exploreView.findViewById(R.id.recentRecycler);
        this.progressBar = (ProgressBar) exploreView.findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) exploreView.findViewById(R.id.loadItemsLayout_recyclerView);
        this.recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(i(), 2);
        this.layoutManager = gridLayoutManager;
        // Wallpapers take one column, other view types span the full row
        gridLayoutManager.f3(new GridLayoutManager.c_2() {
            @Override
            public int f(int i) {
                return ExploreFragment2.this.adapter.getItemViewType(i) == 1 ? 1 : 2;
            }
        });
        this.recyclerView.setLayoutManager(this.layoutManager);
        WallpaperAdapter wallpaperAdapter = new WallpaperAdapter(this.items, i());
        this.adapter = wallpaperAdapter;
        this.recyclerView.setAdapter(wallpaperAdapter);
        RecyclerView.m_2 itemAnimator = this.recyclerView.getItemAnimator();
        if (itemAnimator instanceof androidx.recyclerview.widget.m_2) {
            ((androidx.recyclerview.widget.m_2) itemAnimator).Q(false);
        }
        this.progressBar.setVisibility(0);
        loadItems();
        if (AppFile.sharedFlagG) {
            showCrossPromo(exploreView);
        }
        return exploreView;
    }

    @Override
    public boolean y0(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.community:
                if (this.statusFlag.booleanValue()) {
                    intent = new Intent(o(), Community.class);
                } else {
                    intent = new Intent(o(), SignIn.class);
                }
                startActivity(intent);
                i().overridePendingTransition(17432576, 17432577);
                return true;
            case R.id.edit:
                showDeviceDialog();
                return true;
            case R.id.pro_button:
                ProDialog proDialog = new ProDialog(o());
                proDialog.show(R.layout.pro_upgrade_dialog, true, true, this.prices, new ProDialog.ProDialogListener() {
                    @Override
                    public void onTipSmall() {
                        ExploreFragment2.this.billingManager.purchase("proversion_tip_small");
                    }

                    @Override
                    public void onRestore() {
                        ExploreFragment2 exploreFragment2 = ExploreFragment2.this;
                        exploreFragment2.progressDialog = new ProgressDialog(exploreFragment2.o());
                        ExploreFragment2.this.progressDialog.setCancelable(false);
                        ExploreFragment2.this.progressDialog.setMessage("Restoring Purchases ...!");
                        ExploreFragment2.this.progressDialog.show();
                        ExploreFragment2.this.billingHelper.restorePurchases();
                    }

                    @Override
                    public void onProVersion() {
                        ExploreFragment2.this.billingManager.purchase("proversion");
                    }

                    @Override
                    public void onTipBig() {
                        ExploreFragment2.this.billingManager.purchase("proversion_tip_big");
                    }
                });
                return true;
            case R.id.search_button:
                startActivity(new Intent(o(), search_activity.class));
                i().overridePendingTransition(17432576, 17432577);
                return true;
            default:
                return true;
        }
    }
}
