/*
 * Tests the search suggestions provider by querying it through the application's content resolver.
 * setUp saves "abc" as a recent query and waits until it is visible. The tests then check three
 * cases: empty text, typed text, and suggestions switched off.
 */
package com.garnolia.yourtiming;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsProviderTest {
    private static final Uri SUGGEST = Uri.parse("content://" + SuggestionsProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
    private YourTimingApplication app;

    /**
     * Projection and sort order are null, and the typed text is the only selection argument for
     * the " ?" selection.
     */
    private Cursor suggest(String typed) {
        return app.getContentResolver().query(SUGGEST, null, " ?", new String[]{typed}, null);
    }

    @Before
    public void setUp() throws Exception {
        app = AppHost.loadedApp();
        new SearchRecentSuggestions(app, SuggestionsProvider.AUTHORITY, SuggestionsProvider.MODE).saveRecentQuery("abc", null);
        // saveRecentQuery writes on a background thread, so the tests would race it without this
        // wait; one row for "ab" means "abc" is stored.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return suggest("ab").getCount() == 1;
            }
        });
    }

    @Test
    public void emptyQueryShowsTheFivePredefinedListsAboveTheHistory() {
        Cursor c = suggest("");
        // Six rows means the five predefined lists plus the single history entry. The lists fill
        // positions 0 to 4, and "abc" comes last.
        assertEquals(6, c.getCount());
        int text = c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        c.moveToFirst();
        assertEquals(AppConstants.str_search_predefined_popular_songs, c.getString(text));
        c.moveToPosition(4);
        assertEquals(AppConstants.str_search_predefined_popular_hiphop, c.getString(text));
        c.moveToLast();
        assertEquals("abc", c.getString(text));
    }

    @Test
    public void typedTextGetsTheHistoryAloneWhenNoRemoteWordsCome() {
        Cursor c = suggest("ab");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("abc", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        // "x" matches no saved query, and no remote words arrive here, so nothing comes back.
        assertEquals(0, suggest("x").getCount());
    }

    @Test
    public void nothingWhenSuggestionsAreOff() {
        // The flag is static and shared, so the finally block restores it for later tests.
        AppConstants.option_suggestions = false;
        try {
            assertNull(suggest(""));
        } finally {
            AppConstants.option_suggestions = true;
        }
    }
}
