package com.obnetia.juer.fragment;

import android.os.Bundle;

/**
 * A ViewPager page that loads lazily: fetchData runs once, as soon as the view exists and the
 * page is visible to the user.
 */
public abstract class BasePageFragment extends BaseFragment {
    private boolean isViewInitiated;
    private boolean isDataInitiated;

    public abstract void fetchData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewInitiated = true;
        prepareFetchData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        prepareFetchData();
    }

    private void prepareFetchData() {
        if (isViewInitiated && getUserVisibleHint() && !isDataInitiated) {
            isDataInitiated = true;
            fetchData();
        }
    }
}
