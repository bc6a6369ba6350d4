package com.prisanex.belbetia;

import app.belbetia.adapters.WallpaperAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.WallpaperItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

/**
 * Paged explore feed. Page 1 loads when the view is created. Later pages load when the list is
 * scrolled to its last item, as long as the "pages" response header says more exist.
 */
public class ExploreFragment extends Fragment {

    int loadCount = 0;
    Boolean isSignedIn = false;

    FloatingActionButton fab;
    MenuItem proMenuItem;

    List items;
    RecyclerView recyclerView;
    WallpaperAdapter adapter;
    RequestQueue requestQueue;
    ProgressBar progressBar;
    SharedPreferences preferences;

    LinearLayoutManager layoutManager;
    int visibleItemCount, totalItemCount,firstVisibleItem;
    /**
     * Starts true so the first scroll can trigger paging. It is cleared once the end is reached
     * and set again only by a new drag, so one drag requests at most one page.
     */
    private boolean loadingMore = true;
    /**
     * Page 1 has no currentpage parameter. Later pages overwrite this field before loadExplore
     * reads it.
     */
    String exploreUrl = AppFile.imageListUrl + "explore.php";
    int totalPages = 0;
    int currentPage = 1;
    // Resends of a failed load since the last answer; three at most.
    int errorRetries = 0;

    View fragmentView;
    private View rootView;
    private RelativeLayout loadItemsLayout;

    boolean initialized = true;

    private void attachScrollListener(){
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    loadingMore = true;
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (loadingMore) {
                    // True when the last item is on screen. For example, with 20 items, first
                    // visible index 16 and 4 visible, 16 + 4 == 20.
                    if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                        loadingMore = false;
                        // currentPage is bumped before the request. A failed page is therefore
                        // sent again with the same URL by the error listener rather than skipped.
                        if(totalPages > currentPage){
                            currentPage += 1;
                            exploreUrl = AppFile.imageListUrl + "explore.php?currentpage=" + currentPage;
                            loadExplore();
                            loadItemsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentView = view;
    }

    /**
     * Appends one page of entries to items and refreshes the adapter. Every entry needs img,
     * category, downloads, description, size, id, res and an integer pro. A missing or mistyped
     * field ends parsing of this page, but entries already added stay and the adapter is still
     * notified.
     */
    public void parseExploreItems(JSONObject jo){
        JSONArray dataArray = null;
        try {
            dataArray = jo.getJSONArray("explore");
            for (int i = 0; i < dataArray.length(); i++) {
                WallpaperItem item;

                // This applies per page. Each page with at least seven entries gets its own
                // view-type-2 slot, so adapter positions run one ahead of the JSON index from
                // there on. No slot is added when AppFile.adsLoaded is set.
                if(i == 6){
                    // Ad slot inserted before the seventh item
                    if(!AppFile.adsLoaded){
                        item = new WallpaperItem();
                        item.setViewType(2);
                        items.add(item);
                    }

                    item = new WallpaperItem();
                    JSONObject dataobj = dataArray.getJSONObject(i);
                    String img = dataobj.getString("img");
                    String category = dataobj.getString("category");
                    String downloads = dataobj.getString("downloads");
                    String description = dataobj.getString("description");
                    String size = dataobj.getString("size");

                    String id = dataobj.getString("id");
                    String res = dataobj.getString("res");
                    int pro = dataobj.getInt("pro");

                    item.setImage(img);
                    item.setCategory(category);
                    item.setDescription(description);
                    item.setDownloads(downloads);
                    item.setSize(size);
                    item.setId(id);
                    item.setResolution(res);
                    item.setPro(pro);
                    item.setViewType(1);
                    items.add(item);
                }
                else{
                    item = new WallpaperItem();
                    JSONObject dataobj = dataArray.getJSONObject(i);
                    String img = dataobj.getString("img");
                    String category = dataobj.getString("category");
                    String downloads = dataobj.getString("downloads");
                    String description = dataobj.getString("description");
                    String size = dataobj.getString("size");
                    String res = dataobj.getString("res");
                    String id = dataobj.getString("id");
                    int pro = dataobj.getInt("pro");

                    item.setImage(img);
                    item.setCategory(category);
                    item.setDescription(description);
                    item.setDownloads(downloads);
                    item.setSize(size);
                    item.setId(id);
                    item.setResolution(res);
                    item.setPro(pro);
                    item.setViewType(1);
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        attachScrollListener();
    }

    /**
     * Posts to whatever exploreUrl holds now. Both outcomes hide the progress bar and the bottom
     * loader.
     */
    public void loadExplore(){
        HeadersBodyRequest headersBodyRequest = new HeadersBodyRequest(1, exploreUrl,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        HeadersBodyRequest.ResponseData response = (HeadersBodyRequest.ResponseData) result;
                        errorRetries = 0;
                        loadItemsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        try {
                            Map headers = response.headers;
                            // The "pages" header must be a decimal string. It sets the bound
                            // checked before the next page is requested.
                            int pages = Integer.parseInt((String) headers.get("pages"));
                            totalPages = pages;

                            String data = response.body;
                            JSONObject jo = new JSONObject(data);

                            parseExploreItems(jo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure sends the request for the same exploreUrl again straight away, three
                // times in a row at most.
                if (errorRetries++ < 3) loadExplore();
                loadItemsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("key", AppFile.apiKey3);
                return params;
            }
        };

        headersBodyRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 30, 1));

        // Created on first use, since this runs both from view creation and from the scroll
        // listener.
        if(requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(headersBodyRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_search, menu);
        // When AppFile.adsLoaded is set the pro entry is hidden; otherwise it stays as inflated.
        if(AppFile.adsLoaded){ proMenuItem = menu.findItem(R.id.pro_button); proMenuItem.setVisible(false); }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_community_explore, container, false);

        setHasOptionsMenu(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read once when the view is built. Signing in afterwards does not change where the
        // community item leads until the view is rebuilt.
        isSignedIn = preferences.getBoolean("status", false);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), UploadWallpaper.class));
            }
        });

        items = new ArrayList<>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recentRecycler);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new WallpaperAdapter(items, getActivity());
        recyclerView.setAdapter(adapter);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);

        // Shown until the first response or error arrives.
        progressBar.setVisibility(View.VISIBLE);
        loadExplore();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent = null;
        switch (menuItem.getItemId()) {
            case R.id.community:
                if(isSignedIn) intent = new Intent(getContext(), Community.class);
                else intent = new Intent(getContext(), SignIn.class);
                break;
            case R.id.search_button:
                intent = new Intent(getContext(), search_activity.class);
                break;
            case R.id.pro_button:
                intent = new Intent(getContext(), OfferActivity.class);
                break;
            // Other items return true without starting anything, so intent is never null when it
            // reaches B1.
            default: return true;
        }
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return true;
    }
}
