/*
 * Lists every audio file MediaStore reports, filtered by the storage choice in
 * MainActivity.selectedIndex, in a three-column drag-select grid, and shows ads beside it.
 * onCreateView builds the adapter over the shared MainActivity.audioFiles list and starts
 * LoadAudioTask. That task empties the list, gathers rows into its own list off the main thread
 * through loadAudioFiles, then copies them back and switches between the grid and the empty
 * message. A tap records the file in RecentDbHelper and opens AudioPlayerDialog, unless a
 * selection is active, in which case taps toggle selection. Selection changes drive a MaterialCab
 * and swap Menu_Activity's static toolbars.
 */
package com.example.ashish.filemanager.fragments;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AdUtils;
import com.NativeAdHelper;
import com.afollestad.materialcab.MaterialCab;
import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.androd.freefilemanager.R;
import com.example.ashish.filemanager.Activity.Menu_Activity;
import com.example.ashish.filemanager.MainActivity;
import com.example.ashish.filemanager.adapter.AudioAdapter;
import com.example.ashish.filemanager.db.RecentDbHelper;
import com.example.ashish.filemanager.dialog.AudioPlayerDialog;
import com.example.ashish.filemanager.model.FileItem;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class AudioFragment extends Fragment implements View.OnClickListener,
        MaterialCab.Callback, AudioAdapter.AudioSelectionListener {

    /**
     * Replaced on every onCreateView call. Its backing list is MainActivity.audioFiles, so
     * refilling that list changes what this adapter shows.
     */
    public static AudioAdapter adapter;
    List<String> names = new ArrayList<>();
    TextView emptyView;
    LinearLayout nativeContainer;
    FrameLayout adPlaceholder;
    private DragSelectRecyclerView recyclerView;
    /**
     * Holds whatever restoreState returns, and is otherwise created on the first positive
     * selection count. It is set back to null when the count reaches zero, so the next selection
     * builds a fresh bar.
     */
    private MaterialCab selectionCab;
    /**
     * Kept in a field because the load listener reads its title, body, icon and media after loadAd
     * returns.
     */
    private NativeAd nativeAd;
    /**
     * Looked up in the activity's view tree, not the fragment's, when the ad loads.
     */
    private LinearLayout adContainer;
    private LinearLayout nativeAdView;

    /**
     * Requests one native ad. The listener's onAdLoaded override inflates native_ad_layout into
     * native_ad_container and binds the ad's text, icon, media and AdChoices view; the other
     * overrides do nothing.
     */
    private void loadNativeAd() {

        // A new ad is created on every call and replaces the field. The listener below reads this
        // field, not its Ad argument.
        nativeAd = new NativeAd(getActivity(), "YOUR_PLACEMENT_ID");

        // Set a listener to get notified on changes or when the native ad
        // is clicked.
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Any failure while binding is swallowed, such as a container lookup through getActivity()
                // that returns null. The slot then keeps whatever was added before the failure.
                try{

                    // Adding ad banner..
                    adContainer = (LinearLayout) getActivity().findViewById(R.id.native_ad_container);

                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Inflate the Ad view.
                    nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
                    // The inflated view is appended, so each successful load adds one more ad view
                    // to the container.
                    adContainer.addView(nativeAdView);

                    // Create native UI using the ad metadata.
                    ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                    // Download and display the cover image.
                    nativeAdMedia.setNativeAd(nativeAd);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) getActivity().findViewById(R.id.ad_choices_container);
                    // The AdChoices view goes into ad_choices_container, which is also looked up
                    // on the activity rather than inside nativeAdView.
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Only the title and the call-to-action button are listed as clickable, while
                    // registration is made against the whole adContainer.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    nativeAd.registerViewForInteraction(adContainer, clickableViews);

                }catch(Exception ex){
                }

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        // Initiate a request to load an ad.
        nativeAd.loadAd();
    }
    /**
     * Runs on the AsyncTask worker thread and only appends to the task's own list, which
     * LoadAudioTask hands over to MainActivity.audioFiles on the main thread.
     */
    private void loadAudioFiles(ArrayList<FileItem> audioFiles) {

        // The query takes all columns with no filter and no sort order, so rows arrive in the
        // provider's default order and all filtering happens in Java below.
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null; // there is no ? in selection so null here
        String sortOrder = null;
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

        // selectedIndex: 0 = all storage, 1 = internal storage only, 2 = external storage only
        if (MainActivity.selectedIndex == 0) {
            if (cursor != null) {

                try {
                    // On an empty cursor moveToFirst returns false. The first read inside the loop
                    // then throws, the inner catch swallows it and moveToNext ends the loop,
                    // leaving the list empty.
                    cursor.moveToFirst();

                    do {
                        try {
                            if (cursor != null) {
                                // The arguments are row id, display name, full path, date_added
                                // and SIZE, each read as text except the id, with false as the
                                // last flag. A row whose read throws is dropped and the loop moves
                                // on.
                                audioFiles.add(new FileItem(cursor.getLong((cursor.getColumnIndex(BaseColumns._ID))),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)),
                                        cursor.getString(cursor.getColumnIndex("date_added")),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE)), false
                                ));
                            }
                        } catch (Exception e) {
                        }
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                }

            }
        }
        if (MainActivity.selectedIndex == 1) {

            if (cursor != null) {

                try {
                    cursor.moveToFirst();

                    do {
                        try {
                            if (cursor != null) {
                                // Internal storage is matched by a fixed path prefix:
                                // "/storage/emulated/0/Music/a.mp3" is kept, and a path on a
                                // removable card is not. getColumnIndexOrThrow makes a missing
                                // DATA column throw, which drops the row.
                                if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA)).startsWith("/storage/emulated/0/")) {
                                    audioFiles.add(new FileItem(cursor.getLong((cursor.getColumnIndex(BaseColumns._ID))),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)),
                                            cursor.getString(cursor.getColumnIndex("date_added")),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE)), false
                                    ));
                                }
                            }
                        } catch (Exception e) {
                        }
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                }

            }

        }
        if (MainActivity.selectedIndex == 2) {

            if (cursor != null) {

                try {
                    cursor.moveToFirst();

                    do {
                        try {
                            if (cursor != null) {
                                // External storage is a plain string prefix match against
                                // MainActivity.externalStoragePath. A null DATA value throws on
                                // startsWith and the row is dropped.
                                if (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA)).startsWith(MainActivity.externalStoragePath)) {
                                    audioFiles.add(new FileItem(cursor.getLong((cursor.getColumnIndex(BaseColumns._ID))),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)),
                                            cursor.getString(cursor.getColumnIndex("date_added")),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE)), false
                                    ));
                                }
                            }
                        } catch (Exception e) {
                        }
                    } while (cursor.moveToNext());

                } catch (Exception e) {
                }

            }

        }
        // The cursor is closed once here, whichever branch ran. With a selectedIndex outside 0 to
        // 2 no branch reads it and the list stays empty.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_container, container, false);
        // The adapter is attached at once over the shared list. LoadAudioTask, started at the end
        // of this method, clears that list and later refills it.
        adapter = new AudioAdapter(getContext(), this, MainActivity.audioFiles);
        recyclerView = (DragSelectRecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        // Rebuilds a selection bar saved in savedInstanceState, if there is one, with this
        // fragment as its callback.
        selectionCab = MaterialCab.restoreState(savedInstanceState, (AppCompatActivity) getActivity(), this);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_data);
        nativeContainer = (LinearLayout) view.findViewById(R.id.native_container);
        // Hidden until LoadAudioTask finishes. showResult shows it only when fewer than six files
        // were found.
        nativeContainer.setVisibility(View.GONE);

        // Each branch writes the opposite value back through setNativeAdsEnabled. If the stored
        // flag reads back what was written, consecutive view creations therefore take different ad
        // paths.
        if (MainActivity.isNativeAdsEnabled(Menu_Activity.activityContext)) {

            try {

                if (AdUtils.canShowAds(Menu_Activity.activityContext)) {
                    loadNativeAd();
                } else
                    adContainer.setVisibility(View.GONE);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            MainActivity.setNativeAdsEnabled(Menu_Activity.activityContext, false);

        } else {
            // Only a layout that contains fl_adplaceholder gets the helper ad. When the lookup
            // returns null, this branch only flips the flag.
            adPlaceholder = (FrameLayout) view.findViewById(R.id.fl_adplaceholder);
            if (adPlaceholder != null) {
                try {
                    if (AdUtils.canShowAds(getContext())) {
                        adPlaceholder.setVisibility(View.VISIBLE);
                        NativeAdHelper.init(getContext());
                        NativeAdHelper.loadAd(false, true, getActivity(), "fPlaylist");
                    } else
                        adPlaceholder.setVisibility(View.GONE);
                } catch (Exception ex) {
                }
            }
            MainActivity.setNativeAdsEnabled(Menu_Activity.activityContext, true);
        }

        // execute runs onPreExecute at once on this thread, so the shared list is already empty
        // when this method returns and stays so until onPostExecute.
        new LoadAudioTask().execute();
        return view;
    }

    @Override
    public void onItemClick(int index) {
        // While any item is selected, a tap only toggles that item and opens nothing.
        if (adapter.getSelectedItems().size() > 0) {
            adapter.toggleSelection(index);
        } else {

            // Each tap that plays a file opens the recent-files database and records the id, name,
            // path and extension before the dialog is shown.
            RecentDbHelper recentDbHelper = new RecentDbHelper(getContext());
            recentDbHelper.open();
            String path = MainActivity.audioFiles.get(index).getPath();
            // The extension keeps its dot, e.g. "/Music/song.mp3" gives ".mp3".
            // A path with no dot gives "".
            String filetype = path.lastIndexOf(".") >= 0 ? path.substring(path.lastIndexOf(".")) : "";
            recentDbHelper.insertRecent(String.valueOf(MainActivity.audioFiles.get(index).getId()), String.valueOf(MainActivity.audioFiles.get(index).getName()),
                    MainActivity.audioFiles.get(index).getPath(), filetype);

            AudioPlayerDialog newFragment = new AudioPlayerDialog();
            Bundle args = new Bundle();
            // The dialog receives the MediaStore row id under "_id" and 0 under "id_or_path".
            args.putLong("_id", MainActivity.audioFiles.get(index).getId());
            args.putInt("id_or_path", 0);
            newFragment.setArguments(args);

            // Show the Dialog.
            newFragment.show(getFragmentManager(), "");
        }
    }

    @Override
    public boolean onCabItemClicked(MenuItem item) {
        // Every menu item reports as handled without any action.
        return true;
    }

    @Override
    public boolean onCabFinished(MaterialCab cab) {
        // Closing the bar clears the adapter's selection.
        adapter.clearSelection();
        return false;
    }

    @Override
    public boolean onCabCreated(MaterialCab cab, Menu menu) {
        return false;
    }

    @Override
    public void onItemLongClick(int position) {
        // Starts drag selection from the long-pressed position.
        recyclerView.setDragSelectActive(true, position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadAudioTask extends AsyncTask<String, Integer, String> {
        /**
         * Filled only on the worker thread and read only in showResult, which runs after
         * doInBackground has returned.
         */
        ArrayList<FileItem> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the shared list is emptied while the
            // background load fills its own list.
            MainActivity.audioFiles.clear();

        }

        @Override
        protected String doInBackground(String... params) {
            // Always returns null, which showResult hands to the superclass unchanged.
            loadAudioFiles(loaded);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            // The list is cleared again before addAll, so it holds exactly this load's rows.
            MainActivity.audioFiles.clear();
            MainActivity.audioFiles.addAll(loaded);
            if (MainActivity.audioFiles.size() != 0) {
                if (recyclerView.getVisibility() == View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                // Setting the adapter again rebinds the grid to the refilled list.
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setText("Empty Audios");
                emptyView.setVisibility(View.VISIBLE);
            }
            // Fewer than six files, zero included, shows the native container; six or more hide
            // it.
            if (MainActivity.audioFiles.size() < 6) {
                nativeContainer.setVisibility(View.VISIBLE);
            } else nativeContainer.setVisibility(View.GONE);

        }
    }

    @Override
    public void onSelectionChanged(int count) {
        if (count > 0) {
            // The first positive count builds the bar with the cab menu and a close icon. Later
            // counts only change its title.
            if (selectionCab == null) {
                selectionCab = new MaterialCab((AppCompatActivity) getActivity(), R.id.cab_stub)
                        .setMenu(R.menu.cab)
                        .setCloseDrawableRes(R.drawable.ic_close)
                        .start(this);
                selectionCab.getToolbar().setTitleTextColor(Color.BLACK);

            }
            // The title is cab_title_x formatted with the current count.
            selectionCab.setTitleRes(R.string.cab_title_x, count);
            Menu_Activity.toolbar.setVisibility(View.GONE);
            Menu_Activity.selectionToolbar.setVisibility(View.VISIBLE);
            Menu_Activity.selectionMenu.setVisibility(View.VISIBLE);

        } else if (selectionCab != null && selectionCab.isActive()) {
            selectionCab.reset().finish();
            selectionCab = null;
        }
        // A count of zero also restores Menu_Activity's main toolbar and hides the selection
        // toolbar and menu. This runs even when no bar was active.
        if (count == 0) {
            Menu_Activity.toolbar.setVisibility(View.VISIBLE);

            Menu_Activity.selectionToolbar.setVisibility(View.GONE);
            Menu_Activity.selectionMenu.setVisibility(View.GONE);
        }
        // Updated on every call, zero included. The two literals give two spaces, for example
        // "Selected  3".
        Menu_Activity.selectedCountText.setText("Selected " + " " + count);

    }

    @Override
    public void onClick(View v) {
        // Only multi_selected_remove is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.multi_selected_remove:
                adapter.clearSelection();
                break;
        }
    }
}
