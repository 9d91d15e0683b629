/*
 * Inflates fragment_video_type directly in onCreateView; the other BasePageFragment hooks are
 * empty, and setContentView returns null.
 */
package com.obnetia.juer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnetia.juer.R;

public class VideoTypeFragment extends BasePageFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_video_type, container, false);
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void initView(View rootView) {

	}

	@Override
	public void fetchData() {

	}

	@Override
	public void onClick(View v) {

	}
}
