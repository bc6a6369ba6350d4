/*
 * Runs a paged wallpaper search. Submitting text in the action-bar search view resets paging,
 * builds a query URL and posts it with Volley, and each response adds its items to the list behind
 * a two-column grid. The response header "pages" sets totalPages, and parseSearchResults
 * reattaches a scroll listener. Once the last row shows after a drag, that listener raises
 * currentPage and loads the next page while pages remain. searchUrl, currentPage, totalPages and
 * canLoadMore are shared between the submit handler, the scroll listener and the request
 * callbacks.
 */
package com.prisanex.belbetia;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.belbetia.adapters.ExpandRowAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import models.WallpaperItem;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* search_activity.java
* 🔍 Search & Paging Manager Activity
*
* This class handles:
* 1. ♾️ Infinite scroll with paging
* 2. 📦 Pagination awareness for search results
*/

public class search_activity extends AppCompatActivity {
    /**
     * Backing list handed to the adapter; each parsed response appends to it and a new submit
     * clears it.
     */
    List items;
    RecyclerView recyclerView;
    private RelativeLayout loadItemsLayout;
    GridLayoutManager layoutManager;
    ExpandRowAdapter adapter;
    /**
     * Grid positions written by the scroll listener on every scroll event and compared to tell
     * when the end of the list is on screen.
     */
    int visibleCount, totalCount, firstVisibleItem;
    RequestQueue requestQueue;
    ProgressBar progressBar;
    int loadCount = 0;
    // Resends of a failed load since the last answer; three at most.
    int errorRetries = 0;
    /**
     * URL of the next request: it starts as the bare endpoint, gains the encoded query on submit,
     * and gains the page number while scrolling.
     */
    String searchUrl = AppFile.imageListUrl + "search.php";
    /**
     * The bare endpoint with no parameters, so each new submit builds its URL from a clean start.
     */
    String baseUrl;
    String pageUrl;
    /**
     * Last submitted text, kept unencoded so the paged URL can be rebuilt from it.
     */
    String query;
    /**
     * Page count from the latest response's pages header; it stays 0 until a response arrives,
     * which keeps the scroll listener from paging.
     */
    int totalPages = 0;
    /**
     * One-based number of the last page requested.
     */
    int currentPage = 1;
    /**
     * Allows one page load per drag: it is cleared when the end of the list is reached and set
     * again when the user next starts dragging.
     */
    private boolean canLoadMore = true;
    SharedPreferences typePreferences;
    Resources resources;
    SharedPreferences preferences;
    String themeColor;
    String type;

