/*
 * Robolectric tests of the captures list, the pager behind it and ShowRecord, run over real files
 * in the test's ScreenshotSnap folder. Each file made by the helper is a 40×30 PNG and is also
 * registered with the shadow metadata retriever as a 64×48 video. So the extension alone decides
 * how the app treats it, and a thumbnail's height tells which path made it: 48 for a video frame,
 * 30 for a decoded image. Modification times set the expected order, newest first.
 */
package com.screenshot.screen.capture;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CapturesTest {
    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, but each test has its own storage dir
        Field c = FileProvider.class.getDeclaredField("sCache");
        c.setAccessible(true);
        ((Map<?, ?>) c.get(null)).clear();
    }

    private File file(String name, long time) {
        File f = new File(Environment.getExternalStorageDirectory(), "ScreenshotSnap/" + name);
        f.getParentFile().mkdirs();
        write(f, 40, 30);
        // Rows are expected in order of this time, with the largest value first.
        f.setLastModified(time);
        String p = f.getAbsolutePath();
        // The same path also answers as a 64×48, one-second video with a frame at 500000 µs,
        // halfway through, for when the app reads it as a video.
        addMetadata(p, METADATA_KEY_VIDEO_WIDTH, "64");
        addMetadata(p, METADATA_KEY_VIDEO_HEIGHT, "48");
        addMetadata(p, METADATA_KEY_DURATION, "1000");
        addFrame(p, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return f;
    }

    private void write(File f, int w, int h) {
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The content URI that share and play intents are compared against for a file in
     * ScreenshotSnap.
     */
    private Uri uri(String name) {
        return Uri.parse("content://com.screenshot.screen.capture.fileprovider/external/ScreenshotSnap/" + name);
    }

    // waits for row i's thumbnail (made asynchronously) to be a bitmap h high
    private void thumb(Activity a, int i, int h) throws Exception {
        // The wait is bounded by wall-clock time: after 5 s the assertion fails instead of looping
        // forever. Each pass sleeps 10 ms and idles the main looper, so a finished background
        // thumbnail can be posted.
        long end = System.currentTimeMillis() + 5000;
        ImageView t = row(a, i).findViewById(R.id.Thumbnail);
        while (!(t.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) t.getDrawable()).getBitmap().getHeight() == h)) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private View row(Activity a, int i) {
        // Idling first lets pending adapter updates lay out. A position with no view holder gives
        // null, which the tests use to show that the list ends there.
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(R.id.PhoneVideoList)).findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    private String name(Activity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.FilePath)).getText().toString();
    }

    // MY CAPTURES on the home screen must open VideoList
    private VideoList myCaptures(MainActivity m) {
        m.findViewById(R.id.view_pics).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(VideoList.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(VideoList.class, i).setup().get();
    }

    @Test
    public void listsCapturesNewestFirst() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no files yet, the empty-state text is visible.
        assertEquals(View.VISIBLE, myCaptures(m).findViewById(R.id.textView).getVisibility());
        file("old.png", 10000);
        file("new.mp4", 30000);
        // notes.txt is the newest file but is not listed, which leaves two rows.
        file("notes.txt", 40000);
        VideoList v = myCaptures(m);
        // The title is the folder's path in upper case.
        assertEquals((Environment.getExternalStorageDirectory() + "/ScreenshotSnap/").toUpperCase(), v.getTitle());
        assertEquals("new.mp4", name(v, 0));
        assertEquals("old.png", name(v, 1));
        assertNull(row(v, 2));
        assertEquals(View.VISIBLE, row(v, 0).findViewById(R.id.play_thumb).getVisibility());
        assertEquals(View.GONE, row(v, 1).findViewById(R.id.play_thumb).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.textView).getVisibility());
        // Heights 48 and 30 show that the mp4 got a video-frame thumbnail and the png a
        // decoded-image one.
        thumb(v, 0, 48);
        thumb(v, 1, 30);
    }

    // taps row pos, then the pager's page, which must open f under key; change runs while it is open
    private VideoList open(ActivityController<VideoList> c, int pos, String key, File f, Runnable change) {
        VideoList v = c.get();
        row(v, pos).performClick();
        IntentForResult r = shadowOf(v).getNextStartedActivityForResult();
        assertEquals(PagerActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(pos, r.intent.getIntExtra("postoselect", -1));
        // Requests from support fragments keep the fragment's own code in the low 16 bits, so only
        // those bits are compared with 88.
        assertEquals(88, r.requestCode & 0xffff);
        PagerActivity p = Robolectric.buildActivity(PagerActivity.class, r.intent).setup().get();
        assertEquals(pos, p.pager.getCurrentItem());
        // Child 0 is the first page created, which is the current page when pos is 0, as in both
        // calls here.
        p.pager.getChildAt(0).performClick();
        IntentForResult e = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(f.getAbsolutePath(), e.intent.getStringExtra(key));
        // The list is stopped while the child screen is open, so the file change happens while the
        // list is in the background.
        c.pause().stop();
        change.run();
        // Even a cancelled result from the editor or player makes the pager finish with RESULT_OK.
        shadowOf(p).receiveResult(e.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing());
        shadowOf(v).receiveResult(r.intent, Activity.RESULT_OK, null);
        // Coming back to the front after the OK result is when the list must reload.
        c.restart().start().resume();
        return v;
    }

    @Test
    public void tapOpensPagerAndListReloadsOnReturn() throws Exception {
        File img = file("a.png", 10000);
        File vid = file("b.mp4", 20000);
        ActivityController<VideoList> c = Robolectric.buildActivity(VideoList.class).setup();
        // b.mp4 is newer, so it is row 0; deleting it while it is open must leave a.png alone in
        // the list.
        VideoList v = open(c, 0, "video-path", vid, vid::delete);
        assertEquals("a.png", name(v, 0));
        assertNull(row(v, 1));
        thumb(v, 0, 30);
        // Rewriting a.png as 20×10 checks that the thumbnail is made again: its height changes
        // from 30 to 10.
        open(c, 0, "image-path", img, () -> write(img, 20, 10));
        thumb(v, 0, 10);
    }

    private MenuItem item(CaptureFragment f, String t) {
        // Lets the fragment fill a fresh menu as it would for a new action mode, then picks the
        // item by its title.
        RoboMenu m = new RoboMenu(f.getActivity());
        f.onCreateActionMode(null, m);
        return m.findMenuItem(t);
    }

    @Test
    public void selectionSharesAndDeletes() throws Exception {
        File a = file("a.png", 10000);
        File b = file("b.png", 20000);
        // Newest first gives the rows c.mp4, b.png, a.png.
        File c = file("c.mp4", 30000);
        // thumbnail tasks wait until run below
        ArrayList<Runnable> tasks = new ArrayList<>();
        // AsyncTasks run through this executor are only queued in the list.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        VideoList v = Robolectric.buildActivity(VideoList.class).setup().get();
        CaptureFragment f = (CaptureFragment) v.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A long click starts selection and later taps toggle rows. These taps select and then
        // clear a.png, then clear c.mp4, which leaves nothing selected and starts nothing.
        row(v, 0).performLongClick();
        row(v, 2).performClick();
        row(v, 2).performClick();
        row(v, 0).performClick();
        assertNull(shadowOf(v).getNextStartedActivity());
        // Once the selection is empty, a tap opens the row again.
        row(v, 1).performClick();
        assertNotNull(shadowOf(v).getNextStartedActivity());

        row(v, 0).performLongClick();
        row(v, 2).performClick();
        f.onActionItemClicked(null, item(f, "Share"));
        Intent s = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, s.getAction());
        assertEquals(Arrays.asList(uri("c.mp4"), uri("a.png")), s.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertTrue((s.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        row(v, 0).performLongClick();
        row(v, 1).performClick();
        f.onActionItemClicked(null, item(f, "Delete"));
        // Deleting c.mp4 and b.png leaves a.png as the only row.
        assertFalse(c.exists() || b.exists());
        assertEquals("a.png", name(v, 0));
        assertNull(row(v, 1));
        // c.mp4's task, ending after the reload, leaves a.png's image in its cell
        thumb(v, 0, 30);
        // The queued thumbnail tasks run only now, so they finish after the reload.
        tasks.forEach(Runnable::run);
        thumb(v, 0, 30);
        row(v, 0).performLongClick();
        f.onActionItemClicked(null, item(f, "Delete"));
        // Deleting the last file brings back the empty-state text.
        assertEquals(View.VISIBLE, v.findViewById(R.id.textView).getVisibility());
    }

    /**
     * The search is depth-first: an item's submenu is searched before its own title is compared,
     * so a match inside a submenu is returned ahead of its parent.
     */
    private MenuItem item(Menu m, String t) {
        for (int k = 0; k < m.size(); k++) {
            MenuItem i = m.getItem(k);
            MenuItem s = i.hasSubMenu() ? item(i.getSubMenu(), t) : null;
            if (s != null || t.contentEquals(i.getTitle())) return s != null ? s : i;
        }
        return null;
    }

    @Test
    public void showRecordPlaysSharesDeletes() {
        File f = file("v.mp4", 1000);
        ShowRecord s = Robolectric.buildActivity(ShowRecord.class,
                new Intent().putExtra("video-path", f.getAbsolutePath())).setup().get();
        ImageView t = s.findViewById(R.id.video_thumb);
        assertTrue(t.getDrawable() instanceof BitmapDrawable);
        Menu m = new MenuBuilder(s);
        s.onCreateOptionsMenu(m);
        // Tapping the thumbnail and choosing play must each start the same ACTION_VIEW intent,
        // which the loop below checks twice.
        t.performClick();
        s.onOptionsItemSelected(item(m, "play"));
        for (int k = 0; k < 2; k++) {
            Intent i = shadowOf(s).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(uri("v.mp4"), i.getData());
            assertEquals("video/*", i.getType());
            assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
        s.onOptionsItemSelected(item(m, "share"));
        // Share goes through a chooser, and the ACTION_SEND intent is its EXTRA_INTENT.
        Intent i = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals(uri("v.mp4"), i.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Delete removes the file and closes the screen.
        s.onOptionsItemSelected(item(m, "Delete"));
        assertFalse(f.exists());
        assertTrue(s.isFinishing());
    }
}
