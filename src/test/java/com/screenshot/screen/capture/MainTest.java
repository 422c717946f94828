/*
 * Robolectric tests for the main activity: permission requests, the rate prompt, options menu
 * targets and a Volley request queue with a disk cache. The field a holds the activity from the
 * latest build. Helpers idle the main looper and compare the newest dialog or started intent
 * before and after each step. Preferences persist across launches within a test, which the
 * rate-prompt test relies on.
 */
package com.screenshot.screen.capture;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.internal.ll;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private MainActivity a;

    /**
     * Idles first so a dialog posted by the previous launch is already recorded as old. Then it
     * returns only a dialog this launch created, or null when none appeared.
     */
    private AlertDialog launch() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == old ? null : d;
    }

    /**
     * Asserts the last permission request used the given code and asked only for that one
     * permission. It then answers it as denied and expects the explanatory toast.
     */
    private void deny(int code, String p) {
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(code, r.requestCode);
        assertArrayEquals(new String[] {p}, r.requestedPermissions);
        ShadowToast.reset();
        // The toast is reset first so the assertion sees only the toast caused by this denial.
        a.onRequestPermissionsResult(code, r.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Screenshot snap app cannot do anything without this permission.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksStorageThenAudio() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        // Storage is requested first with code 0.
        deny(0, WRITE_EXTERNAL_STORAGE);
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        c.pause().resume();
        // While storage stays denied, a pause and resume must not issue a new request, so the last
        // request is still the same object.
        assertSame(r, shadowOf(a).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Once storage is granted, resuming moves on to audio with code 1.
        c.pause().resume();
        deny(1, RECORD_AUDIO);
        ShadowToast.reset();
        // An empty result, as delivered when a request is interrupted, must not show the denial
        // toast.
        a.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void rateDialogOnSecondLaunch() {
        // Preferences carry over, so the first launch shows no prompt and the second does.
        assertNull(launch());
        // Neutral means later: the count restarts, so the next launch is quiet and the one after
        // prompts again.
        launch().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertNull(launch());
        // Negative turns the prompt off for good, shown by the two quiet launches that follow.
        launch().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(launch());
        assertNull(launch());
        // Clearing the rateus preferences resets the count, so the prompt returns on the second
        // launch after this.
        a.getSharedPreferences("rateus", 0).edit().clear().commit();
        assertNull(launch());
        // Positive opens the app's store page once the click's posted work has run.
        launch().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.screenshot.screen.capture",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    /**
     * Searches submenus depth-first for an item with the exact title, selects it, and returns the
     * intent it started. It clears queued intents first, so an older start is not returned; it
     * returns null when no item matches or nothing was started.
     */
    private Intent pick(Menu m, String title) {
        for (int i = 0; i < m.size(); i++) {
            MenuItem it = m.getItem(i);
            if (it.hasSubMenu()) {
                Intent r = pick(it.getSubMenu(), title);
                if (r != null) return r;
            } else if (title.equals(it.getTitle())) {
                shadowOf(a).clearNextStartedActivities();
                a.onOptionsItemSelected(it);
                return shadowOf(a).getNextStartedActivity();
            }
        }
        return null;
    }

    @Test
    public void optionsMenu() {
        launch();
        Menu m = shadowOf(a).getOptionsMenu();
        Intent h = pick(m, "Help");
        assertEquals(MyIntro.class.getName(), h.getComponent().getClassName());
        MyIntro intro = Robolectric.buildActivity(MyIntro.class, h).setup().get();
        // The help intro must hold three slides, and its pager must show all three.
        assertEquals(3, intro.getSlides().size());
        assertEquals(3, intro.getPager().getAdapter().getCount());
        assertEquals("market://details?id=com.screenshot.screen.capture", pick(m, "Rate us").getDataString());
        Intent f = pick(m, "Feedback");
        // Feedback wraps a SENDTO intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, f.getAction());
        f = f.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, f.getAction());
        assertEquals("support@developer.example", f.getData().getSchemeSpecificPart());
    }

    @Test
    public void volleyQueueCachesInVolleyFolder() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Only the effects are checked: a volley folder appears under the cache directory, and a
        // cached entry is served through the returned queue.
        RequestQueue q = ll.a(c, null);
        File dir = new File(c.getCacheDir(), "volley");
        // One 10 second deadline covers both waits, so a hang fails the test instead of blocking
        // it.
        long end = System.currentTimeMillis() + 10000;
        // The folder appears on a background thread, so the test polls for it.
        while (!dir.isDirectory()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Cache.Entry e = new Cache.Entry();
        e.data = "hi".getBytes();
        // Both TTLs at the maximum keep the entry fresh, so the request is answered from the cache
        // and never reaches the network.
        e.ttl = e.softTtl = Long.MAX_VALUE;
        e.responseHeaders = new HashMap<>();
        String[] got = {null};
        // Port 9 on loopback is never contacted when the cache answers.
        StringRequest r = new StringRequest("http://127.0.0.1:9/", s -> got[0] = s, null);
        q.getCache().put(r.getCacheKey(), e);
        // Putting the entry writes exactly one file into the folder.
        assertEquals(1, dir.list().length);
        q.add(r);
        while (got[0] == null) {
            assertTrue(System.currentTimeMillis() < end);
            // Volley posts responses to the main thread, and Robolectric runs them only when the
            // paused main looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("hi", got[0]);
        // Stops the queue's threads so they do not outlive the test.
        q.stop();
    }
}
