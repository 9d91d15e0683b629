/*
 * Checks the lazy-load rule of BasePageFragment using a minimal subclass whose fetchData only
 * counts calls and whose content is an empty FrameLayout. The page is added while its visibility
 * hint is false, then the hint is toggled, and exactly one fetch is expected.
 */
package com.obnetia.juer.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page fetches its data once: when its view exists and it is shown to the user. */
@RunWith(RobolectricTestRunner.class)
public class BasePageFragmentTest {

    /**
     * Public and static, as the fragment manager needs to instantiate fragment classes; every
     * override except fetchData is a no-op because only the fetch count is checked.
     */
    public static class Page extends BasePageFragment {
        int fetches;

        @Override
        public void fetchData() {
            fetches++;
        }

        @Override
        public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getContext());
        }

        @Override
        public void initView(View rootView) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Test
    public void fetchesOnceWhenCreatedAndVisible() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        page.setUserVisibleHint(false); // a pager page not yet shown
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Creating the view while the hint is false must not fetch.
        assertEquals(0, page.fetches);
        page.setUserVisibleHint(true);
        page.setUserVisibleHint(false);
        // Showing, hiding and showing again still gives one fetch, so the second true hint must
        // not repeat it.
        page.setUserVisibleHint(true);
        assertEquals(1, page.fetches);
    }
}
