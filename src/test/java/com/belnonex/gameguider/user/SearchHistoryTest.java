/*
 * Checks that the search screen keeps a history of submitted queries. A blank query stores
 * nothing. A padded one is stored trimmed and also starts the result screen. The history section
 * is filled on resume and hidden when empty, and its delete button clears both the rows and what
 * is stored.
 */
package com.belnonex.gameguider.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belnonex.gameguider.activity.SearchActivity;
import com.belnonex.gameguider.activity.SearchResultActivity;
import com.belnonex.gameguider.provider.DBProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import mhxy.com.kkp.gl.R;

/** Search history on the search screen. */
public class SearchHistoryTest extends UserTestBase {

    @Test
    public void searchIsStoredShownOnResumeAndDeleted() {
        // Starts from an empty store so the section begins hidden and the row count is exact.
        DBProvider.getinstance(app()).deleteAllSearchHistoryContent();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        View section = search.findViewById(R.id.relative_act_search_histroy);
        ViewGroup rows = (ViewGroup) search.findViewById(R.id.linear_act_search_histroy);
        EditText edit = (EditText) search.findViewById(R.id.edit_activity_search);
        assertEquals(View.GONE, section.getVisibility());

        edit.setText("   ");
        // Three spaces trim to nothing, so the search action starts no screen and stores no entry.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(started(search));
        edit.setText(" 坐骑 ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The padded query still counts as a search and opens the result screen.
        assertEquals(SearchResultActivity.class.getName(), started(search));

        // History rows are rebuilt on resume, so the screen is paused and resumed to see the
        // stored query.
        controller.pause().resume();
        assertEquals(View.VISIBLE, section.getVisibility());
        assertEquals(2, rows.getChildCount()); // one row and its divider: the blank search stored nothing
        // The row shows the query without its surrounding spaces.
        assertEquals("坐骑", ((TextView) rows.getChildAt(0).findViewById(R.id.text_cell_search)).getText().toString());

        search.findViewById(R.id.image_act_search_histroysearch_dele).performClick();
        // The delete button hides the section at once, without a resume.
        assertEquals(View.GONE, section.getVisibility());
        controller.pause().resume();
        // After another resume there are no rows, so the stored history was removed too, not only
        // hidden.
        assertEquals(0, rows.getChildCount());
        assertEquals(View.GONE, section.getVisibility());
    }
}
