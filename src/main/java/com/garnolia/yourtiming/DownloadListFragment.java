/*
 * Shows the list of queued, running and finished downloads, where each row is either an audio
 * (MP3) or a video (MP4) download held in the adapter's mData list. Rows are loaded once from
 * DownloadsDatabase and then changed by the public onDownload* methods, which forward to
 * same-named adapter methods that find a row by idx. Video rows store their idx negated, so one
 * item can have an audio row at idx and a video row at -idx. Tapping a finished row opens its file
 * in another app, and a long press offers a share chooser. The row's button either asks
 * DownloadService to cancel, or, after a confirmation dialog, deletes the file, its database
 * record, its media store entry and the row.
 */
package com.garnolia.yourtiming;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * The fragment is its own RecyclerViewItemClickListener: onCreateView passes this to the adapter,
 * whose view holders forward taps and long presses to the two methods at the end of the class.
 */
public class DownloadListFragment extends Fragment implements RecyclerViewItemClickListener{

    /**
     * Set in onAttach and reused by the delete button handler, which refetches it when null and
     * requires it to be a running MainActivity before casting.
     */
    private Context mContext;
    // Declare our data and other variables
    private DownloadListAdapterRecycler mRecyclerAdapter = null;

    // Suitable constructor for fragment initialization
    public DownloadListFragment() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity rather than the passed context, so later casts to MainActivity
        // depend on the host being that activity.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qxoxvcqqdfnyn, container, false);

        // Check if there are any previous downloads saved in the database to load
        if (mRecyclerAdapter == null){
            mRecyclerAdapter = new DownloadListAdapterRecycler(this);
            mRecyclerAdapter.init(getAllDownloadsFromDatabase());
        }

        RecyclerView mRecyclerView = rootView.findViewById(R.id.AEDRGrNiUi);
        // Progress updates call notifyItemChanged often, and with no item animator each change
        // redraws the row without running a change animation.
        mRecyclerView.setItemAnimator(null);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // inserts and removals don't force a full relayout.
        mRecyclerView.setHasFixedSize(true);

