/*
 * Tests the grid of saved images. Storage is granted before each test, and one test denies write
 * access again to check that loading waits for the permission answer. Images are written with
 * TestSupport.writeCreation, whose number sets their order. The grid fills asynchronously, so the
 * tests wait for its child count. Tapping an item opens the final view on that image's path.
 */
package com.ixrador.phootmk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void savedImagesAreListedNewestFirstAndOpenTheFinalView() throws Exception {
        // The files are written out of order so the grid's sorting is tested: b (3e9) comes first,
        // then c, then a.
        File old = TestSupport.writeCreation(app, "a.jpg", 1_000_000_000L);
        File newest = TestSupport.writeCreation(app, "b.jpg", 3_000_000_000L);
        File middle = TestSupport.writeCreation(app, "c.jpg", 2_000_000_000L);
        // A non-image file in the same folder must be left out, so the grid shows three items, not
        // four.
        assertTrue(new File(old.getParentFile(), "notes.txt").createNewFile());

        Activity screen = Robolectric.buildActivity(CFTPMyCreation.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.rcMyCreation);
        TestSupport.waitUntil(() -> grid.getChildCount() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.nophotolinear).getVisibility());
        File[] expected = {newest, middle, old};
        for (int i = 0; i < 3; i++) {
            // Child i must open expected[i], newest first.
            grid.getChildAt(i).performClick();
            Intent open = TestSupport.nextStarted(screen, CFTPFinalViewActivity.class);
            assertEquals(expected[i].getPath(), open.getStringExtra("imagePath"));
        }

        // The back arrow returns home and finishes this screen.
        HomeTest.tap(screen, R.id.mycreationback);
        assertTrue(screen.isFinishing());
        TestSupport.nextStarted(screen, CFTPNewMain_Activity.class);
    }

    @Test
    public void imagesLoadOnceStorageIsGranted() throws Exception {
        // Denying write access makes the screen ask for it; loading starts only after the grant
        // below.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.writeCreation(app, "a.jpg", 1_000_000_000L);
        Activity screen = Robolectric.buildActivity(CFTPMyCreation.class).setup().get();
        TestSupport.answerPermissions(screen, true);
        RecyclerView grid = screen.findViewById(R.id.rcMyCreation);
        TestSupport.waitUntil(() -> grid.getChildCount() == 1);
    }

    @Test
    public void emptyFolderShowsTheEmptyStateAndCreateNewOpensFrames() throws Exception {
        // Writing and then deleting an image leaves the creations folder in place with no image in
        // it.
        TestSupport.writeCreation(app, "a.jpg", 1_000_000_000L).delete();
        Activity screen = Robolectric.buildActivity(CFTPMyCreation.class).setup().get();
        TestSupport.waitUntil(() -> screen.findViewById(R.id.nophotolinear).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.rcMyCreation).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNotFound).getVisibility());

        screen.findViewById(R.id.create_new).performClick();
        TestSupport.nextStarted(screen, CFTPSelectFrame_activity.class);
    }
}
