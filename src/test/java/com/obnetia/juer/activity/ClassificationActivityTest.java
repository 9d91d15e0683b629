/*
 * Checks the category picker in its two modes. Opened with a like list, it marks those categories,
 * refuses to confirm with none selected, and returns the selection as its result. Opened with
 * local set, it stores the selection as JSON in the preferences and starts the main screen. The
 * bottom bar's background colour serves as the sign of whether confirming is allowed: red with
 * something selected, gray with nothing.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.model.ClassificationBean;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.utils.PreferencesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The interest picker: the server's categories with the user's marked, at least one to confirm. */
@RunWith(RobolectricTestRunner.class)
public class ClassificationActivityTest {
    /**
     * Screen and grid of the current test, set by start() and read by tap() and bar().
     */
    private ClassificationActivity pick;
    private GridView grid;

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    private List<Catalog.Category> start(Intent intent) {
        // The screen is fully set up, then the grid is awaited until it lists every server
        // category.
        pick = Robolectric.buildActivity(ClassificationActivity.class, intent).setup().get();
        grid = (GridView) pick.findViewById(R.id.grid_classification);
        List<Catalog.Category> all = Backend.server().catalog.operaCategories;
        Backend.waitFor(() -> grid.getAdapter().getCount() == all.size());
        return all;
    }

    /**
     * Builds a fresh row view for position i and clicks it; the click toggles that category's
     * selection, as the colour and result checks show.
     */
    private void tap(int i) {
        grid.getAdapter().getView(i, null, grid).performClick();
    }

    private int bar() {
        // The bar's background must be a ColorDrawable; its colour tells whether anything is
        // selected.
        return ((ColorDrawable) pick.findViewById(R.id.layout_buttom).getBackground()).getColor();
    }

    @Test
    public void fromTheProfileTheMarkedChoiceGoesBackAndNoneIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassificationActivity.class);
        ArrayList<ClassificationBean> like = new ArrayList<>();
        like.add(new ClassificationBean());
        // Only the name is set on the passed bean, and the matching category is still shown
        // marked.
        like.get(0).setName(Backend.server().catalog.operaCategories.get(0).name);
        List<Catalog.Category> all = start(intent.putExtra("like", like));
        int red = pick.getResources().getColor(R.color.red);
        TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_item);
        assertEquals(all.get(0).name, first.getText().toString());
        assertEquals(pick.getResources().getColor(R.color.red_fc), first.getCurrentTextColor());
        assertEquals(red, bar());

        // Tapping the only marked category unmarks it, leaving none: the bar turns gray and
        // confirming only shows the toast.
        tap(0);
        assertEquals(pick.getResources().getColor(R.color.bg_gray), bar());
        pick.findViewById(R.id.layout_buttom).performClick();
        assertEquals("请至少选取一个", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());

        tap(1);
        assertEquals(red, bar());
        pick.findViewById(R.id.layout_buttom).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The result holds only category 1, since 0 was unmarked; its id comes back as a string,
        // hence the comparison with "" plus the number.
        List<ClassificationBean> chosen = (List<ClassificationBean>) shadowOf(pick).getResultIntent().getSerializableExtra("data");
        assertEquals(1, chosen.size());
        assertEquals("" + all.get(1).categoryId, chosen.get(0).getCategoryId());
    }

    @Test
    public void onTheFirstRunTheChoiceIsKeptForTheNextLoginAndMainOpens() {
        List<Catalog.Category> all = start(new Intent(RuntimeEnvironment.getApplication(), ClassificationActivity.class)
                .putExtra("local", true));
        // Picks categories 2 and 4 with none marked beforehand.
        tap(2);
        tap(4);
        pick.findViewById(R.id.layout_buttom).performClick();
        // The stored list holds category 2 and then 4, each with its name and its id as a string.
        List<ClassificationBean> kept = new Gson().fromJson(PreferencesUtils.getPreferences(PreferencesUtils.TYPE_DATA_Classifation),
                new TypeToken<List<ClassificationBean>>() {}.getType());
        assertEquals(2, kept.size());
        assertEquals(all.get(2).name, kept.get(0).getName());
        assertEquals("" + all.get(4).categoryId, kept.get(1).getCategoryId());
        assertEquals(MainActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pick.isFinishing());
    }
}
