/*
 * Watches screenshot folders for file changes. startWatching walks two fixed roots under external
 * storage depth-first and starts one DirectoryObserver per directory found, including nested ones.
 * Each child forwards its events to the outer onEvent with the full path, so one handler sees
 * events from the whole tree. stopWatching stops and drops every child.
 */
package com.screenshot.screen.capture;

import android.os.Environment;
import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ScreenshotObserver extends FileObserver {
    /**
     * Close-after-write, moved-from and move-self events; the one-argument constructor does not
     * use this and watches ALL_EVENTS.
     */
    public static int DEFAULT_MASK = FileObserver.CLOSE_WRITE |
            FileObserver.MOVED_FROM |
            FileObserver.MOVE_SELF;
    int eventMask;
    String watchedPath;
    public ScreenshotObserver(String path)
    {
        this(path, FileObserver.ALL_EVENTS);
    }

    public ScreenshotObserver(String path, int mask)
    {
        super(path, mask);
        watchedPath = path;
        eventMask = mask;
    }

    /**
     * Created fresh by startWatching and set to null by stopWatching, so addObserver only works
     * between those two calls.
     */
    List<DirectoryObserver> observers;
    @Override
    public void onEvent(int event, String path) {
    }

    /**
     * Android's FileObserver reports names relative to the watched directory, so this child
     * rebuilds the absolute path before passing the event to the outer observer.
     */
    private class DirectoryObserver extends FileObserver
    {
        private String directoryPath;
        public DirectoryObserver(String directoryPath, int mask)
        {
            super(directoryPath, mask);
            this.directoryPath = directoryPath;
        }
        @Override
        public void onEvent(int event, String path)
        {
            // Events on the directory itself carry a null name and are dropped.
            if (path == null) return;
            StringBuilder sb = new StringBuilder(directoryPath).append('/').append(path);
            path = sb.toString();
            ScreenshotObserver.this.onEvent(event, path);
        }
    }

    public void addObserver(DirectoryObserver obs) {
        observers.add(obs);
    }

    @Override
    public void startWatching() {
        // The roots come from external storage, not from the constructor's path, and the list is
        // rebuilt on every call.
        if (observers != null) {
            observers.clear();
        }
        observers = new ArrayList<>();
        Stack<String> stack = new Stack<>();
        String dirpath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Pictures/Screenshots/";
        String dirpath2 = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/ScreenCapture/";
        stack.push(dirpath);
        stack.push(dirpath2);
        while (!stack.empty()) {
            String root= stack.pop();
            DirectoryObserver obs = new DirectoryObserver(root,eventMask);
            addObserver(obs);
            File file = new File(root);
            File[] listFiles = file.listFiles();
            // A root that does not exist still gets an observer, but listFiles returns null, so it
            // has no children to push.
            if (listFiles == null) continue;

            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isDirectory()
                        && !listFiles[i].getName().equals(".")
                        && !listFiles[i].getName().equals("..")) {
                    stack.push(listFiles[i].getPath());
                }
            }
        }
        // All observers start only after the walk has finished.
        for(int i=0;i<observers.size();i++)
            observers.get(i).startWatching();
    }

    @Override
    public void stopWatching() {
        // The null check makes calling stopWatching twice, or before startWatching, do nothing.
        if (observers == null) return;
        for(int i=0;i<observers.size();i++)
            observers.get(i).stopWatching();
        observers.clear();
        observers=null;
    }
}
