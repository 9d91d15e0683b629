/*
 * Builds a person info screen with a name text, a horizontal RecyclerView and a non-scrolling
 * grid. Both lists are fed the same five placeholder strings, "0" to "4". initView fills showDatas
 * first because both adapters are built over that list.
 */
package com.obnetia.juer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.recyclerview.base.ViewHolder;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.view.NoScroGridView;

import java.util.ArrayList;
import java.util.List;

public class PeopleInfoFragment extends BaseFragment {
    TextView nameText;
    NoScroGridView noScroGridView;
    RecyclerView mRecycleView;
    List<String> showDatas;
    /**
     * This is the RecyclerView CommonAdapter, written with its full name. The imported
     * CommonAdapter is the AbsListView one that the grid uses.
     */
    com.obnetia.juer.adapter.recyclerview.CommonAdapter<String> mCommAdapter;
    CommonAdapter gridAdapter;
    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pople_info,container,false);
    }

    @Override
    public void initView(View rootView) {
        initDatas();
        nameText= (TextView) rootView.findViewById(R.id.name_peo);
        noScroGridView= (NoScroGridView) rootView.findViewById(R.id.gridview);
        mRecycleView= (RecyclerView) rootView.findViewById(R.id.recycle_show);
        // A horizontal LinearLayoutManager makes the RecyclerView scroll sideways.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext().getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycleView.setLayoutManager(linearLayoutManager);
        mCommAdapter=new com.obnetia.juer.adapter.recyclerview.CommonAdapter<String>(getContext(),R.layout.item_show_peopleinfo,showDatas) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {

            }
        };
        mRecycleView.setAdapter(mCommAdapter);
        gridAdapter=new CommonAdapter(getActivity(),R.layout.item_grid_img,showDatas) {
            @Override
            public void convert(com.obnetia.juer.adapter.abslistview.ViewHolder helper, Object item, int position) {

            }
        };
        noScroGridView.setAdapter(gridAdapter);
        // setFocusable(false) is called on both lists, so neither of them takes focus.
        mRecycleView.setFocusable(false);
        noScroGridView.setFocusable(false);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAttach(Context context) {
        LogUtils.d("PeopleInfoFragment--onAttach");
        super.onAttach(context);
    }

    /**
     * A new list is built on every call, holding the strings "0" to "4".
     */
    private  void initDatas(){
        showDatas=new ArrayList<>();
        for (int i=0;i<5;i++){
            showDatas.add(i+"");
        }
    }
}
