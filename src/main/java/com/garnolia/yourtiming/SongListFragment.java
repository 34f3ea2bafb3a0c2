/*
 * Shows search results as a scrolling list of cards and drives each card's download buttons,
 * converter status row and streamed audio preview. A search, typed or shared into the app, goes to
 * the searcher with this fragment as listener. onStart, onComplete and onError then show or hide a
 * spinner in the search field, append results and start a background info loader. Download events
 * arrive through the onDownload methods, which update the matching item in the adapter and redraw
 * its row. The adapter, MediaPlayer, preview position and seekbar updater are static, so they
 * outlive a recreated fragment and are shared by every row holder.
 */
package com.garnolia.yourtiming;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;

/**
 * Passes itself as the listener to both YoutubeSearcher and TrackInfoLoader, so their results come
 * back through the InfoLoadListener methods below.
 */
public class SongListFragment extends Fragment implements InfoLoadListener {
	/**
	 * Shared handler that runs the per-second seekbar updater and the download dialog countdown;
	 * it is static so the static row holder can post to it.
	 */
	private static final Handler handler = new Handler();
	/**
	 * Request code sent with the storage permission request from the MP3 and MP4 download buttons.
	 */
	private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 3;

	/**
	 * Snapshot of the layout manager, taken on each scroll and used only by the load-more check.
	 */
	private int pastVisiblesItems, visibleItemCount, totalItemCount;
	/**
	 * True while another batch may be requested. The scroll listener clears it when it asks for
	 * more, and onComplete or onError set it again, so scrolling sends at most one request until a
	 * reply arrives.
	 */
	private boolean loading = true;

	private YoutubeSearcher retriever;
	private TrackInfoLoader infoLoader;
	private static Runnable mSeekbarUpdater;
	/**
	 * Static so the loaded results survive the fragment's view being rebuilt; onCreateView creates
	 * it only when none exists yet.
	 */
	private static MyRecyclerViewAdapter adapter;
	/**
	 * Background task that resolves a preview's stream link when the track has none; it is
	 * cancelled when another preview starts or the current one is stopped.
	 */
	private static AsyncTask<Void, Void, Boolean> taskPreview;
	private static MediaPlayer mPlayer;
	/**
	 * Adapter position of the row whose preview was last started, or -1 before any. Clicking that
	 * same row again while a player exists stops the preview.
	 */
	private static int currentPreviewingTrackPosition = -1;
	/**
	 * Seconds left on the download countdown dialog. Each download click resets it to 10 before
	 * the first tick, so this starting value is never shown.
	 */
	private static int wait_seconds = 15;
	private MenuItem mSearchMenuItem;
	private SearchView mSearchView;
	private RecyclerView mRecyclerView;

	private Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
        // Stores the activity rather than the passed context, because later code casts mContext to
        // MainActivity.
        this.mContext = getActivity();
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        // A failure inside the superclass's onCreate is printed and swallowed, so the options menu
        // is still enabled.
        try
        {
            super.onCreate(savedInstanceState);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.jbfowcpv, container, false);

