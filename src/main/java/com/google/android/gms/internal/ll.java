/*
 * Builds and starts a Volley request queue that caches responses on disk in a "volley" folder
 * under the app's cache directory. The HTTP stack is chosen by SDK level. The user agent is the
 * package name, "/" and the version code, or "volley/0" if the package lookup fails, and only the
 * HttpClientStack branch uses it.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public final class ll {

    public static RequestQueue a(Context context, HttpStack stack) {
        File file = new File(context.getCacheDir(), "volley");
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            // The capacity is only a hint; for example, package "a.b" with versionCode 7 yields
            // "a.b/7".
            userAgent = new StringBuilder(String.valueOf(packageName).length() + 12).append(packageName).append("/").append(context.getPackageManager().getPackageInfo(packageName, 0).versionCode).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // keeps the default user agent
        }
        // the passed stack is always replaced by one chosen for the platform version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new HurlStack();
        } else {
            stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
        }
        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(file), network);
        // start() launches the cache and network dispatchers, so requests the caller adds run at
        // once.
        queue.start();
        return queue;
    }
}
