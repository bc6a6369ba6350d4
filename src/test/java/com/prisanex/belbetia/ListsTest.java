/*
 * Drives the grids and search through the real screens. A WallpaperPreview tap opens the category
 * or originals grid, search runs from the options menu, and trending and favourites are
 * MainActivity tabs found with ExploreTest.tab. Each grid is checked on what the server returned,
 * its page counts and its retry count. The favourites store is filled directly through
 * FavoritesDbHelper, including old database layouts built by hand. Two helpers keep only wallpaper
 * rows and bind one recycled row holder twice.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.WallpaperItem;

/**
 * The trending, favourites, category and originals grids and search, through the app's own
 * requests to the server stand-in and its rules (paging, filters, order).
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        TestServer.freshState(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first", false).commit();
    }

    /**
     * Drops ad rows and any other row not of view type 1, keeping the order.
     */
    private static List<WallpaperItem> wallpapers(List items) {
        List<WallpaperItem> out = new ArrayList<>();
        for (Object row : items) if (((WallpaperItem) row).getViewType() == 1) out.add((WallpaperItem) row);
        return out;
    }

    /** Opens a preview with the extras a grid row passes, taps one of its lines, returns the intent it started. */
    private Intent tapInPreview(String category, int pro, int line) {
        // The same extras a grid row passes: an image name, its category, id 17 and a pro level,
        // which decides whether some lines lead anywhere.
        Intent intent = new Intent(app, WallpaperPreview.class).putExtra("img", "space-17.jpg").putExtra("category", category)
                .putExtra("id", "17").putExtra("pro", pro);
        WallpaperPreview preview = Robolectric.buildActivity(WallpaperPreview.class, intent).setup().get();
        shadowOf(preview).clearNextStartedActivities(); // the permission request on opening
        preview.findViewById(line).performClick();
        // Null when the tap started no activity, which the originals test relies on.
        return shadowOf(preview).getNextStartedActivity();
    }

    /** Binds one row holder to the item at first, then, as a recycled row, to second: the PRO label's visibility each time. */
    private static List<Integer> proLabelWhenRecycled(RecyclerView list, int first, int second) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder of the wallpaper view type is bound twice, so the second bind must reset the
        // label that the first bind set.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
        List<Integer> shown = new ArrayList<>();
        for (int position : new int[] {first, second}) {
            adapter.bindViewHolder(holder, position);
            shown.add(holder.itemView.findViewById(R.id.exc).getVisibility());
        }
        return shown;
    }

    @Test
    public void categoryGridShowsOnlyThatCategoryAndStopsAtTheLastPage() throws Exception {
        // The returned intent carries the category and is used as is to start the category screen.
        Intent intent = tapInPreview("Space", 0, R.id.category);
        assertEquals(ViewCategory.class.getName(), intent.getComponent().getClassName());
        ViewCategory screen = Robolectric.buildActivity(ViewCategory.class, intent).setup().get();
        TestServer.waitFor(() -> !screen.items.isEmpty());
        // Seven Space wallpapers, all on one page, and each row's category is checked.
        assertEquals(7, wallpapers(screen.items).size());
        for (WallpaperItem item : wallpapers(screen.items)) assertEquals("Space", item.getCategory());
        assertEquals(1, screen.totalPages);
        screen.recyclerView.scrollToPosition(screen.items.size() - 1);
        TestServer.waitFor(() -> true);
        // With one page in total, scrolling to the end leaves currentPage at 1.
        assertEquals(1, screen.currentPage);
        // As in the other grids, a failing server gets four requests: the load and three repeats.
        assertEquals(4, TestServer.requestsToAFailingServer(url -> {
            screen.url = url;
            screen.fetchItems();
        }));
    }

    @Test
    public void originalsAreTheProOneWallpapers() throws Exception {
        // At pro level 2 the originals line starts nothing; at level 1 it opens WallpixOriginals.
        assertNull(tapInPreview("Space", 2, R.id.originals));
        Intent intent = tapInPreview("Space", 1, R.id.originals);
        assertEquals(WallpixOriginals.class.getName(), intent.getComponent().getClassName());
        WallpixOriginals screen = Robolectric.buildActivity(WallpixOriginals.class, intent).setup().get();
        assertEquals("Wallpaper Originals", ((TextView) screen.findViewById(R.id.toolbar_titlex)).getText().toString());
        TestServer.waitFor(() -> !screen.items.isEmpty());
        // Four wallpapers, all at pro level 1.
        assertEquals(4, wallpapers(screen.items).size());
        for (WallpaperItem item : wallpapers(screen.items)) assertEquals(1, item.getPro());
        assertEquals(4, TestServer.requestsToAFailingServer(url -> {
            screen.url = url;
            screen.fetchItems();
        }));
    }

    @Test
    public void searchFindsTheTextInCategoryOrDescriptionInAnyCase() throws Exception {
        search_activity screen = Robolectric.buildActivity(search_activity.class).setup().get();
        Menu menu = shadowOf(screen).getOptionsMenu();
        SearchView search = (SearchView) menu.findItem(R.id.app_bar_search).getActionView();
        // Mixed case on purpose: matching ignores case, and each hit has night in its description
        // or its category.
        search.setQuery("nIGHT", true);
        TestServer.waitFor(() -> !screen.items.isEmpty());
        for (Object row : screen.items) {
            WallpaperItem item = (WallpaperItem) row;
            String text = (item.getDescription() + " " + item.getCategory()).toLowerCase(Locale.ROOT);
            assertTrue(text, text.contains("night"));
        }
        assertEquals(2, screen.items.size());

        search.setQuery("City", true);
        TestServer.waitFor(() -> screen.items.size() == 7);
        // Index of the last level 3 row and of the last other row. Both must exist among the seven
        // City results.
        int exclusive = -1, other = -1;
        for (int i = 0; i < screen.items.size(); i++) {
            if (((WallpaperItem) screen.items.get(i)).getPro() == 3) exclusive = i; else other = i;
        }
        // The label shows for level 3 and is hidden again when the same holder is rebound to
        // another level.
        assertEquals(List.of(View.VISIBLE, View.GONE), proLabelWhenRecycled(screen.recyclerView, exclusive, other));

        // The two-word query narrows the results to the single row with id 27.
        search.setQuery("Night bridge", true);
        TestServer.waitFor(() -> screen.items.size() == 1);
        assertEquals("27", ((WallpaperItem) screen.items.get(0)).getId());
        assertEquals(4, TestServer.requestsToAFailingServer(url -> {
            screen.searchUrl = url;
            screen.loadSearchResults();
        }));
    }

    @Test
    public void trendingIsMostDownloadedFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopularFragment trending = ExploreTest.tab(main, PopularFragment.class);
        TestServer.waitFor(() -> wallpapers(trending.items).size() == 10);
        List<WallpaperItem> list = wallpapers(trending.items);
        for (int i = 1; i < list.size(); i++) {
            // Downloads are stored as text, so they are parsed before comparing. Equal neighbours
            // are allowed.
            assertTrue(Integer.parseInt(list.get(i - 1).getDownloads()) >= Integer.parseInt(list.get(i).getDownloads()));
        }
    }

    @Test
    public void favouritesShowTheSavedRowsOfTheDeviceTypeAndUnfavouritingRemovesOne() {
        new FavouriteFragment().setUserVisibleHint(true); // as a pager may, before the view is made
        FavoritesDbHelper store = new FavoritesDbHelper(app);
        // The arguments are image, category, description, downloads, size, numeric id, pro level
        // and resolution, as the preview extras below show.
        store.insertFavorite("nature-01.jpg", "Nature", "Misty mountain lake", "138", "1.6 MB", 1, 0, "1080x2400");
        store.insertFavorite("space-17.jpg", "Space", "Nebula glow", "44", "2.0 MB", 17, 2, "1440x3200");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FavouriteFragment favourites = ExploreTest.tab(main, FavouriteFragment.class);
        // Both rows of the current device type are shown, newest insert first, and the empty view
        // is hidden.
        assertEquals(2, favourites.items.size());
        assertEquals(View.GONE, favourites.emptyLayout.getVisibility());
        WallpaperItem newest = (WallpaperItem) favourites.items.get(0);
        assertEquals("17", newest.getId());
        assertEquals("space-17.jpg", newest.getImage());

        // Tapping a row opens WallpaperPreview with the row's id as text, its description, its pro
        // level and its resolution.
        View row = favourites.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.item).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals("17", preview.getStringExtra("id"));
        assertEquals("Nebula glow", preview.getStringExtra("desc"));
        assertEquals(2, preview.getIntExtra("pro", -1));
        assertEquals("1440x3200", preview.getStringExtra("res"));

        row.findViewById(R.id.favButton).performClick();
        // The favourite button deletes the row by its numeric id and removes it from the shown
        // list at once.
        assertEquals(0, store.countFavoriteById(17));
        assertEquals(1, favourites.items.size());
    }

    @Test
    public void aRecycledFavouriteRowShowsThePROLabelOnlyForLevelThree() {
        FavoritesDbHelper store = new FavoritesDbHelper(app);
        store.insertFavorite("nature-01.jpg", "Nature", "Misty mountain lake", "138", "1.6 MB", 1, 0, "1080x2400");
        // Inserted second, so this level 3 row is at position 0 and the level 0 row is at position
        // 1.
        store.insertFavorite("city-26.jpg", "City", "Paris rooftops", "70", "1.9 MB", 26, 3, "1080x2400");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FavouriteFragment favourites = ExploreTest.tab(main, FavouriteFragment.class);
        assertEquals(List.of(View.VISIBLE, View.GONE), proLabelWhenRecycled(favourites.recyclerView, 0, 1));
    }

    @Test
    public void anOlderDatabaseKeepsItsFavouritesAndGetsATableForEachDeviceType() {
        // Columns shared by every version. The insert below names only these, so it works on each
        // layout.
        String columns = "ID INTEGER PRIMARY KEY AUTOINCREMENT, img VARCHAR, category VARCHAR, descr VARCHAR, downloads VARCHAR, size VARCHAR, imgid INTEGER UNIQUE";
        for (int version = 1; version <= 4; version++) {
            // version 1 has Fav alone; 2 adds its pro column, 3 its res column, 4 the FavS table
            app.deleteDatabase("BelbeTia.db");
            SQLiteDatabase old = app.openOrCreateDatabase("BelbeTia.db", 0, null);
            // For example, version 3 appends both the pro column with default 0 and the res column
            // with default 4096x2160.
            String pro = version >= 2 ? ", pro INTEGER DEFAULT 0" : "", res = version >= 3 ? ", res VARCHAR DEFAULT '4096x2160'" : "";
            old.execSQL("create table Fav (" + columns + pro + res + ")");
            if (version == 4) old.execSQL("create table FavS (" + columns + pro + res + ")");
            old.execSQL("insert into Fav (img, category, descr, downloads, size, imgid) values ('nature-01.jpg', 'Nature', 'Misty mountain lake', '138', '1.6 MB', 1)");
            old.setVersion(version);
            old.close();
            // Opening the helper upgrades the old file and must keep its one row.
            assertEquals("from version " + version, 1, new FavoritesDbHelper(app).getAllFavorites().size());
            // Each device type gets its own table: after one insert its count is 1, so neither the
            // old row nor the other type's row shows there.
            for (String type : new String[] {"S21", "S24 Ultra"}) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString("type", type).commit();
                FavoritesDbHelper store = new FavoritesDbHelper(app);
                store.insertFavorite("space-17.jpg", "Space", "Nebula glow", "44", "2.0 MB", 17, 2, "1440x3200");
                assertEquals(type + " from version " + version, 1, store.getFavoriteCount());
            }
            // Removed so that the next version's first open runs with no type set.
            PreferenceManager.getDefaultSharedPreferences(app).edit().remove("type").commit();
        }
    }

    @Test
    public void favouritesOfAnotherDeviceTypeAreNotShown() {
        new FavoritesDbHelper(app).insertFavorite("nature-01.jpg", "Nature", "Misty mountain lake", "138", "1.6 MB", 1, 0, "1080x2400");
        // The row was stored while no type was set. Switching to S24 Ultra hides it and shows the
        // empty view.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("type", "S24 Ultra").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FavouriteFragment favourites = ExploreTest.tab(main, FavouriteFragment.class);
        assertEquals(0, favourites.items.size());
        assertEquals(View.VISIBLE, favourites.emptyLayout.getVisibility());
    }
}
