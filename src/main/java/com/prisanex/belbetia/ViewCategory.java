/*
 * Shows one category's wallpapers in a two-column grid and loads them from a server page by page.
 * onCreate applies the saved theme color, takes the category from the "name" extra, builds the
 * first url and calls fetchItems. Each answer sets totalPages from a "pages" header and passes the
 * JSON body to parseItems, which appends to the shared list, refreshes the adapter and reinstalls
 * the scroll listener. That listener raises currentPage and calls fetchItems again once the grid
 * reaches its end while pages remain. Volley delivers its callbacks on the main thread, as scroll
 * events arrive, so the shared fields need no locking.
 */
package com.prisanex.belbetia;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.belbetia.adapters.WallpaperAdapter;
import com.android.volley.VolleyError;
import models.WallpaperItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

public class ViewCategory extends AppCompatActivity {

    private RelativeLayout loadItemsLayout;
    /**
     * Backing list for the adapter; parseItems only appends to it, so each page stacks under the
     * ones before it.
     */
    List items;
    RecyclerView recyclerView;
    WallpaperAdapter adapter;
    GridLayoutManager layoutManager;
    /**
     * Created in fetchItems on the first load and reused for every later page and resend.
     */
    RequestQueue requestQueue;
    ProgressBar progressBar;
    /**
     * Address of the latest request: onCreate sets the first page, the scroll listener overwrites
     * it with a currentpage parameter, and resends reuse whatever it holds.
     */
    String url;
    String categoryName;

    /**
     * Refilled on every scroll event; firstVisibleItem ends up holding the laid-out child count
     * and visibleItemCount the first visible position, and onScrolled compares their sum with
     * totalItemCount.
     */
    int visibleItemCount;
    int firstVisibleItem;
    int totalItemCount;
    /**
     * Taken from the "pages" header of each answer; while it stays 0, no further page is
     * requested.
     */
    int totalPages = 0;
    /**
     * Page of the latest request; it starts at 1 because the first url carries no page parameter.
     */
    int currentPage = 1;
    /**
     * Starts true so the first scroll to the end can load page 2; cleared when the end is reached
     * and set again only when a new drag starts, so one drag triggers at most one fetch.
     */
    private boolean isLoading = true;
    // Resends of a failed load since the last answer; three at most.
    int errorRetries = 0;
    SharedPreferences prefs;
    String themeColor;
    Resources resources;

    int itemOffset = 0;
    /**
     * Built once per instance from the shared list root; onCreate appends the encoded query to it.
     */
    String baseUrl = AppFile.imageListUrl + "viewCategory.php";

