/*
 * Shows a two-column, paged grid of wallpapers fetched from a remote listing, and hosts the
 * screen's purchase and menu actions. onCreateView reads the stored pro status and device type,
 * wires the grid and adapter, then calls loadItems. Each response sets the page count, and
 * parseExploreItems appends WallpaperItem entries to the shared items list and re-attaches the
 * scroll listener, which requests the next page when the user reaches the end. BillingHelper
 * restores purchases and reports pro status, while BillingManager makes purchases and supplies
 * prices; either one can store pro_status and post it through sendProUpdate. Changing the device
 * type or gaining pro restarts the activity so the new state is read on creation.
 */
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

import app.billing.BillingManager;

import com.android.volley.VolleyError;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import dialogs.ProDialog;

import models.WallpaperItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Most fields are written by network or billing callbacks and read later by view callbacks, so
 * their values reflect the last response that arrived.
 */
public class ExploreFragment2 extends Fragment {

    private FirebaseAuth auth;
    private FirebaseUser currentUser;
    private View exploreView;
    private RelativeLayout loadingLayout;
    RecyclerView recyclerView;
    View rootView;
    WallpaperAdapter adapter;
    /**
     * Backing list handed to WallpaperAdapter; it is only appended to and never replaced, so the
     * adapter always sees the same instance. It holds view type 1 wallpapers and view type 2 ad
     * slots.
     */
    List items;
    ProgressBar progressBar;
    GridLayoutManager layoutManager;
    int pageCounter = 0;
    /**
     * Stored "type" preference, default "S20"; it picks the preselected radio button and the
     * category text given to each parsed item.
     */
    String deviceType;
    SharedPreferences prefs, statusPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * From the "status" preference; it makes the community menu item open Community instead of
     * SignIn.
     */
    Boolean statusFlag = false;
    RadioGroup deviceGroup;
    RadioButton device1Button, device2Button, device3Button;
    RelativeLayout deviceLayout;
    /**
     * Target of loadItems; the first request uses it bare, and later ones get a currentpage query
     * added by the scroll listener.
     */
    String exploreUrl = AppFile.imageListUrl + "explore.php";
    ProgressDialog progressDialog;
    /**
     * Set from the "pages" response header; while it is 0 the scroll listener never loads more.
     */
    int totalPages = 0;
    /**
     * Page last requested; starts at 1 to stand for the initial bare request.
     */
    int currentPage = 1;
    // Resends of a failed load since the last answer; three at most.
    int errorRetries = 0;
    /**
     * Gate so one drag loads at most one page: it is cleared when a load is triggered and set
     * again when a new drag begins.
     */
    private boolean isScrolling = true;
    int firstVisibleItem, totalItems, visibleCount;
    RequestQueue requestQueue;
    boolean firstLoad = true;
    MenuItem proMenuItem;

    private PrefsManager purchasePrefs;
    BillingHelper billingHelper;
    /**
     * Read from pro_status in onCreateView; it hides the pro menu item and suppresses ad slots in
     * parsed pages.
     */
    Boolean isPro = false;
    /**
     * Default labels shown by ProDialog until onPricesLoaded overwrites them in place; the dialog
     * is handed this same array.
     */
    public String[] prices;
    private BillingManager billingManager;
    String purchaseUpdateUrl = AppFile.appDataUrl + "jupdatepurchase.php";

