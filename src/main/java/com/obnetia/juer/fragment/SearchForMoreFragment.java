/*
 * Shows a list of DataInfo supplied by the caller, either as videos (type 2) or as music (type 3),
 * and turns a tap into playback. A music tap copies the item into an OperaVideoInfo and opens the
 * music activity through Utils. A video tap records the id and name in moddle and requests the
 * video detail. onSuccess then adds the album and category and starts playback. Pull-to-refresh
 * only stops its spinner, because the data comes from the caller and is never fetched here.
 */
package com.obnetia.juer.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.CommentAction;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.model.DataInfo;
import com.obnetia.juer.model.FocusPictureModel;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.model.VideoPlayInfo;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.MyRefreshLayout;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SearchForMoreFragment extends BaseFragment {
    /**
     * The argument keys for the item list and for the list type.
     */
    private static final String DATA_LIST = "dataList";
    private static final String WHICHLIST = "whichlist";
    private List<DataInfo> dataList;
    /**
     * 2 selects the video layout and 3 the music layout. Any other value leaves the list without
     * an adapter.
     */
    private int listType;
    private MyRefreshLayout refreshLayout;
    private View parentView;
    private ListView listView;
    private CommonAdapter<DataInfo> mcommAdapter;
    /**
     * Filled in two steps: the tap handler sets id, name and type, and onSuccess sets album and
     * category before playback.
     */
    private FocusPictureModel moddle = new FocusPictureModel();
    /**
     * The list is stored as Serializable, so it must be a Serializable List such as ArrayList, or
     * the cast throws ClassCastException.
     */
    public static SearchForMoreFragment getInstance(int type,List<DataInfo> dataInfoList){
        SearchForMoreFragment fragment=new SearchForMoreFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable(DATA_LIST, (Serializable) dataInfoList);
        bundle.putInt(WHICHLIST,type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets the fields directly. If arguments exist, setContentView later overwrites both fields
     * from them.
     */
    public void setDataList(int type,List<DataInfo> info){
        listType=type;
        dataList=info;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Unchecked cast back to the list that getInstance stored.
            dataList = (List<DataInfo>) getArguments().getSerializable(DATA_LIST);
            listType=getArguments().getInt(WHICHLIST);
        }
        return inflater.inflate(R.layout.fragment_xuanji, container, false);
    }

    @Override
    public void initView(View rootView) {
        parentView=rootView;
        listView= (ListView) rootView.findViewById(R.id.listview);
        refreshLayout= (MyRefreshLayout) rootView.findViewById(R.id.xuanji_layout_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh ends at once, with no reload.
                refreshLayout.setRefreshing(false);
            }
        });
        initDatas();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Picks the layout and click behavior from listType.
     */
    private void initDatas() {
        if (listType==2){//videos video
            setVideoAdapter();

        }else if (listType==3){///mp3 music
            setMusicAdapter();
        }
    }

    private void setMusicAdapter() {
        mcommAdapter=new CommonAdapter<DataInfo>(getContext(),R.layout.item_local_record,dataList) {
            @Override
            protected void convert(ViewHolder holder, DataInfo item, int position) {
                String author = item.getStarringName();
                ImageView img= (ImageView) holder.getView(R.id.img_video);
                BitmapTool.getInstance().display(img,item.getSmallImgUrl());
                holder.setText(R.id.text_name,item.getName());
                holder.setText(R.id.text_time,item.getDescription());
                // Here whenlong is passed on as seconds. For example, 185 is shown as 3′5″
                // followed by the singer's name.
                holder.setText(R.id.text_length,getTime(Long.valueOf(item.getWhenlong()))+"  /  "+author);
                holder.setText(R.id.button_upload,"演唱");
            }
        };
        listView.setAdapter(mcommAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d("---searchmore----music----");
                // The list has no header, so the click position indexes dataList directly.
                DataInfo dataInfo=dataList.get(position);
                // Copies the audio fields, including the play, accompany and lyric URLs, into the
                // object that the music activity receives.
                Opera.OperaVideoInfo info=new Opera.OperaVideoInfo();
                info.setAudioId(dataInfo.getAudioId());
                info.setName(dataInfo.getName());
                info.setPlayUrl(dataInfo.getPlayUrl());
                info.setWhenlong(dataInfo.getWhenlong());
                info.setStarringName(dataInfo.getStarringName());
                info.setStarringId(dataInfo.getStarringId());
                info.setAccompanyUrl(dataInfo.getAccompanyUrl());
                info.setAlbumId(dataInfo.getAlbumId());
                info.setBigImgUrl(dataInfo.getBigImgUrl());
                info.setSmallImgUrl(dataInfo.getSmallImgUrl());
                info.setLyricUrl(dataInfo.getLyricUrl());
                LogUtils.d("======zzzz==" + info);
                Utils.intentToFollowMusicActivity(getContext(),info);
            }
        });
    }

    private void setVideoAdapter() {
        mcommAdapter=new CommonAdapter<DataInfo>(getContext(),R.layout.item_videos_peopleinfo,dataList) {
            @Override
            protected void convert(ViewHolder viewHolder, DataInfo item, int position) {
                ImageView imageView= (ImageView) viewHolder.getView(R.id.img_item);
                Glide.with(getActivity()).load(item.getStandardPic()).into(imageView);
                viewHolder.setText(R.id.tv_name_video_item,item.getName());
                viewHolder.setText(R.id.tv_state_video_item,item.getDescription());
                viewHolder.setText(R.id.tv_times_look_item,item.getViewCount());
            }
        };
        listView.setAdapter(mcommAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // moddle now carries the id, the name and type "1". The detail reply completes
                 // it.
                 moddle.setVideoId(dataList.get(position).getVideoId());
                moddle.setName(dataList.get(position).getName());
                moddle.setType("1");
                getVideoDeatil(dataList.get(position).getVideoId());
            }
        });
    }

    private void getVideoDeatil(String videoId) {
        Map<String,String> params = UrlTool.getMapParams(Constants.VIDEO_ID,videoId);
        // An earlier tap's detail, still on its way, would fill moddle for this one: it is dropped.
        SendActtionTool.cancelTag(this);
        // The reply comes back to onSuccess under Action_CategoryList.
        SendActtionTool.get(Constants.URL_VIDEO_DETAIL,this, CommentAction.Action_CategoryList,this,params);
    }
      @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        switch ((CommentAction)action) {
            case Action_CategoryList:
                // The reply is parsed from its string form into a ResultBean that wraps the
                // VideoPlayInfo.
                ResultBean<VideoPlayInfo> result = new Gson().fromJson(value.toString(),
                        new TypeToken<ResultBean<VideoPlayInfo>>(){}.getType());
                VideoPlayInfo videoInfo = result.getData();
                moddle.setAlbumId(videoInfo.getAlbumId());
                moddle.setCategoryId(videoInfo.getCategoryId());
                // By this point moddle has id, name, type, album and category.
                Utils.playMedia(moddle,getContext());
                break;
        }
    }
    /**
     * Takes seconds, unlike the millisecond version in PagerVideoFragment. For example, 125 gives
     * 2′5″, with no hours and no zero padding.
     */
    private String getTime(long longTime) {
        String time = "";
        int minite = (int)(longTime / 60);
        int sec = (int)(longTime % 60);
        time = time + minite + "′" + sec + "″";
        LogUtils.d("time==" + time);
        return time;
    }
    @Override
    public void onResume() {
        // Builds the adapter and click listener again on each resume, so the list redraws from
        // whatever dataList holds, for example after setDataList.
        super.onResume();
        if (listType==2){//videos video
            setVideoAdapter();

        }else if (listType==3){///mp3 music
            setMusicAdapter();
        }
    }
}
