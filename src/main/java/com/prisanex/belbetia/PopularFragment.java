/*
 * Shows trending wallpapers in a two-column grid that fills page by page from the server, and
 * offers the pro upgrade and a device choice from its options menu. onCreateView reads the pro
 * flag and the "type" preference, then builds the list, adapter and grid before calling
 * loadTrending. Each response sets maxPages and hands the body to parseTrendingItems, which
 * appends to the shared items list and notifies the adapter. The scroll listener raises
 * currentPage and calls loadTrending again at the end of the list. Two billing helpers report
 * purchases; these store the pro flag, may post the status to the server and restart MainActivity.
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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.belbetia.adapters.WallpaperAdapter;
import app.billing.BillingManager;
import dialogs.ProDialog;
import models.WallpaperItem;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class PopularFragment extends Fragment {
    private RelativeLayout loadingLayout;
    private View rootView;
    private PrefsManager proPrefsHelper;
    String proUpdateUrl = AppFile.appDataUrl + "jupdatepurchase.php";
    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;
    BillingHelper billingManager;
    /**
     * Labels shown by the pro dialog. onCreateView fills in placeholder strings, and
     * onPricesLoaded overwrites them in place.
     */
    public String[] prices;
    private BillingManager iapHelper;
    ProgressDialog progressDialog;
    MenuItem proMenuItem;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String deviceType;
    RadioGroup deviceRadioGroup;
    RadioButton device1Button,device2Button,device3Button;
    RelativeLayout deviceLayout;
    /**
     * currentSavedCount is the favorites count last read and savedCount the one last acted on;
     * setUserVisibleHint redraws when they differ.
     */
    int currentSavedCount;
    int savedCount;
    Boolean isPro = false;
    int pendingCount = 0;
    String nidKey = "nid";
    String titleKey = "title";
    String contentKey = "content";
    String datetimeKey = "datetime";
    /**
     * Holds the URL of the next request. The first load uses it without a page number, and
     * addScrollPaging rewrites it with currentpage before each later load.
     */
    String trendingUrl = AppFile.imageListUrl + "trending.php";
    /**
     * Stays 0 until the first response sets it from the "pages" header, so no further page can be
     * requested before then. currentPage starts at 1 for the page the first load returns.
     */
    int maxPages = 0;
    int currentPage = 1;
    View contentView;
    /**
     * Cleared once a request is made at the end of the list and set again on the user's next drag.
     * A fling that keeps firing onScrolled at the end therefore triggers only one request.
     */
    private boolean canLoadMore = true;
    /**
     * Passed to the adapter in onCreateView. parseTrendingItems only appends to it, so the items
     * of each page follow those of earlier pages.
     */
    List items;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    RecyclerView recyclerView;

    WallpaperAdapter adapter;
    GridLayoutManager layoutManager;
    RequestQueue requestQueue;
    ProgressBar progressBar;
    FavoritesDbHelper favDb;

    private void addScrollPaging() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Scrolling
                    canLoadMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // Example: with 20 items loaded, 4 item views attached and the first visible at
                // position 16, 4 + 16 equals 20 and the end is treated as reached.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (canLoadMore) {

                    // reached the end of the list: request the next page, if any
                    if ((visibleItemCount + firstVisibleItem) == totalItemCount) {

                        canLoadMore = false;

                        // currentPage only advances while pages remain. With maxPages 3, pages 2
                        // and 3 are requested, and at page 3 reaching the end does nothing.
                        if (maxPages > currentPage) {
                            currentPage += 1;
                            trendingUrl = AppFile.imageListUrl  + "trending.php?currentpage=" + currentPage;
                            loadTrending();
                            // Either listener in loadTrending hides this loading bar again.
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    public PopularFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the device dialog with three radio buttons labeled from AppFile and pre-checks the
     * one matching the stored type. A stored type other than the three leaves none checked.
     */
    private void showDeviceDialog() {
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.device_dialog, viewGroup, false);
        deviceRadioGroup = dialogView.findViewById(R.id.radioGrpDevice);
        device1Button = dialogView.findViewById(R.id.device1);
        device2Button = dialogView.findViewById(R.id.device2);
        device3Button = dialogView.findViewById(R.id.device3);
        deviceLayout = dialogView.findViewById(R.id.layDevice);

        device1Button.setText(AppFile.flagshipModelUltra23);
        device2Button.setText(AppFile.flagshipModel23);
        device3Button.setText(AppFile.flagshipModelUltra24);
        if (deviceType.equals("S20")) {device1Button.toggle();
        } else if (deviceType.equals("S21")) {device2Button.toggle();}
        else if (deviceType.equals("S24 Ultra")) {device3Button.toggle();}

        deviceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The buttons map to "S20", "S21" and "S24 Ultra". These are the strings
                // FavoritesDbHelper uses to pick its table and parseTrendingItems uses to set
                // categories. apply updates the in-memory preferences at once, so the restarted
                // activity reads the new value.
                if (checkedId == R.id.device1){
                    prefsEditor.putString("type", "S20");
                    prefsEditor.apply();
                } else if (checkedId == R.id.device2){
                    prefsEditor.putString("type", "S21");
                    prefsEditor.apply();
                } else if (checkedId == R.id.device3){
                    prefsEditor.putString("type", "S24 Ultra");
                    prefsEditor.apply();
                }
                // restart the activity so the new device type takes effect
                getActivity().finish();
                // Passing zero for both animations around finish and startActivity makes the
                // restart happen without a visible transition.
                getActivity().overridePendingTransition(0, 0);
                getActivity().startActivity(getActivity().getIntent());
                getActivity().overridePendingTransition(0, 0);

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.create().show();
    }

    /**
     * Runs when the fragment's visibility hint changes. It reads the favorites count for the
     * current device table and redraws the list only if that count differs from the last one seen,
     * so a visit that changed nothing causes no rebind.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity == null) {
                return;
            }

            int count = favDb.getFavoriteCount();
            currentSavedCount = count;

            if (savedCount != currentSavedCount) {
                savedCount = currentSavedCount;
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Redraws every bound row on each resume, without the count check, so rows reflect state that
     * may have changed while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the pro status for the signed-in user as form parameters. Both callers check
     * firebaseUser first because getParams reads its email and uid. Responses and errors are
     * ignored, so a failed post is not sent again.
     */
    public void sendProPurchaseUpdate() {

        Request purchaseUpdateRequest = new StringRequest(Request.Method.POST,
                                                         proUpdateUrl,
                                                         new Response.Listener() {
                                                             @Override
                                                             public void onResponse(Object o) {
                                                                 String response = (String) o;
                                                                 handleResponse(response);
                                                             }

                                                             public void handleResponse(String response) {
                                                             }

                                                         },
                                                         new Response.ErrorListener() {
                                                             @Override
                                                             public void onErrorResponse(VolleyError error) {

                                                             }
                                                         }) {

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("email", firebaseUser.getEmail());
                params.put("uid", firebaseUser.getUid());
                params.put("pro", "1");
                params.put("orderid", AppFile.planType);
                params.put("key", AppFile.apiKey3);

                return params;
            }
        };

        // DefaultRetryPolicy(30000, 1, 1.0F) gives a 30-second timeout and one retry at the same
        // timeout. The queue is created on first use and shared with loadTrending.
        purchaseUpdateRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(purchaseUpdateRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentView = view;
    }

    /**
     * Turns one page of the "trending" array into WallpaperItem entries of view type 1 and appends
     * them to items. For users without pro, an extra view type 2 entry goes just before the
     * seventh entry of each page, so a page of 10 entries adds 11 items. The grid gives that extra
     * entry the full width.
     */
    public void parseTrendingItems(JSONObject jsonObject) {

        try {

            JSONArray jsonArray = jsonObject.getJSONArray("trending");

            for (int i = 0; i < jsonArray.length(); i++) {


                if (i == 6) {

                    // non-pro users get an extra entry of view type 2 at this position
                    if (!isPro) {

                        WallpaperItem wallpaperItem = new WallpaperItem();

                        wallpaperItem.setViewType(2);
                        items.add(wallpaperItem);
                    }

                    WallpaperItem item = new WallpaperItem();

                    JSONObject jsonObjectchild = jsonArray.getJSONObject(i);
                    String img = jsonObjectchild.getString("img");
                    String category = jsonObjectchild.getString("category");
                    String downloads = jsonObjectchild.getString("downloads");
                    String descr = jsonObjectchild.getString("description");
                    String size = jsonObjectchild.getString("size");
                    String imgid = jsonObjectchild.getString("id");
                    int pro = jsonObjectchild.getInt("pro");
                    String res = jsonObjectchild.getString("res");

                    item.setImage(img);
                    // The category depends on the stored device type. "S20" gives "S23 Ultra",
                    // "S24 Ultra" keeps the server's category, and any other type, such as "S21",
                    // gives "S23".
                    if (deviceType.equals("S20")) {
                        item.setCategory("S23 Ultra");
                    } else if (deviceType.equals("S24 Ultra")){
                        item.setCategory(category);
                    } else
                    item.setCategory("S23");
                    item.setDescription(descr);
                    item.setDownloads(downloads);
                    item.setSize(size);
                    item.setPro(pro);
                    item.setId(imgid);
                    item.setResolution(res);
                    item.setViewType(1);

                    items.add(item);


                } else {

                        // Same mapping as the branch above; the two branches differ only in the
                        // extra entry placed before index 6.
                        WallpaperItem item = new WallpaperItem();

                        JSONObject jsonObjectchild = jsonArray.getJSONObject(i);
                        String img = jsonObjectchild.getString("img");
                        String category = jsonObjectchild.getString("category");
                        String downloads = jsonObjectchild.getString("downloads");
                        String descr = jsonObjectchild.getString("description");
                        String size = jsonObjectchild.getString("size");
                        int pro = jsonObjectchild.getInt("pro");
                        String res = jsonObjectchild.getString("res");
                        String imgid = jsonObjectchild.getString("id");

                        item.setImage(img);
                        if (deviceType.equals("S20")) {
                            item.setCategory("S23 Ultra");
                        } else if (deviceType.equals("S24 Ultra")){
                            item.setCategory(category);
                        } else
                            item.setCategory("S23");
                        item.setDescription(descr);
                        item.setDownloads(downloads);
                        item.setSize(size);
                        item.setId(imgid);
                        item.setResolution(res);
                        item.setPro(pro);
                        item.setViewType(1);

                        items.add(item);
                    }


            }

        } catch (JSONException e) {
            // A JSON error stops parsing at the failing entry. Entries appended before it stay in
            // the list and are still shown by the notify below.
            e.printStackTrace();
        }


        adapter.notifyDataSetChanged();
        // Reached only after a response has been parsed, so no scroll paging exists until the
        // first page and maxPages have arrived.
        addScrollPaging();

    }

    /**
     * Requests the page named by trendingUrl as a POST (method 1 in Volley) with the app and key
     * form parameters. On success, both loading indicators are hidden, maxPages comes from the
     * header and the body is parsed. On any error, the indicators are hidden and the same request
     * is issued again at once, so loading repeats until a response arrives.
     */
    public void loadTrending() {

        HeadersBodyRequest request = new HeadersBodyRequest(1,
                                                                   trendingUrl,
                                                                   new Response.Listener() {

                                                                       @Override
                                                                       public void onResponse(Object response) {
                                                                           HeadersBodyRequest.ResponseData data = (HeadersBodyRequest.ResponseData) response;
                                                                           handleResponse(data);

                                                                       }

                                                                       public void handleResponse(com.prisanex.belbetia.HeadersBodyRequest.ResponseData data) {
                                                                           loadingLayout.setVisibility(View.GONE);
                                                                           progressBar.setVisibility(View.GONE);

                                                                           try {
                                                                               // total page count comes in the "pages" response header
                                                                               String pag = data.headers.get("pages");
                                                                               maxPages = Integer.parseInt(pag);
                                                                               String sx = data.body;

                                                                               // The body must be a JSON object; one that fails to
                                                                               // parse leaves the list unchanged.
                                                                               JSONObject objectbody = new JSONObject(sx);

                                                                               parseTrendingItems(objectbody);

                                                                           } catch (JSONException e) {
                                                                               e.printStackTrace();
                                                                           }
                                                                       }
                                                                   },
                                                                   new Response.ErrorListener() {
                                                                       @Override
                                                                       public void onErrorResponse(VolleyError error) {

                                                                           loadTrending();
                                                                           loadingLayout.setVisibility(View.GONE);
                                                                           progressBar.setVisibility(View.GONE);


                                                                       }
                                                                   }) {

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("app", "ultrapix");
                params.put("key", AppFile.apiKey3);
                return params;
            }
        };

        // Each attempt waits up to 30 seconds, and Volley retries up to 30 times before the error
        // listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 30, 1.0F));

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());

        requestQueue.add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The pro button is hidden only if isPro was already true when the menu was built; a later
     * purchase does not hide it until the menu is built again.
     */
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

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_popular, container, false);

        // Needed for this fragment to receive onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);

        proPrefsHelper = PrefsManager.getInstance(getContext(), "belbetia_default");
        // Read first because parseTrendingItems uses it to place the extra entry and
        // onCreateOptionsMenu uses it to hide the pro button.
        isPro = proPrefsHelper.getBoolean("pro_status", false);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();

        // Placeholder labels shown until onPricesLoaded replaces them with the store's prices.
        prices = new String[]{
                "$4.00",
                "$6.00",
                "$9.99"
        };

        billingManager = new BillingHelper(this.getActivity());
        billingManager.buildBillingClient();

        // Receives the pro check from billingManager, whose restorePurchases is started by the
        // restore option. When pro is found, it stores the flag, posts the status if a user is
        // signed in and restarts MainActivity. In every case it dismisses the progress dialog that
        // onRestore opened.
        billingManager.setProStatusListener(new BillingHelper.ProStatusListener() {
            @Override
            public void onProChecked(boolean isPro) {
                if (isPro) {

                    proPrefsHelper.putBoolean("pro_status", isPro);

                    PopularFragment.this.isPro = true;

                    if (firebaseUser != null) {

                        sendProPurchaseUpdate();

                    }

                    // Starting the activity and showing the toast are posted through runOnUiThread
                    // so they run on the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {

                                                  Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                                                  PopularFragment.this.startActivity(mainIntent);
                                                  getActivity().finish();

                                                  Toast.makeText(
                                                          getActivity(),
                                                          "Please Restart the App to activate Premium version",
                                                          Toast.LENGTH_LONG).show();

                                              }
                                          });
                }

                progressDialog.dismiss();
            }
        });

        iapHelper = new BillingManager(this.getActivity());
        iapHelper.startConnection();
        // Purchase results from iapHelper. A successful unlock stores the pro flag. With a
        // signed-in user it only posts the status and does not restart; otherwise it restarts
        // MainActivity with a thank-you toast.
        iapHelper.setCallback(new BillingManager.BillingCallback() {
            @Override
            public void onUnlocked(boolean success, String orderId, String purchaseToken) {
                if (success) {

                    proPrefsHelper.putBoolean("pro_status", true);

                    if (firebaseUser != null) {

                        sendProPurchaseUpdate();

                    } else {

                        PopularFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Intent mainIntent = new Intent(PopularFragment.this.getActivity(), MainActivity.class);
                                PopularFragment.this.startActivity(mainIntent);
                                PopularFragment.this.getActivity().finish();

                                Toast.makeText(getContext(), "Thank You for purchasing the Pro version. Please Restart the App to remove ads", Toast.LENGTH_LONG).show();

                            }
                        });

                    }
                }
            }

            @Override
            public void onPricesLoaded(String[] prices) {
                // prices[0] through prices[2] are read, so the array passed in must hold at least
                // three entries.
                Log.d("pricelistx", prices[0].toString());
                // the dialog expects the second and third prices in swapped order
                PopularFragment.this.prices[0] = prices[0];
                PopularFragment.this.prices[1] = prices[2];
                PopularFragment.this.prices[2] = prices[1];
            }

            @Override
            public void onPurchasesRefreshed() {

            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();

        // Must be read before loadTrending because parseTrendingItems reads deviceType for every
        // entry.
        deviceType = prefs.getString("type", "S20");

        favDb = new FavoritesDbHelper(getActivity());
        // Starting value for the comparison in setUserVisibleHint.
        savedCount = favDb.getFavoriteCount();

        items = new ArrayList();
        recyclerView = rootView.findViewById(R.id.recentRecycler);
        progressBar = rootView.findViewById(R.id.progressBar1);
        loadingLayout =
                rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // View type 1 takes one column, so two such items share a row. Type 0 and any other type,
        // such as the extra type 2 entry, take both columns. The lookup reads adapter only when
        // called, which is after the adapter is set below.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {


            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 2;

                    case 1:
                        return 1;
                    default:
                        return 2;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        adapter = new WallpaperAdapter(items, getActivity());
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator =
                        recyclerView.getItemAnimator();
        // With change animations off, rows updated through change notifications rebind in place
        // without the cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // The bar stays until the first response or error reaches loadTrending's listeners.
        progressBar.setVisibility(View.VISIBLE);
        loadTrending();

        return rootView;
    }


    /**
     * The pro button opens the upgrade dialog with the current prices. Each purchase choice passes
     * a product id to iapHelper, whose onUnlocked reports the result, and restore goes to
     * billingManager. The edit item opens the device dialog. Every item returns true, marking it
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.pro_button) {

            ProDialog proDialog = new ProDialog(this.getContext());
            proDialog.show(R.layout.pro_upgrade_dialog, true, true,prices,
                                  new ProDialog.ProDialogListener() {
                                      @Override
                                      public void onSmallTip() {

                                          iapHelper.purchase("proversion_tip_small");
                                      }

                                      @Override
                                      public void onRestore() {

                                          progressDialog = new ProgressDialog(PopularFragment.this.getContext());
                                          // Not cancelable, so it stays until the
                                          // ProStatusListener dismisses it.
                                          progressDialog.setCancelable(false);
                                          progressDialog.setMessage("Restoring Purchases ...!");
                                          progressDialog.show();
                                          billingManager.restorePurchases();
                                      }

                                      @Override
                                      public void onProVersion() {

                                          iapHelper.purchase("proversion");
                                      }

                                      @Override
                                      public void onBigTip() {
                                          iapHelper.purchase("proversion_tip_big");
                                      }
                                  }
            );
        } else if (id == R.id.edit) {
            showDeviceDialog();
        }

        return true;
    }

}