        mRecyclerView = rootView.findViewById(R.id.NZeUPXtw);
        mRecyclerView.setHasFixedSize(true);
        // With no item animator, the many notifyItemChanged calls from progress updates redraw
        // rows in place without change animations.
        mRecyclerView.setItemAnimator(null);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Reuses the existing static adapter, which keeps earlier results when the view is
        // recreated.
        if (adapter == null)
        adapter = new MyRecyclerViewAdapter();

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (loading) {
                    // Asks for more only when the last visible row reaches the end and the list
                    // holds more than 10 items. Example: 20 items, first visible 15 and 5 visible
                    // gives 15 + 5 >= 20, so one request is sent and loading stays false until the
                    // reply arrives.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && totalItemCount > 10) {
                        loading = false;
                        // Passes a null query and false, unlike search, which passes the query and
                        // true; whatever list comes back is appended by onComplete.
                        retriever.retrieve(null, false);
                    }
                }
            }
        });
        // Created after the scroll listener is added but before searchFromShare, because search
        // only runs the query when retriever is non-null.
        retriever = new YoutubeSearcher(SongListFragment.this, mContext, LocaleLocationInfo.getInstance(mContext).isTester);
        searchFromShare();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.bllnqkpmlprazk, menu);

        final SearchManager searchManager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
        this.mSearchMenuItem = menu.findItem(R.id.NGsbIlzonhlq);
        try
        {
            this.mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
            // Binds the action view to the activity's searchable configuration. Any failure, such
            // as a missing action view or a context that is not MainActivity, leaves mSearchView
            // null.
            this.mSearchView.setSearchableInfo(searchManager.getSearchableInfo(((MainActivity) mContext).getComponentName()));
            this.mSearchView.setQueryRefinementEnabled(true);
            this.mSearchView.setQueryHint(AppConstants.str_searchview_hint);
        } catch (Exception e)
        {
            this.mSearchView = null;
            e.printStackTrace();
        }
        // Without an action view, tapping the menu item opens the activity's search dialog
        // instead.
        if (mSearchView == null)
        try
        {
            mSearchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return ((MainActivity) mContext).onSearchRequested();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The launch intent decides whether the search field opens at once.
        Activity act = this.getActivity();
        Intent intent = null;
        if (act != null)
            intent = act.getIntent();

        // When the list is empty, the search field is opened and focused, unless the activity was
        // started by a share; searchFromShare searches the shared text instead.
        if (adapter.getItemCount() == 0 && intent != null && !intent.getAction().equals(Intent.ACTION_SEND))
        try
        {
            if (mSearchView != null)
            {
                // expandActionView on the item exists from API 14; older versions go through the
                // compat helper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    mSearchMenuItem.expandActionView();
                else
                    MenuItemCompat.expandActionView(mSearchMenuItem);
                mSearchView.setIconified(false);
                mSearchView.requestFocus();
            } else
                ((MainActivity) mContext).onSearchRequested();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

	/**
	 * Shows the query in the expanded search field without submitting it again, then drops the
	 * pending info loader and starts a fresh search with the query and true. While retriever is
	 * still null, only the search field is updated.
	 */
	public void search(String query) {
		if (mSearchMenuItem != null)
			MenuItemCompat.expandActionView(mSearchMenuItem);

		if (mSearchView != null) {
			mSearchView.setQuery(query, false);
			mSearchView.clearFocus();
		}

		if (retriever != null) {
			if (infoLoader != null) {
				// Cancelled first, so the loader built for the old result list stops before the
				// list is replaced.
				infoLoader.cancel(true);
				infoLoader = null;	
			}

			retriever.retrieve(query, true);
		}
	}

	/**
	 * Runs a search with the shared text when the activity was started with ACTION_SEND. It
	 * returns early when detached or without an intent, and a share with no text extra passes null
	 * as the query.
	 */
	public void searchFromShare() {
		final Activity act = this.getActivity();
		if (act == null)
			return;
		
		Intent intent = getActivity().getIntent();
		if (intent == null)
			return;
		
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			final String query = intent.getStringExtra(Intent.EXTRA_TEXT);
			search(query);
		}
	}
    /**
     * Search-start callback from InfoLoadListener; it is distinct from the lifecycle onStart(),
     * which takes no argument. A new search empties the list, hides the keyboard, unfocuses the
     * field and releases any preview player, while a follow-up batch only shows the spinner.
     */
    @Override
	public void onStart(final boolean isNew) {
		this.showProgressBar(mSearchView, mContext);

		if (isNew) {
			adapter.clearItems();
			MainActivity.hideKeyboard(mContext);

			if (mSearchView != null)
				mSearchView.clearFocus();

			// Same teardown as destroyPlayer: pause, reset, release, then null, so later code sees
			// no player.
			if (mPlayer != null) {
				mPlayer.pause();
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			}
		}
	}
    @Override
	public void onComplete(final ArrayList<VideoDownloadItem> list, final String key) {
		this.hideProgressBar(mSearchView);
		
		adapter.addItems(list);
		infoLoader = new TrackInfoLoader(key, SongListFragment.this, adapter);
		infoLoader.execute(list);
		this.loading = true;
	}
    @Override
	public void onAllInfoLoaded() {
		MainActivity.notifyDatasetChanged(adapter);
	}
    @Override
	public void onError()
	{
		this.hideProgressBar(mSearchView);
		this.loading = true;
	}

	/**
	 * Shows a spinner inside the SearchView's search_plate: it reuses one inflated earlier, or
	 * inflates one and inserts it at index 1 of the plate. Any failure, such as a null SearchView
	 * when the menu has no action view, is printed and no spinner appears.
	 */
	private void showProgressBar(SearchView searchView, Context _context) {
	try {
		final View v = searchView.findViewById(R.id.search_plate);
		if (v.findViewById(R.id.kYEQfOQFFoajFK) != null)
			v.findViewById(R.id.kYEQfOQFFoajFK).setVisibility(View.VISIBLE);
		else {
			final View pb = LayoutInflater.from(_context).inflate(R.layout.inugtjcqj, null);
			((ViewGroup) v).addView(pb, 1);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	/**
	 * Uses GONE so the spinner takes no room; nothing happens when it was never inserted or the
	 * SearchView is null.
	 */
	private void hideProgressBar(SearchView searchView) {
	try {
		final View v = searchView.findViewById(R.id.search_plate);
		if (v.findViewById(R.id.kYEQfOQFFoajFK) != null)
			v.findViewById(R.id.kYEQfOQFFoajFK).setVisibility(View.GONE);
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	}

	/**
	 * Each download callback below forwards to the adapter method of the matching name. That
	 * method finds the row by idx, or by id for the two deletion calls, and redraws only that row.
	 */
	public void onDownloadMp4Finished(VideoDownloadItem item) {
		adapter.setMp4Finished(item);
	}
	public void onDownloadMp3Finished(VideoDownloadItem item) {
		adapter.setMp3Finished(item);
	}

	public void onDownloadMp4Started(VideoDownloadItem item) {
		adapter.setMp4Started(item);
	}
	public void onDownloadMp3Started(VideoDownloadItem item) {
		adapter.setMp3Started(item);
	}

	public void onDownloadMp4Cancelled(VideoDownloadItem item) {
		adapter.setMp4Cancelled(item);
	}
	public void onDownloadMp3Cancelled(VideoDownloadItem item) {
		adapter.setMp3Cancelled(item);
	}

	public void onDownloadMp4Failed(VideoDownloadItem item) {
		adapter.setMp4Failed(item);
	}
	public void onDownloadMp3Failed(VideoDownloadItem item) {
		adapter.setMp3Failed(item);
	}

	/**
	 * Progress arrives as the track idx plus a number that the row prints after the downloading
	 * icon, followed by a percent sign.
	 */
	public void onDownloadMp4Progress(int idx, int progressMp4) {
		adapter.setMp4Progress(idx, progressMp4);
	}
	public void onDownloadMp3Progress(int idx, int progressMp3) {
		adapter.setMp3Progress(idx, progressMp3);
	}

	public void onDownloadMp4Queued(VideoDownloadItem item) {
		adapter.setMp4Queued(item);
	}
	public void onDownloadMp3Queued(VideoDownloadItem item) {
		adapter.setMp3Queued(item);
	}

	/**
	 * Matches the row by the string id, not by idx.
	 */
	public void setDeleted(final String id) {
		adapter.setDeleted(id);
	}
	public void setDeletedVideo(final String id) {
		adapter.setDeletedVideo(id);
	}
	public void onDownloadConverterStatusChanged(VideoDownloadItem item) {
		adapter.setConverterStatus(item);
	}

	/**
	 * Static row holder, so it reaches the list only through the static adapter, player and
	 * handler. The constructor finds the row's views, labels and styles the buttons, and attaches
	 * every click handler once. Each handler reads the row's current position at click time
	 * through getLayoutPosition.
	 */
	private static class ViewHolderRecycler extends RecyclerView.ViewHolder implements View.OnClickListener {
		final Context context;
		final ImageView imgThumb;

		final Button btnMp3;
		final Button btnMp3Queued;
		final Button btnMp3Downloaded;

		final Button btnMp4;
		final Button btnMp4Queued;
		final Button btnMp4Downloaded;

		final Button btnPreview;
		/**
		 * Four converter status labels, indexed in setStatusState by the values in
		 * AppConstants.converterOrder.
		 */
		final TextView[] txtStatus;
		final TextView txtDuration;
		final TextView txtTitle;
		final ProgressBar prgRate;
		final TextView txtCount;
		final TextView txtDate;

		final SeekBar seekbar;
		final LinearLayout seekbarLayout;
		final LinearLayout detailsLayout;
		final LinearLayout statusLayout;

		ViewHolderRecycler(View itemView) {
			super(itemView);
			this.context = itemView.getContext();
			
			this.imgThumb = itemView.findViewById(R.id.JcuWqEbOIMcxAj);

			this.btnMp3 = itemView.findViewById(R.id.XbvXJmJubbRU);
			this.btnMp3Queued = itemView.findViewById(R.id.WIQsLFsMEL);			
			this.btnMp3Downloaded = itemView.findViewById(R.id.rPnXYKhtHvWAbJf);

			this.btnMp4 = itemView.findViewById(R.id.iPxbmMMugA);
			this.btnMp4Queued = itemView.findViewById(R.id.futByjBHG);			
			this.btnMp4Downloaded = itemView.findViewById(R.id.klVrDZUAEY);

			this.btnPreview = itemView.findViewById(R.id.wZpMLiXrmZfJ);
			this.txtStatus = new TextView[]{itemView.findViewById(R.id.deSAcezbpsyGs),
					itemView.findViewById(R.id.VTdtPkBUBT),
					itemView.findViewById(R.id.LHaiPryNayMpb),
					itemView.findViewById(R.id.YPWWTYCUetd)};

			// setAllCaps exists from API 14, so older versions keep the default caps.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				this.btnMp3.setAllCaps(false);
				this.btnMp3Queued.setAllCaps(false);				
				this.btnMp3Downloaded.setAllCaps(false);
				this.btnMp4.setAllCaps(false);
				this.btnMp4Queued.setAllCaps(false);				
				this.btnMp4Downloaded.setAllCaps(false);
				this.btnPreview.setAllCaps(false);
			}

			this.btnMp3.setTypeface(AppConstants.awesomeFont);
			this.btnMp3Queued.setTypeface(AppConstants.awesomeFont);
			this.btnMp3Downloaded.setTypeface(AppConstants.awesomeFont);
			this.btnMp4.setTypeface(AppConstants.awesomeFont);
			this.btnMp4Queued.setTypeface(AppConstants.awesomeFont);
			this.btnMp4Downloaded.setTypeface(AppConstants.awesomeFont);
			this.btnPreview.setTypeface(AppConstants.awesomeFont);

			// Each label joins a format string with an icon glyph from the icon font set above.
			this.btnMp3Downloaded.setText(AppConstants.fa_str_mp3 + AppConstants.fa_play);
			this.btnMp4Downloaded.setText(AppConstants.fa_str_mp4 + AppConstants.fa_play);
			this.btnMp3Queued.setText(AppConstants.fa_str_mp3 + AppConstants.fa_queued);
			this.btnMp4Queued.setText(AppConstants.fa_str_mp4 + AppConstants.fa_queued);
			this.btnMp3.setText(AppConstants.fa_str_mp3 + AppConstants.fa_download);
			this.btnMp4.setText(AppConstants.fa_str_mp4 + AppConstants.fa_download);

			((TextView) itemView.findViewById(R.id.GMJavYyUYTJQY)).setText(AppConstants.str_converters);

			// Each status label shows the hashtag symbol followed by its index, 0 to 3, and starts
			// with the neutral background.
			for (int i = 0; i < this.txtStatus.length; i++) {
				this.txtStatus[i].setText(AppConstants.symHashtag + i);
				this.txtStatus[i].setBackgroundDrawable(AppConstants.drwStatusNatural);
			}
		
			// Tester mode hides the download and preview buttons and makes the whole row open
			// lyrics. Otherwise the row gets this holder's empty onClick at the end of the
			// constructor.
			if (LocaleLocationInfo.getInstance(this.context).isTester) {
				this.btnMp3.setVisibility(View.GONE);
				this.btnMp4.setVisibility(View.GONE);
				this.btnPreview.setVisibility(View.GONE);

				itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLyrics(getLayoutPosition());
                    }
                });
			}

			// Opens the downloaded MP3 in another app through a FileProvider content URI, and the
			// read-grant flag lets that app open it. Any failure, including no matching app or a
			// missing file path, shows a toast instead.
			this.btnMp3Downloaded.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						final Intent i = new Intent(Intent.ACTION_VIEW);
						File f = new File (adapter.getTrackAtIndex(getLayoutPosition()).filePath);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						i.setDataAndType(FileProvider.getUriForFile(context, "com.garnolia.yourtiming" + AppConstants.str_suffix_provider, f), AppConstants.str_for_mimetype_Audio_Mpeg);
						v.getContext().startActivity(i);
					} catch (Exception ex) {
						Toast.makeText(ViewHolderRecycler.this.context, AppConstants.str_no_app_for_mp3, Toast.LENGTH_SHORT).show();
					}
				}
			});
			// While the track is queued or downloading, this button sends the cancel action for
			// the row's track to DownloadService.
			this.btnMp3Queued.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent i = new Intent(v.getContext(), DownloadService.class);
					i.putExtra(AppConstants.strT, adapter.getTrackAtIndex(getLayoutPosition()));
					i.putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_MP3_CANCELLED);
					v.getContext().startService(i);
				}
			});			
			// Without storage permission, the click only asks for it and downloads nothing, so the
			// user has to tap again. When MainActivity.admobDisabled is set, a countdown dialog
			// runs first and the download starts when it closes; otherwise the service starts at
			// once.
			this.btnMp3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ActivityCompat.checkSelfPermission(context,
														   Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
					{
						ActivityCompat.requestPermissions((MainActivity) context,
														  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														  MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE );
					} else if (MainActivity.admobDisabled) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(context);
						// The download starts from the dismiss listener, so it runs only after the
						// countdown closes the dialog, which cannot be cancelled and whose OK
						// button is disabled.
						builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Intent i = new Intent(context, DownloadService.class);
								i.putExtra(AppConstants.strT, adapter.getTrackAtIndex(getLayoutPosition()));
								i.putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_MP3);
								context.startService(i);
							}
						});
						builder.setCancelable(false);
						builder.setTitle(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.qtOoTZjMdBUVcH)));
						builder.setMessage(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.UNiLBjfO)));
						builder.setPositiveButton(context.getString(android.R.string.ok), null);

						final AlertDialog alertDialog = builder.create();
						// Ticks once a second. With wait_seconds at 10, the button reads OK
						// followed by 10, 9 and so on down to 1 in parentheses over ten ticks; the
						// eleventh tick, about 11 seconds after show, finds 0 and dismisses.
						final Runnable runnable = new Runnable() {
							@SuppressLint("SetTextI18n")
							public void run() {
								if (wait_seconds <= 0) { alertDialog.dismiss(); } else {
									alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(context.getString(android.R.string.ok) + AppConstants.symParantesisNormalOpen + String.valueOf(wait_seconds) + AppConstants.symParantesisNormalClose);
									wait_seconds--;
									handler.postDelayed(this, 1000);
								}
							}
						};
						alertDialog.show();
						// getButton returns the button only after show, hence this order;
						// wait_seconds is reset before the first tick is posted.
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						wait_seconds = 10;
						handler.postDelayed(runnable, 1000);
					} else {
						Intent i = new Intent(v.getContext(), DownloadService.class);
						i.putExtra(AppConstants.strT, adapter.getTrackAtIndex(getLayoutPosition()));
						i.putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_MP3);
						v.getContext().startService(i);
					}
				}
			});

			// Same as the MP3 open handler, but with the video path and the video MIME type.
			this.btnMp4Downloaded.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						Intent i = new Intent(Intent.ACTION_VIEW);
						File f = new File (adapter.getTrackAtIndex(getLayoutPosition()).filePathVideo);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						i.setDataAndType(FileProvider.getUriForFile(context, "com.garnolia.yourtiming" + AppConstants.str_suffix_provider, f), AppConstants.str_for_mimetype_Video_Mpeg);
						v.getContext().startActivity(i);
					}catch(Exception ex){
						Toast.makeText(ViewHolderRecycler.this.context, AppConstants.str_no_app_for_mp4, Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Sends the MP4 cancel action for the row's track to DownloadService.
			this.btnMp4Queued.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent i = new Intent(v.getContext(), DownloadService.class);
					i.putExtra(AppConstants.strT, adapter.getTrackAtIndex(getLayoutPosition()));
					i.putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_MP4_CANCELLED);
					v.getContext().startService(i);
				}
			});
			// Mirrors the MP3 download handler with the MP4 action; wait_seconds is the same
			// static field, so dialogs from both buttons count down one shared value.
			this.btnMp4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ActivityCompat.checkSelfPermission(context,
														   Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
					{
						ActivityCompat.requestPermissions((MainActivity) context,
														  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														  MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE );
					} else if (MainActivity.admobDisabled) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Intent i = new Intent(context, DownloadService.class);
								i.putExtra(AppConstants.strT, adapter.getTrackAtIndex(getLayoutPosition()));
								i.putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_MP4);
								context.startService(i);
							}
						});
						builder.setCancelable(false);
						builder.setTitle(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.qtOoTZjMdBUVcH)));
						builder.setMessage(AesCryptoHelper.getInstance().decryptedstr(context.getString(R.string.UNiLBjfO)));
						builder.setPositiveButton(context.getString(android.R.string.ok), null);

						final AlertDialog alertDialog = builder.create();
						final Runnable runnable = new Runnable() {
							@SuppressLint("SetTextI18n")
							public void run() {
								if (wait_seconds <= 0) { alertDialog.dismiss(); } else {
									alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(context.getString(android.R.string.ok) + AppConstants.symParantesisNormalOpen + String.valueOf(wait_seconds) + AppConstants.symParantesisNormalClose);
									wait_seconds--;
									handler.postDelayed(this, 1000);
								}
							}
						};
						alertDialog.show();
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						wait_seconds = 10;
						handler.postDelayed(runnable, 1000);
					} else {
						Intent i = new Intent(v.getContext(), DownloadService.class);
						i.putExtra(AppConstants.strT, adapter.getTrackAtIndex(getLayoutPosition()));
						i.putExtra(AppConstants.strAction, DownloadService.SERVICE_DOWNLOAD_MP4);
						v.getContext().startService(i);
					}
				}
			});

			// Errors from starting the preview, such as a bad data source, are printed and
			// otherwise ignored.
			this.btnPreview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						playTrackPreviewAt(getLayoutPosition());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The thumbnail opens lyrics in every mode, not only in tester mode.
			this.imgThumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showLyrics(getLayoutPosition());
				}
			});
			
			this.txtDuration = itemView.findViewById(R.id.nHFUWbOYkHx);
			this.txtTitle = itemView.findViewById(R.id.ddxNHWxTqBwEQgU);
			
			this.prgRate = itemView.findViewById(R.id.EOBrwkcBCztAnci);
			this.prgRate.setProgressDrawable(YourTimingApplication.createDrawable());
			
			this.txtCount = itemView.findViewById(R.id.wldwoeLEiSZIv);
			this.txtDate = itemView.findViewById(R.id.GUsjkRmxnSHE);

			this.seekbar = itemView.findViewById(R.id.bRQNruaS);
			this.seekbarLayout = itemView.findViewById(R.id.vwJZqDaF);
			this.detailsLayout = itemView.findViewById(R.id.SnCDMGpBrtT);
			this.statusLayout = itemView.findViewById(R.id.jvFbNjsOY);

			this.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && mPlayer != null)
					{
						// Progress is treated as a percent of the duration. Example: a 215000 ms
						// track at 40 gives 2150 * 40 = 86000 ms; dividing first drops up to 99 ms
						// of precision per step.
						int playPositionInMillisecconds = (mPlayer.getDuration() / 100) * progress;
						mPlayer.seekTo(playPositionInMillisecconds);
					}
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Stops the per-second updater while the thumb is dragged, so its redraw does
					// not move the thumb back; releasing the thumb posts the updater again.
					handler.removeCallbacks(mSeekbarUpdater);
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					handler.post(mSeekbarUpdater);
				}
			});

			// Outside tester mode the row gets the holder's empty click handler rather than the
			// lyrics one.
			if (!LocaleLocationInfo.getInstance(this.context).isTester)
				itemView.setOnClickListener(this);
		}

		/**
		 * Stops and frees the shared player, then nulls it; it does nothing when no player exists.
		 */
		private static void destroyPlayer() {
			if (mPlayer != null) {
				mPlayer.pause();
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			}
		}

		/**
		 * Replaces the static player with a new one for this track and wires its listeners; the
		 * caller sets the data source and prepares it. The listeners write the track's preview
		 * fields and redraw the row at currentPreviewingTrackPosition.
		 */
		private static void createPlayerForTrack(final VideoDownloadItem track) {
			mPlayer = new MediaPlayer();

			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    	mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		        @Override
				public void onPrepared(MediaPlayer mp) {
		            mp.start();
	            	mSeekbarUpdater = new Runnable()
	        	    {
	        	        public void run()
	        	        {
	        	        	// Stops rescheduling itself once the player is gone or paused;
	        	        	// onStopTrackingTouch posts it again.
	        	        	if (mPlayer != null && mPlayer.isPlaying()) {
		        	        	long totalDuration = mPlayer.getDuration();
		        	        	long currentDuration = mPlayer.getCurrentPosition();
		        	        	
		        	        	// Converts the playback position to a percent for the seekbar.
		        	        	// Example: 30000 ms into a 120000 ms track gives 0.25 * 100 = 25.
		        	        	track.previewTime = (int)(((double)currentDuration / totalDuration) * 100);
		        	            MainActivity.notifyDatasetChanged(adapter, currentPreviewingTrackPosition);

		        	            handler.postDelayed(mSeekbarUpdater, 1000);
	        	        	}
	        	        }
	        	    };
                    handler.post(mSeekbarUpdater);

		        }
		    });

	    	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
	                // Resets the row to not previewing, then frees the player, so the next click
	                // on this row starts a new preview rather than stopping one.
	                if (mp.isPlaying())
	                	mp.stop();

	                track.isPreviewingMp3 = false;
	                track.isPreparingMp3 = false;
	                track.previewTime = 0;
	            
	                MainActivity.notifyDatasetChanged(adapter, currentPreviewingTrackPosition);
	                ViewHolderRecycler.destroyPlayer();
	            }
	        });
	    	mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				track.bufferedPercentage = percent;
				// Any buffering report, including 0, marks the track as previewing, which switches
				// its row to the seekbar on the next redraw. The listener removes itself once
				// buffering reaches 100.
				track.isPreviewingMp3 = (percent >= 0);
				track.isPreparingMp3 = false;

				if (percent == 100)
					mp.setOnBufferingUpdateListener(null);

	    	}});
		}

		/**
		 * Toggles the preview for a row: a second click on the previewing row stops it. Any other
		 * click resets the row previewed before, cancels its link task and starts this one. It
		 * throws whatever setDataSource throws.
		 */
		private static void playTrackPreviewAt(final int trackPosition) throws Exception{
			if (currentPreviewingTrackPosition == trackPosition && mPlayer != null) {
				//we clicked again on stop
				VideoDownloadItem t = adapter.getTrackAtIndex(currentPreviewingTrackPosition);
				t.isPreparingMp3 = false;
				t.isPreviewingMp3 = false;
				t.previewTime = 0;
				t.bufferedPercentage = 0;
				MainActivity.notifyDatasetChanged(adapter, trackPosition);

				if (taskPreview != null) {
                    taskPreview.cancel(true);
                }
				destroyPlayer();
			} else {
				// Clears the old row only when it is a different row; the player itself is
				// destroyed in every case just below.
				if (currentPreviewingTrackPosition > -1 && currentPreviewingTrackPosition != trackPosition) {
					VideoDownloadItem t = adapter.getTrackAtIndex(currentPreviewingTrackPosition);
					t.isPreparingMp3 = false;
					t.isPreviewingMp3 = false;
					t.previewTime = 0;
					t.bufferedPercentage = 0;
					MainActivity.notifyDatasetChanged(adapter, currentPreviewingTrackPosition);
					MainActivity.notifyDatasetChanged(adapter, trackPosition);

					if (taskPreview != null) {
                        taskPreview.cancel(true);
                    }
				}
				
				destroyPlayer();
				// Set before the player is created, so that player's listeners redraw this row.
				currentPreviewingTrackPosition = trackPosition;

				final VideoDownloadItem track = adapter.getTrackAtIndex(trackPosition);
				track.isPreparingMp3 = true;
				MainActivity.notifyDatasetChanged(adapter, trackPosition);

				createPlayerForTrack(track);

                // With a stored link, the player prepares at once and onPrepared starts playback.
                // Otherwise PreviewLoaderTask receives the track, player and position and takes
                // over.
                if (track.directLinkToMp3 != null && !track.directLinkToMp3.equals("")) {
					mPlayer.setDataSource(track.directLinkToMp3);
					mPlayer.prepareAsync();
					MainActivity.notifyDatasetChanged(adapter, trackPosition);
				} else {
					// no direct link yet: resolve it in the background before playing
					taskPreview = new PreviewLoaderTask(track, mPlayer, adapter, currentPreviewingTrackPosition);
					taskPreview.execute();
				}
			}
		}

		/**
		 * Opens lyrics for the row's title through MainActivity, so the holder's context must be
		 * that activity.
		 */
		private void showLyrics(final int pos) {
			((MainActivity) context).openLyrics(adapter.getTrackAtIndex(pos).title);
		}

		/**
		 * Empty click handler, set on rows outside tester mode.
		 */
		@Override
		public void onClick(View v) {}
	}

	/**
	 * Holds the result items in display order and binds them to rows. The set methods below find
	 * an item by idx or id, change its flags and redraw only that row.
	 */
	class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		/**
		 * Holds the same item objects passed to addItems, so flag changes here are visible to
		 * anything else holding those objects.
		 */
		private final ArrayList<VideoDownloadItem> mData = new ArrayList<>();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lrlguczi, parent, false);
            return new ViewHolderRecycler(v);
		}
		@SuppressLint("SetTextI18n")
		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holderObject, int position) {
			final VideoDownloadItem track = getTrackAtIndex(position);
			if (track != null)
			{
				final ViewHolderRecycler holder = (ViewHolderRecycler)holderObject;
				holder.txtTitle.setText(track.title);
				// The rating is cut to an int for the bar; a rating of 0.0 hides the bar but keeps
				// its space.
				holder.prgRate.setProgress((int) track.rating);

				if (track.rating == 0.0f)
					holder.prgRate.setVisibility(View.INVISIBLE);
				else
					holder.prgRate.setVisibility(View.VISIBLE);

				holder.txtCount.setText(track.viewCount);
				holder.txtDate.setText(track.published);

				// Binding can run before mContext was stored, so it falls back to the activity.
				if (mContext == null)
					mContext = getActivity();

				// A recycled row drops the image load of the row it showed before.
				if (holder.imgThumb.getTag() instanceof Target)
					Picasso.with(mContext).cancelRequest((Target) holder.imgThumb.getTag());
				// An empty link skips Picasso and shows the warning icon.
				if (track.thumbnailLink.isEmpty())
					holder.imgThumb.setImageResource(android.R.drawable.stat_sys_warning);
				else {
				// The Target tints the card with a light muted color from the thumbnail when the
				// palette option is on, or white otherwise, then shows the bitmap.
				final Target target = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						if (AppConstants.option_use_color_palette) {
							try {
								// The card is taken as the image's third parent; a different
								// layout makes the cast fail, which is printed and leaves the
								// color unchanged.
								Palette palette = Palette.from(bitmap).generate();
								((CardView) holder.imgThumb.getParent().getParent().getParent()).setCardBackgroundColor(palette.getLightMutedColor(Color.WHITE));
							} catch (Exception e) { e.printStackTrace(); }
						} else {
							try {
								((CardView) holder.imgThumb.getParent().getParent().getParent()).setCardBackgroundColor(Color.WHITE);
							} catch (Exception e) { e.printStackTrace(); }
						}
						holder.imgThumb.setImageBitmap(bitmap);
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						holder.imgThumb.setImageDrawable(errorDrawable);
					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
						holder.imgThumb.setImageDrawable(placeHolderDrawable);
					}
				};
				// Kept in the tag so the next bind of this holder can cancel it, and so the target
				// stays referenced while the image loads.
				holder.imgThumb.setTag(target);
				Picasso.with(mContext)
						.load(track.thumbnailLink)
						.placeholder(android.R.drawable.ic_popup_sync)
						.error(android.R.drawable.stat_sys_warning)
						.into(target);
				}
				holder.btnPreview.setVisibility(LocaleLocationInfo.getInstance(mContext).isTester ? View.GONE : View.VISIBLE);
				// A previewing track clears convertingWith so the status row stays hidden, and
				// swaps in the seekbar only if it is not already visible.
				if (track.isPreviewingMp3) {
					track.convertingWith = -1;
					if (holder.seekbarLayout.getVisibility() != View.VISIBLE) {
						holder.detailsLayout.setVisibility(View.GONE);
						holder.statusLayout.setVisibility(View.GONE);
						holder.seekbarLayout.setVisibility(View.VISIBLE);
					}

					holder.seekbar.setProgress(track.previewTime);
					// The secondary progress shows how much of the stream has buffered.
					holder.seekbar.setSecondaryProgress(track.bufferedPercentage);
					holder.btnPreview.setText(AppConstants.fa_pause + " " + AppConstants.str_stop);
					holder.txtDuration.setText(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.vRIVwivvsf)));
				} else {
					// Outside preview, the details layout shows when no converter is active or the
					// status option is off, and the status row shows otherwise. Each swap happens
					// only when that layout is not already visible.
					if (holder.detailsLayout.getVisibility() != View.VISIBLE && (track.convertingWith == -1 || !AppConstants.option_status)) {
						holder.seekbarLayout.setVisibility(View.GONE);
						holder.statusLayout.setVisibility(View.GONE);
						holder.detailsLayout.setVisibility(View.VISIBLE);
						holder.txtDuration.setText(track.duration);
					}else if (holder.statusLayout.getVisibility() != View.VISIBLE && (track.convertingWith != -1 && AppConstants.option_status)) {
						holder.seekbarLayout.setVisibility(View.GONE);
						holder.detailsLayout.setVisibility(View.GONE);
						holder.statusLayout.setVisibility(View.VISIBLE);

					}

					// A preparing track shows the queued icon with a stop label, and a second
					// click on it stops the preview.
					if (track.isPreparingMp3) {
						holder.btnPreview.setText(AppConstants.fa_queued + " " + AppConstants.str_stop);
						holder.txtDuration.setText(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.vRIVwivvsf)));
					} else {
						holder.txtDuration.setText(track.duration);
						holder.btnPreview.setText(AppConstants.fa_play + " " + AppConstants.str_preview);
					}
				}

				// In tester mode the title is lowercased with a stored text removed, and only the
				// MP3 state buttons are set.
				if (LocaleLocationInfo.getInstance(mContext).isTester) {
					holder.txtTitle.setText(track.title.toLowerCase().replace(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.ZgyEZXwfJZb)), ""));
					// The MP3 flags are read in priority order: downloaded, queued, downloading,
					// then the normal button.
					if (track.isDownloaded)
						setButtonMp3Downloaded(holder);
					else if (track.isQueued) {
						setButtonMp3Queued(holder);
						holder.btnMp3Queued.setText(AppConstants.fa_str_mp3 + AppConstants.fa_queued);
					} else
					if (track.isDownloading) {
						if (holder.btnMp3Queued.getVisibility() != View.VISIBLE)
							setButtonMp3Queued(holder);

						// Example: progress 42 reads as the MP3 label, the downloading icon, a
						// space, 42 and the percent sign.
						holder.btnMp3Queued.setText(AppConstants.fa_str_mp3 + AppConstants.fa_downloading + " " + track.progress + AppConstants.symPercent);
					} else setButtonMp3Normal(holder);
					// the download button stays hidden in tester mode
					holder.btnMp3.setVisibility(View.GONE);
				} else {
					if (track.isDownloaded)
						setButtonMp3Downloaded(holder);
					else
					if (track.isQueued) {
						setButtonMp3Queued(holder);
						holder.btnMp3Queued.setText(AppConstants.fa_str_mp3 + AppConstants.fa_queued);
					} else
					if (track.isDownloading) {
						if (holder.btnMp3Queued.getVisibility() != View.VISIBLE)
							setButtonMp3Queued(holder);

						holder.btnMp3Queued.setText(AppConstants.fa_str_mp3 + AppConstants.fa_downloading + " " + track.progress + AppConstants.symPercent);
					} else setButtonMp3Normal(holder);

					// MP4 buttons are updated only when the MP4 option is on; otherwise they keep
					// what the layout or an earlier bind gave them.
					if (AppConstants.isMp4ButtonEnabled) {
						if (track.isDownloadedVideo)
							setButtonMp4Downloaded(holder);
						else
						if (track.isQueuedVideo) {
							setButtonMp4Queued(holder);
							holder.btnMp4Queued.setText(AppConstants.fa_str_mp4 + AppConstants.fa_queued);
						} else
						if (track.isDownloadingVideo) {
							if (holder.btnMp4Queued.getVisibility() != View.VISIBLE)
								setButtonMp4Queued(holder);

							holder.btnMp4Queued.setText(AppConstants.fa_str_mp4 + AppConstants.fa_downloading + " " + track.progressVideo + AppConstants.symPercent);
						} else setButtonMp4Normal(holder);
					}
					
					// The status row shows only while a converter is active and the status option
					// is on.
					if (track.convertingWith == -1 || !AppConstants.option_status)
						holder.statusLayout.setVisibility(View.GONE);
					else {
						if (holder.statusLayout.getVisibility() != View.VISIBLE)
							holder.statusLayout.setVisibility(View.VISIBLE);
						setStatusState(holder, track, position);
					}
				}
			}
		}
		/**
		 * Walks converterOrder and gives every converter before the active one the fail
		 * background. The active one gets the working animation, restarted by stop then start, or
		 * the success background, after which the row hides in 2 seconds. Example: order {2, 0, 1,
		 * 3} with convertingWith 0 not yet succeeded marks label 2 failed and label 0 working,
		 * leaving 1 and 3 untouched. An active value missing from the order marks every label
		 * failed.
		 */
		private void setStatusState(final ViewHolderRecycler holder,
									final VideoDownloadItem item, final int position) {
			boolean clearStatus = false;
			for (int i = 0; i < AppConstants.converterOrder.length; i++) {
				if (AppConstants.converterOrder[i] != item.convertingWith) {
					holder.txtStatus[AppConstants.converterOrder[i]].setBackgroundDrawable(AppConstants.drwStatusFail);
				} else {
					if (AppConstants.converterOrder[i] == item.convertingWith && !item.convertingSucceeded) {//working
						AppConstants.drwStatusWorking.stop();
						holder.txtStatus[AppConstants.converterOrder[i]].setBackgroundDrawable(AppConstants.drwStatusWorking);
						AppConstants.drwStatusWorking.start();
						break;
					} else {
						if (AppConstants.converterOrder[i] == item.convertingWith &&  item.convertingSucceeded) {//succeeded
							holder.txtStatus[AppConstants.converterOrder[i]].setBackgroundDrawable(AppConstants.drwStatusSuccess);
							AppConstants.drwStatusWorking.stop();
							clearStatus = true;
							break;
						}
					}
				}
			}
			// After 2000 ms the row is hidden, convertingWith is reset to -1 and the row is
			// rebound, which then shows the details layout again.
			if (clearStatus)
				holder.statusLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
						holder.statusLayout.setVisibility(View.GONE);
						item.convertingWith = -1;
						adapter.notifyItemChanged(position);
					}
				}, 2000);
		}
		/**
		 * Each helper shows exactly one of the three MP3 or MP4 buttons and hides the other two.
		 */
		private void setButtonMp3Normal(ViewHolderRecycler holder) {
			holder.btnMp3.setVisibility(View.VISIBLE);
			holder.btnMp3Queued.setVisibility(View.GONE);
			holder.btnMp3Downloaded.setVisibility(View.GONE);
		}
		private void setButtonMp3Queued(ViewHolderRecycler holder) {
			holder.btnMp3.setVisibility(View.GONE);
			holder.btnMp3Queued.setVisibility(View.VISIBLE);
			holder.btnMp3Downloaded.setVisibility(View.GONE);
		}
		private void setButtonMp3Downloaded(ViewHolderRecycler holder) {
			holder.btnMp3.setVisibility(View.GONE);
			holder.btnMp3Queued.setVisibility(View.GONE);
			holder.btnMp3Downloaded.setVisibility(View.VISIBLE);
		}
		private void setButtonMp4Normal(ViewHolderRecycler holder) {
			holder.btnMp4.setVisibility(View.VISIBLE);
			holder.btnMp4Queued.setVisibility(View.GONE);
			holder.btnMp4Downloaded.setVisibility(View.GONE);
		}
		private void setButtonMp4Queued(ViewHolderRecycler holder) {
			holder.btnMp4.setVisibility(View.GONE);
			holder.btnMp4Queued.setVisibility(View.VISIBLE);
			holder.btnMp4Downloaded.setVisibility(View.GONE);
		}
		private void setButtonMp4Downloaded(ViewHolderRecycler holder) {
			holder.btnMp4.setVisibility(View.GONE);
			holder.btnMp4Queued.setVisibility(View.GONE);
			holder.btnMp4Downloaded.setVisibility(View.VISIBLE);
		}
		@Override
		public int getItemCount() {
			return this.mData.size();
		}
		/**
		 * Returns null for an index past the end rather than throwing.
		 */
		VideoDownloadItem getTrackAtIndex(final int i) {
			return mData.size() > i ? mData.get(i) : null;
		}
		/**
		 * Returns the first item whose id equals the given one, or null.
		 */
		VideoDownloadItem getTrackById(final String id)
		{
			for (VideoDownloadItem track : mData) {
				if (track.id.equals(id)) {
					return track;
				}
			}
			return null;
		}
		void clearItems() {
	        this.mData.clear();
	        notifyDataSetChanged();
	    }
	    /**
	     * Both branches append to the end, and the whole list is redrawn afterwards.
	     */
	    void addItems(ArrayList<VideoDownloadItem> result){
            if (mData.size() == 0)
                this.mData.addAll(0, result);
            else
                this.mData.addAll(mData.size(), result);
            notifyDataSetChanged();
		}

		/**
		 * Marks the first item with a matching idx as queued and clears the other MP3 flags; with
		 * no matching item nothing happens. The instanceof test only skips null entries.
		 */
		void setMp3Queued(final VideoDownloadItem item) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.idx == item.idx) {
						track.isQueued = true;
						track.isDownloaded = false;
						track.isDownloading = false;
						notifyItemChanged(i);
						return;
				}}
			}
		}
		void setMp4Queued(final VideoDownloadItem item) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.idx == item.idx) {
						track.isQueuedVideo = true;
						track.isDownloadedVideo = false;
						track.isDownloadingVideo = false;
						notifyItemChanged(i);
						return;
				}}
			}
		}
		/**
		 * Also copies the file path, direct link and active converter from the service's item, so
		 * a later preview can use that link and the status row can follow the converter.
		 */
		void setMp3Started(final VideoDownloadItem item) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.idx == item.idx) {
						track.isDownloading = true;
						track.isQueued = false;
						track.isDownloaded = false;
						track.filePath = item.filePath;
						track.directLinkToMp3 = item.directLinkToMp3;
						track.convertingWith = item.convertingWith;
						notifyItemChanged(i);
						return;
				}}
			}
		}
		/**
		 * Video counterpart; only the video file path is copied.
		 */
		void setMp4Started(final VideoDownloadItem item) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.idx == item.idx) {
						track.isDownloadingVideo = true;
						track.isQueuedVideo = false;
						track.isDownloadedVideo = false;
						track.filePathVideo = item.filePathVideo;
						notifyItemChanged(i);
						return;
				}}
			}
		}
		/**
		 * Stores the raw progress value, which onBindViewHolder prints followed by the percent
		 * sign.
		 */
		void setMp3Progress(final int idx, final int progress) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.idx == idx) {
						track.progress = progress;
						notifyItemChanged(i);
						return;
				}}
			}
		}
		void setMp4Progress(final int idx, final int progress) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.idx == idx) {
						track.progressVideo = progress;
						notifyItemChanged(i);
						return;
				}}
			}
		}
		/**
		 * A failure returns the row to the plain download button with progress 0, taking the path
		 * and converter from the service's item.
		 */
		void setMp3Failed(final VideoDownloadItem item) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.idx == item.idx) {
						track.progress = 0;
						track.isDownloading = false;
						track.isDownloaded = false;
						track.isQueued = false;
						track.filePath = item.filePath;
						track.convertingWith = item.convertingWith;
						notifyItemChanged(i);
						return;
				}}
			}
		}
		/**
		 * Video counterpart of setMp3Failed, copying only the video path.
		 */
		void setMp4Failed(final VideoDownloadItem item) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.idx == item.idx) {
						track.progressVideo = 0;
						track.isDownloadingVideo = false;
						track.isDownloadedVideo = false;
						track.isQueuedVideo = false;
						track.filePathVideo = item.filePathVideo;
						notifyItemChanged(i);
						return;
				}}
			}
		}
		/**
		 * Applies the same changes as a failure.
		 */
		void setMp3Cancelled(final VideoDownloadItem item) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.idx == item.idx) {
						track.progress = 0;
						track.isDownloading = false;
						track.isDownloaded = false;
						track.isQueued = false;
						track.filePath = item.filePath;
						track.convertingWith = item.convertingWith;
						notifyItemChanged(i);
						return;
				}}
			}
		}
		void setMp4Cancelled(final VideoDownloadItem item) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.idx == item.idx) {
						track.progressVideo = 0;
						track.isDownloadingVideo = false;
						track.isDownloadedVideo = false;
						track.isQueuedVideo = false;
						track.filePathVideo = item.filePathVideo;
						notifyItemChanged(i);
						return;
				}}
			}
		}
		/**
		 * Sets progress to 100 and the downloaded flag, so the row shows the play button that
		 * opens filePath.
		 */
		void setMp3Finished(final VideoDownloadItem item) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.idx == item.idx) {
						track.progress = 100;
						track.isDownloading = false;
						track.isDownloaded = true;
						track.isQueued = false;
						track.filePath = item.filePath;
						notifyItemChanged(i);
						return;
				}}
			}
		}
		/**
		 * Sets filePathVideo, which the MP4 play button opens.
		 */
		void setMp4Finished(final VideoDownloadItem item) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.idx == item.idx) {
						track.progressVideo = 100;
						track.isDownloadingVideo = false;
						track.isDownloadedVideo = true;
						track.isQueuedVideo = false;
						track.filePathVideo = item.filePathVideo;
						notifyItemChanged(i);
						return;
				}}
			}
		}

		/**
		 * Matches by id and clears the path, so the row goes back to the download button.
		 */
		void setDeleted(final String id) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.id.equals(id)) {
						track.progress = 0;
						track.isDownloading = false;
						track.isDownloaded = false;
						track.isQueued = false;
						track.filePath = null;
						notifyItemChanged(i);
						return;
				}}
			}
		}		
		/**
		 * Video counterpart of setDeleted, which clears filePathVideo.
		 */
		void setDeletedVideo(final String id) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.id.equals(id)) {
						track.progressVideo = 0;
						track.isDownloadingVideo = false;
						track.isDownloadedVideo = false;
						track.isQueuedVideo = false;
						track.filePathVideo = null;
						notifyItemChanged(i);
						return;
				}}
			}
		}
		/**
		 * Copies the active converter and its success flag; the redraw then runs setStatusState
		 * when the status option is on.
		 */
		void setConverterStatus(final VideoDownloadItem item) {
			final int len = mData.size();
			for (int i = 0; i < len; i++) {
				if (mData.get(i) instanceof VideoDownloadItem) {
					final VideoDownloadItem track = mData.get(i);
					if (track.idx == item.idx) {
						track.convertingWith = item.convertingWith;
						track.convertingSucceeded = item.convertingSucceeded;
						notifyItemChanged(i);
						return;
					}
				}
			}
		}
	}
}
