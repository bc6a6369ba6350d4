/*
 * Shows the user's saved wallpapers in a two-column grid and hosts the options menu for picking a
 * device type and for buying or restoring the Pro upgrade. onCreateView sets up two billing
 * helpers, the favourites database and the list views, then fills the grid through
 * refreshFavourites. onResume and setUserVisibleHint clear the shared items list and refill it
 * each time the page shows again. A confirmed purchase or restore stores pro_status in
 * PrefsManager and, when a Firebase user is signed in, posts the purchase with sendPurchaseUpdate.
 * The device choice lives under the "type" key of the default shared preferences and takes effect
 * by recreating the activity.
 */
package com.prisanex.belbetia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.BillingManager;
import app.belbetia.adapters.ExpandAdapter;

import com.android.volley.VolleyError;

import dialogs.ProDialog;

import models.WallpaperItem;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class FavouriteFragment extends Fragment{
    /**
     * Editor over the default shared preferences, created in onCreateView; showDeviceDialog writes
     * the chosen "type" through it.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences sharedPrefs;

    RadioGroup deviceGroup;
    RadioButton device1Button;
    RadioButton device2Button;
    RadioButton device3Button;
    RelativeLayout deviceLayout;
    RecyclerView recyclerView;
    ExpandAdapter adapter;
    BillingHelper billingHelper;

    LinearLayout emptyLayout;
    GridLayoutManager gridLayoutManager;
    private View rootView;
    /**
     * Backing list handed to every new ExpandAdapter; refreshFavourites only appends to it, so
     * callers clear it first or each favourite would appear twice.
     */
    List items;
    FavoritesDbHelper favouriteStore;
    /**
     * Read from the "type" preference in onCreateView with "S20" as the default; showDeviceDialog
     * uses it to pre-check a radio button.
     */
    String deviceType;
    ProgressBar progressBar;
    View savedView;
    int pageIndex = 0;

    String nidKey = "nid";
    String titleKey = "title";
    String contentKey = "content";
    String dateTimeKey = "datetime";

    private RelativeLayout loadingLayout;
    RequestQueue requestQueue;
    String exploreUrl = AppFile.baseUrl + "explore.php";

    int startIndex = 0;
    int pageStep = 1;

    private boolean autoRefresh = true;
    /**
     * Loaded from "pro_status" in onCreateView, so onCreateOptionsMenu can hide the Pro item for
     * users who already own it.
     */
    Boolean isPro = false;

    private BillingManager purchaseManager;
    /**
     * Three display prices passed to ProDialog; onPricesLoaded overwrites the entries in place
     * once billing reports its prices.
     */
    public String[] prices;
    private PrefsManager prefs;
    ProgressDialog progressDialog;
    private FirebaseAuth auth;
    private FirebaseUser currentUser;
    String updatePurchaseUrl = AppFile.appDataUrl + "jupdatepurchase.php";
    MenuItem proMenuItem;

    /**
     * The edit item opens the device picker, and pro_button opens ProDialog, whose callbacks buy
     * one of three product ids or restore earlier purchases; returning true for every item marks
     * any selection as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit:
                showDeviceDialog();
                break;
            case R.id.pro_button:
                new ProDialog(getContext()).show(R.layout.pro_upgrade_dialog,
                        true, true, prices, new ProDialog.ProDialogListener() {
                            @Override
                            public void onSmallTip() {
                                purchaseManager.purchase("proversion_tip_small");
                            }

                            @Override
                            public void onRestore() {
                                // The restore dialog cannot be cancelled and stays up until
                                // BillingHelper answers through onProChecked, which dismisses it.
                                progressDialog = new ProgressDialog(getContext());
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Restoring Purchases ...!");
                                progressDialog.show();
                                billingHelper.restorePurchases();
                            }

                            @Override
                            public void onProVersion() {
                                purchaseManager.purchase("proversion");
                            }

                            @Override
                            public void onBigTip() {
                                purchaseManager.purchase("proversion_tip_big");
                            }
                        });
                break;
        }
        return true;
    }

    /**
     * Builds the picker from device_dialog and pre-checks the button that matches the saved
     * deviceType; a saved value matching none of the three leaves all buttons unchecked.
     */
    private void showDeviceDialog() {
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.device_dialog, viewGroup, false);
        deviceGroup = dialogView.findViewById(R.id.radioGrpDevice);
        device1Button = dialogView.findViewById(R.id.device1);
        device2Button = dialogView.findViewById(R.id.device2);
        device3Button = dialogView.findViewById(R.id.device3);
        deviceLayout = dialogView.findViewById(R.id.layDevice);

        device1Button.setText(AppFile.flagshipModelUltra23);
        device2Button.setText(AppFile.flagshipModel23);
        device3Button.setText(AppFile.flagshipModelUltra24);
        if (deviceType.equals("S20")) {
            device1Button.toggle();
        } else if (deviceType.equals("S21")) {
            device2Button.toggle();
        } else if (deviceType.equals("S24 Ultra")) {
            device3Button.toggle();
        }
        deviceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.device1){
                    prefsEditor.putString("type","S20");
                    prefsEditor.apply();
                } else if (checkedId == R.id.device2){
                    prefsEditor.putString("type","S21");
                    prefsEditor.apply();
                } else if (checkedId == R.id.device3){
                    prefsEditor.putString("type","S24 Ultra");
                    prefsEditor.apply();
                }
                // Finishing the host activity and starting it again with its own intent, with
                // transitions turned off, reloads every screen with the new type.
                getActivity().finish();
                getActivity().overridePendingTransition(0,0);
                getActivity().startActivity(getActivity().getIntent());
                getActivity().overridePendingTransition(0,0);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may call this before the view, and with it the list, is made.
        if(isVisibleToUser && items != null){
            items.clear();
            refreshFavourites();
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        items.clear();
        refreshFavourites();
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the signed-in user's email and uid, pro set to "1", the plan type and a key to
     * jupdatepurchase.php; the response and any error are ignored. Callers check currentUser for
     * null first, since getParams reads it when the request is sent.
     */
    public void sendPurchaseUpdate() {
        Request stringRequest = new StringRequest(Request.Method.POST, updatePurchaseUrl,
                new Response.Listener() {
                    public void handleResponse(String response) {
                    }

                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String) o);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map getParams() {
                Map map = new HashMap();
                map.put("email", currentUser.getEmail());
                map.put("uid", currentUser.getUid());
                map.put("pro", "1");
                map.put("orderid", AppFile.planType);
                map.put("key", AppFile.apiKey3);

                return map;
            }
        };
        // A 30 second first attempt and one retry; with multiplier 1.0 Volley grows the retry
        // timeout to 60 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Add the request to the RequestQueue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        savedView = view;
    }

    /**
     * Reads every favourite from FavoritesDbHelper, copies each WallpaperItem field by field into
     * items, shows or hides the empty placeholder, and installs a new ExpandAdapter over items.
     * The progress bar is hidden at once because the read returns the whole list directly.
     */
    public void refreshFavourites(){
        List tempItems;
        progressBar.setVisibility(View.GONE);
        tempItems = favouriteStore.getAllFavorites();
        // This check sees only the database result; the one after the loop looks at items, which
        // also holds anything left from earlier calls.
        if (tempItems.size() > 0){
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        for (Iterator it = tempItems.iterator(); it.hasNext();) {
            WallpaperItem item = (WallpaperItem) it.next();
            Log.d("ddd",item.getCategory());
            WallpaperItem listItem = new WallpaperItem();
            listItem.setImage(item.getImage());
            listItem.setCategory(item.getCategory());
            listItem.setDescription(item.getDescription());
            listItem.setDownloads(item.getDownloads());
            listItem.setSize(item.getSize());
            listItem.setId(String.valueOf(item.getId()));
            listItem.setPro(item.getPro());
            listItem.setResolution(item.getResolution());
            items.add(listItem);
        }

        if (items.size() > 0){
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // A new adapter is made on each refresh, so the adapter field always points at the latest
        // one, which onResume and setUserVisibleHint then notify.
        adapter = new ExpandAdapter(items, getActivity());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pro_menu, menu);
        if (isPro) {
            proMenuItem = menu.findItem(R.id.pro_button);
            proMenuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_favourite, container, false);
        setHasOptionsMenu(true);
        prefs = PrefsManager.getInstance(getContext(), "belbetia_default");
        isPro = prefs.getBoolean("pro_status", false);
        auth = FirebaseAuth.getInstance();
        currentUser = auth.getCurrentUser();
        // For Pro Version
        prices = new String[]{"$4.00", "$6.00", "$9.99"};
        billingHelper = new BillingHelper(getActivity());
        billingHelper.buildBillingClient();
        billingHelper.setProStatusListener(new BillingHelper.ProStatusListener() {
            @Override
            public void onProChecked(boolean result) {
                if (result){
                    prefs.putBoolean("pro_status", result);
                    isPro = true;
                    if (currentUser!=null){
                        sendPurchaseUpdate();
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                            Toast.makeText(getActivity(), "Please Restart the App to activate Premium version", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Runs whether or not Pro was found, ending the wait that onRestore started.
                progressDialog.dismiss();
            }
        });
        purchaseManager = new BillingManager(getActivity());
        purchaseManager.startConnection();
        purchaseManager.setCallback(new BillingManager.BillingCallback() {
            @Override
            public void onUnlocked(boolean unlocked, String sku, String token) {
                if (unlocked){
                    prefs.putBoolean("pro_status", true );
                    if (currentUser!=null){
                        sendPurchaseUpdate();
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(getActivity(), MainActivity.class));
                                getActivity().finish();
                                Toast.makeText(getContext(), "Thank You for purchasing the Pro version. Please Restart the App to remove ads", Toast.LENGTH_LONG).show();
                            }
                        });

                    }

                }
            }

            @Override
            public void onPurchasesRefreshed() {
            }

            @Override
            public void onPricesLoaded(String[] onPricesLoadedListener) {
                Log.d("pricelistx",onPricesLoadedListener[0].toString());
                prices[0] = onPricesLoadedListener[0];
                prices[1] = onPricesLoadedListener[2];
                prices[2] = onPricesLoadedListener[1];
            }
        });
        // End of PRO Version
        favouriteStore = new FavoritesDbHelper(getActivity());
        emptyLayout = rootView.findViewById(R.id.fav);
        items = new ArrayList();
        recyclerView = rootView.findViewById(R.id.recentRecycler);
        progressBar = rootView.findViewById(R.id.progressBar1);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Turning off change animations stops SimpleItemAnimator from cross-fading items when the
        // adapter reports changes.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Shown here, then hidden again straight away by refreshFavourites.
        progressBar.setVisibility(View.VISIBLE);
        refreshFavourites();

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        prefsEditor = sharedPrefs.edit();
        deviceType = sharedPrefs.getString("type", "S20");
        return rootView;

    }
}
