/*
 * Shows a paged two-column grid of live wallpapers and handles the pro upgrade and restore flow
 * from the options menu. onCreateView reads the saved pro flag and device type, connects both
 * billing helpers, builds the grid, and then asks for the first page. Each answer goes through
 * handleResponse, which stores the page count from a response header and passes the JSON body to
 * parseLiveItems. parseLiveItems appends to the shared items list and then re-installs the scroll
 * listener, which posts the next page when the end of the list comes into view. A purchase or
 * restore stores "pro_status" in PrefsManager, reports it to the server when a user is signed in,
 * and may restart MainActivity so the new status is read again.
 */
package com.prisanex.belbetia;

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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.belbetia.adapters.MixedAdapter;
import app.billing.BillingManager;
import dialogs.ProDialog;
import models.WallpaperItem;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveFragment extends Fragment {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    RadioGroup deviceGroup;
    RadioButton device1Button, device2Button, device3Button;
    RelativeLayout deviceLayout;
    String deviceType;
    RecyclerView recyclerView;
    List<WallpaperItem> items;
    MixedAdapter adapter;
    GridLayoutManager layoutManager;
    ProgressBar progressBar;
    RequestQueue requestQueue;
    int startIndex = 0;
    String nidKey = "nid";
    String titleKey = "title";
    String contentKey = "content";
    String datetimeKey = "datetime";
    /**
     * Starts with no query string, so the first request fetches page 1; the scroll listener
     * rewrites it with "?currentpage=N" before each further load.
     */
    String liveUrl = AppFile.imageListUrl + "live.php";
    BillingHelper restoreHelper;
    ProgressDialog progressDialog;
    private BillingManager billing;

    int firstVisibleItem, lastVisibleItem, currentPage = 1, totalItemCount;
    /**
     * Stays 0 until the first response sets it from the "pages" header, so no extra page can be
     * requested before then.
     */
    int totalPages = 0;
    // Resends of a failed load since the last answer; three at most.
    int errorRetries = 0;
    /**
     * Opens one paging request per drag: a drag start sets it to true, and the listener sets it to
     * false as soon as it starts a load.
     */
    private boolean canLoadMore = true;
    private View fragmentView;
    private RelativeLayout loadingLayout;
    View createdView;
    public String[] prices;

    // Firebase authentication
    private FirebaseAuth auth;
    private FirebaseUser user;
    private PrefsManager prefStore;

    /**
     * Read from "pro_status" in onCreateView before the menu is built; it controls both the banner
     * rows in parseLiveItems and whether the pro button is hidden.
     */
    Boolean isPro = false;
    /**
     * Favorite count from the last check; a visibility change compares it with the current count
     * so the grid is redrawn only when favorites changed.
     */
    int lastItemCount;
    int currentItemCount;
    MenuItem proMenuItem;
    String purchaseUpdateUrl = AppFile.appDataUrl+"jupdatepurchase.php";
    FavoritesDbHelper dbHelper;

    public LiveFragment() {
        // Required empty public constructor
    }
    /**
     * Uses dbHelper and adapter, which are both created in onCreateView, to refresh the rows when
     * the fragment becomes visible again after favorites were changed elsewhere.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {       // If we are becoming visible, then...
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                currentItemCount = dbHelper.getFavoriteCount();
                if (lastItemCount != currentItemCount) {
                    lastItemCount = currentItemCount;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on each resume, so anything the adapter reads when binding is shown
        // with its current value.
        adapter.notifyDataSetChanged();

    }
    /**
     * Posts the signed-in user's email and uid with pro set to "1" and the plan type as orderid;
     * both callers in this class call it only when user is not null.
     */
    public void sendPurchaseUpdate() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, purchaseUpdateUrl,
                response -> {
                    handleResponse(response);
                },
                error -> {
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email",user.getEmail());
                params.put("uid", user.getUid());
                params.put("pro", "1");
                params.put("orderid",AppFile.planType);
                params.put("key", AppFile.apiKey3);
                return params;
            }
        };

        // One retry with a 30-second timeout per attempt.
        int socketTimeout = 30000; // 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        postRequest.setRetryPolicy(policy);
        // Creates the queue lazily, and loadLiveItems shares the same queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(postRequest);

    }

    private void handleResponse(String response) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createdView = view;
}

    /**
     * Turns each entry of the "live" array into a WallpaperItem of view type 1 and appends it to
     * items, so each new page extends the list instead of replacing it.
     */
    public void parseLiveItems(JSONObject jsonObject) {
        try {
            JSONArray jsonLive = jsonObject.getJSONArray("live");
            for (int i = 0; i < jsonLive.length(); i++) {
                // The entry at index 6 gets the same fields as any other entry, but for non-pro
                // users a full-width type-2 row is inserted just before it. A page of 10 entries
                // therefore adds 11 rows, and every page adds its own banner.
                if (i==6) {
                    if (isPro==false) {
                        WallpaperItem bannerItem = new WallpaperItem();
                        bannerItem.setViewType(2); // full-width entry for non-pro users
                        items.add(bannerItem);
                    }

                    WallpaperItem item = new WallpaperItem();
                    JSONObject live = jsonLive.getJSONObject(i);
                    String imgUrl = live.getString("img");
                    String category = live.getString("category");
                    String downloads = live.getString("downloads");
                    String thumbUrl = live.getString("thumb");
                    String size = live.getString("size");
                    String id = live.getString("id");
                    // This local int shadows the Boolean field inside the block; it holds the
                    // entry's own "pro" value and is what setPro receives.
                    int isPro = live.getInt("pro");
                    String resolution = live.getString("res");
                    item.setImage(imgUrl);
                    // The category shown depends on the saved device type: "S20" gives "S23
                    // Ultra", "S24 Ultra" keeps the server's category, and any other value, such
                    // as "S21", gives "S23".
                    if (deviceType.equals("S20")){
                        item.setCategory("S23 Ultra");
                    }
                    else if (deviceType.equals("S24 Ultra"))
                    {
                        item.setCategory(category);
                    }
                    else
                    {
                        item.setCategory("S23");
                    }
                    item.setThumbUrl(thumbUrl);
                    item.setDownloads(downloads);
                    item.setSize(size);
                    item.setPro(isPro);
                    item.setId(id);
                    item.setResolution(resolution);
                    item.setViewType(1);
                    items.add(item);
                }
                else {
                    WallpaperItem item = new WallpaperItem();
                    JSONObject live = jsonLive.getJSONObject(i);
                    String imgUrl = live.getString("img");
                    String category = live.getString("category");
                    String downloads = live.getString("downloads");
                    String thumbUrl = live.getString("thumb");
                    String size = live.getString("size");
                    int isPro = live.getInt("pro");
                    String resolution = live.getString("res");
                    String id = live.getString("id");
                    item.setImage(imgUrl);
                    if (deviceType.equals("S20")){
                        item.setCategory("S23 Ultra");
                    }
                    else if (deviceType.equals("S24 Ultra"))
                    {
                        item.setCategory(category);
                    }
                    else
                    {
                        item.setCategory("S23");
                    }
                    item.setThumbUrl(thumbUrl);
                    item.setDownloads(downloads);
                    item.setSize(size);
                    item.setId(id);
                    item.setResolution(resolution);
                    item.setPro(isPro);
                    item.setViewType(1);
                    items.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException, so any entries added before the bad one are still shown
        // and paging stays active.
        adapter.notifyDataSetChanged();
        setupScrollListener();
    }

    private void setupScrollListener() {
        // Every parsed page calls this method, and clearing first keeps exactly one listener
        // attached instead of adding one per page.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener () {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a new drag re-enables loading, so a fling or layout pass that keeps the end
                // in view does not trigger a second request.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    canLoadMore = true; // User has started scrolling
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite the names, the check below adds the number of attached child views to
                // the first visible position.
                firstVisibleItem = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // That sum equals the item count when the last item is on screen. For example,
                // with 20 items, 6 children attached and the first visible at position 14, 6 + 14
                // = 20, so the next page is loaded.
                if (canLoadMore && (firstVisibleItem + lastVisibleItem == totalItemCount)) {
                    canLoadMore = false; // Prevent further loading until reset
                    // With totalPages 3, pages 2 and 3 are requested in turn; after that
                    // currentPage equals totalPages and scrolling to the end does nothing.
                    if (totalPages > currentPage) {
                        currentPage++;
                        // The page number travels in the URL query, while the POST body only
                        // carries the app name and key.
                        liveUrl = AppFile.imageListUrl + "live.php"+ "?currentpage=" + currentPage;
                        loadLiveItems(); // Load more items
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    /**
     * Posts to the current liveUrl. Success goes through handleResponse, which clears the retry
     * counter; an error hides both loading indicators and may send the same request again.
     */
    public void loadLiveItems() {
        HeadersBodyRequest stringRequest = new HeadersBodyRequest(Request.Method.POST, liveUrl, response -> {
            handleResponse((HeadersBodyRequest.ResponseData) response);
        }, error -> {
            // The counter increases on every error, so three errors in a row cause three resends,
            // and from the fourth error on no request is sent.
            if (errorRetries++ < 3) loadLiveItems();
            loadingLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app", "ultrapix");
                params.put("key", AppFile.apiKey3);
                return params;
            }
        };
        // A 30-second timeout per attempt, and Volley resends up to 30 times itself before this
        // error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 30, 1.0f));
        // Created here if sendPurchaseUpdate has not already made it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Handles a page that arrived: resets the error counter, hides both spinners, and then reads
     * the paging header and the body.
     */
    private void handleResponse(HeadersBodyRequest.ResponseData response) {
        errorRetries = 0;
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        try {
            // Extract the "pages" header and convert it to an integer
            String pagesHeader = (String) response.headers.get("pages");
            // The header value is the total page count that bounds the scroll listener, for
            // example "4" allows pages 2 to 4 to be requested.
            totalPages = Integer.parseInt(pagesHeader);

            // Now parse the body as JSON
            JSONObject jsonObject = new JSONObject(response.body);
            // Parses and appends the entries, which also refreshes the adapter and re-installs the
            // scroll listener.
            parseLiveItems(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.pro_menu, menu);
        // isPro was set in onCreateView before the menu is created, so pro users never see the
        // upgrade button; a pro unlock later in this session still leaves it visible until the
        // activity restarts.
        if (isPro) {
            proMenuItem = menu.findItem(R.id.pro_button); // Get proMenuItem when menu is created
            proMenuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below runs in a fixed order: pro status and user first, then billing, device
        // type and favorites, then the grid, and only then the first load, because the adapter and
        // span lookup need items and isPro.
        fragmentView = inflater.inflate(R.layout.fragment_live, container, false);
        setHasOptionsMenu(true);
        prefStore = PrefsManager.getInstance(getContext(), "belbetia_default");
        // The same key is written by both billing callbacks below.
        isPro = prefStore.getBoolean("pro_status", false);

        // Get current signed in user if available
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
        // Default labels for the three purchase options; onPricesLoaded overwrites them in place
        // once billing answers.
        prices = new String[]{"$4.00", "$6.00", "$9.99"};

        restoreHelper = new BillingHelper(getActivity());
        restoreHelper.buildBillingClient();
        // Handles the result of restorePurchases started from the pro dialog's restore option.
        restoreHelper.setProStatusListener(new BillingHelper.ProStatusListener() {
            @Override
            public void onProChecked(boolean isUnlocked) {
                // On unlock it saves the flag, reports it to the server when a user is signed in,
                // and then always restarts MainActivity so the new pro status is picked up.
                if (isUnlocked) {
                    prefStore.putBoolean("pro_status", isUnlocked);
                    isPro = true;
                    if (user != null) {
                        sendPurchaseUpdate();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LiveFragment.this.startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                            Toast.makeText(getActivity(), "Please Restart the App to activate Premium version", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Dismisses the dialog shown by onRestore whether or not anything was unlocked.
                progressDialog.dismiss();
            }
        });

        // Initialize the BillingManager
        billing = new BillingManager(getActivity());
        // The connection is started before purchase is called, which happens from the pro dialog.
        billing.startConnection();
        // Set the callback to handle pro status and purchase events
        billing.setCallback(new BillingManager.BillingCallback() {
            @Override
            public void onUnlocked(boolean unlockedPro, String sku, String txId) {
                // A signed-in user only gets the server update with no restart, while a user who
                // is not signed in gets the activity restart and the thank-you toast.
                if (unlockedPro) {
                    prefStore.putBoolean("pro_status", true);
                    if (user != null) {
                        sendPurchaseUpdate();
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                LiveFragment.this.startActivity(new Intent(getActivity(), MainActivity.class));
                                getActivity().finish();
                                Toast.makeText(getContext(), "Thank You for purchasing the Pro version. Please Restart the App to remove ads", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
            @Override
            public void onPricesLoaded(String[] prices1) {
                Log.d("pricelistx", prices1[0].toString());
                // Slot 0 keeps index 0, but indexes 1 and 2 are swapped. For example, a loaded {A,
                // B, C} becomes prices {A, C, B}, and that array is what the pro dialog receives.
                prices[0] = prices1[0];
                prices[1] = prices1[2];
                prices[2] = prices1[1];
            }
            @Override
            public void onPurchasesRefreshed() {
            }

        });

        prefs=PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();
        // "S20" is the default when no device was chosen, so the first device button is
        // preselected and categories show as "S23 Ultra".
        deviceType = prefs.getString("type", "S20");

        dbHelper = new FavoritesDbHelper(getActivity());
        // Gives the baseline for the first comparison in setUserVisibleHint.
        lastItemCount = dbHelper.getFavoriteCount(); // Initial item count

        items = new ArrayList<>();
        recyclerView = (RecyclerView)fragmentView.findViewById(R.id.recentRecycler);
        progressBar = (ProgressBar)fragmentView.findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout)fragmentView.findViewById(R.id.loadItemsLayout_recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type-1 wallpapers take one of the two columns, and any other type, such as the
                // type-2 banner, spans the full row.
                int viewType = adapter.getItemViewType(position);
                if (viewType == 1) {
                    return 1; // It's a regular item, occupying a single span
                } else {
                    return 2; // Any other entry occupies the whole row
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same list that parseLiveItems appends to, so notifyDataSetChanged
        // is enough to show new pages.
        adapter = new MixedAdapter(items, getActivity());
        recyclerView.setAdapter(adapter);
        // Turning off change animations avoids cross-fades when the whole list is refreshed by
        // notifyDataSetChanged.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // The spinner is hidden again by handleResponse or by the error listener.
        progressBar.setVisibility(View.VISIBLE);
        loadLiveItems();
        return fragmentView;
    }
    /**
     * Lets the user choose one of three devices, whose labels come from AppFile; the choice is
     * saved under "type" and the activity is recreated.
     */
    private void showDeviceDialog() {
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.device_dialog, viewGroup, false);
        deviceGroup = (RadioGroup)dialogView.findViewById(R.id.radioGrpDevice);
        device1Button = (RadioButton)dialogView.findViewById(R.id.device1);
        device2Button = (RadioButton)dialogView.findViewById(R.id.device2);
        device3Button = (RadioButton)dialogView.findViewById(R.id.device3);
        deviceLayout = (RelativeLayout)dialogView.findViewById(R.id.layDevice);

        device1Button.setText(AppFile.flagshipModelUltra23);
        device2Button.setText(AppFile.flagshipModel23);
        device3Button.setText(AppFile.flagshipModelUltra24);

        // Buttons map to stored values in order: device1 to "S20", device2 to "S21", device3 to
        // "S24 Ultra".
        if (deviceType.equals("S20")) {
            device1Button.toggle();
        }
        else if (deviceType.equals("S21")) {
            device2Button.toggle();
        }
        else if (deviceType.equals("S24 Ultra")) {
            device3Button.toggle();
        }

        // The listener is attached after the preselection, so the toggle above does not fire it.
        deviceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // apply() writes asynchronously, but the in-memory preferences are updated at
                // once, so the recreated activity reads the new value.
                if (i == R.id.device1) {
                    prefsEditor.putString("type", "S20");
                    prefsEditor.apply();

                }
                else if (i == R.id.device2) {
                    prefsEditor.putString("type", "S21");
                    prefsEditor.apply();
                }
                else if (i == R.id.device3) {
                    prefsEditor.putString("type", "S24 Ultra");
                    prefsEditor.apply();
                }
                // Recreating the activity with the same intent and no transitions rebuilds this
                // fragment, so onCreateView reads the new type and reloads page 1.
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                getActivity().startActivity(getActivity().getIntent());
                getActivity().overridePendingTransition(0, 0);
            }

        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }
    /**
     * Handles the two menu actions: the pro button opens the upgrade dialog and the edit item
     * opens the device dialog.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each dialog choice calls purchase with its own product id; the prices array passed here
        // holds whatever onPricesLoaded last stored.
        if (id == R.id.pro_button) {
            ProDialog proDialog = new ProDialog(getContext());
            proDialog.show(R.layout.pro_upgrade_dialog, true, true, prices, new ProDialog.ProDialogListener() {
                @Override
                public void onSmallTip() {
                    billing.purchase("proversion_tip_small");
                }

                @Override
                public void onRestore() {
                    //restore Purchases
                    progressDialog = new ProgressDialog(getContext());
                    // Not cancelable, so it stays on screen until the restore listener dismisses
                    // it.
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Restoring Purchases ...!");
                    progressDialog.show();
                    restoreHelper.restorePurchases();

                }

                @Override
                public void onProVersion() {
                    billing.purchase("proversion");
                }

                @Override
                public void onBigTip() {
                    billing.purchase("proversion_tip_big");
                }
            });

        }
        if (id == R.id.edit) {
            showDeviceDialog();
        }
        // Returns true for every item, including ones not handled here.
        return true;

    }

}
