/*
 * Extends the platform's recent-queries suggestions when AppConstants.option_suggestions is on. An
 * empty search adds five fixed entries before the saved queries. A non-empty search adds terms
 * fetched from an autocomplete URL after them. The added rows go into a MatrixCursor whose columns
 * match the saved-query cursor: five with an icon column, or four without. Any exception falls
 * back to a fresh plain saved-query cursor, and with the option off, null is returned.
 */
package com.garnolia.yourtiming;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.net.URLEncoder;

import org.json.JSONArray;

public class SuggestionsProvider extends SearchRecentSuggestionsProvider {
    /**
     * Must match the authority declared for this provider, because setupSuggestions and
     * SearchRecentSuggestions locate the table through it.
     */
    public final static String AUTHORITY = "com.garnolia.yourtiming.YBtQHTFQmJw";
    /**
     * DATABASE_MODE_QUERIES stores only the query text, with no second display line.
     */
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
    	Cursor cursor = null;
    	if (AppConstants.option_suggestions) {
    		// The first selection argument holds the text typed so far, possibly empty.
    		String strSearch = selectionArgs[0];
            try {
            	// The column count of the saved-query cursor decides which layout the added rows
            	// must copy, since MergeCursor reads every part by the same column index.
            	cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            	if(cursor != null) {
            		if(cursor.getColumnCount() == 5) {
            			MatrixCursor cPredefineds;
            			int idStart;
            			if(strSearch == null || strSearch.length() == 0) {
	            			cPredefineds =  new MatrixCursor(new String[]{SearchManager.SUGGEST_COLUMN_FORMAT,
	                                SearchManager.SUGGEST_COLUMN_ICON_1,
	                                SearchManager.SUGGEST_COLUMN_TEXT_1,
	                                SearchManager.SUGGEST_COLUMN_QUERY,
	                                BaseColumns._ID});
            				// The fixed entries use ids 0 to 4, and each entry's text doubles as
            				// the query it submits.
            				cPredefineds.addRow(new Object[]{null, null, AppConstants.str_search_predefined_popular_songs, 
            						AppConstants.str_search_predefined_popular_songs, 0});
            				cPredefineds.addRow(new Object[]{null, null, AppConstants.str_search_predefined_popular_this_week, 
            						AppConstants.str_search_predefined_popular_this_week, 1});
            				cPredefineds.addRow(new Object[]{null, null, AppConstants.str_search_predefined_popular_latest, 
            						AppConstants.str_search_predefined_popular_latest, 2});
            				cPredefineds.addRow(new Object[]{null, null, AppConstants.str_search_predefined_popular_pop, 
            						AppConstants.str_search_predefined_popular_pop, 3});
            				cPredefineds.addRow(new Object[]{null, null, AppConstants.str_search_predefined_popular_hiphop, 
            						AppConstants.str_search_predefined_popular_hiphop, 4});
            				// Fixed entries are listed before the saved queries.
            				return new MergeCursor(new Cursor[]{cPredefineds, cursor});
            			}

            			// Fetched ids continue from the first saved row's id in column 4; for
            			// example, an id of 7 gives 8, 9 and so on, and no saved rows gives a
            			// start of 1.
            			idStart = 1;
            			if(cursor.moveToFirst()) {
            				idStart = cursor.getInt(4) + 1;
            			}
	            		cPredefineds =  new MatrixCursor(new String[]{SearchManager.SUGGEST_COLUMN_FORMAT,
                                SearchManager.SUGGEST_COLUMN_ICON_1,
                                SearchManager.SUGGEST_COLUMN_TEXT_1,
                                SearchManager.SUGGEST_COLUMN_QUERY,
                                BaseColumns._ID});
	        			// The typed text is URL-encoded with the charset named by
	        			// AppConstants.strUTF8 before being appended to the autocomplete link.
	        			String url = AppConstants.str_link_for_autocomplete_search + URLEncoder.encode(strSearch, AppConstants.strUTF8);
	                	String outputData = HttpUtils.get(url);
	        		
	        			// The response must be a JSON array whose element 1 is an array of
	        			// strings; any other shape throws and leads to the fallback below.
	        			JSONArray jsonArray = new JSONArray(outputData);
	        			JSONArray list_word = (JSONArray) jsonArray.get(1);
	        		
	        			for (int i = 0; i < list_word.length(); i++) {
	        				cPredefineds.addRow(new Object[]{null, null, list_word.getString(i), list_word.getString(i), idStart + i});
	            		}
	        			// Saved queries come first here, then the fetched terms.
	        			return new MergeCursor(new Cursor[]{cursor, cPredefineds});
            		}
            		else if(cursor.getColumnCount() == 4) {
            			MatrixCursor cPredefineds;
            			int idStart;
            			if(strSearch == null || strSearch.length() == 0) {
            				cPredefineds =  new MatrixCursor(new String[]{SearchManager.SUGGEST_COLUMN_FORMAT,
            						SearchManager.SUGGEST_COLUMN_TEXT_1,
	                                SearchManager.SUGGEST_COLUMN_QUERY,
	                                BaseColumns._ID});
	        				cPredefineds.addRow(new Object[]{null, AppConstants.str_search_predefined_popular_songs, 
	        						AppConstants.str_search_predefined_popular_songs, 0});
	        				cPredefineds.addRow(new Object[]{null, AppConstants.str_search_predefined_popular_this_week, 
	        						AppConstants.str_search_predefined_popular_this_week, 1});
	        				cPredefineds.addRow(new Object[]{null, AppConstants.str_search_predefined_popular_latest, 
	        						AppConstants.str_search_predefined_popular_latest, 2});
	        				cPredefineds.addRow(new Object[]{null, AppConstants.str_search_predefined_popular_pop, 
	        						AppConstants.str_search_predefined_popular_pop, 3});
	        				cPredefineds.addRow(new Object[]{null, AppConstants.str_search_predefined_popular_hiphop, 
	        						AppConstants.str_search_predefined_popular_hiphop, 4});
	        				// Unlike the five-column branch, this branch does not return here; the
	        				// merged cursor reaches the return after the branches.
	        				cursor = new MergeCursor(new Cursor[]{cPredefineds, cursor});
            			}
            			else {
            				idStart = 1;
	            			if(cursor.moveToFirst()) {
	            				idStart = cursor.getInt(3) + 1;
	            			}
		            		cPredefineds =  new MatrixCursor(new String[]{SearchManager.SUGGEST_COLUMN_FORMAT,
	                                SearchManager.SUGGEST_COLUMN_TEXT_1,
	                                SearchManager.SUGGEST_COLUMN_QUERY,
	                                BaseColumns._ID});
		        			String url = AppConstants.str_link_for_autocomplete_search + URLEncoder.encode(strSearch, AppConstants.strUTF8);

		        			String outputData = HttpUtils.get(url);
		        			JSONArray jsonArray = new JSONArray(outputData);
		        			JSONArray list_word = (JSONArray) jsonArray.get(1);
		        		
		        			for (int i = 0; i < list_word.length(); i++) {
		        				cPredefineds.addRow(new Object[]{null, list_word.getString(i), list_word.getString(i), idStart + i});
		            		}
		        			return new MergeCursor(new Cursor[]{cursor, cPredefineds});
            			}
            		}
                	return cursor;
            	}
            } catch(Exception e) { 
            	e.printStackTrace();
            }
        	// Closes the partly used cursor, then queries again, so a failed fetch still shows the
        	// saved queries.
        	if (cursor != null) cursor.close();
        	cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);   
    	}
        return cursor;

    }
}
