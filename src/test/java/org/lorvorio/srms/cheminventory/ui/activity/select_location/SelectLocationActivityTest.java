/*
 * Robolectric tests of the location picker, run after login() against the test server, checking
 * the tree it shows. rows() walks the list's view hierarchy for text views whose text is exactly a
 * given name and treats each one's parent as that row. waitFor() polls until the list reaches the
 * expected state. The first test covers expanding, collapsing and indenting nodes; the second
 * covers search.
 */
package org.lorvorio.srms.cheminventory.ui.activity.select_location;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.lorvorio.srms.cheminventory.R;
import org.lorvorio.srms.cheminventory.ServerTest;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SelectLocationActivityTest extends ServerTest {

    /**
     * The picker's list view, set by open(). rows() searches only inside it, so each test must
     * call open() first.
     */
    private View list;

    private void open() throws Exception {
        login();
        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        list = picker.findViewById(R.id.recyclerView);
        // The tree has loaded once this row appears; every check before this point would see an
        // empty list.
        waitFor(() -> rows("材料学院").size() == 1);
    }

    @Test
    public void childrenAreFetchedOnceAndTheTreeIndentsAndTurnsItsArrow() throws Exception {
        open();
        View organic = rows("有机化学系").get(0);
        assertEquals(0f, organic.findViewById(R.id.image_arrow).getRotation(), 0f);
        organic.performClick();
        waitFor(() -> rows("有机合成实验室").size() == 1);
        // The row is looked up again after the click, because the view found earlier may no longer
        // be the one bound to this name.
        organic = rows("有机化学系").get(0);
        View lab = rows("有机合成实验室").get(0);
        assertEquals(180f, organic.findViewById(R.id.image_arrow).getRotation(), 0f);
        // A deeper node's branching view is wider than its parent's, which is how the tree indents
        // each level.
        assertTrue(lab.findViewById(R.id.view_branching).getLayoutParams().width
                > organic.findViewById(R.id.view_branching).getLayoutParams().width);
        // a leaf has no arrow
        assertEquals(View.GONE, rows("天然产物实验室").get(0).findViewById(R.id.image_arrow).getVisibility());

        organic.performClick();   // collapse
        waitFor(() -> rows("有机合成实验室").isEmpty());
        rows("有机化学系").get(0).performClick();   // expand again: the children already held are shown, none fetched twice
        waitFor(() -> rows("有机合成实验室").size() == 1);
        // Exactly one row for the sibling leaf shows that the kept children were not added a
        // second time.
        assertEquals(1, rows("天然产物实验室").size());
    }

    @Test
    public void searchNarrowsTheTreeToTheMatchesAndTheirPath() throws Exception {
        open();
        // The search box is a sibling of the list, so it is found through the list's parent.
        EditText search = (EditText) ((View) list.getParent()).findViewById(R.id.edit_search);
        search.setText("色谱");
        waitFor(() -> rows("材料学院").isEmpty());
        assertEquals(1, rows("化学学院").size());
        assertTrue(rows("有机化学系").isEmpty());
        assertTrue(rows("色谱实验室").isEmpty());   // nodes start collapsed
        rows("分析化学系").get(0).performClick();   // path node brought its matching child along
        waitFor(() -> rows("色谱实验室").size() == 1);
        // A sibling that does not match the term is left out, even though its parent is shown.
        assertTrue(rows("光谱实验室").isEmpty());

        // Clearing the term brings back the whole tree.
        search.setText("");
        waitFor(() -> rows("材料学院").size() == 1);
    }

    /** Rows (the parents of the name texts) showing exactly this name. */
    private List<View> rows(String name) {
        List<View> out = new ArrayList<>();
        collect(list, name, out);
        return out;
    }

    private static void collect(View view, String name, List<View> out) {
        // Only an exact, whole-text match counts, and its direct parent is taken as the row.
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            out.add((View) view.getParent());
        } else if (view instanceof ViewGroup) {
            // The walk is depth-first, so matches come out in layout order; a name that is not on
            // screen gives an empty list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), name, out);
            }
        }
    }
}
