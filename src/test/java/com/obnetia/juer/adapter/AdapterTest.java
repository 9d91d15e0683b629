/*
 * Unit tests of the list adapters: a multi-type adapter choosing a row type by its delegates and
 * rebinding reused rows; a gallery adapter whose count runs endlessly over its items; and a
 * picture adapter moving pictures in the caller's list while keeping the add slot in place and
 * reporting a finished move to its listener.
 */
package com.obnetia.juer.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.MultiItemTypeAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.adapter.abslistview.base.ItemViewDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list rules the screens rest on: row types, reused rows, the endless gallery, picture moves. */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a delegate for items starting with the prefix; an empty prefix matches every item.
     * convert writes the item and holder position into the content description so tests can read
     * what was bound.
     */
    private ItemViewDelegate<String> delegate(final String prefix) {
        return new ItemViewDelegate<String>() {
            public int getItemViewLayoutId() {
                return R.layout.item_index_gallery;
            }

            public boolean isForViewType(String item, int position) {
                return item.startsWith(prefix);
            }

            public void convert(ViewHolder holder, String s, int position) {
                holder.getConvertView().setContentDescription(s + "@" + holder.getItemPosition());
            }
        };
    }

    @Test
    public void rowsTakeTheFirstMatchingTypeAndReusedRowsTheirNewPosition() {
        MultiItemTypeAdapter<String> adapter = new MultiItemTypeAdapter<String>(context, Arrays.asList("a1", "b2", "a3"));
        // "a1" matches both delegates and gets type 0, the one added first, while "b2" only
        // matches the catch-all, type 1.
        adapter.addItemViewDelegate(delegate("a")).addItemViewDelegate(delegate(""));
        assertEquals(2, adapter.getViewTypeCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        FrameLayout parent = new FrameLayout(context);
        View row = adapter.getView(0, null, parent);
        // Passing the row back returns the same view, and its description shows the holder was
        // rebound to position 2.
        assertSame(row, adapter.getView(2, row, parent));
        assertEquals("a3@2", row.getContentDescription());
    }

    @Test
    public void galleryRunsEndlesslyOverItsItems() {
        List<String> names = new ArrayList<String>();
        CommonGalleryAdapter<String> adapter = new CommonGalleryAdapter<String>(context, R.layout.item_index_gallery, names) {
            public void convert(ViewHolder helper, String item) {
            }
        };
        // An empty list gives a count of 0 rather than an endless one.
        assertEquals(0, adapter.getCount());
        names.addAll(Arrays.asList("a", "b", "c"));
        assertEquals(Integer.MAX_VALUE, adapter.getCount());
        // Position 1502 wraps over three items: 1502 mod 3 is 2, which is "c".
        assertEquals("c", adapter.getItem(3 * 500 + 2));
    }

    @Test
    public void picturesMoveInTheCallersListButNotOntoTheAddSlot() {
        // The trailing "-1" is the add slot.
        List<String> pics = new ArrayList<String>(Arrays.asList("p0", "p1", "p2", "-1"));
        final int[] moved = {0};
        GalleryAdapter adapter = new GalleryAdapter(context, pics, null, new GalleryAdapter.OnPicsHaveMovedListenner() {
            public void onAfterPicsMovedListenned() {
                moved[0]++;
            }
        });
        assertTrue(adapter.onMove(0, 2));
        // The list passed in is changed: p0 moves to index 2 and p1 and p2 each shift up one.
        assertEquals(Arrays.asList("p1", "p2", "p0", "-1"), pics);
        // Moves onto the add slot or from it are refused.
        assertFalse(adapter.onMove(2, 3));
        assertFalse(adapter.onMove(3, 0));
        pics.set(3, "p3"); // ten pictures: no add slot, the last one moves too
        adapter.setCanMoveLastImg(true);
        assertTrue(adapter.onMove(3, 0));
        assertEquals(Arrays.asList("p3", "p1", "p2", "p0"), pics);
        adapter.onMoveFinished();
        // A single onMoveFinished call reaches the listener once.
        assertEquals(1, moved[0]);
    }
}
