/*
 * Keeps one SQLite table of downloads, looked up by video id, with separate audio-path and
 * video-path columns so one row can record either file or both. A single shared instance comes
 * from getInstance, and every method queries through that instance's connections. The two add
 * methods update their own path column when a row for the id exists and insert a new row
 * otherwise. The two delete methods only set their column to null and remove no rows.
 * isDownloaded, getPath and getAllDownloadsAsTrack read the paths back and treat null as not
 * present.
 */
package com.garnolia.yourtiming;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

class DownloadsDatabase extends SQLiteOpenHelper{
	/**
	 * onUpgrade runs only when this value is higher than the version stored on the device.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String KEY_ID = AppConstants.strId;
    private static final String KEY_VIDEO_ID = AppConstants.strVideo_id;
    private static final String KEY_PATH = AppConstants.strPath;
    private static final String KEY_TITLE = AppConstants.strTitle;
    private static final String KEY_DATE = AppConstants.strDate;
    private static final String KEY_PATH_VIDEO = AppConstants.strPath_video;
    private static final String DATABASE_NAME = AppConstants.strYt3_database;
    private static final String DATABASE_TABLE_DOWNLOADS = AppConstants.strDownloads;
    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static DownloadsDatabase mInstance = null;
    private final Context mContext;
    
    private DownloadsDatabase (Context ctx) {
    	super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    	mContext = ctx;
    }
    
    /**
     * Synchronized so that two concurrent first calls cannot build two helpers; any later ctx
     * argument is ignored.
     */
    public static synchronized DownloadsDatabase getInstance(Context ctx) { 
        // Specifying the application context gives us a guarantee that the instance won't leak Activitys 
        if (null == mInstance) { 
            mInstance = new DownloadsDatabase(ctx.getApplicationContext());
        }
        return mInstance;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The argument order must match the placeholders in dbQueryCreateTable: table, id, video
		// id, title, path, date, video path.
		String CREATE_TABLE_DOWNLOADS = String.format(AppConstants.dbQueryCreateTable, DATABASE_TABLE_DOWNLOADS, KEY_ID, KEY_VIDEO_ID, KEY_TITLE, KEY_PATH, KEY_DATE, KEY_PATH_VIDEO);

		db.execSQL(CREATE_TABLE_DOWNLOADS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the decoded statement from resources, then onCreate builds the table again.
        db.execSQL(AesCryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.UiEMMnFNLXYWzPZ)));
         