        final RecyclerView.LayoutManager mRecyclerLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mRecyclerLayoutManager);

        mRecyclerView.setAdapter(mRecyclerAdapter);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // Hide keyboard
        MainActivity.hideKeyboard(getActivity());
    }

    private ArrayList<VideoDownloadItem> getAllDownloadsFromDatabase(){
        return DownloadsDatabase.getInstance(getActivity()).getAllDownloadsAsTrack();
    }

    /**
     * This and the other onDownload* forwards dereference mRecyclerAdapter, so they must not be
     * called before onCreateView has run once.
     */
    public void onDownloadMp4Finished(VideoDownloadItem t){
        mRecyclerAdapter.onDownloadMp4Finished(t);
    }

    public void onDownloadMp3Finished(VideoDownloadItem t){
        mRecyclerAdapter.onDownloadMp3Finished(t);
    }

    public void onDownloadMp4Started(VideoDownloadItem t){
        mRecyclerAdapter.onDownloadMp4Started(t);
    }

    public void onDownloadMp3Started(VideoDownloadItem t){
        mRecyclerAdapter.onDownloadMp3Started(t);
    }

    public void onDownloadMp4Cancelled(VideoDownloadItem t){
        mRecyclerAdapter.onDownloadMp4Cancelled(t);
    }

    public void onDownloadMp3Cancelled(VideoDownloadItem t){
        mRecyclerAdapter.onDownloadMp3Cancelled(t);
    }

    public void onDownloadMp4Failed(VideoDownloadItem t){
        mRecyclerAdapter.onDownloadMp4Failed(t);
    }

    public void onDownloadMp3Failed(VideoDownloadItem t){
        mRecyclerAdapter.onDownloadMp3Failed(t);
    }

    /**
     * idx is the positive item index for both progress methods; only the MP4 adapter method
     * negates it to match a video row.
     */
    public void onDownloadMp4Progress(int idx, int progressMp4, String size){
        mRecyclerAdapter.onDownloadMp4Progress(idx, progressMp4, size);
    }

    public void onDownloadMp3Progress(int idx, int progress, String size){
        mRecyclerAdapter.onDownloadMp3Progress(idx, progress, size);
    }

    public void onDownloadMp4Queued(VideoDownloadItem t){
        mRecyclerAdapter.onDownloadMp4Queued(t);
    }

    public void onDownloadMp3Queued(VideoDownloadItem t){
        mRecyclerAdapter.onDownloadMp3Queued(t);
    }

    private void deleteFromMediaStore(Context context, String path)
    {
        try {
            // A path ending in the AppConstants.strMp4 suffix is looked up among external videos;
            // any other path goes to the audio table that MediaStore picks for that path.
            Uri rootUri = path.endsWith(AppConstants.strMp4) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.getContentUriForPath(path);
            // The path is bound as the single selection argument against the DATA column. Any
            // exception is printed and swallowed, so a failed media store delete never stops the
            // caller's remaining delete steps.
            context.getContentResolver().delete(rootUri,
                    MediaStore.MediaColumns.DATA + (AppConstants.strEquationMark + AppConstants.strQuestionMark),
                    new String[] {path});
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Keeps the rows in mData, and each update method finds its row by comparing idx (negated for
     * MP4) while counting the position itself, because notifyItem* needs the adapter position.
     */
    public class DownloadListAdapterRecycler extends RecyclerView.Adapter<DownloadListAdapterRecycler.ViewHolderRecycler>{
        /**
         * Index 0 is the newest queued row; list order is display order.
         */
        private ArrayList<VideoDownloadItem> mData; // array list of tracks that we save here
        private final RecyclerViewItemClickListener mRecyclerViewClickListener;
        /**
         * Set to an empty string here and not read anywhere in the adapter.
         */
        private String filterString; // used to filter when needed, NOT USED NOW

        DownloadListAdapterRecycler(RecyclerViewItemClickListener recyclerViewClickListener){
            this.mData = new ArrayList<>();
            this.filterString = "";
            this.mRecyclerViewClickListener = recyclerViewClickListener;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // return item using idx as index

        VideoDownloadItem getItemFromIdx(int idx) {

            VideoDownloadItem item = null;

            // Linear search that returns the first row whose idx matches exactly, or null if none
            // does; a video row is only found by passing its negative idx.
            for (VideoDownloadItem t : mData) {
                if (t.idx == idx) {
                    item = t;
                    break;
                }
            }

            return item;
        }

        // initialize with data

        void init(ArrayList<VideoDownloadItem> tracks) {
            // Adopts the given list itself as mData instead of copying its elements.
            mData = tracks;
            this.notifyDataSetChanged();
        }

        // return adapter's item

        VideoDownloadItem getItem(int index) {
            try {
                // An out-of-range index is caught and yields null, which both click handlers check
                // before using the item.
                return mData.get(index);
            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // add download mp3 queued item

        void onDownloadMp3Queued(VideoDownloadItem t){

            // make a copy of this track

            VideoDownloadItem track = new VideoDownloadItem(t);

            // The row is a new object built from t, so these resets apply to the row and not to t.
            // Clearing the video path leaves an audio row pointing only at its MP3 file.
            track.filePathVideo = null;
            track.description = AppConstants.str_download_queued;
            track.progress = 0;

            // New rows go on top; notifyItemInserted(0) lets the list shift every existing row
            // down by one.
            mData.add(0, track);
            this.notifyItemInserted(0);
        }

        // add download mp4 queued item

        void onDownloadMp4Queued(VideoDownloadItem t) {
            VideoDownloadItem track = new VideoDownloadItem(t);

            // Marks the row as video by negating its idx; for example, item 7 is stored as -7, and
            // the later MP4 callbacks match it by comparing with -(t.idx) = -7.
            track.idx *= -1;
            track.filePath = null;
            track.description = AppConstants.str_download_queued;
            track.progress = 0;

            mData.add(0, track);
            this.notifyItemInserted(0);
        }

        // update mp3 download progress

        void onDownloadMp3Progress(int idx, int progress, String size){

            // The for-each loop gives no index, so cnt counts the position of the current row for
            // notifyItemChanged.
            int cnt = 0;

            for(VideoDownloadItem track : mData){
                if(track.idx == idx){

                    // The new progress also decides, at bind time, whether the bar is shown and
                    // which label the button gets.
                    track.progress = progress;
                    track.description = AppConstants.str_downloading + " " + size;
                    this.notifyItemChanged(cnt);
                    break;
                }

                cnt++;
            }
        }

        // update mp4 download progress

        void onDownloadMp4Progress(int idx, int progress, String size) {

            int cnt = 0;

            for (VideoDownloadItem track : mData) {
                // The service reports the positive idx; for example, progress for idx 7 updates
                // the row stored as -7.
                if (track.idx == -idx) {

                    track.progress = progress;
                    track.description = AppConstants.str_downloading + " " + size;
                    this.notifyItemChanged(cnt);
                    break;
                }

                cnt++;
            }
        }

        // mp3 download cancelled

        void onDownloadMp3Cancelled(VideoDownloadItem t){
            int cnt = 0;

            for(VideoDownloadItem trk : mData){
                if (trk.idx == t.idx) {

                    // Removing from mData inside the for-each loop only works because break
                    // follows at once; continuing the loop after a removal would throw
                    // ConcurrentModificationException.
                    mData.remove(trk);
                    this.notifyItemRemoved(cnt);
                    break;
                }

                cnt++;
            }
        }

        // mp4 download cancelled

        void onDownloadMp4Cancelled(VideoDownloadItem t){
            int cnt = 0;

            for(VideoDownloadItem trk : mData){
                if (trk.idx == -(t.idx)) {

                    mData.remove(trk);
                    this.notifyItemRemoved(cnt);
                    break;
                }

                cnt++;
            }
        }

        // mp3 download has failed

        void onDownloadMp3Failed(VideoDownloadItem t){
            // A failed download is handled the same as a cancelled one: its row is removed from
            // the list.
            int cnt = 0;

            for(VideoDownloadItem trk : mData){
                if (trk.idx == t.idx) {

                    mData.remove(trk);
                    this.notifyItemRemoved(cnt);
                    break;
                }

                cnt++;
            }
        }

        // mp4 download has failed

        void onDownloadMp4Failed(VideoDownloadItem t){
            int cnt = 0;

            for(VideoDownloadItem trk : mData){
                if (trk.idx == -(t.idx)) {

                    mData.remove(trk);
                    this.notifyItemRemoved(cnt);
                    break;
                }

                cnt++;
            }
        }

        // mp3 download started

        void onDownloadMp3Started(VideoDownloadItem t){

            int cnt = 0;

            for(VideoDownloadItem track : mData){
                if(track.idx == t.idx){

                    // Only the status text changes here; progress keeps its value until the first
                    // progress callback arrives.
                    track.description = AppConstants.str_downloading;
                    this.notifyItemChanged(cnt);
                    break;
                }

                cnt++;
            }
        }

        // mp4 download started

        void onDownloadMp4Started(VideoDownloadItem t) {
            int cnt = 0;

            for (VideoDownloadItem track : mData) {
                if (track.idx == -(t.idx)) {

                    track.description = AppConstants.str_downloading;
                    this.notifyItemChanged(cnt);
                    break;
                }

                cnt++;
            }
        }

        // mp3 download finished

        void onDownloadMp3Finished(VideoDownloadItem t){
            int cnt = 0;

            for(VideoDownloadItem track : mData){
                if(track.idx == t.idx){

                    // mark track as downloaded

                    track.isDownloaded = true;
                    // Setting progress to 100 is what bind, the button handler and both click
                    // handlers test to treat the row as finished.
                    track.progress = 100;
                    track.filePath = t.filePath;

                    // update track description

                    track.description = AppConstants.str_downloaded;
                    this.notifyItemChanged(cnt);
                    break;
                }

                cnt++;
            }
        }

        // mp4 download finished

        void onDownloadMp4Finished(VideoDownloadItem t) {
            int cnt = 0;

            for (VideoDownloadItem track : mData) {
                if (track.idx == -(t.idx)) {

                    // mark track as downloaded

                    track.isDownloadedVideo = true;
                    track.progress = 100;
                    track.filePathVideo = t.filePathVideo;

                    // update track description

                    track.description = AppConstants.str_downloaded;
                    this.notifyItemChanged(cnt);
                    break;
                }

                cnt++;
            }
        }

        // deletes mp3 download

        void remove(int idx) {

            int c = 0;

            for (VideoDownloadItem t : mData) {
                // Removes only a positive-idx row that has an MP3 path, so a video row with the
                // same absolute idx is never removed here.
                if (t.idx == idx && t.filePath != null && t.idx > 0) {

                    mData.remove(t);
                    this.notifyItemRemoved(c);
                    break;
                }
                ++c;
            }
        }

        // deletes mp4 download

        void removeVideo(int idx){
            int c = 0;

            for(VideoDownloadItem t : mData){
                // Matches on the exact idx, so callers pass the row's own (negative for video)
                // idx; a match needs either a video path or a negative idx.
                if (t.idx == idx && (t.filePathVideo != null || t.idx < 0)) {

                    mData.remove(t);
                    this.notifyItemRemoved(c);
                    break;
                }
                ++c;
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        // called when recyclerview wants to bind an item with data

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final ViewHolderRecycler holder, int position) {
            final VideoDownloadItem t = mData.get(position);

            holder.title.setText(t.title);
            holder.progressbar.setProgress(t.progress);
            holder.status.setText(t.description);

            // Any progress of 100 or more counts as finished: the bar is hidden and the button
            // deletes instead of cancels.
            if (t.progress >= 100) {

                // download finished

                holder.progressbar.setVisibility(View.GONE);
                holder.delete.setText(AppConstants.fa_delete + " " + AppConstants.fa_str_delete);
            } else {

                // download in progress

                holder.progressbar.setVisibility(View.VISIBLE);
                holder.delete.setText(AppConstants.fa_remove + " " + AppConstants.fa_str_cancel);
            }

            // if it is mp3 download show music note icon | if it is mp4 download show video icon

            if(t.idx >= 0)
                holder.thumb.setText(AppConstants.fa_music);
            else
                holder.thumb.setText(AppConstants.fa_video);

            // The listener is set again on every bind, so it always captures the row t that is
            // currently bound to this holder.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // cancel download in progress

                    if(t.progress < 100){

                        // The sign flip is done on a new object, so the row in mData keeps its
                        // negative idx. Example: a row with idx -7 sends MP4_CANCELLED with idx 7.
                        VideoDownloadItem track = new VideoDownloadItem(t);

                        final Intent i = new Intent(mContext, DownloadService.class);
                        // The service is always sent the positive idx.
                        i.putExtra(AppConstants.strAction, track.idx > 0 ? DownloadService.SERVICE_DOWNLOAD_MP3_CANCELLED : DownloadService.SERVICE_DOWNLOAD_MP4_CANCELLED);

                        if(track.idx < 0){
                            track.idx *= -1;
                        }

                        i.putExtra(AppConstants.strT, track);

                        // This branch does not remove the row itself; the row goes only when
                        // onDownloadMp3Cancelled or onDownloadMp4Cancelled is called.
                        mContext.startService(i);
                        return;
                    }

                    // track has been deleted by user (or not on this device anymore)

                    VideoDownloadItem trck = mRecyclerAdapter.getItemFromIdx(t.idx);

                    // Looks the row up again by idx, so a row that has already been removed from
                    // mData gets a message instead of a dialog.
                    if(trck == null) {
                        Toast.makeText(mContext, AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.WenPxZdsRCciPt)), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A finished row with neither path has no file to delete, so the same message
                    // is shown.
                    if(trck.filePath == null && trck.filePathVideo == null) {
                        Toast.makeText(mContext, AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.WenPxZdsRCciPt)), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Example: a row with idx 5 and an MP3 path deletes its audio file; a row with
                    // idx -5 falls to the video branch even if filePath were set.
                    final boolean isMp3 = trck.filePath != null && trck.idx > 0;

                    // The dialog needs a live activity and the delete steps cast mContext to
                    // MainActivity, so the handler stops if the host is something else or is
                    // finishing.
                    if(mContext == null) mContext = getActivity();

                    // Check if activity is running so app doesn't crash

                    if (!(mContext instanceof MainActivity) || ((MainActivity) mContext).isFinishing()) return;

                    // add a alertdialog

                    (new AlertDialog.Builder(mContext)).setTitle(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.jOilccrT))).setMessage(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.pQKZneclExF)) + "\n" + (isMp3 ? trck.filePath : trck.filePathVideo))
                            .setNegativeButton(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.SUYdajyKaKbIrj)), null).setPositiveButton(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.gJCVUduMVZjfDs)), new DialogInterface.OnClickListener() {
                        // Each branch deletes the file first, then the database record, the media
                        // store entry and the adapter row, and finally updates the search
                        // fragment; only the order of the database and media store steps differs
                        // between the two branches.
                        public void onClick(DialogInterface dialog, int id) {

                            // delete file

                            if (isMp3) {
                                File f = new File(trck.filePath);

                                // A failed file delete is only logged; the remaining steps still
                                // run, so the record and the row are removed even if the file is
                                // already gone.
                                if (!f.delete())
                                    Log.e(String.valueOf(66), f.getAbsolutePath());

                                // delete it from database

                                DownloadsDatabase.getInstance(mContext).delete(trck.id);

                                // delete it from media store

                                deleteFromMediaStore(mContext, f.getAbsolutePath());

                                // remove it from adapter array

                                mRecyclerAdapter.remove(trck.idx);

                                // call this so items in the search fragment can change from download button to download complete button

                                ((MainActivity) mContext).GetSearchFragment().setDeleted(trck.id);

                            } else {
                                File f = new File(trck.filePathVideo);

                                if (!f.delete())
                                    Log.e(String.valueOf(66), f.getAbsolutePath());

                                // deleteFromMediaStore picks the video table here only if this
                                // path ends with the MP4 suffix.
                                deleteFromMediaStore(mContext, f.getAbsolutePath());

                                DownloadsDatabase.getInstance(mContext).deleteVideo(trck.id);

                                // trck.idx is passed unchanged, so a video row is matched by its
                                // negative idx.
                                mRecyclerAdapter.removeVideo(trck.idx);

                                ((MainActivity) mContext).GetSearchFragment().setDeletedVideo(trck.id);
                            }

                        }

                    }).create().show();
                }
            });
        }

        @Override
        public ViewHolderRecycler onCreateViewHolder(ViewGroup parent, int viewType) {
            // A new row view is inflated for each holder; binding data happens in
            // onBindViewHolder.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clkxykjngwgi, parent, false);
            return new ViewHolderRecycler(v);
        }


        /**
         * Holds the row's views, and forwards taps and long presses on the whole row with its
         * layout position to the adapter's listener, which is the fragment.
         */
        class ViewHolderRecycler extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
            final TextView status;
            final ProgressBar progressbar;
            final Button delete;
            final TextView thumb;
            public final TextView title;
            
            ViewHolderRecycler(View itemView) {
                super(itemView);
                this.title = itemView.findViewById(R.id.ddxNHWxTqBwEQgU);
                this.status = itemView.findViewById(R.id.uEqsSJGGfsS);
                this.progressbar = itemView.findViewById(R.id.ACGWQwtEf);
                
                // Each holder calls createDrawable for its own bar, so bars in different rows do
                // not share one drawable.
                this.progressbar.setProgressDrawable(YourTimingApplication.createDrawable());
                
                this.delete = itemView.findViewById(R.id.PmrKnzCjYYu);
                this.thumb = itemView.findViewById(R.id.JcuWqEbOIMcxAj);
                
                // Apply multi-font to this thumb textview

                this.thumb.setTypeface(AppConstants.awesomeFont);
                // setTextSize with one argument uses scaled pixels, so the icon follows the user's
                // font scale.
                this.thumb.setTextSize(30);
                this.delete.setTypeface(AppConstants.awesomeFont);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Passes the layout position, which the fragment turns back into a row through
                // getItem.
                DownloadListAdapterRecycler.this.mRecyclerViewClickListener.recyclerViewItemClicked(v, this.getLayoutPosition());
            }

            @Override
            public boolean onLongClick(View v) {
                return DownloadListAdapterRecycler.this.mRecyclerViewClickListener.recyclerViewItemLongClicked(v, this.getLayoutPosition());
            }
        }
    }

    // recyclerview on click | handles what happens to an item when clicked

    @Override
    public void recyclerViewItemClicked(View v, int position) {

        // if item is downloading do nothing

        VideoDownloadItem t = mRecyclerAdapter.getItem(position);
        // Rows that are still downloading, or positions getItem cannot resolve, are ignored.
        if (t == null || t.progress < 100) return;

        Context context = v.getContext(); if (context == null) return;

        // item is previously downloaded and here we add "play" intent to open it in other apps

        Intent openIntent = (new Intent(Intent.ACTION_VIEW)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // if track was downloaded as mp3, then play it|open it in other apps

        if (t.filePath != null && t.idx > 0) {
            // An audio row needs both an MP3 path and a positive idx; every other row is handled
            // as video below.
            File f = new File(t.filePath);

            if (f.exists()) {
                // The FileProvider authority is the package name plus a suffix constant and must
                // match the provider the app declares. The read-grant flag set above lets the
                // receiving app open the content URI.
                try {

                    // get ready to open it in another app

                    openIntent.setDataAndType(FileProvider.getUriForFile(context, "com.garnolia.yourtiming" + AppConstants.str_suffix_provider, f), AppConstants.str_for_mimetype_Audio_Mpeg);
                    context.startActivity(openIntent);

                }catch (Exception e) {
                    // Any failure, including when no app can handle the intent, is reported as no
                    // app being available for MP3.
                    Toast.makeText(context, AppConstants.str_no_app_for_mp3, Toast.LENGTH_SHORT).show();e.printStackTrace();
                }
            } else {
                // the track is no longer available on this device
                if (DownloadsDatabase.getInstance(context).delete(t.id)) {

                    // track was deleted successfully | remove it from adapter array and unmark it on the search fragment
                    ((MainActivity) context).GetSearchFragment().setDeleted(t.id);
                    // The row and the search fragment are only updated when the database delete
                    // reports success.
                    mRecyclerAdapter.remove(t.idx);
                }
            }
        } else if (t.filePathVideo != null) {

            // track is mp4, same steps as before

            File f = new File(t.filePathVideo);
            // Same flow as the audio branch, using the video path, the video MIME type and
            // deleteVideo.
            if (f.exists()) {
                try {

                    // get ready to open
                    openIntent.setDataAndType(FileProvider.getUriForFile(context, "com.garnolia.yourtiming" + AppConstants.str_suffix_provider, f), AppConstants.str_for_mimetype_Video_Mpeg);
                    context.startActivity(openIntent);

                } catch (Exception e) {
                    Toast.makeText(context, AppConstants.str_no_app_for_mp4, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (DownloadsDatabase.getInstance(context).deleteVideo(t.id)) {
                    ((MainActivity) context).GetSearchFragment().setDeletedVideo(t.id);
                    // Passes the row's own idx, which is negative for a video row, so removeVideo
                    // can match it.
                    mRecyclerAdapter.removeVideo(t.idx);
                }
            }
        } else { mRecyclerAdapter.removeVideo(t.idx); }
    }

    @Override
    public boolean recyclerViewItemLongClicked(View v, int position) {
        VideoDownloadItem t = mRecyclerAdapter.getItem(position);

        // Unfinished or unresolvable rows return false, so the long press is not consumed.
        if (t == null || t.progress < 100) return false;

        final Context context = v.getContext();

        if (context == null) return false;

        (new AlertDialog.Builder(context)).setTitle(t.title).setItems(new String[] { AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.kEpWHMWay)) }, new DialogInterface.OnClickListener() {

            // The dialog lists only one option, so which is not checked.
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri uri;

                // A row with an MP3 path is shared as audio; the queued methods clear the other
                // kind's path, so otherwise the video path is used.
                if(t.filePath != null) {
                    uri = FileProvider.getUriForFile(context, "com.garnolia.yourtiming" + AppConstants.str_suffix_provider, new File(t.filePath));
                    shareIntent.setType(AppConstants.str_for_mimetype_Audio_Mpeg);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                else {
                    uri = FileProvider.getUriForFile(context, "com.garnolia.yourtiming" + AppConstants.str_suffix_provider, new File(t.filePathVideo));
                    shareIntent.setType(AppConstants.str_for_mimetype_Video_Mpeg);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }

                // Launch the Intent, with read access to the shared file
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The chooser lets the user pick the target app, and the read-grant flag added
                // above lets that app read the shared URI.
                context.startActivity(Intent.createChooser(shareIntent, AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.hoQduvkwmZv))));
            }
        }).create().show();

        // Returning true consumes the long press, so the row's normal click is not also triggered.
        return true;
    }

}
