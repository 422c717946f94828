/*
 * Shows the capture folder's videos and PNG screenshots as a grid, with a pager over the same
 * list, and lets the user open, select, share or delete them. filePaths, selected (one flag per
 * path) and thumbnailCache are shared state: loadFiles rebuilds all three together, both adapters
 * read them by position, and the action-mode callbacks edit the flags. A tap outside action mode
 * opens PagerActivity for a result; on return, onActivityResult reloads the folder and onResume
 * drops or refreshes the opened item. A long press starts action mode, in which taps toggle
 * selection until the mode finishes and every flag is cleared.
 */
package com.screenshot.screen.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own ActionMode.Callback, so whether actionMode is non-null decides if an item tap
 * opens the item or toggles its selection.
 */
public class CaptureFragment extends android.support.v4.app.Fragment implements android.support.v7.view.ActionMode.Callback {
    /**
     * The framework recreates fragments through this public no-argument constructor, so no state
     * can be passed in here.
     */
    public CaptureFragment() {
        //empty constructor
    }
    /**
     * Set from the container in onCreateView; listCaptures, the thumbnail tasks and the intents
     * use it, so it is null until the view exists.
     */
    Context context = null;
    /**
     * Absolute paths, newest first, as listCaptures returns them; both adapters index it by
     * position, and selected must stay the same length.
     */
    ArrayList<String> filePaths = null;
    /**
     * One flag per filePaths entry, reset to all false on every successful loadFiles; onResume
     * removes the matching entry along with its path so the indices keep lining up.
     */
    ArrayList<Boolean> selected = null;
    GridAdapter adapter = null;
    /**
     * The pager's adapter; it is notified with the grid's adapter whenever filePaths changes.
     */
    CapturePagerAdapter pagerAdapter = new CapturePagerAdapter();
    /**
     * Keyed by adapter position, so entries are valid only for the current filePaths; loadFiles
     * and onResume replace the map whenever positions change.
     */
    HashMap<Integer, Bitmap> thumbnailCache = new HashMap<>();
    ProgressBar progressBar = null;
    /**
     * Shown only when the listed folder has no matching file; a failed listing leaves its
     * visibility unchanged.
     */
    TextView emptyView = null;
    /**
     * Position of the item last opened in PagerActivity; -1 means none. onResume uses it on return.
     */
    int selectedPosition = -1;
    /**
     * Built in the GridAdapter constructor and shared by the grid and pager image loads:
     * loadingimgview while loading and on failure, memory cache only, RGB_565 bitmaps, a 300 ms
     * fade-in.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * Non-null while the contextual action bar is open; onDestroyActionMode sets it back to null.
     */
    private android.support.v7.view.ActionMode actionMode;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Dereferences container, so the fragment must be added to a view container, as VideoList
        // does with content_frame.
        context = container.getContext();
        //return inflater to interact with xml layout file
        View rootView = inflater.inflate(R.layout.fragment_captures,
                container, false);
        // The loader must be configured before bindItem or createPageView calls displayImage, so
        // this runs before the adapters are attached.
        initImageLoader(getActivity());
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.PhoneVideoList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        emptyView = (TextView) rootView.findViewById(R.id.textView);