    /**
     * Applies the theme from the color preference before setContentView so the inflated views use
     * it; any value other than grey, blue or black keeps the theme already in place. Then wires
     * the list to a two-column grid and hides the spinner until a search is submitted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        resources = this.getResources();

        // 🎨 Theme initialization
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        themeColor = preferences.getString("color", "black");

        if (themeColor.equals("grey")) {
            setTheme(R.style.AppTheme);
            Window window = this.getWindow();
            window.setNavigationBarColor(resources.getColor(R.color.colorPrimary));
        } else if (themeColor.equals("blue")) {
            setTheme(R.style.AppThemeBlue);
            Window window = this.getWindow();
            window.setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlue));

        } else if (themeColor.equals("black")) {
            setTheme(R.style.AppThemeBlack);
            Window window = this.getWindow();
            window.setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));
        }
        setContentView(R.layout.activity_search_activity);

        // 📱 Model type detection
        typePreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here so parseSearchResults can pick each item's label; the default applies
        // when nothing is stored.
        type = typePreferences.getString("type", "S20");

        // 🎯 ActionBar setup
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 🌐 Base URL for search API
        baseUrl = searchUrl;

        // 📋 Main list of wallpapers
        items = new ArrayList<>();

        // 🎯 Views initialization
        recyclerView = (RecyclerView) findViewById(R.id.recentRecycler);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadItemsLayout = (RelativeLayout) findViewById(R.id.loadItemsLayout_recyclerView);

        // 🎯 RecyclerView configuration
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // 🎯 Adapter setup
        adapter = new ExpandRowAdapter(items, getApplicationContext());
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();

        // With change animations off, the notifyDataSetChanged calls after each page and on resume
        // rebind items without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }

        // 🔒 Initial state
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Inflates the search menu and expands its SearchView at once, so the field is open for
     * typing. Only a submit starts a request; text changes are ignored.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // search tab
        getMenuInflater().inflate(R.menu.searchview, menu);
        final MenuItem menuitem = menu.findItem(R.id.app_bar_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuitem);

        searchView.onActionViewExpanded();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // reset pagination
                totalPages = 0;
                currentPage = 1;
                // The old results are dropped here, but the grid is only refreshed when the first
                // page of the new query is parsed.
                items.clear();
                searchView.clearFocus();
                progressBar.setVisibility(View.VISIBLE);
                query = newText;
                // Uri.encode escapes spaces and reserved characters, so a query of red car is sent
                // as red%20car.
                searchUrl = baseUrl + "?query=" + Uri.encode(newText);

                loadSearchResults();

                // Returning false leaves SearchView free to run its own default submit handling as
                // well.
                return false;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up arrow finishes the activity with a fade-out instead of the default transition.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // function responsible for scrolling
    private void setupScrollListener() {
        // This runs after every parsed page, so old listeners are removed first; otherwise
        // listeners would pile up and one scroll could start several loads.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 1 is SCROLL_STATE_DRAGGING, so loading is re-enabled only when the user
                // starts a new drag, not by a fling alone.
                if (newState == 1)
                    canLoadMore = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (canLoadMore) {
                    // True when the last adapter position is visible. For example, 6 visible
                    // children starting at position 14 with 20 items gives 6 + 14 = 20, so the
                    // next page is requested.
                    if (visibleCount + firstVisibleItem == totalCount) {
                        // Cleared before the page check, so reaching the end uses up this drag's
                        // chance even on the last page.
                        canLoadMore = false;
                        // With totalPages 3 and currentPage 1, this loads page 2 and then page 3;
                        // at currentPage 3 no further request is made.
                        if (totalPages > currentPage) {
                            currentPage++;
                            pageUrl = searchUrl + "&currentpage=" + currentPage;
                            // Rebuilt from scratch so currentpage appears only once. For example,
                            // query cats at page 2 gives search.php?query=cats&currentpage=2 on
                            // AppFile.imageListUrl.
                            searchUrl = AppFile.imageListUrl + "search.php?query=" + Uri.encode(query) + "&currentpage=" + currentPage;
                            loadSearchResults();
                            // Shows the bottom loading row; both response callbacks hide it again.
                            loadItemsLayout.setVisibility(View.VISIBLE);

                        }
                    }

                }
            }
        });

    }

    // function that parses the wallpaper json of the search response.
    public void parseSearchResults(JSONObject response) {

        try {
            // Expects a search array of objects. getString and getInt throw on any missing key,
            // which ends the loop but keeps the items already added.
            JSONArray array_wallpapers = response.getJSONArray("search");
            for (int x = 0; x < array_wallpapers.length(); x++) {
                WallpaperItem wallpaper = new WallpaperItem();
                JSONObject current_wallpaper = array_wallpapers.getJSONObject(x);

                String link = current_wallpaper.getString("img");
                String category = current_wallpaper.getString("category");
                String views = current_wallpaper.getString("downloads");
                String description = current_wallpaper.getString("description");
                String size = current_wallpaper.getString("size");
                String id = current_wallpaper.getString("id");
                int pro = current_wallpaper.getInt("pro");
                String res = current_wallpaper.getString("res");

                wallpaper.setImage(link);
                // The label comes from the stored type, not from the JSON: S20 selects the first
                // label and any other value selects the second.
                wallpaper.setCategory(type.equals("S20") ? "S23 Ultra" : "S23");
                wallpaper.setDescription(description);
                wallpaper.setDownloads(views);
                wallpaper.setSize(size);
                wallpaper.setId(id);
                wallpaper.setPro(pro);
                wallpaper.setResolution(res);
                items.add(wallpaper);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the grid shows whatever was appended, and then the
        // scroll listener is reattached for the next page.
        adapter.notifyDataSetChanged();
        setupScrollListener();
    }

    /**
     * Posts searchUrl with the key parameter through HeadersBodyRequest, whose result carries both
     * headers and body. On success it sets totalPages from the pages header and parses the body;
     * on failure it resends up to three times.
     */
    public void loadSearchResults() {
        final Request<HeadersBodyRequest.ResponseData> request = new HeadersBodyRequest(Request.Method.POST, searchUrl, new Response.Listener<HeadersBodyRequest.ResponseData>() {
            @Override
            public void onResponse(HeadersBodyRequest.ResponseData data) {
                // A response resets the resend count, so a later failure again gets three resends.
                errorRetries = 0;
                loadItemsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                try {
                    String pages = data.headers.get("pages");
                    // Set before parsing, so the listener reattached during parsing compares
                    // against the new page count.
                    totalPages = Integer.parseInt(pages);
                    String retour = data.body;
                    JSONObject reponse = new JSONObject(retour);
                    parseSearchResults(reponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Once the retry policy's attempts are used up, the same searchUrl is
                        // requested again, three times in a row at most, and the spinners are
                        // hidden meanwhile.
                        if (errorRetries++ < 3) loadSearchResults();
                        loadItemsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", AppFile.apiKey2);
                return params;
            }
        };

        // Each attempt waits up to 30 seconds. Volley makes up to 3 retries, and the default
        // backoff multiplier lengthens the timeout between them.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The first call builds the RequestQueue; later ones reuse it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    // 📱 Resume lifecycle hook
    // Called when the activity resumes
    @Override
    protected void onResume() {
        super.onResume();

        // 🔄 Refresh adapter to update items if needed
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Leaves with the same fade-out as the up arrow.
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
