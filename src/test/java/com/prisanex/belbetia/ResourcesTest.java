/*
 * Inflates every layout that has an XML file in the module's own layout folder, with the
 * no-action-bar app theme applied, and fails with the layout's name on the first one that throws.
 * It also requires more than 30 layouts to inflate, so a run that skips everything cannot pass.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_NoActionBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        int inflated = 0;
        for (Field layout : R.layout.class.getFields()) {
            // R.layout fields with no matching file are skipped. The path is relative to the
            // working directory, so a run from another directory skips every layout and fails the
            // final count.
            if (!new File("src/main/res/layout/" + layout.getName() + ".xml").exists()) continue;
            try {
                assertNotNull(inflater.inflate(layout.getInt(null), parent, false));
                inflated++;
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + layout.getName(), e);
            }
        }
        assertTrue(inflated > 30);
    }
}
