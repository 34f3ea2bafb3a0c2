/*
 * Runs MP3 and MP4 downloads one at a time on a background HandlerThread, driven by start intents
 * that carry a VideoDownloadItem and an action code. onStartCommand sends start actions to
 * startDownload, which queues a Message keyed by the item's idx (negated for MP4), and sends
 * cancel actions to cancelDownload, which either removes a queued message or flags the running key
 * in cancelledOperations. ServiceHandler resolves a direct link, streams it into a uniquely named
 * file, checks that list between steps and chunks, records the result in DownloadsDatabase and,
 * for MP3, may embed cover art. Each stage updates a notification under the same signed key and
 * sends a local broadcast with a matching status constant. handlerWorking and handlerWorkingWhat
 * let the start and cancel paths see which key is currently running.
 */
package com.garnolia.yourtiming;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service
{
	/**
	 * Holds keys (idx for MP3, -idx for MP4) of running downloads that were asked to stop.
	 * cancelDownload adds to it from the main thread, and the worker thread checks it and removes
	 * entries from it. It is static, so entries outlive any one service instance.
	 */
	private static final List<Integer> cancelledOperations = new ArrayList<Integer>();
	private NotificationManager mNotifyManager;
	private ConnectivityManager cm;
	/**
	 * Compiled on first use by extractMp4UrlFromGetVideoOrg and reused for later calls.
	 */
	private Pattern pData = null;
	// Picasso holds a Target only weakly, so cover art targets are kept here until they answer.
	private final List<Target> pendingTargets = new ArrayList<Target>();
	/**
	 * Regex character class of the characters in a title that are replaced by
	 * AppConstants.symUnderLine before the title is used as a file name.
	 */
	private static final String ReservedChars = "[|?*<\":>+\\[\\]/'\\\\]";

	/**
	 * Codes 1 and 2 start a download, and 9 and 10 cancel one; both pairs arrive through
	 * onStartCommand. Codes 3 to 8, 11 and 12 are sent out only as the action extra of status
	 * broadcasts.
	 */
	public static final int SERVICE_DOWNLOAD_MP3 = 1;
	public static final int SERVICE_DOWNLOAD_MP4 = 2;
	public static final int SERVICE_DOWNLOAD_MP3_PROGRESS = 3;
	public static final int SERVICE_DOWNLOAD_MP4_PROGRESS = 4;
	public static final int SERVICE_DOWNLOAD_MP3_FINISHED = 5;
	public static final int SERVICE_DOWNLOAD_MP4_FINISHED = 6;
	public static final int SERVICE_DOWNLOAD_MP3_FAILED = 7;
	public static final int SERVICE_DOWNLOAD_MP4_FAILED = 8;
	public static final int SERVICE_DOWNLOAD_MP3_CANCELLED = 9;
	public static final int SERVICE_DOWNLOAD_MP4_CANCELLED = 10;
	public static final int SERVICE_DOWNLOAD_MP3_STARTED = 11;
	public static final int SERVICE_DOWNLOAD_MP4_STARTED = 12;
	public static final int SERVICE_DOWNLOAD_STATUS_UPDATE = 13;

	private ServiceHandler mServiceHandler;
	/**
	 * True while the worker is processing a start message. handlerWorkingWhat then holds that
	 * message's signed key, which startDownload and cancelDownload read from the main thread.
	 */
	private boolean handlerWorking=false;
	private int handlerWorkingWhat=-1;

	// Handler that receives messages from the thread
	private final class ServiceHandler extends Handler
	{
		/**
		 * The service itself, which Picasso uses when it loads cover art.
		 */
		private final Context mContext;
		ServiceHandler (final Looper looper,Context context)
		{
			super (looper);
			mContext = context;
		}
		@Override
		public void handleMessage (final Message msg)
		{
			synchronized (this)
			{
				super.handleMessage (msg);
				// Marking the key as running makes startDownload ignore a repeat request for it.
				// It also makes cancelDownload flag the key instead of trying to remove a queued
				// message.
				handlerWorking=true;
				handlerWorkingWhat=msg.what;
				// startDownload stores the action as a boxed Integer, and getInt reads it back. An
				// unknown action falls through to the else branch at the end.
				int action=msg.getData ().getInt (AppConstants.strAction);
				if (action==SERVICE_DOWNLOAD_MP3||action==SERVICE_DOWNLOAD_MP4)
				{
					VideoDownloadItem t=(VideoDownloadItem) msg.getData ().getSerializable (AppConstants.strT);
					if (t!=null)
					{
						File file=null;
						Exception errorException=null;
						try
						{
							// This is the first of four cancellation checks. The others come after
							// the directory is prepared, after the link is resolved, and once per
							// chunk read.
							if (cancelledOperations.contains (msg.what))
							{
								stopSelfResult (msg.arg1);
								return;
							}
							String savePath=AppConstants.str_PathForDownloads;
							// The extension is appended before the replacement, so the whole name
							// passes through ReservedChars.
							String fileName=(t.title+AppConstants.strDotMark+(action==SERVICE_DOWNLOAD_MP3?AppConstants.strMp3:AppConstants.strMp4)).replaceAll (ReservedChars,AppConstants.symUnderLine);

							file=new File (savePath+AppConstants.strSlashMark+fileName);
							int idx=0;
							// For a name such as "Song.mp3", substring drops the last four
							// characters (the dot and extension). The counter is then placed
							// between the parenthesis constants before the extension, trying 1, 2
							// and so on until no file with that name exists.
							while (file.exists ())
							{
								idx++;
								file=new File(savePath+AppConstants.strSlashMark+fileName.substring(0,fileName.length()-4)+AppConstants.symParantesisNormalOpen+idx+AppConstants.symParantesisNormalClose+AppConstants.strDotMark+(action==SERVICE_DOWNLOAD_MP3?AppConstants.strMp3:AppConstants.strMp4));
							}

							File parent=file.getParentFile ();
							try
							{
								// A failure to create the directory is only logged. The
								// FileOutputStream opened later then throws, and the error path
								// reports that as the failure.
								if (!parent.exists ()&&!parent.mkdirs ()) Log.e(String.valueOf(66), parent.getAbsolutePath());
							}
							catch (Exception e)
							{
								e.printStackTrace ();
							}

							if(cancelledOperations.contains (msg.what))
							{
								stopSelf (msg.arg1);
								return;
							}

							notifyDownloadPreparing(t,action);

							String directLink=null;
							if (action==SERVICE_DOWNLOAD_MP3)
							{
								if (t.directLinkToMp3!=null&&!t.directLinkToMp3.equals (""))
								{
									directLink=t.directLinkToMp3;
								}
								else{
									if(t.generateDireckLinkToMp3 (LocalBroadcastManager.getInstance (DownloadService.this)))
									{
										directLink=t.directLinkToMp3;
									}
								}
							}
							else
							{
								// получаем через AppConstants.str_link_to_video_link_extractor
								directLink=extractMp4UrlFromWpYtApi(t.videoLink);
								// MP4 tries three sources in order and moves to the next whenever
								// HttpUtils.isPageOK rejects the current link. The last source is
								// used even if its link is not checked.
								if(!HttpUtils.isPageOK (directLink))
								{
									// если не получилось, пробуем следующий способ
									directLink=extractMp4UrlFromGetVideoOrg(t.videoLink);
								}
								if(!HttpUtils.isPageOK (directLink))
								{
									// если не получилось, получаем через свой сервер
									directLink=extractMp4UrlFromMyServer(t.id);
								}
							}

							if(cancelledOperations.contains (msg.what))
							{
								stopSelf (msg.arg1);
								return;
							}

							if(directLink==null){
								// The message of this exception becomes the failure reason shown
								// in the notification and sent in the FAILED broadcast.
								throw new Exception (AppConstants.str_error_msg_link_extraction_failed);
							}

							notifyDownloadPreparing(t,action);

							URL url=new URL(directLink);
							URLConnection connection=openConnection (url);

							// Items with convertingWith 2 get up to five extra connections while
							// the reported length is below 1, that is, unknown (-1) or zero.
							if(t.convertingWith==2)
							{ // reconnect while no content length is reported
								int retriesCount=0;
								while(retriesCount<5 && connection.getContentLength ()<1){
									connection=openConnection (url);
									retriesCount++;
								}
							}

							// Location headers are followed by hand for at most five hops. Each
							// hop uses openConnection, so every hop has the same timeouts and
							// headers. If a sixth Location is still present, the body of the last
							// response is downloaded.
							int redirectRetries=0;
							String location = connection.getHeaderField (AppConstants.strLocation);
							while (location != null && redirectRetries<5)
							{
								// follow Location redirects manually
								redirectRetries++;
								connection = openConnection (new URL (location));
								location = connection.getHeaderField (AppConstants.strLocation);
							}

							int fileLength=connection.getContentLength ();
							// Integer division truncates the size to whole megabytes. For example,
							// 20971520 bytes gives " 20 " followed by strMb, while an unknown
							// length of -1 gives " 0 ".
							String sizeAsMb=" "+fileLength/1024/1024+" "+AppConstants.strMb;
							InputStream input=new BufferedInputStream(connection.getInputStream ());
							OutputStream output=new FileOutputStream(file);

							// The path is stored on the item before any bytes are written, so the
							// FINISHED broadcast carries it.
							if(action==SERVICE_DOWNLOAD_MP3)
								t.filePath=file.getAbsolutePath ();
							else
								t.filePathVideo=file.getAbsolutePath ();

							NotificationCompat.Builder mBuilder =new NotificationCompat.Builder (getApplicationContext ());
							mBuilder.setContentTitle (t.title);
							mBuilder.setContentText (AppConstants.str_downloading+sizeAsMb+" "+AppConstants.symParantesisNormalOpen+String.valueOf (0)+AppConstants.symPercent+AppConstants.symParantesisNormalClose)
									.setProgress (100,0,true)
									.setSmallIcon (android.R.drawable.stat_sys_download);

							Intent resultIntent = new Intent ();
							// This empty intent is a placeholder content intent until
							// notifyDownloadCompleted installs one that opens the file.
							PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0);
							mBuilder.setContentIntent(pIntent);

							// The read buffer is 100 KiB. Each read may return fewer bytes, and
							// only count bytes are written.
							byte data[]=new byte[100*1024];
							long total=0;
							int count;
							int progress,progressTmp=-1;
							while ((count=input.read (data))!=-1)
							{
								total+=count;
								// Percent of fileLength, computed in long to avoid overflow on
								// large files, e.g. 5242880 of 20971520 bytes gives 25. An unknown
								// length (-1 or 0) stays at 0.
								progress=fileLength>0?(int) (total*100/fileLength):0;
								// A cancel during streaming deletes the partial file, broadcasts
								// CANCELLED and closes both streams. The finally block still
								// clears the key from cancelledOperations and resets the running
								// state.
								if(cancelledOperations.contains (msg.what))
								{
									stopSelf (msg.arg1);
									notifyDownloadCancelled(t,action==SERVICE_DOWNLOAD_MP3?SERVICE_DOWNLOAD_MP3_CANCELLED:SERVICE_DOWNLOAD_MP4_CANCELLED);
									if (!file.delete ()) Log.e(String.valueOf(66), file.getAbsolutePath());
									output.flush ();
									output.close ();
									input.close ();
									return;
								}

								// Notifications and broadcasts are sent only when the whole-number
								// percent changes. For a known length this means at most 101
								// updates, however many chunks there are.
								if(progressTmp!=progress)
								{
									notifyDownloadProgress(mBuilder,progress,t,action, sizeAsMb);
									progressTmp=progress;
								}
								output.write (data,0,count);
							}

							output.flush ();
							output.close ();
							input.close ();

							// The database entry is written before any tagging, so it remains even
							// if cover art loading or tagging later fails.
							if(action==SERVICE_DOWNLOAD_MP3) // add to downloaded tracks list
								DownloadsDatabase.getInstance(getApplication()).addDownload(t.id, file.getAbsolutePath(), t.title);
							else
								DownloadsDatabase.getInstance(getApplication()).addDownloadVideo(t.id, file.getAbsolutePath(), t.title);
							notifyDownloadCompleted(mBuilder,file,t,action);

							// Only MP3 files with the thumbnail option on and a non-empty
							// thumbnailLink get cover art. Every other finished file goes straight
							// to MediaScanner.
							if(AppConstants.option_add_thumbs && t.thumbnailLink.isEmpty()==false){

								if(action==SERVICE_DOWNLOAD_MP3)
								{
									try
									{
										final File finalFile = file;
										// Picasso calls these callbacks on the main thread after
										// the worker has moved on. Tagging therefore runs outside
										// the handler lock and outside the cancellation checks.
										Target target = new Target()
										{
											@Override
											public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
											{
												pendingTargets.remove(this);
												try
												{
													String filePath=finalFile.getAbsolutePath ();

													// 1) переименовываем
													File rename=new File(filePath+AppConstants.strProgress);
													// The audio is read from the renamed copy and saved
													// under the original name, because mp3agic's
													// Mp3File.save refuses to write to its source file.
													// If the rename fails, Mp3File cannot open the
													// missing copy and the catch block below handles it.
													if(finalFile.renameTo (rename)==false){
														Log.e(String.valueOf(66), rename.getAbsolutePath());
													}
													// 2) обрабатываем уже переименованный
													ByteArrayOutputStream stream = new ByteArrayOutputStream();
													// The bitmap is stored as JPEG data, the image type
													// that the tag's MIME constant declares.
													bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
													// The JPEG bytes at quality 100 become the embedded
													// album image.
													byte[] byteArray = stream.toByteArray();

													Mp3File mp3File=new Mp3File(rename.getAbsolutePath());
													ID3v2 id3v2Tag;
													// An existing ID3v2 tag is kept and updated. A file
													// without one gets a new ID3v2.4 tag.
													if (mp3File.hasId3v2Tag()) {
														id3v2Tag = mp3File.getId3v2Tag();
													} else {
														// mp3 does not have an ID3v2 tag, let's create one..
														id3v2Tag = new ID3v24Tag();
													}

													// 3) пишем тэги
													String cd_Name=finalFile.getName ();
													// Strips the four-character extension from the final
													// file name. For example, "Song(1).mp3" gives
													// "Song(1)", which is then used as the album, album
													// artist and title.
													cd_Name=cd_Name.substring (0,cd_Name.length ()-4); // delete mp3 suffix

													id3v2Tag.setAlbumImage (byteArray,AppConstants.str_for_mimetype_Image_JPEG);
													id3v2Tag.setAlbum (cd_Name);
													id3v2Tag.setAlbumArtist (cd_Name);
													id3v2Tag.setDate (t.published);
													// The publisher string is stored encrypted in
													// resources and decrypted by AesCryptoHelper at this
													// point.
													id3v2Tag.setPublisher(AesCryptoHelper.getInstance().decryptedstr(getString(R.string.id3_publisher)));

													id3v2Tag.setTitle (cd_Name);
													mp3File.setId3v2Tag (id3v2Tag);

													mp3File.save (finalFile.getAbsolutePath ());

													// After a successful save only the tagged
													// original-name file remains. The file is then
													// passed to MediaScanner.
													if(rename.delete ()==false) Log.e(String.valueOf(66), rename.getAbsolutePath());

													new MediaScanner(getApplicationContext (),finalFile);
												}
												catch (Exception e)
												{
													// A tagging failure, including an Error, is printed
													// and not reported. The file and its database entry
													// are kept: a failed save puts the untagged copy back.
													e.printStackTrace ();
													new File(finalFile.getAbsolutePath ()+AppConstants.strProgress).renameTo (finalFile);
												}
												catch (Error er)
												{
													er.printStackTrace ();
												}
											}

											@Override
											public void onBitmapFailed (Drawable errorDrawable)
											{
												pendingTargets.remove(this);
                                                // If the image fails to load, the file stays
                                                // untagged but is still scanned.
                                                new MediaScanner(getApplicationContext (),finalFile);
											}

											@Override
											public void onPrepareLoad (Drawable placeHolderDrawable)
											{

											}
										};
										// Picasso's into() must be called on the main thread, so
										// the load is posted there. pendingTargets is then added
										// to on the same thread that removes from it in the
										// callbacks.
										Handler handler = new Handler(Looper.getMainLooper());
										handler.post(new Runnable() {
											public void run() {
												pendingTargets.add(target);
												Picasso.with(mContext)
														.load(t.thumbnailLink)
														.into(target);
											}
										});
									}
									catch (Exception e)
									{
										e.printStackTrace ();
									}
								}
								else
									new MediaScanner(getApplicationContext (),file);
							}
							else
								new MediaScanner(getApplicationContext (),file);
						}
						catch (Exception e)
						{
							// The exception is only stored here. It is reported after the finally
							// block has cleared the running state and the cancellation flag.
							errorException=e;
						}
						finally
						{
							// Integer.valueOf makes remove delete the element equal to the key
							// rather than the element at that index.
							cancelledOperations.remove(Integer.valueOf(msg.what));
							handlerWorking=false;
							handlerWorkingWhat=-1;
						}

						if(errorException!=null)
						{
							errorException.printStackTrace ();
							String error=null;
							if(errorException.getCause ()!=null) error=errorException.getMessage ();
							if(error==null) error=errorException.getMessage ();
							// If neither branch yields a message, the reason falls back to the top
							// stack frame. This happens, for example, for an exception thrown
							// without a message.
							if (error==null) error=errorException.getStackTrace ()[0].toString ();
							notifyDownloadFailed(t,file,error,action);
						}
						// stopSelf(startId) stops the service only if no later start command has
						// arrived, so queued downloads keep it alive.
						stopSelf (msg.arg1);
					}
				}
				else
				{
					// Messages with an unknown action only reset the running state and try to stop
					// the service.
					handlerWorking=false;
					handlerWorkingWhat=-1;
					stopSelf (msg.arg1);
				}
			}
		}
	}

	@Override
	public void onCreate ()
	{
		mNotifyManager=(NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
		cm=(ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);

		// When the constant is null, the thread name is decrypted from resources instead, and all
		// notifications left by this app are cleared.
		String tName=AppConstants.strDownloadServiceYt3Handler;
		if(tName==null)
		{
			tName = AesCryptoHelper.getInstance ().decryptedstr (getString(R.string.handler_thread_name));
			mNotifyManager.cancelAll();
		}

		// A single background-priority thread means downloads run one after another, in the order
		// startDownload queued them.
		HandlerThread thread=new HandlerThread (tName, android.os.Process.THREAD_PRIORITY_BACKGROUND);
		thread.start ();
		// Get the HandlerThread's Looper and use it for our Handler 
		final Looper mServiceLooper=thread.getLooper ();
		mServiceHandler=new ServiceHandler(mServiceLooper,this);
	}

	@Override
	public void onDestroy ()
	{
		// the worker thread ends with the service
		mServiceHandler.getLooper ().quit ();
		super.onDestroy ();
	}

	@Override
	public IBinder onBind (Intent intent)
	{
		// The service does not support binding and is driven only through start intents.
		return null;
	}

	@Override
	public int onStartCommand (Intent intent,int flags,int startId)
	{
		if (intent==null)
		{
			// The system can restart a service with a null intent, which carries no work here.
			return super.onStartCommand (null,flags,startId);
		}

		VideoDownloadItem t=(VideoDownloadItem) intent.getSerializableExtra (AppConstants.strT);
		int action=intent.getIntExtra (AppConstants.strAction,0);
		switch (action)
		{
			case SERVICE_DOWNLOAD_MP3:
			case SERVICE_DOWNLOAD_MP4:
				startDownload (t, action, startId);
				break;
			case SERVICE_DOWNLOAD_MP3_CANCELLED:
			case SERVICE_DOWNLOAD_MP4_CANCELLED:
				cancelDownload (t, action);
				break;
		}
		return super.onStartCommand (intent,flags,startId);
	}

	/**
	 * Opens and connects the download link with the same timeouts and headers for the first
	 * request, its retries and each redirect hop. Timeouts are in milliseconds: 10 s to connect
	 * and 60 s between reads.
	 */
	private static URLConnection openConnection (URL url) throws IOException
	{
		URLConnection connection=url.openConnection ();
		connection.setConnectTimeout (10000);
		connection.setReadTimeout (60000);
		connection.setRequestProperty (AppConstants.strUser_Agent, AppConstants.str_user_agent);
		connection.setRequestProperty (AppConstants.strAccept,AppConstants.strAsterixSlashAsterix);
		connection.connect ();
		return connection;
	}

	// we need this to start the download
	private void startDownload (VideoDownloadItem t, int action, int startId)
	{
		Message msg=mServiceHandler.obtainMessage ();
		Bundle data=new Bundle();
		data.putSerializable (AppConstants.strT,t);
		data.putSerializable (AppConstants.strAction, action);
		msg.setData (data);
		// The key is idx for MP3 and -idx for MP4; for example, idx 7 gives 7 or -7. This lets
		// both formats of one item be queued at once. The same key is the notification id, and
		// arg1 keeps startId for stopSelf.
		msg.what=(action==SERVICE_DOWNLOAD_MP3?t.idx:-t.idx);
		msg.arg1=startId;
		msg.arg2=action;
		// A request is dropped without any notification if its key is already queued, currently
		// running, or still marked as cancelled.
		if (!mServiceHandler.hasMessages (msg.what)&&!(handlerWorkingWhat==msg.what)&&!cancelledOperations.contains (msg.what))
		{
			mServiceHandler.sendMessage (msg);
			notifyDownloadQueued(t,action);
		}
	}

	// we need this to stop the download
	private void cancelDownload (VideoDownloadItem t, int action)
	{
		if (t!=null)
		{
			try
			{
				synchronized (this)
				{
					// A queued download is removed outright. A running one is flagged for the
					// worker to stop at its next check. Otherwise nothing happens and no broadcast
					// is sent.
					if (mServiceHandler.hasMessages (action==SERVICE_DOWNLOAD_MP3_CANCELLED?t.idx:-t.idx))
					{
						mServiceHandler.removeMessages (action==SERVICE_DOWNLOAD_MP3_CANCELLED?t.idx:-t.idx);
						notifyDownloadCancelled(t,action);
					}
					else if (handlerWorking&&handlerWorkingWhat==(action==SERVICE_DOWNLOAD_MP3_CANCELLED?t.idx:-t.idx))
					{
						cancelledOperations.add (action==SERVICE_DOWNLOAD_MP3_CANCELLED?t.idx:-t.idx);
						notifyDownloadCancelled(t,action);	
					}
				}
			}
			catch (Exception e)
			{
				// The exception is sent to ACRA with endApplication set to false, so the app keeps
				// running.
				ACRA.getErrorReporter().handleException(e,false);
			}
		}
	}

	private void notifyDownloadCompleted (NotificationCompat.Builder builder, File f, VideoDownloadItem t, int action)
	{
		// The earlier notification under this id is removed, then reposted as an auto-cancelling
		// "downloaded" notification that opens the file.
		mNotifyManager.cancel (action==SERVICE_DOWNLOAD_MP3?t.idx:-t.idx);
		builder.setContentText (AppConstants.str_downloaded)
				.setSmallIcon (android.R.drawable.stat_sys_download_done)
				.setProgress (0,0,false);

		Intent openIntent = new Intent(Intent.ACTION_VIEW);
		openIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The FileProvider authority is the package name plus str_suffix_provider. getUriForFile
        // throws if no provider with that authority is declared or if the file lies outside its
        // configured paths.
        openIntent.setDataAndType(FileProvider.getUriForFile(this,"com.garnolia.yourtiming" + AppConstants.str_suffix_provider,f),
                          action==SERVICE_DOWNLOAD_MP3?AppConstants.str_for_mimetype_Audio_Mpeg:AppConstants.str_for_mimetype_Video_Mpeg);

		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(
						getApplicationContext (),
						0,
						openIntent,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		builder.setContentIntent(resultPendingIntent);
		builder.setAutoCancel(true);

		mNotifyManager.notify(action==SERVICE_DOWNLOAD_MP3?t.idx:-t.idx, builder.build());

		Intent in=new Intent(AppConstants.strDownloadServiceYt3);
		in.putExtra(AppConstants.strT, t);
		in.putExtra (AppConstants.strAction,action==SERVICE_DOWNLOAD_MP3?SERVICE_DOWNLOAD_MP3_FINISHED:SERVICE_DOWNLOAD_MP4_FINISHED);
		LocalBroadcastManager.getInstance (this).sendBroadcast (in);
	}

	private void notifyDownloadProgress (NotificationCompat.Builder builder, int progress, VideoDownloadItem t, int action, String sizeAsMb)
	{
		builder.setProgress (100,progress,false)
				.setContentText (AppConstants.str_downloading+sizeAsMb+" "+AppConstants.symParantesisNormalOpen+progress+AppConstants.symPercent+AppConstants.symParantesisNormalClose);
		// Posting under the same id replaces the previous progress notification instead of adding
		// a new one.
		mNotifyManager.notify(action==SERVICE_DOWNLOAD_MP3?t.idx:-t.idx, builder.build());

		Intent in=new Intent(AppConstants.strDownloadServiceYt3);
		// Progress broadcasts carry only idx, the percent and the size text, not the whole item.
		in.putExtra(AppConstants.strIdx,t.idx);
		in.putExtra(AppConstants.strProgress,progress);
		in.putExtra(AppConstants.strMb,sizeAsMb);
		in.putExtra(AppConstants.strAction, (action==SERVICE_DOWNLOAD_MP3?SERVICE_DOWNLOAD_MP3_PROGRESS:SERVICE_DOWNLOAD_MP4_PROGRESS));
		LocalBroadcastManager.getInstance(this).sendBroadcast(in);
	}

	private void notifyDownloadPreparing (VideoDownloadItem t, int action)
	{
		PendingIntent pendingIntent=PendingIntent.getActivity (this,0,new Intent (),0);
		NotificationCompat.Builder builder= new NotificationCompat.Builder (this);
		mNotifyManager.notify ((action==SERVICE_DOWNLOAD_MP3?t.idx:-t.idx),builder.setContentTitle (t.title)
				.setContentText (AppConstants.str_download_preparing)
				.setContentIntent (pendingIntent).setSmallIcon (android.R.drawable.stat_notify_sync).build ());

		Intent in=new Intent(AppConstants.strDownloadServiceYt3);
		in.putExtra(AppConstants.strT, t);
		in.putExtra (AppConstants.strAction,action==SERVICE_DOWNLOAD_MP3?SERVICE_DOWNLOAD_MP3_STARTED:SERVICE_DOWNLOAD_MP4_STARTED);
		LocalBroadcastManager.getInstance (this).sendBroadcast (in);
	}

	private void notifyDownloadFailed(VideoDownloadItem t, File f, final String reason, int action)
	{
		Intent i= new Intent (this,ErrorDialogActivity.class);
		i.putExtra (AesCryptoHelper.getInstance ().decryptedstr (getString(R.string.sVNeMzPDYbVc)),reason);
		// A random request code gives each failure its own PendingIntent, so one failure's reason
		// extra does not overwrite another's.
		PendingIntent pendingIntent= PendingIntent.getActivity (this, UUID.randomUUID ().hashCode (), i, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder (this);

		mNotifyManager.notify ((action==SERVICE_DOWNLOAD_MP3?t.idx:-t.idx),builder.setContentTitle (t.title)
				.setContentText (AppConstants.str_download_failed+AppConstants.symColon+" "+reason)
				.setContentIntent (pendingIntent)
				.setSmallIcon (android.R.drawable.stat_notify_error).build ());

		// The partial file is removed after a failure, while the item keeps the path that was set
		// on it earlier.
		if (f!=null)
			try
			{
				if (f.exists ())
					if (!f.delete ()) Log.e(String.valueOf(66), f.getAbsolutePath());
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}

		Intent in=new Intent(AppConstants.strDownloadServiceYt3);
		in.putExtra(AppConstants.strT, t);
		in.putExtra (AppConstants.strAction,action==SERVICE_DOWNLOAD_MP3?SERVICE_DOWNLOAD_MP3_FAILED:SERVICE_DOWNLOAD_MP4_FAILED);
		in.putExtra (AppConstants.strError,reason);
		LocalBroadcastManager.getInstance (this).sendBroadcast (in);
	}

	private void notifyDownloadQueued (VideoDownloadItem t, int action)
	{
		PendingIntent pendingIntent = PendingIntent.getActivity (this, 0, new Intent (),0);
		NotificationCompat.Builder builder= new NotificationCompat.Builder (this);
		mNotifyManager.notify ((action==SERVICE_DOWNLOAD_MP3?t.idx:-t.idx), builder.setContentTitle (t.title)
				.setContentText (AppConstants.str_download_queued)
				.setProgress (100,0,true)
				.setContentIntent (pendingIntent).setSmallIcon (R.mipmap.ic_launcher).build ());

		Intent in=new Intent(AppConstants.strDownloadServiceYt3);
		in.putExtra (AppConstants.strT,t);
		// The queued broadcast reuses the start action code itself (1 or 2) as its status.
		in.putExtra (AppConstants.strAction,action);
		LocalBroadcastManager.getInstance (this).sendBroadcast (in);
	}

	private void notifyDownloadCancelled (VideoDownloadItem t, int action)
	{
		// Cancel codes map to keys: MP3_CANCELLED gives idx, and any other code gives -idx.
		mNotifyManager.cancel (action==SERVICE_DOWNLOAD_MP3_CANCELLED?t.idx:-t.idx);

		Intent in=new Intent(AppConstants.strDownloadServiceYt3);
		in.putExtra (AppConstants.strT,t);
		in.putExtra (AppConstants.strAction,action);
		LocalBroadcastManager.getInstance (this).sendBroadcast (in);
	}

	private boolean isWifi(){
		// Compares the type of the currently active network with Wi-Fi.
		return cm.getActiveNetworkInfo ().getType ()==ConnectivityManager.TYPE_WIFI ;
	}

	private boolean isMobile(){
		return cm.getActiveNetworkInfo ().getType ()==ConnectivityManager.TYPE_MOBILE ;
	}

	private String extractMp4UrlFromWpYtApi(String videoLink)
	{
		try
		{
			// The video link is sent Base64-encoded without line wraps as a query parameter. The
			// reply is a JSON object keyed by quality.
			String requestResult=HttpUtils.get(AppConstants.str_link_to_video_link_extractor + AppConstants.strUrl64+AppConstants.strEquationMark+ Base64.encodeToString(videoLink.getBytes(), Base64.NO_WRAP));
			JSONObject json=new JSONObject(requestResult);
			if(json.length()>0){
				// 720p is chosen when its key exists and HD is allowed for the current network
				// (general HD on Wi-Fi, or mobile HD on mobile data). Otherwise 360p is used, and
				// a missing 360p key throws a JSONException, which ends in null.
				return (AppConstants.option_hd_general && isWifi () && json.has (AppConstants.str720p))?json.getString(AppConstants.str720p)
						:((AppConstants.option_hd_mobile && isMobile () && json.has (AppConstants.str720p))?json.getString(AppConstants.str720p):json.getString(AppConstants.str360p));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace ();
		}
		return null;
	}

	private String extractMp4UrlFromGetVideoOrg(String videoLink)
	{
		HashMap<String,String> data=new HashMap<String,String>();
		data.put(AesCryptoHelper.getInstance ().decryptedstr (getString(R.string.video_link_param)),videoLink);

		String result=HttpUtils.post(AesCryptoHelper.getInstance ().decryptedstr (getString(R.string.video_link_service_url)),data);

		// The pattern's group 1 is the link, group 2 a numeric quality and group 3 the extension.
		if(pData ==null)
			pData =Pattern.compile(YourTimingApplication.stripCDATA(AesCryptoHelper.getInstance ().decryptedstr (getString(R.string.video_link_pattern))));

		if(result!=null){
			Matcher m=pData.matcher(result);
			// Only matches with the configured extension count. A quality below the HD minimum
			// either returns its link, when it is no higher than the SD maximum, or ends the
			// search with null. A higher quality is returned only when HD is allowed on the
			// current network; otherwise the loop goes on.
			while (m.find()) {
				String link=m.group(1);
				int quality=Integer.valueOf(m.group(2));
				String extension=m.group(3);
				if (extension.equals(AesCryptoHelper.getInstance ().decryptedstr (getString(R.string.video_extension)))) {
					if(quality<Integer.valueOf(AesCryptoHelper.getInstance ().decryptedstr (getString(R.string.hd_quality_min)))){
						if(quality<=Integer.valueOf(AesCryptoHelper.getInstance ().decryptedstr (getString(R.string.sd_quality_max))))
							return link;
						return null;
					}
					else if(AppConstants.option_hd_general &&isWifi () || AppConstants.option_hd_mobile &&isMobile ()) return link;
				}
			}
		}

		return null;
	}

	private String extractMp4UrlFromMyServer(String videoId)
	{
		String result=null;
		HashMap<String,String> form=new HashMap<String,String>();
		form.put(AppConstants.strId,videoId);
		// The form sends the video id together with the type value 2.
		form.put(AppConstants.strT,String.valueOf(2));

		String tmp=HttpUtils.post(AppConstants.str_link_to_google_compute_host+AppConstants.str_link_to_google_compute_page_convert,form);
		if(tmp!=null)
		{
			try
			{
				JSONObject json=new JSONObject(tmp);
				if(json.length()>0){
					// Uses the same 720p-or-360p choice as extractMp4UrlFromWpYtApi. A JSON error
					// leaves result null.
					result=(AppConstants.option_hd_general && isWifi () && json.has (AppConstants.str720p))?json.getString(AppConstants.str720p)
							:((AppConstants.option_hd_mobile && isMobile () && json.has (AppConstants.str720p))?json.getString(AppConstants.str720p):json.getString(AppConstants.str360p));
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace ();
			}
		}
		return result;
	}
}
