/*
 * Lists artists from one network request. initView builds the list over mDatas and starts the
 * request, and onSuccess replaces mDatas in place with the parsed answer and notifies the adapter.
 * Tapping a row opens ArtistMusicListActivity with that artist's id and name.
 */
package com.obnetia.juer.choisePeople;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.CommentAction;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.ArtistMusicListActivity;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.fragment.BaseFragment;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点歌台的名家页：全部艺人（id、name、description、faceUrl），点一位打开他的曲目列表
 */
public class ArtistPeopleFragment extends BaseFragment {
    /**
     * Shared by reference with mAdapter; it is cleared and refilled, never replaced.
     */
    private List<Opera> mDatas = new ArrayList<>();
    private CommonAdapter<Opera> mAdapter;

    /** The page reads no arguments. */
    public static ArtistPeopleFragment getInstents(String param1, String param2) {
        return new ArtistPeopleFragment();
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_artist_people, container, false);
    }

    @Override
    public void initView(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.lv_artist);
        // Each row shows the artist's faceUrl image, name and description.
        mAdapter = new CommonAdapter<Opera>(getContext(), R.layout.item_artist_people, mDatas) {
            @Override
            protected void convert(ViewHolder holder, Opera item, int position) {
                ImageView img = holder.getView(R.id.img_artist);
                BitmapTool.getInstance().display(img, item.getFaceUrl());
                holder.setText(R.id.tv_artist_name, item.getName());
                holder.setText(R.id.tv_artist_desc, item.getDescription());
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mDatas directly, since no header rows are added to the
                // list.
                Opera artist = mDatas.get(position);
                Intent intent = new Intent(getContext(), ArtistMusicListActivity.class);
                intent.putExtra("artistId", artist.getId());
                intent.putExtra("artistName", artist.getName());
                startActivity(intent);
            }
        });
        // Requested each time the view is built; the answer replaces the list rather than
        // appending to it.
        getArtistList();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取所有的艺人
     */
    private void getArtistList() {
        // The answer comes back to this fragment's onSuccess.
        SendActtionTool.get(Constants.URL_ARTIST_LIST, this, CommentAction.Action_ArtistPersonList, this,
                UrlTool.getMapParams("terminal", "3"));
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        try {
            // Every success is read as the artist list, since getArtistList is the one request
            // this fragment sends. A missing data key throws JSONException and leaves the list
            // unchanged.
            List<Opera> dataList = new Gson().fromJson(((JSONObject) value).getString("data"),
                    new TypeToken<List<Opera>>() {
                    }.getType());
            mDatas.clear();
            mDatas.addAll(dataList);
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
