/*
 * Tests that the screenshot-watching service opens the editor for each new image file written
 * under Pictures/Screenshots, including a subfolder. A custom FileObserver shadow records the
 * watched files and mask from the constructor, and tracks started observers in a static list. The
 * test raises events through it by creating a file and calling onEvent on each observer that
 * watches the file's parent with a matching mask bit. Stopping the service removes its observers,
 * so later events start nothing.
 */
package com.screenshot.screen.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenServiceTest.Inotify.class)
public class ScreenServiceTest {
    // Robolectric's shadow never reports CLOSE_WRITE: the test delivers events as inotify does.
    @Implements(FileObserver.class)
    public static class Inotify {
        /**
         * Static, so it is shared by every observer and lasts as long as the class stays loaded.
         */
        static List<FileObserver> on = new ArrayList<>();
        @RealObject FileObserver self;
        List<File> files;
        int mask;

        @Implementation
        protected void __constructor__(List<File> f, int m) { files = f; mask = m; }
        @Implementation
        protected void startWatching() { on.add(self); }
        @Implementation
        protected void stopWatching() { on.remove(self); }

        static void event(int e, File f) throws Exception {
            f.createNewFile();
            // Iterates over a copy, so an observer may start or stop watching from inside onEvent
            // without breaking the loop.
            for (FileObserver o : new ArrayList<>(on)) {
                Inotify s = Shadow.extract(o);
                // Like inotify, it passes only the file name, so the observer must rebuild the
                // full path from its own folder.
                if (s.files.contains(f.getParentFile()) && (s.mask & e) != 0) o.onEvent(e, f.getName());
            }
        }
    }

    @Test
    public void opensNewScreenshots() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        // The subfolder exists before the service starts, so the service can watch it too.
        new File(dir, "sub").mkdirs();
        ServiceController<ScreenService> sc = Robolectric.buildService(ScreenService.class).create();
        for (File f : new File[]{new File(dir, "a.png"), new File(dir, "sub/b.jpg")}) {
            Inotify.event(FileObserver.CLOSE_WRITE, f);
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(EditScreenshot.class.getName(), i.getComponent().getClassName());
            // The nested b.jpg must come back with its full path, subfolder included.
            assertEquals(f, new File(i.getStringExtra("image-path")));
            // NEW_TASK is needed because the activity is started from a service.
            assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // A non-image file and a MOVED_FROM event must start nothing. The final null check covers
        // these, as well as the event after destroy.
        Inotify.event(FileObserver.CLOSE_WRITE, new File(dir, "c.txt"));
        Inotify.event(FileObserver.MOVED_FROM, new File(dir, "a.png"));
        sc.destroy();
        Inotify.event(FileObserver.CLOSE_WRITE, new File(dir, "d.png"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