        // Create tables again
        onCreate(db);
	}

	/**
	 * Gives one item per non-null path, ordered by title: a row with both paths gives two items,
	 * audio first and then video, and a row with neither path gives none.
	 */
	ArrayList<VideoDownloadItem> getAllDownloadsAsTrack() {

        ArrayList<VideoDownloadItem> data = new ArrayList<>();

        // This is mInstance rather than this, which is the same object because only getInstance
        // constructs the class.
        SQLiteDatabase db = mInstance.getReadableDatabase();

        Cursor c = db.query(DATABASE_TABLE_DOWNLOADS, new String[]{KEY_VIDEO_ID, KEY_TITLE, KEY_PATH, KEY_PATH_VIDEO}, null, null, null, null, KEY_TITLE);

        if (c != null) {
            if (c.moveToFirst()) {
                do {

                    if(c.getString(2) != null) {
                    	data.add(new VideoDownloadItem(c.getString(0), c.getString(1), c.getString(2), null));
                    }
                    if(c.getString(3) != null) {
                    	data.add(new VideoDownloadItem(c.getString(0), c.getString(1), null, c.getString(3)));
                    }
                } while (c.moveToNext());
            }
        }

        if (c != null) {
            c.close();
        }
        return data;
    }

    /**
     * Saves the audio path for a video id. An existing row gets only its path changed and keeps
     * its title and date. A new row also gets the title and the current time in milliseconds.
     */
    void addDownload(String videoId, String path, String title) {
        SQLiteDatabase dbR = mInstance.getReadableDatabase();

        Cursor mCursor = dbR.query(DATABASE_TABLE_DOWNLOADS, new String[]{KEY_ID}, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId}, null, null, null);

        // The cursor is used only for its count and is closed before the write connection is
        // opened.
        if(mCursor.getCount() > 0) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_PATH, path);

            mCursor.close();

            SQLiteDatabase dbW = mInstance.getWritableDatabase();

            // The update matches every row with this video id, so duplicate rows would all receive
            // the path.
            dbW.update(DATABASE_TABLE_DOWNLOADS, initialValues, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId});
        }
        else {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_VIDEO_ID, videoId);
            initialValues.put(KEY_PATH, path);
            initialValues.put(KEY_TITLE, title);
            initialValues.put(KEY_DATE, System.currentTimeMillis());

            mCursor.close();

            SQLiteDatabase dbW = mInstance.getWritableDatabase();

            dbW.insert(DATABASE_TABLE_DOWNLOADS, null, initialValues);
        }
    }

    /**
     * Mirrors addDownload but writes the video-path column, so audio and video for one id share a
     * single row.
     */
    void addDownloadVideo(String videoId, String path, String title) {
        SQLiteDatabase dbR = mInstance.getReadableDatabase();

        Cursor mCursor = dbR.query(DATABASE_TABLE_DOWNLOADS, new String[]{KEY_ID}, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId}, null, null, null);

        if(mCursor.getCount() > 0) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_PATH_VIDEO, path);

            mCursor.close();
            
            SQLiteDatabase dbW = mInstance.getWritableDatabase();

            dbW.update(DATABASE_TABLE_DOWNLOADS, initialValues, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId});
        }
        else {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_VIDEO_ID, videoId);
            initialValues.put(KEY_PATH_VIDEO, path);
            initialValues.put(KEY_TITLE, title);
            initialValues.put(KEY_DATE, System.currentTimeMillis());

            mCursor.close();

            SQLiteDatabase dbW = mInstance.getWritableDatabase();

            dbW.insert(DATABASE_TABLE_DOWNLOADS, null, initialValues);
        }
    }

    /**
     * result[0] reports an audio path and result[1] a video path. Only the first matching row is
     * examined, and no match gives {false, false}.
     */
    boolean[] isDownloaded(String videoId) {
        boolean[] result = new boolean[]{false, false};

        SQLiteDatabase dbR = mInstance.getReadableDatabase();

        // The where clause ends in the strEquationMark and strQuestionMark constants, so videoId
        // is bound as the single selection argument.
        Cursor cursor = dbR.rawQuery(String.format(AppConstants.dbQuerySelectSong, KEY_PATH, KEY_PATH_VIDEO, DATABASE_TABLE_DOWNLOADS, KEY_VIDEO_ID) + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            if(cursor.getString(0) != null) {
            	result[0] = true;
            }
            if(cursor.getString(1) != null) {
            	result[1] = true;
            }
        }
        cursor.close();

        return result;
    }

    /**
     * path[0] is the audio path and path[1] the video path. With several matching rows the last
     * one wins, and no match leaves both null.
     */
    String[] getPath(String videoId) {
        String[] path = new String[2];

        SQLiteDatabase db = mInstance.getReadableDatabase();

        Cursor c =  db.query(DATABASE_TABLE_DOWNLOADS, new String[]{KEY_PATH, KEY_PATH_VIDEO}, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId}, null, null, null);

        if (c != null) {
        	try {
            if (c.moveToFirst()) {
                do {
                	path[0] = c.getString(0);
                	path[1] = c.getString(1);
                } while (c.moveToNext());
            }
            } catch (Exception e) {
				// A read error is only printed, and whatever was filled in so far is still
				// returned.
				e.printStackTrace();
			}finally {
				c.close();
			}  
        }

        return path;
    }

    /**
     * Clears only the audio path. Returns true when at least one row changed and false on error,
     * and the video path stays, so isDownloaded may still report the video.
     */
    boolean delete(String videoId) {

        boolean result = false;
        try {

            SQLiteDatabase db = mInstance.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_PATH, (String) null);

            result = db.update(DATABASE_TABLE_DOWNLOADS, initialValues, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId}) > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Same as delete but clears the video path, leaving the audio path and the row intact.
     */
    boolean deleteVideo(String videoId)  {

        boolean result = false;
        try {

            SQLiteDatabase db = mInstance.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_PATH_VIDEO, (String) null);

            result = db.update(DATABASE_TABLE_DOWNLOADS, initialValues, KEY_VIDEO_ID + AppConstants.strEquationMark + AppConstants.strQuestionMark, new String[]{videoId}) > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
