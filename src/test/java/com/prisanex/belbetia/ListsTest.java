package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import models.WallpaperItem;

/** The paged lists, through the app's own requests to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void categoryGridShowsOnlyThatCategory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewCategory.class).putExtra("name", "Space");
        ViewCategory screen = Robolectric.buildActivity(ViewCategory.class, intent).setup().get();
        TestServer.waitFor(() -> !screen.items.isEmpty());
        int wallpapers = 0;
        for (Object row : screen.items) {
            WallpaperItem item = (WallpaperItem) row;
            if (item.getViewType() != 1) continue;
            assertEquals("Space", item.getCategory());
            wallpapers++;
        }
        assertEquals(7, wallpapers);
        assertEquals(1, screen.totalPages);
    }
}