    // Loads the next page once the user has scrolled to the end of the list
    private void addScrollListener() {
        // This runs after every parsed page, so existing listeners are cleared first; otherwise
        // each page would add another listener and one scroll could fire several loads.
        this.recyclerView.clearOnScrollListeners();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                super.onScrollStateChanged(recyclerView, i);
                // State 1 is RecyclerView's dragging state, so a fresh drag re-arms the load
                // trigger.
                if (i == 1) {
                    ExploreFragment2.this.isScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ExploreFragment2 exploreFragment2 = ExploreFragment2.this;
                // firstVisibleItem receives the on-screen child count and visibleCount the first
                // visible position; their sum equals the item count exactly when the last item is
                // on screen. Example: 6 children shown from position 14 of 20 items gives 6 + 14 =
                // 20.
                exploreFragment2.firstVisibleItem = ExploreFragment2.this.layoutManager.getChildCount();
                ExploreFragment2.this.totalItems = ExploreFragment2.this.layoutManager.getItemCount();
                ExploreFragment2.this.visibleCount = ExploreFragment2.this.layoutManager.findFirstVisibleItemPosition();
                if (ExploreFragment2.this.isScrolling && ExploreFragment2.this.firstVisibleItem + ExploreFragment2.this.visibleCount == ExploreFragment2.this.totalItems) {
                    ExploreFragment2.this.isScrolling = false;
                    // Example: with totalPages 3, reaching the end on page 1 requests page 2, on
                    // page 2 requests page 3, and on page 3 nothing more is fetched.
                    if (ExploreFragment2.this.totalPages > ExploreFragment2.this.currentPage) {
                        ExploreFragment2.this.currentPage++;
                        ExploreFragment2.this.exploreUrl = AppFile.imageListUrl + "explore.php?currentpage=" + ExploreFragment2.this.currentPage;
                        ExploreFragment2.this.loadItems();
                        // The footer spinner stays up until the response or error callback hides
                        // it.
                        ExploreFragment2.this.loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Lets the user pick a device type from three radio buttons labelled from AppFile. The stored
     * type preselects the matching button, and an unrecognised value leaves none checked.
     */
    private void showDeviceDialog() {
        ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.device_dialog, viewGroup, false);
        this.deviceGroup = (RadioGroup) inflate.findViewById(R.id.radioGrpDevice);
        this.device1Button = (RadioButton) inflate.findViewById(R.id.device1);
        this.device2Button = (RadioButton) inflate.findViewById(R.id.device2);
        this.device3Button = (RadioButton) inflate.findViewById(R.id.device3);
        this.deviceLayout = (RelativeLayout) inflate.findViewById(R.id.layDevice);
        this.device1Button.setText(AppFile.flagshipModelUltra23);
        this.device2Button.setText(AppFile.flagshipModel23);
        this.device3Button.setText(AppFile.flagshipModelUltra24);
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
                // Each choice writes the "type" preference with apply, which updates the in-memory
                // value at once, so the restarted activity reads the new type.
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
                ExploreFragment2.this.getActivity().finish();
                // Zero transitions on both sides make finishing and relaunching the same intent
                // look like an in-place refresh.
                ExploreFragment2.this.getActivity().overridePendingTransition(0, 0);
                ExploreFragment2.this.getActivity().startActivity(ExploreFragment2.this.getActivity().getIntent());
                ExploreFragment2.this.getActivity().overridePendingTransition(0, 0);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(inflate);
        builder.create().show();
    }

    /**
     * Builds a promo dialog from AppFile's title, description and two remote images, with a button
     * that opens the promoted app's store listing.
     */
    private void showCrossPromo(View view) {
        ViewGroup viewGroup = (ViewGroup) view.findViewById(android.R.id.content);
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.cross_promo, viewGroup, false);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.header);
        ImageView imageView2 = (ImageView) inflate.findViewById(R.id.icon);
        TextView textView = (TextView) inflate.findViewById(R.id.appTitle);
        TextView textView2 = (TextView) inflate.findViewById(R.id.appDescription);
        ((Button) inflate.findViewById(R.id.checkout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // Tries the market: scheme first; when no app handles it, the same listing is
                // opened over https instead.
                try {
                    ExploreFragment2.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + AppFile.promoPackageName)));
                    return;
                } catch (ActivityNotFoundException unused) {
                    ExploreFragment2.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + AppFile.promoPackageName)));
                }
            }
        });
        // Icon and header load as bitmaps into targets that set the bitmap directly; the header
        // shows the launcher icon until its image arrives.
        Glide.with(this).asBitmap().load(AppFile.promoIconUrl).into(new BitmapImageViewTarget(imageView2) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                showBitmap(resource, transition);
            }

            public void showBitmap(Bitmap bitmap, Transition transition) {
                imageView2.setImageBitmap(bitmap);
            }
        });
        ((RequestBuilder) Glide.with(this).asBitmap().load(AppFile.promoImageUrl).placeholder(R.mipmap.ic_launcher)).into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                showBitmap(resource, transition);
            }

            public void showBitmap(Bitmap bitmap, Transition transition) {
                imageView.setImageBitmap(bitmap);
            }
        });
        textView.setText(AppFile.promoTitle);
        textView2.setText(AppFile.promoDesc);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(inflate);
        Dialog a2 = builder.create();
        // Colour 0 is fully transparent, so only the inflated layout's own background is visible.
        a2.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        a2.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // MainActivity.proUnlocked acts as a one-shot signal: the first time this page becomes
        // visible after it is set, the grid is rebound and the flag cleared, so later visibility
        // changes skip the refresh.
        if (isVisibleToUser && getActivity() != null && MainActivity.proUnlocked) {
            this.adapter.notifyDataSetChanged();
            MainActivity.proUnlocked = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reports pro ownership for the signed-in user. Callers check that currentUser is not null
     * first, because getParams reads its email and uid. The response and any error are ignored.
     */
    public void sendProUpdate() {
        Request stringPostRequest = new StringRequest(Request.Method.POST, this.purchaseUpdateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("email", ExploreFragment2.this.currentUser.getEmail());
                hashMap.put("uid", ExploreFragment2.this.currentUser.getUid());
                hashMap.put("pro", "1");
                hashMap.put("orderid", AppFile.planType);
                hashMap.put("key", AppFile.apiKey3);
                return hashMap;
            }
        };
        // 30-second timeout, one Volley retry, and a backoff multiplier of 1.0, so the retry keeps
        // the same timeout.
        stringPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // The queue is created lazily and shared with loadItems, so whichever runs first builds
        // it.
        if (this.requestQueue == null) this.requestQueue = Volley.newRequestQueue(getContext());
        this.requestQueue.add(stringPostRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.rootView = view;
    }

    /**
     * Appends one page of entries to items and refreshes the whole adapter. A JSONException stops
     * the loop at the bad entry, but entries added before it are kept and the adapter is still
     * notified.
     */
    public void parseExploreItems(JSONObject jSONObject) {
        try {
            JSONArray jSONArray = jSONObject.getJSONArray("explore");
            for (int i = 0; i < jSONArray.length(); i++) {
                // Index 6 is parsed like every other index; the only difference is the optional ad
                // slot added ahead of it. Example: a 10-entry page for a non-pro user adds 11
                // items, with the ad after the sixth wallpaper of that page.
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
                    wallpaperItem2.setImage(string);
                    // The category shown depends on the device type: "S20" maps to the literal
                    // "S23 Ultra", "S24 Ultra" keeps the server's category, and any other type,
                    // "S21" included, maps to "S23".
                    if (this.deviceType.equals("S20")) {
                        wallpaperItem2.setCategory("S23 Ultra");
                    } else if (this.deviceType.equals("S24 Ultra")) {
                        wallpaperItem2.setCategory(string2);
                    } else {
                        wallpaperItem2.setCategory("S23");
                    }
                    wallpaperItem2.setDescription(string4);
                    wallpaperItem2.setDownloads(string3);
                    wallpaperItem2.setSize(string5);
                    wallpaperItem2.setId(string6);
                    wallpaperItem2.setResolution(string7);
                    // pro is read with getInt, so a non-numeric value throws and ends the page at
                    // this entry.
                    wallpaperItem2.setPro(i2);
                    // View type 1 takes one grid column through the span lookup; type 2 spans
                    // both.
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
                    wallpaperItem3.setImage(string8);
                    if (this.deviceType.equals("S20")) {
                        wallpaperItem3.setCategory("S23 Ultra");
                    } else if (this.deviceType.equals("S24 Ultra")) {
                        wallpaperItem3.setCategory(string9);
                    } else {
                        wallpaperItem3.setCategory("S23");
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
        // The scroll listener is attached only after parsing, so no paging can start before
        // totalPages is known.
        this.adapter.notifyDataSetChanged();
        addScrollListener();
    }

    /**
     * POSTs the app name and key to exploreUrl. HeadersBodyRequest returns both headers and body,
     * so the page count can be read from a header. Each call builds a new request, so a resend
     * from the error path uses whatever exploreUrl holds at that moment.
     */
    public void loadItems() {
        Request headersBodyRequest = new HeadersBodyRequest(Request.Method.POST, exploreUrl, new Response.Listener<HeadersBodyRequest.ResponseData>() {
            @Override
            public void onResponse(HeadersBodyRequest.ResponseData responseData) {
                // A successful answer resets the resend budget, so each page gets its own three
                // resends.
                ExploreFragment2.this.errorRetries = 0;
                ExploreFragment2.this.loadingLayout.setVisibility(View.GONE);
                ExploreFragment2.this.progressBar.setVisibility(View.GONE);
                try {
                    // totalPages is set before parsing, so the listener attached at the end of
                    // parsing compares against the new value.
                    ExploreFragment2.this.totalPages = Integer.parseInt((String) responseData.headers.get("pages"));
                    String str = responseData.body;
                    JSONObject jSONObject = new JSONObject(str);
                    ExploreFragment2.this.parseExploreItems(jSONObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The post-increment compares the old count: errors seen at counts 0, 1 and 2
                // trigger a resend, and the fourth consecutive error does not. The spinners are
                // hidden even while a resend is in flight.
                if (ExploreFragment2.this.errorRetries++ < 3) ExploreFragment2.this.loadItems();
                ExploreFragment2.this.loadingLayout.setVisibility(View.GONE);
                ExploreFragment2.this.progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("app", "ultrapix");
                hashMap.put("key", AppFile.apiKey3);
                return hashMap;
            }
        };
        // Volley itself retries up to 30 times with a 30-second timeout and unchanged backoff
        // before the error listener runs.
        headersBodyRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 30, 1.0f));
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(getActivity());
        }
        this.requestQueue.add(headersBodyRequest);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.toolbar_search, menu);
        // Pro users never see the upgrade button; isPro here is the value set in onCreateView or
        // by the restore listener.
        if (this.isPro) {
            this.proMenuItem = menu.findItem(R.id.pro_button);
            this.proMenuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        exploreView = layoutInflater.inflate(R.layout.fragment_explore, viewGroup, false);
        setHasOptionsMenu(true);
        // Pro status is read first because isPro is used later in this method and by parsing and
        // the menu.
        this.purchasePrefs = PrefsManager.getInstance(getContext(), "belbetia_default");
        this.isPro = Boolean.valueOf(this.purchasePrefs.getBoolean("pro_status", false));
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        this.auth = firebaseAuth;
        this.currentUser = firebaseAuth.getCurrentUser();
        // Default price labels, kept until BillingManager reports real ones.
        this.prices = new String[]{"$4.00", "$6.00", "$9.99"};
        BillingHelper billingHelper = new BillingHelper(getActivity());
        this.billingHelper = billingHelper;
        billingHelper.buildBillingClient();
        // When a restore finds pro, it is stored, posted to the server for signed-in users, and
        // MainActivity is relaunched. The progress dialog from onRestore is dismissed whatever the
        // result.
        this.billingHelper.setProStatusListener(new BillingHelper.ProStatusListener() {
            @Override
            public void onProChecked(boolean proStatus) {
                if (proStatus) {
                    ExploreFragment2.this.purchasePrefs.putBoolean("pro_status", proStatus);
                    ExploreFragment2.this.isPro = Boolean.TRUE;
                    if (ExploreFragment2.this.currentUser != null) {
                        ExploreFragment2.this.sendProUpdate();
                    }
                    ExploreFragment2.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ExploreFragment2.this.startActivity(new Intent(ExploreFragment2.this.getActivity(), MainActivity.class));
                            ExploreFragment2.this.getActivity().finish();
                            Toast.makeText(ExploreFragment2.this.getActivity(), "Please Restart the App to activate Premium version", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                ExploreFragment2.this.progressDialog.dismiss();
            }
        });

        BillingManager billingManager2 = new BillingManager(getActivity());
        this.billingManager = billingManager2;
        billingManager2.startConnection();
        this.billingManager.setCallback(new BillingManager.BillingCallback() {
            @Override
            public void onPurchasesRefreshed() {
            }

            @Override
            public void onUnlocked(boolean z, String str, String str2) {
                // A completed purchase stores pro_status. Signed-in users have it posted to the
                // server, and others get a toast asking for a restart. isPro is not changed here,
                // so ads stay until the app restarts.
                if (z) {
                    ExploreFragment2.this.purchasePrefs.putBoolean("pro_status", true);
                    if (ExploreFragment2.this.currentUser != null) {
                        ExploreFragment2.this.sendProUpdate();
                    } else {
                        Toast.makeText(ExploreFragment2.this.getContext(), "Thank You for purchasing the Pro version. Please Restart the App to remove ads", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onPricesLoaded(String[] strArr) {
                Log.d("pricelistx", strArr[0].toString());
                // Reorders in place: slot 0 takes strArr[0], slot 1 takes strArr[2], and slot 2
                // takes strArr[1]. strArr needs at least three entries, and writing into the
                // existing array keeps the reference given to ProDialog current.
                String[] prices = ExploreFragment2.this.prices;
                prices[0] = strArr[0];
                prices[1] = strArr[2];
                prices[2] = strArr[1];
            }
        });

        this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor edit = prefs.edit();
        this.prefsEditor = edit;
        // Defaults to "S20" when no device has been chosen.
        this.deviceType = this.prefs.getString("type", "S20");
        // statusPrefs reads the same default preferences file as prefs.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.statusPrefs = prefs;
        this.statusFlag = Boolean.valueOf(prefs.getBoolean("status", false));
        this.items = new ArrayList();
        this.recyclerView = (RecyclerView) exploreView.findViewById(R.id.recentRecycler);
        this.progressBar = (ProgressBar) exploreView.findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) exploreView.findViewById(R.id.loadItemsLayout_recyclerView);
        this.recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        this.layoutManager = gridLayoutManager;
        // Wallpapers take one column, other view types span the full row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return ExploreFragment2.this.adapter.getItemViewType(i) == 1 ? 1 : 2;
            }
        });
        this.recyclerView.setLayoutManager(this.layoutManager);
        WallpaperAdapter wallpaperAdapter = new WallpaperAdapter(this.items, getActivity());
        this.adapter = wallpaperAdapter;
        this.recyclerView.setAdapter(wallpaperAdapter);
        RecyclerView.ItemAnimator itemAnimator = this.recyclerView.getItemAnimator();
        // Change animations are turned off so rebinding existing items after an update does not
        // play a fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        this.progressBar.setVisibility(View.VISIBLE);
        // The first request goes to the bare exploreUrl; either callback hides the spinner.
        loadItems();
        // The promo dialog appears only when AppFile.adsLoaded is already true at view creation.
        if (AppFile.adsLoaded) {
            showCrossPromo(exploreView);
        }
        return exploreView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.community:
                // Signed-in status from the "status" preference decides between Community and
                // SignIn.
                if (this.statusFlag.booleanValue()) {
                    intent = new Intent(getContext(), Community.class);
                } else {
                    intent = new Intent(getContext(), SignIn.class);
                }
                startActivity(intent);
                getActivity().overridePendingTransition(17432576, 17432577);
                return true;
            case R.id.edit:
                showDeviceDialog();
                return true;
            case R.id.pro_button:
                ProDialog proDialog = new ProDialog(getContext());
                // Each callback starts a purchase by product id through BillingManager, except
                // restore. Restore shows a non-cancelable progress dialog and asks BillingHelper;
                // the pro status listener set in onCreateView dismisses that dialog.
                proDialog.show(R.layout.pro_upgrade_dialog, true, true, this.prices, new ProDialog.ProDialogListener() {
                    @Override
                    public void onSmallTip() {
                        ExploreFragment2.this.billingManager.purchase("proversion_tip_small");
                    }

                    @Override
                    public void onRestore() {
                        ExploreFragment2 exploreFragment2 = ExploreFragment2.this;
                        exploreFragment2.progressDialog = new ProgressDialog(exploreFragment2.getContext());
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
                    public void onBigTip() {
                        ExploreFragment2.this.billingManager.purchase("proversion_tip_big");
                    }
                });
                return true;
            case R.id.search_button:
                startActivity(new Intent(getContext(), search_activity.class));
                getActivity().overridePendingTransition(17432576, 17432577);
                return true;
            default:
                // Every item, including unknown ones, is reported as handled.
                return true;
        }
    }
}