        // Two columns by default and three when the isTablet resource is true.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        if (getResources().getBoolean(R.bool.isTablet))
            mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);

        // filePaths and adapter must exist before loadFiles, which swaps the list and notifies the
        // adapter; if the folder cannot be listed, this empty list stays in place.
        filePaths = new ArrayList<>();
        adapter = new GridAdapter();
        recyclerView.setAdapter(adapter);
        loadFiles();
        // The pager is attached after loadFiles, so its getCount already sees the loaded list.
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        return rootView;
    }

    /**
     * Tags the PagerActivity launch so onActivityResult can recognise its result; the parameter
     * with the same name shadows this field, hence this.requestCode there.
     */
    final int requestCode =88;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            // Only on RESULT_OK is the folder read again.
            if (resultCode == Activity.RESULT_OK) {
                //reload items
                loadFiles();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Re-reads the folder. On success it swaps in the new list, resets every selection flag,
     * notifies both adapters and clears the thumbnail cache. On null (folder missing or
     * unlistable), every field and view stays as it was.
     */
    private void loadFiles() {
        ArrayList<String> paths = listCaptures(context);
        if (paths != null) {
            filePaths = paths;
            // One false per path, so three files give [false, false, false] and index i of both
            // lists names the same item.
            selected = new ArrayList<>();
            for (int i = 0; i < filePaths.size(); i++) {
                selected.add(false);
            }
            //refresh the list

         adapter.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
            recyclerView
                    .setVisibility(View.VISIBLE);

            if (filePaths.size() > 0) {
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Old positions no longer match. Thumbnail tasks started before this point write into
            // the map they captured, not into this new one.
            thumbnailCache = new HashMap<>();

        }
    }

    /**
     * The capture folder's .mp4, .3gp and .png files, newest first, or null when the folder is
     * missing or cannot be listed. PagerActivity pages through the same list.
     */
    static ArrayList<String> listCaptures(Context context) {
        // The default folder is ScreenshotSnap on external storage; from API 21 on, it is the only
        // folder used.
        String videoPath = Environment.getExternalStorageDirectory().getAbsolutePath().toString()+"/ScreenshotSnap";
        File videoDir = new File(videoPath);
        // Below API 21 the folder comes from the Path value in the Settings preferences. An empty
        // value picks Pictures/Screenshots, or ScreenCapture when that folder is missing;
        // ScreenCapture's own existence is tested below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            videoPath = settings.getString("Path", "");
            if (videoPath.equals("")) { //default value
                videoPath = Environment.getExternalStorageDirectory().getAbsolutePath().toString()+"/Pictures/Screenshots/";
                videoDir = new File(videoPath);
                if (!videoDir.exists())
                    videoDir =new File( Environment.getExternalStorageDirectory().getAbsolutePath().toString()+"/ScreenCapture/");
            } else {
                videoDir = new File(videoPath);
            }
        }

        // listFiles returns null for an I/O error or a non-directory, and both that case and a
        // missing folder fall through to null.
        if (videoDir.exists()) {
            File[] files = videoDir.listFiles();

            if (files != null) {
                // Arrays.asList wraps the array in a fixed-size list, which Collections.sort can
                // still reorder in place.
                List<File> fileList = Arrays.asList(files);
                // Sort the files by last modified time, oldest first.
                Collections.sort(fileList, new Comparator() {
                    public int compare(Object o1, Object o2) {

                        return compareFiles((File) o1, (File) o2);
                    }

                    public int compareFiles(File f1, File f2) {
                        long l1 = f1.lastModified();
                        long l2 = f2.lastModified();
                        // The long difference is reduced to its sign instead of being cast to int,
                        // since a cast can overflow and flip the order. For example, 5000 - 2000
                        // gives 1 and 2000 - 5000 gives -1.
                        long lastModifiedDiff = l1 - l2;

                        if (lastModifiedDiff > 0) {
                            return 1;
                        } else if (lastModifiedDiff == 0) {
                            return 0;
                        } else {
                            return -1;
                        }


                    }
                });
                ArrayList<String> filePaths = new ArrayList<>();
                // Walking backwards turns the oldest-first sort into newest-first: modified times
                // 1, 3, 2 sort to 1, 2, 3 and are read as 3, 2, 1.
                for (int i = fileList.size() - 1; i >= 0; i--) {
                    //build array of image and video
                    String str = fileList.get(i).getAbsolutePath();

                    // Only names ending in .mp4, .3gp or .png are kept. endsWith is
                    // case-sensitive, so a name ending in .PNG is skipped.
                    if (str.endsWith(".mp4") || str.endsWith(".3gp") || str.endsWith(".png")) {
                        filePaths.add(fileList.get(i).getAbsolutePath());
                    }

                }
                return filePaths;
            }
        }
        return null;
    }

    //------------------------------------------------------------------------
    class ItemViewHolder extends RecyclerView.ViewHolder implements
             View.OnClickListener,  View.OnLongClickListener {

        /*
         * the holder of views, one for every row
         */
        public TextView fileNameView = null;
        public ImageView thumbnailView = null;
        public ImageView playIconView = null;

        /**
         * The holder handles both click kinds for the whole cell, and the views are looked up once
         * here so binding does not search for them again.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            fileNameView = (TextView) itemView
                    .findViewById(R.id.FilePath);

            thumbnailView = (ImageView) itemView
                    .findViewById(R.id.Thumbnail);
            playIconView = (ImageView) itemView
                    .findViewById(R.id.play_thumb);
        }

        @Override
        public void onClick(View v) {

            int itemPosition = getAdapterPosition();
            // Outside action mode a tap opens the pager; inside it, a tap toggles this item's
            // selection.
            if (actionMode == null) {

                // open the pager at the clicked item
                String what = filePaths.get(itemPosition);
                // Remembered so that onResume can check this item after PagerActivity returns.
                selectedPosition = itemPosition;
                // Videos and images start PagerActivity the same way, with postoselect set to the
                // tapped position.
                if (what.endsWith(".mp4") || what.endsWith(".3gp")) {
                    Intent start = new Intent(context,
                            PagerActivity.class);
                    start.putExtra("postoselect", itemPosition);
                    CaptureFragment.this.startActivityForResult(start,
                            requestCode);
                } else {
                    Intent start = new Intent(context,
                            PagerActivity.class);
                    start.putExtra("postoselect", itemPosition);
                    CaptureFragment.this.startActivityForResult(start,
                            requestCode);
                }

            } else {

                // Selecting only sets the flag. Deselecting counts the flags that remain and ends
                // action mode when none are left; for example, with only item 2 selected, tapping
                // it again leaves 0 and finishes the mode.
                if (!selected.get(itemPosition)) {
                    selected.set(itemPosition, true);
                } else {
                    int countChoice = 0;
                    selected.set(itemPosition, false);
                    for (int i = 0; i < selected.size();i++) {
                            if (selected.get(i)) {
                                ++countChoice;
                            }
                    }
                    if (countChoice == 0) {
                        actionMode.finish();
                    }
                }


                // Rebinding just this cell redraws its highlight.
                adapter.notifyItemChanged(itemPosition);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press during action mode is consumed without changing the selection.
            if (actionMode != null) {
                return true;
            }

            Toast.makeText(context, "LONG CLICK DETECTED",
                    Toast.LENGTH_SHORT).show();

            // Start the contextual action bar with this fragment as callback
            actionMode = ((android.support.v7.app.AppCompatActivity) CaptureFragment.this.getActivity()).startSupportActionMode(CaptureFragment.this);

            // The pressed item becomes the first selection, so deselecting it with no others set
            // ends the mode.
            int selectedIndex = getAdapterPosition();
            selected.set(selectedIndex, true);
            adapter.notifyItemChanged(getAdapterPosition());
            return true;
        }
    }

    /**
     * Binds each grid cell from filePaths, selected and thumbnailCache at the same position. It
     * extends the raw Adapter type, so onBindViewHolder casts the holder.
     */
    public class GridAdapter extends RecyclerView.Adapter {

        public ItemViewHolder createItemHolder(ViewGroup parent, int type) {

            View v = CaptureFragment.this.getActivity().getLayoutInflater().inflate(
                    R.layout.row, parent, false);

            ItemViewHolder holder = new ItemViewHolder(v);
            return holder;
        }

        /**
         * Sets the name, the selection look, the thumbnail and the play icon. Each branch sets all
         * of them, so a reused holder takes on this cell's state.
         */
        public void bindItem(final ItemViewHolder holder, final int position) {
            // set text to file name
            File fileObj = new File(filePaths.get(position));
            holder.fileNameView.setText(fileObj.getName());

            // Selected cells get a blue background at 0.1 alpha, which fades the whole ImageView
            // including its image; unselected cells get a transparent background and full alpha
            // back.
            if (selected.get(position)) {
                holder.thumbnailView.setBackgroundColor(Color.BLUE);
                holder.thumbnailView.setAlpha(.1f);
            } else {
                holder.thumbnailView.setBackgroundColor(Color.TRANSPARENT);
                holder.thumbnailView.setAlpha(1f);
            }


            if (filePaths.get(position).contains(".mp4")
                    || filePaths.get(position).contains(".3gp")) {
                // try getting thumbnail, if avail
                // An image load still running for this reused holder must not end in it.
                ImageLoader.getInstance().cancelDisplayTask(holder.thumbnailView);
                if (thumbnailCache.containsKey(position)) {
                    holder.thumbnailView.setImageBitmap(thumbnailCache
                            .get(position));
                } else {
                    // The path and the cache are taken here, since a reload replaces both before
                    // the task ends, and the holder shows no other cell's image meanwhile.
                    final String videoPath = filePaths.get(position);
                    final HashMap<Integer, Bitmap> cache = thumbnailCache;
                    // The placeholder stays until the background task finishes.
                    holder.thumbnailView.setImageResource(R.drawable.loadingimgview);
                    // createVideoThumbnail reads the file off the main thread. It may return null,
                    // and a null result is cached and shown like any other.
                    AsyncTask<Void, Void, Bitmap> createThumb = new AsyncTask<Void, Void, Bitmap>() {
                        protected Bitmap doInBackground(Void... items) {

                            Bitmap thumbnail = ThumbnailUtils
                                    .createVideoThumbnail(
                                            videoPath,
                                            MediaStore.Images.Thumbnails.MINI_KIND);
                            return thumbnail;
                        }

                        protected void onPostExecute(Bitmap thumbnail) {
                            // Stored even when the result is not shown, so a later bind at this
                            // position reuses it instead of starting another task.
                            cache.put(position, thumbnail);
                            // The holder may have been reused for another cell by now.
                            if (cache == thumbnailCache && holder.getAdapterPosition() == position)
                                holder.thumbnailView.setImageBitmap(thumbnail);
                            super.onPostExecute(thumbnail);
                        }
                    };
                    // execute() queues the task on AsyncTask's shared serial executor, so
                    // thumbnails are made one at a time in bind order.
                    createThumb.execute();
                }
            } else {
                // Images go through the image loader by file URI, and the loader caches them in
                // memory by that URI; onResume evicts the entry after an edit.
                ImageLoader.getInstance().displayImage(android.net.Uri.fromFile(new File(filePaths.get(position))).toString(),
                        holder.thumbnailView, displayOptions,new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void  onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void  onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                // If the loader fails, the whole file is decoded directly with
                                // BitmapFactory; a null result clears the image.
                                holder.thumbnailView.setImageBitmap(BitmapFactory.decodeFile(filePaths.get(position)));
                                switch (failReason.getType()) {
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void  onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }
                        });


            }

            // The play icon marks video cells and is set to GONE for images, and both cases are
            // set because holders are recycled.
            if (filePaths.get(position).contains(".mp4")
                    || filePaths.get(position).contains(".3gp")) {
                holder.playIconView.setVisibility(View.VISIBLE); // show the
                // playicon
            } else {
                holder.playIconView.setVisibility(View.GONE); // hide the
                // playicon
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createItemHolder(parent, type);

        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The cast holds because onCreateViewHolder returns only ItemViewHolder instances.
            bindItem((ItemViewHolder) holder, position);

        }

        @Override
        public int getItemCount() {
            return filePaths.size();
        }

        /**
         * Fills the fragment's displayOptions, which the pager also reads, so the grid adapter
         * must be built before any page loads; onCreateView follows that order.
         */
        GridAdapter() {
            displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.loadingimgview)
                    .showImageOnLoading(R.drawable.loadingimgview).cacheInMemory(true)
                    .cacheOnDisk(false).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                    .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();

        }

    }

    /**
     * Sets up the singleton ImageLoader: background threads below normal priority, one cached size
     * per image in memory, disk cache files named by MD5 and capped at 50 MiB, debug logging, and
     * LIFO order, which handles the most recently queued request first.
     */
    public void initImageLoader(Context context) {
        // Configure and initialise the image loader.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }


    /**
     * Builds one full-size ImageView page per filePaths entry, using the same thumbnail cache and
     * display options as the grid.
     */
    class CapturePagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            return createPageView(collection, position);
        }

        @Override
        public int getCount() {
            return filePaths.size();
        }

        public View createPageView(ViewGroup container, final int position) {
            final ImageView view = new ImageView(container.getContext());
            // The page is added to the container here and removed in destroyItem;
            // isViewFromObject matches pages by identity.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Video pages take the MINI_KIND thumbnail from the shared cache or make one in the
            // background; no placeholder is set, so the page stays empty until the task finishes.
            if (filePaths.get(position).contains(".mp4") || filePaths.get(position).contains(".3gp")) {
                // try getting from thumbnail cache
                if (thumbnailCache.containsKey(position)) {
                    view.setImageBitmap(thumbnailCache.get(position));
                } else {
                    // As in the grid, the task reads neither list after a reload may replace them.
                    final String videoPath = filePaths.get(position);
                    final HashMap<Integer, Bitmap> cache = thumbnailCache;
                    AsyncTask<Void, Void, Bitmap> createThumb = new AsyncTask<Void, Void, Bitmap>() {
                        protected Bitmap doInBackground(Void... items) {

                            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(
                                    videoPath,
                                    MediaStore.Images.Thumbnails.MINI_KIND);
                            return thumbnail;
                        }

                        protected void onPostExecute(Bitmap thumbnail) {
                            cache.put(position, thumbnail);
                            // Unlike a grid cell, this page view belongs to this position alone,
                            // so it is set without a position check.
                            view.setImageBitmap(thumbnail);
                            super.onPostExecute(thumbnail);
                        }
                    };
                    createThumb.execute();


                }
            } else { //get using image loader
                ImageLoader.getInstance().displayImage(
                        android.net.Uri
                                .fromFile(new File(filePaths.get(position)))
                                .toString(), view, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void  onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void  onLoadingFailed(String imageUri, View v, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        // Same fallback as in the grid: the whole file is decoded directly, and a
                        // null result clears the page.
                        view.setImageBitmap(BitmapFactory.decodeFile(filePaths.get(position)));
                        switch (failReason.getType()) {
                            default:
                                break;
                        }
                    }

                    @Override
                    public void  onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }
                });

            }


            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only after PagerActivity returns, and selectedPosition is not
        // reset here, so each later resume checks the same position again.
        if (selectedPosition!=-1) {

            // If filePaths changed since the item was opened, selectedPosition can be past the
            // end. The exception is caught so that super.onResume() still runs.
            try {
            //background task returned from preview. Need to check file for deletion and update
                String selectedFilePath = filePaths.get(selectedPosition);
            File file = new File(selectedFilePath);
            if (!file.exists()) { //remove from list, notifiy data change
                // The path and its flag are removed at the same index so filePaths and selected
                // stay aligned. For example, deleting item 1 of [a, b, c] leaves [a, c], and the
                // old item 2 becomes item 1.
                filePaths.remove(selectedPosition);
                selected.remove(selectedPosition);
                adapter.notifyItemRemoved(selectedPosition);
                pagerAdapter.notifyDataSetChanged();
                // Later items moved up one position, so thumbnails cached by position are dropped.
                thumbnailCache = new HashMap<>();
            } else if (!selectedFilePath.endsWith(".mp4") && !selectedFilePath.endsWith(".3gp")){
                //update image if edited; its old thumbnail is dropped from the loader's memory cache
                com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(
                        Uri.fromFile(file).toString(), ImageLoader.getInstance().getMemoryCache());
                // Rebinding calls displayImage again, which now misses the memory cache and reads
                // the file afresh.
                adapter.notifyItemChanged(selectedPosition);
            }
            }catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    /**
     * These titles must match the checks in onActionItemClicked(mode, item).
     */
    @Override
    public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {

        // Add the context menu items
            menu.add("Share").setIcon(
                    new IconDrawable(getActivity(), MaterialIcons.md_share)
                            .actionBarSize()).setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS);

            menu.add("Delete").setIcon(
                    new IconDrawable(getActivity(), MaterialIcons.md_delete)
                            .actionBarSize()).setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Return true so that the CAB is displayed
        return true;

    }

    /**
     * Returning false tells the framework the menu was not changed, so nothing is refreshed.
     */
    @Override
    public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {

        // Menu items are matched by their title, not by an id.
        if (item.getTitle().equals("Share")) {
            ArrayList<File> chosenFiles = new ArrayList<File>();
            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i)) {
                    // Files are gathered in list order from the flags that are set.
                    chosenFiles.add(new File(filePaths.get(i)));
                }
            }
            shareFiles(chosenFiles,getActivity());
        } else if (item.getTitle().equals(
                "Delete")) {

            // bulk delete the selected files
            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i)) {
                    File f = new File(filePaths.get(i));
                    f.delete();
                }
            }
            // Reading the folder again means the grid shows only what is left on disk, and a file
            // that could not be deleted comes back unselected.
            loadFiles();
        }
        // Every action ends the mode, and onDestroyActionMode(mode) then clears the selection.
        actionMode.finish();

        return false;

    }

    @Override
    public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
        // Clearing actionMode first makes later taps open items again instead of toggling them.
        actionMode = null;
        // all selected will need to be reset
        for (int i = 0; i < selected.size(); ++i) {
            selected.set(i, false);
        }
     // A full refresh redraws every cell that was highlighted.
     adapter.notifyDataSetChanged();
    }

    public static void shareFiles(List<File> filesToShare,Context context){
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File file : filesToShare) {
            // file:// URIs would throw FileUriExposedException from API 24 (targetSdk 28).
            uris.add(android.support.v4.content.FileProvider.getUriForFile(context, "com.screenshot.screen.capture.fileprovider", file));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(intent, "share via"));
    }

}
