/*
 * Placeholder page that shows only a refresh spinner. initView turns refreshing on, and each tap
 * or pull schedules message 100 two seconds later, which the handler uses to turn refreshing off.
 */
package com.obnetia.juer.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnetia.juer.R;
import com.obnetia.juer.utils.WeakHandler;

public class EmptyFragment extends BasePageFragment {

    LayoutInflater inflater;
    /**
     * This instance's layout, so it goes with the fragment's activity. It is null before initView.
     */
    private LinearLayout emptyfragment;
    private SwipeRefreshLayout empty_refreshlayout;
    /**
     * Handles message 100 by stopping the spinner and ignores every other code.
     */
    private WeakHandler weakHandler = new WeakHandler(getActivity()) {
        @Override
        public void conventHandleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    empty_refreshlayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };

    public EmptyFragment() {
    }


    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void fetchData() {
    }

    @Override
    public void initView(View rootView) {

        empty_refreshlayout = (SwipeRefreshLayout) rootView.findViewById(R.id.empty_view);
        emptyfragment = (LinearLayout) rootView.findViewById(R.id.emptyfragment_layout);


        // Refreshing starts as soon as the view is built and stays on until a tap or pull
        // schedules message 100.
        empty_refreshlayout.setRefreshing(true);
        empty_refreshlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                empty_refreshlayout.setRefreshing(true);
                // For example, a tap at time t shows the spinner and queues a stop for t + 2000
                // ms. Each further tap queues its own stop.
                weakHandler.sendEmptyMessageDelayed(100, 2000);
            }
        });

        empty_refreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture already shows the spinner, so only the delayed stop is
                // scheduled here.
                weakHandler.sendEmptyMessageDelayed(100, 2000);
            }
        });

    }

    /**
     * Returns this instance's layout, which is null until initView has run.
     */
    public View getLayout() {
        return emptyfragment;
    }
}
