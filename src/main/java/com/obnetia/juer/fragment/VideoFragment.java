package com.obnetia.juer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnetia.juer.R;

/** Minimal placeholder (MainActivity's tab 1) so that the app builds; issue 4's helper fills it in. */
public class VideoFragment extends Fragment {

    public static VideoFragment newInstance(String param1, String param2) {
        return new VideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_placeholder, container, false);
    }
}