    /**
     * Swaps in a fresh scroll listener; parseItems calls this after every page, and clearing first
     * keeps exactly one listener attached.
     */
    private void initScrollListener() {
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a finger drag re-arms loading; a fling or settle alone does not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isLoading = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                if (isLoading) {
                    // Example: with 4 children laid out, first visible position 16 and 20 items,
                    // 16 + 4 == 20 means the end is on screen; at position 14 the sum is 18 and
                    // nothing happens.
                    if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                        // Cleared before the page check, so further scroll events in the same drag
                        // start no second load, even on the last page.
                        isLoading = false;
                        // Example: with totalPages 3, currentPage 1 leads to page 2 and then page
                        // 3; at currentPage 3 the test fails and scrolling loads nothing more.
                        if (totalPages > currentPage) {
                            currentPage++;
                            // Built from the shared root, giving the same path as baseUrl, now
                            // with the encoded category and the new page number.
                            url = AppFile.imageListUrl + "viewCategory.php?query=" + Uri.encode(categoryName) + "&currentpage=" + currentPage;
                            fetchItems();
                            // The footer spinner is for later pages only; the first load uses
                            // progressBar instead.
                            loadItemsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends one grid item of view type 1 for each entry of "lists", in order, copying every
     * field as a string except the int "pro".
     */
    public void parseItems(JSONObject response) {
        try {
            JSONArray jsonArray = response.getJSONArray("lists");
            for (int i = 0; i < jsonArray.length(); i++) {
                WallpaperItem recentItem;
                // Before the seventh entry (index 6), a full-width item of view type 2 is inserted
                // when AppFile.adsLoaded is false; every page does this, so a 10-entry page adds
                // 11 items, and pages of six entries or fewer add none.
                if (i == 6) {
                    if (!AppFile.adsLoaded) {
                        WallpaperItem recentItemNative = new WallpaperItem();
                        recentItemNative.setViewType(2);
                        items.add(recentItemNative);
                    }
                    recentItem = new WallpaperItem();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String image = jsonObject.getString("img");
                    String category = jsonObject.getString("category");
                    String downloads = jsonObject.getString("downloads");
                    String description = jsonObject.getString("description");
                    String size = jsonObject.getString("size");
                    String id = jsonObject.getString("id");
                    int pro = (jsonObject.getInt("pro"));
                    String res = jsonObject.getString("res");

                    recentItem.setImage(image);
                    recentItem.setCategory(category);
                    recentItem.setDescription(description);
                    recentItem.setDownloads(downloads);
                    recentItem.setSize(size);
                    recentItem.setId(id);
                    recentItem.setPro(pro);
                    recentItem.setViewType(1);
                    recentItem.setResolution(res);
                    items.add(recentItem);
                } else {
                    // Same copying as the branch above, without the extra item.
                    recentItem = new WallpaperItem();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String image = jsonObject.getString("img");
                    String category = jsonObject.getString("category");
                    String downloads = jsonObject.getString("downloads");
                    String description = jsonObject.getString("description");
                    String size = jsonObject.getString("size");
                    String id = jsonObject.getString("id");
                    String res = jsonObject.getString("res");
                    int pro = (jsonObject.getInt("pro"));

                    recentItem.setImage(image);
                    recentItem.setCategory(category);
                    recentItem.setDescription(description);
                    recentItem.setDownloads(downloads);
                    recentItem.setSize(size);
                    recentItem.setId(id);
                    recentItem.setResolution(res);
                    recentItem.setPro(pro);
                    recentItem.setViewType(1);
                    items.add(recentItem);
                }

            }

        } catch (JSONException e) {
            // A missing key or bad value ends the loop at that entry; items already added stay,
            // and the refresh below still runs.
            e.printStackTrace();
        }

        // Redraws the whole list after each page, whether or not parsing finished, then re-arms
        // scrolling through initScrollListener.
        adapter.notifyDataSetChanged();
        initScrollListener();
    }

    /**
     * Queues one POST to the current url with the key form field and a retry policy; a successful
     * answer goes on to parseItems, and a failure goes to the resend logic below.
     */
    public void fetchItems() {
        // method 1 is POST
        Request request = new HeadersBodyRequest(Request.Method.POST, url,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        // Volley hands over a plain Object; the cast throws ClassCastException
                        // unless it is a HeadersBodyRequest.ResponseData, which carries both the
                        // headers map and the body string.
                        onResponse((HeadersBodyRequest.ResponseData) response);
                    }

                    public void onResponse(HeadersBodyRequest.ResponseData response) {
                        // A success ends any run of failures, so the next failure gets three fresh
                        // resends.
                        errorRetries = 0;
                        loadItemsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);


                        try {


                            // The page count comes from a response header, not the JSON, and is
                            // read again on every page.
                            String pTotal = (String) response.headers.get("pages");
                            totalPages = (Integer.parseInt(pTotal));
                            // here I use json body result
                            JSONObject jsonObject = new JSONObject(response.body);
                            parseItems(jsonObject);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }




                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Resends the request for the same url, three times in a row at most;
                        // currentPage stays at the page that failed.
                        if (errorRetries++ < 3) fetchItems();
                        // Both indicators are hidden here even when a resend was just queued, so
                        // that resend runs with no spinner showing.
                        loadItemsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map getParams() {
                // Sent as the form body of the POST; Volley asks for these params when it builds
                // the request body.
                Map params = new HashMap();
                params.put("key", AppFile.apiKey1);
                return params;
            }
        };
        // Volley's own retries: a 30-second initial timeout and up to three more attempts with
        // backoff multiplier 1.0, all before onErrorResponse fires, so each manual resend repeats
        // this whole cycle.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                1.0F));
        // Adds the request to the queue
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());

        requestQueue.add(request);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        themeColor = prefs.getString("color", "grey");
        // The theme must be set before setContentView inflates the layout; the default is grey,
        // and any other stored value keeps the manifest theme and the system navigation bar color.
        if (themeColor.equals("grey")) {
            setTheme(R.style.AppThemeGrey_main);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimary));
        } else if (themeColor.equals("blue")) {
            setTheme(R.style.AppThemeBlue_main);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlue));
        } else if (themeColor.equals("black")) {
            setTheme(R.style.AppThemeBlack_main);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));
        }

        setContentView(R.layout.activity_view_category);

        Toolbar toolbar = findViewById(R.id.toolbarx);
        setSupportActionBar(toolbar);

        TextView title = toolbar.findViewById(R.id.toolbar_titlex);
        categoryName = getIntent().getStringExtra("name");
        title.setText(categoryName);

        // The system title is hidden because the category name appears in the toolbar_titlex view
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // categoryName comes straight from the "name" extra; the same value is the toolbar title
        // and, encoded, the query.
        url = baseUrl + "?query=" + Uri.encode(categoryName);
        //Init the views
        items = new ArrayList<>();
        recyclerView = findViewById(R.id.recentRecycler);

        progressBar = findViewById(R.id.progressBar1);
        loadItemsLayout = (RelativeLayout) findViewById(R.id.loadItemsLayout_recyclerView);

        loadItemsLayout.setVisibility(View.GONE);
        // Declares that adapter changes do not change the RecyclerView's own size, so updates skip
        // relayout of its parent.
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Runs during layout, after the adapter has been assigned below, so the adapter
                // field is set by then.
                switch (adapter.getItemViewType(position)) {
                    // Wallpapers take one of the two columns
                    case 1:
                        return 1;
                    // Every other row spans both columns
                    case 2:
                        return 2;
                    default:
                        return 2;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // items is passed in once; parseItems later appends to this same list object and calls
        // notifyDataSetChanged.
        adapter = new WallpaperAdapter(items, getApplicationContext());
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turns off the cross-fade the animator plays for items reported as changed.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // Progress bar
        progressBar.setVisibility(View.VISIBLE);
        // First load of the query url; the large progressBar stays visible until its answer or
        // failure.
        fetchItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity; the event still goes on to super, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
