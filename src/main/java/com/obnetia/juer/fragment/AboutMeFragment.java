package com.obnetia.juer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnetia.juer.R;

/** Minimal placeholder (MainActivity's tab 3) so that the app builds; issue 7's helper fills it in. */
public class AboutMeFragment extends Fragment {

    public static AboutMeFragment newInstance(boolean param1, String param2) {
        return new AboutMeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_me_placeholder, container, false);
    }
}
