/*
 * Builds the community tab, which holds two flow layouts of recommendation tiles, a row of
 * shortcuts to other screens, and a pull-to-refresh that reloads both lists. initView sends the
 * two GET requests, wires the click targets and builds the adapters. Each reply comes back through
 * onSuccess, keyed by its ServiceAction, which refills the shared lists datas or newWorkList in
 * place and notifies the matching adapter. fetchData starts the guide-dialog chain at guide 3, and
 * onGuide, the DialogGuideListener method, continues it. onFinish stops the refresh spinner when
 * the hot-list request completes.
 */
package com.obnetia.juer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.FmActivity;
import com.obnetia.juer.activity.HaveSangMusicActivity;
import com.obnetia.juer.activity.LocalRecordActivity;
import com.obnetia.juer.activity.RankActivity;
import com.obnetia.juer.activity.RecordActivity;
import com.obnetia.juer.activity.SearchActivity;
import com.obnetia.juer.activity.VODFmActivity;
import com.obnetia.juer.model.Recommend;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.ScreenUtils;
import com.obnetia.juer.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Community page fragment.
 * Activities that contain this fragment must implement
 * {@link OnFragmentInteractionListener} to handle interaction events.
 * Use the {@link CommunityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CommunityFragment extends BasePageFragment implements DialogTool.DialogGuideListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Tiles from the hot-list reply. The same list object backs mAdapter and the tag click
     * handler, so it is refilled in place and never reassigned.
     */
    private List<Recommend> datas;
    /**
     * Tiles from the new-work reply, shared with mWorkAdapter and its click handler in the same
     * way as datas.
     */
    private List<Recommend> newWorkList;
    private TagAdapter<Recommend> mAdapter;
    private TagAdapter<Recommend> mWorkAdapter;
    private TagFlowLayout tagFlowLayout;
    private TagFlowLayout tabFlowWork;
    private String mParam1;
    private String mParam2;
    /**
     * Its spinner is stopped in onFinish, and only for the hot-list action.
     */
    SwipeRefreshLayout reFreshLayout;
    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommunityFragment.
     */
    public static CommunityFragment newInstance(String param1, String param2) {
        // The values go in the arguments bundle rather than in fields, so onCreate can read them
        // back, including when the system re-creates the fragment.
        CommunityFragment fragment = new CommunityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CommunityFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Shows the first guide among indexes 3 to 5 that is not yet flagged. For example, if guides 3
     * and 4 are flagged, index ends at 5 and guide 5 is shown. If 3, 4 and 5 are all flagged,
     * index reaches 6 and the loop breaks before reading TYPE_GUIDE[6], so nothing is shown.
     */
    private void guideDialog() {
        int index = 3;
        // skip the guides already shown, up to index 5
        while (PreferencesUtils.getBooleanPreferences(PreferencesUtils.TYPE_GUIDE[index])) {
            index++;
            if (index > 5) {
                break;
            }
        }
        // The flag is saved right after the dialog is created, so the next search skips this
        // guide.
        if (index < 6) {
            DialogTool.createGuideDialog(getActivity(), index, this);
            PreferencesUtils.saveBooleanPreferences(PreferencesUtils.TYPE_GUIDE[index], true);
            Log.d("TAG", PreferencesUtils.TYPE_GUIDE[index]);
        }
    }

    @Override
    public void fetchData() {
        // Only the guide chain starts here. List data is requested in initView and on refresh.
        guideDialog();
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community, container, false);
    }

    @Override
    public void initView(View rootView) {
        // The requests go out before the refresh layout, lists and adapters are set up. Their
        // results are handled in onSuccess, which uses the lists and adapters built in
        // initTagFlowLayout.
        getHotDataList();
        getNewWorkDataList();
        reFreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        rootView.findViewById(R.id.tv_order_song).setOnClickListener(this);
        rootView.findViewById(R.id.tv_local_record).setOnClickListener(this);
        rootView.findViewById(R.id.img_phb).setOnClickListener(this);
        rootView.findViewById(R.id.tv_qingcha).setOnClickListener(this);
        rootView.findViewById(R.id.img_phb).setOnClickListener(this);
        rootView.findViewById(R.id.img_diantai).setOnClickListener(this);
        rootView.findViewById(R.id.tv_already_songs).setOnClickListener(this);
        rootView.findViewById(R.id.img_right2_title).setOnClickListener(this);
        rootView.findViewById(R.id.img_right1_title).setOnClickListener(this);
        initTagFlowLayout(rootView);

        reFreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both requests are sent again. The spinner stops when the hot-list request
                // finishes, even if the new-work request is still pending.
                getHotDataList();
                getNewWorkDataList();
            }
        });
        reFreshLayout.setColorSchemeResources(R.color.red);

    }

    private void initTagFlowLayout(View rootView) {
        datas = new ArrayList<Recommend>();
        newWorkList = new ArrayList<Recommend>();
        tagFlowLayout = (TagFlowLayout) rootView
                .findViewById(R.id.id_tagflowlayout);
        tabFlowWork = (TagFlowLayout) rootView.findViewById(R.id.id_flowlayout_work);
        // The base width for tiles is the screen width minus 4 px. For example, a 1080 px screen
        // gives 1076, so a double tile is (int) 717.33 = 717 px and a single tile is (int) 358.67
        // = 358 px.
        final float width = ScreenUtils.getScreenWidth(getContext()) - 4;
        final LayoutInflater mInflater = LayoutInflater.from(getActivity());
        mAdapter = new TagAdapter<Recommend>(datas) {
            @Override
            public View getView(FlowLayout parent, int position, Recommend item) {
                View view = mInflater.inflate(R.layout.item_taglayout, parent, false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                ImageView img = (ImageView) view.findViewById(R.id.img_zuopin);
                ImageView tagImg = (ImageView) view.findViewById(R.id.img_tag);
                TextView name = (TextView) view.findViewById(R.id.tv_name);
                TextView people = (TextView) view.findViewById(R.id.tv_people);
                name.setText(item.getName());
                people.setText(item.getTag());
                BitmapTool.getInstance().display(img, item.getStandardPic());
                // A type "8" tile gets two thirds of the width, a collection badge and a hidden
                // people line. Other types get one third of the width, with a badge for types 3, 9
                // and 10. Any other type keeps the badge image that the layout supplies.
                if (item.getType().equals("8")) {
                    layoutParams.width = (int) (2.0f * width / 3.0f);
                    tagImg.setImageResource(R.drawable.icon_superscript_collection);
                    people.setVisibility(View.INVISIBLE);
                } else {
                    layoutParams.width = (int) (width / 3.0f);
                    if ("3".equals(item.getType())) {
                        tagImg.setImageResource(R.drawable.icon_superscript_banzou);
                    } else if ("9".equals(item.getType())) {
                        tagImg.setImageResource(R.drawable.icon_superscript_works);
                    } else if ("10".equals(item.getType())) {
                        tagImg.setImageResource(R.drawable.icon_superscript_mingpiao);
                    }
                }
                return view;
            }
        };
        tagFlowLayout.setAdapter(mAdapter);
        // The new-work adapter applies the same tile rules to newWorkList.
        mWorkAdapter = new TagAdapter<Recommend>(newWorkList) {
            @Override
            public View getView(FlowLayout parent, int position, Recommend item) {
                View view = mInflater.inflate(R.layout.item_taglayout, parent, false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                ImageView img = (ImageView) view.findViewById(R.id.img_zuopin);
                ImageView tagImg = (ImageView) view.findViewById(R.id.img_tag);
                TextView name = (TextView) view.findViewById(R.id.tv_name);
                TextView people = (TextView) view.findViewById(R.id.tv_people);
                name.setText(item.getName());
                people.setText(item.getTag());
                BitmapTool.getInstance().display(img, item.getStandardPic());
                if (item.getType().equals("8")) {
                    layoutParams.width = (int) (2.0f * width / 3.0f);
                    tagImg.setImageResource(R.drawable.icon_superscript_collection);
                    people.setVisibility(View.INVISIBLE);
                } else {
                    layoutParams.width = (int) (width / 3.0f);
                    if ("3".equals(item.getType())) {
                        tagImg.setImageResource(R.drawable.icon_superscript_banzou);
                    } else if ("9".equals(item.getType())) {
                        tagImg.setImageResource(R.drawable.icon_superscript_works);
                    } else if ("10".equals(item.getType())) {
                        tagImg.setImageResource(R.drawable.icon_superscript_mingpiao);
                    }
                }
                return view;
            }
        };
        tabFlowWork.setAdapter(mWorkAdapter);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The position indexes the same list the adapter was built on, so it matches the
                // tapped tile.
                Utils.onCommunityClicked(getContext(), datas.get(position));
                return false;
            }
        });
        tabFlowWork.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Utils.onCommunityClicked(getContext(), newWorkList.get(position));
                return false;
            }
        });
    }

    /**
     * Forwards the uri to the host activity, but only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails when the host activity does not implement the listener. The exception is
        // rethrown with a message that names the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. img_right2_title and img_diantai both open FmActivity.
        switch (v.getId()) {
            case R.id.img_right2_title:
                startActivity(new Intent(getContext(), FmActivity.class));
                break;
            case R.id.img_right1_title:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.tv_order_song:
                startActivity(new Intent(getContext(), VODFmActivity.class));
                break;
            case R.id.tv_qingcha:
                // When a login is needed, the login dialog is shown and the method returns, so
                // RecordActivity is not started.
                if (UserService.getInstance().isNeedLogin(getContext())) {
                    DialogTool.createToLoginDialog(getContext());
                    return;
                }
                startActivity(new Intent(getContext(), RecordActivity.class));
                break;
            case R.id.tv_already_songs:
                startActivity(new Intent(getContext(), HaveSangMusicActivity.class));
                break;
            case R.id.tv_local_record:
                Intent intent = new Intent(getContext(), LocalRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.img_phb:
                startActivity(new Intent(getContext(), RankActivity.class));
                break;
            case R.id.img_diantai:
                startActivity(new Intent(getContext(), FmActivity.class));
                break;
        }
    }

    /**
     * Continues the guide sequence from the given index, only for indexes below 5. The loop walks
     * past guides already flagged, and stops without a guide once the index passes 5. The guide it
     * lands on is shown and flagged at once.
     */
    @Override
    public void onGuide(int index) {
        if (index < 5) {
            while (PreferencesUtils.getBooleanPreferences(PreferencesUtils.TYPE_GUIDE[index])) {
                index++;
                if (index > 5) {
                    return;
                }
            }
            // The fragment is passed in again as the listener, so the next guide callback comes
            // back to this method.
            DialogTool.createGuideDialog(getActivity(), index, this);
            PreferencesUtils.saveBooleanPreferences(PreferencesUtils.TYPE_GUIDE[index], true);
            Log.d("TAG", PreferencesUtils.TYPE_GUIDE[index]);
        }
    }

    public void getHotDataList() {
        // Sends type 10 and terminal 3 to the homepage URL. The reply is tagged Acion_Rank, the
        // action that onSuccess and onFinish switch on.
        Map<String, String> params = UrlTool.getMapParams("type", "10", "terminal", "3");
        SendActtionTool.get(Constants.URL_HOMEPAGE, this,
                ServiceAction.Acion_Rank, this, params);
    }

    public void getNewWorkDataList() {
        // Sends only terminal 3, and tags the reply Action_SHEQU_NEW_WORK.
        Map<String, String> params = UrlTool.getMapParams("terminal", "3");
        LogUtils.d("sxf", Constants.URL_SHEQU_NEW_WORK);
        SendActtionTool.get(Constants.URL_SHEQU_NEW_WORK, this,
                ServiceAction.Action_SHEQU_NEW_WORK, this, params);
    }

    @Override
    public void onFaile(Object action, Object value) {
        // Only new-work failures are logged here. Hot-list failures are left to the base class.
        super.onFaile(action, value);
        if (action == ServiceAction.Action_SHEQU_NEW_WORK) {
            LogUtils.d("sxf", value.toString());
        }
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        // The action is cast to ServiceAction and the reply value to JSONObject.
        switch ((ServiceAction) action) {
            case Acion_Rank:
                LogUtils.d("CommunityFragment---onSuccess--value---" + value.toString());
                try {
                    JSONObject data = ((JSONObject) value);
                    // The recommendation array is read as a string from data.recommand, then Gson
                    // parses it into Recommend objects. On a JSONException the stack trace is
                    // printed and datas keeps its old contents.
                    List<Recommend> dataList = new Gson().fromJson(data.getJSONObject("data").getString("recommand"), new TypeToken<List<Recommend>>() {
                    }.getType());
                    LogUtils.d("dataList.size()==" + dataList.size());
                    // Clearing and then adding keeps the list object that mAdapter holds, and
                    // notifyDataChanged then redraws the tiles.
                    datas.clear();
                    datas.addAll(dataList);
                    mAdapter.notifyDataChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Action_SHEQU_NEW_WORK:
                LogUtils.d("sxf", value.toString());
                try {
                    JSONObject data = ((JSONObject) value);
                    // In the new-work reply, the array is the data field itself rather than a
                    // nested key.
                    List<Recommend> dataList = new Gson().fromJson(data.getString("data"), new TypeToken<List<Recommend>>() {
                    }.getType());
                    LogUtils.d("dataList.size()==" + dataList.size());
                    newWorkList.clear();
                    newWorkList.addAll(dataList);
                    mWorkAdapter.notifyDataChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFinish(Object action) {
        super.onFinish(action);
        // Only the hot-list action ends refreshing, because the refresh listener starts both
        // requests under one spinner.
        switch ((ServiceAction) action) {
            case Acion_Rank:
                reFreshLayout.setRefreshing(false);
                break;
        }
    }
}
