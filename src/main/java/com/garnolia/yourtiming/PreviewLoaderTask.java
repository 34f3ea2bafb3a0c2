package com.garnolia.yourtiming;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Finds the mp3 link of a track in the background and then starts the preview player on it; on
 * failure the row leaves its preparing state and an error is shown.
 */
class PreviewLoaderTask extends AsyncTask<Void, Void, Boolean> {
    private final VideoDownloadItem track;
    private final MediaPlayer player;
    private final SongListFragment.MyRecyclerViewAdapter adapter;
    private final int position;

    PreviewLoaderTask(VideoDownloadItem track, MediaPlayer player, SongListFragment.MyRecyclerViewAdapter adapter, int position) {
        this.track = track;
        this.player = player;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The link search goes over the network, so it stays off the main thread.
        return track.generateDireckLinkToMp3(null);
    }

    @Override
    protected void onPostExecute(Boolean found) {
        try {
            if (found) {
                player.setDataSource(track.directLinkToMp3);
                // Preparing ends later through the player's own callbacks, so on success the row
                // stays in its preparing state.
                player.prepareAsync();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no link was found or setting the source threw; the row then leaves its
        // preparing state.
        track.isPreparingMp3 = false;
        MainActivity.notifyDatasetChanged(adapter, position);
        Toast.makeText(MainActivity.appContext, AppConstants.str_error_mp3, Toast.LENGTH_SHORT).show();
    }
}
