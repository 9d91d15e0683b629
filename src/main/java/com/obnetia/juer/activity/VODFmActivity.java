/*
 * Hosts the song request screen. Three tab labels switch one frame between a hot list, an
 * opera-type list and an artist list. All three fragments are created at start, but only the hot
 * one is added then; each of the others is added the first time its tab is picked, and after that
 * tabs switch by hiding and showing. textclick keeps position, the highlighted label and the
 * visible fragment in step, and position is saved and replayed on restore. The header buttons
 * close the screen, open FmActivity or open SearchActivity.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetia.juer.R;
import com.obnetia.juer.choisePeople.ArtistPeopleFragment;
import com.obnetia.juer.fragment.OnFragmentInteractionListener;
import com.obnetia.juer.fragment.OpearTypeFragment;
import com.obnetia.juer.fragment.VODHotFragment;

import java.util.ArrayList;
import java.util.List;

public class VODFmActivity extends BaseActivity implements OnFragmentInteractionListener {
    TextView hotText, operaText, arTistText;
    TextView currentText;
    /**
     * Selected tab: 1 is hot, 2 is opera type, 3 is artist. It starts at 1 to match the hot
     * fragment that initFragment adds.
     */
    private int position = 1;
    private Fragment currentFragment;
    private FragmentManager fMgr;
    /**
     * Fragments already added to the manager. showPlaneFragment checks this list to choose between
     * showing and adding.
     */
    private List<Fragment> fragmetns;

    VODHotFragment hotFragment;
    ArtistPeopleFragment artistPeopleFragment;
    OpearTypeFragment opearTypeFragment;

    TextView tv_title, tv_num_newmessage;
    ImageView img_back, img_fm;
    ImageView img_search;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vodfm);


    }

    @Override
    public void findViewById() {
        hotText = (TextView) findViewById(R.id.tv1_vod);
        operaText = (TextView) findViewById(R.id.tv2_vod);
        arTistText = (TextView) findViewById(R.id.tv3_vod);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("点歌台");
        img_back = (ImageView) findViewById(R.id.img_message);
        img_back.setImageResource(R.drawable.icon_back_trans);
        tv_num_newmessage = (TextView) findViewById(R.id.tv_num_newmessage);
        tv_num_newmessage.setVisibility(View.INVISIBLE);

        img_search = (ImageView) findViewById(R.id.img_setting);
        img_search.setImageResource(R.drawable.icon_search);
        img_fm = (ImageView) findViewById(R.id.img_share);
        img_fm.setImageResource(R.drawable.icon_fm);


        img_search.setOnClickListener(this);
        img_fm.setOnClickListener(this);
        img_back.setOnClickListener(this);

        hotText.setOnClickListener(this);
        operaText.setOnClickListener(this);
        arTistText.setOnClickListener(this);
        // The hot label starts as current, so textclick(1) does nothing until another tab has been
        // chosen.
        currentText = hotText;
        fMgr = getSupportFragmentManager();
        initFragment();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Replays the saved tab through textclick, which updates the label colours and the shown
        // fragment. A saved value of 1 changes nothing, since hot is already current.
        position = savedInstanceState.getInt("position");
        textclick(position);
        super.onRestoreInstanceState(savedInstanceState);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tab number is written to the bundle.
        outState.putInt("position", position);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    /**
     * Example: the first tap on tab 2 hides hot, adds the opera fragment tagged with its class
     * name, and records it in fragmetns. A later tap on tab 1 finds hot in the list and only hides
     * opera and shows hot. Asking for the fragment that is already current does nothing.
     * commitAllowingStateLoss lets a switch go through even after state has been saved.
     */
    private Fragment showPlaneFragment(Fragment tagFragment) {

        if (!currentFragment.equals(tagFragment)) {
            if (fragmetns.contains(tagFragment)) {
                getFragmentTransaction(false).hide(currentFragment).show(tagFragment)
                        .commitAllowingStateLoss();
            } else {
                getFragmentTransaction(false)
                        .hide(currentFragment)
                        .add(R.id.framLayout_vod, tagFragment,
                                tagFragment.getClass().getName()).commitAllowingStateLoss();

                fragmetns.add(tagFragment);
            }
            currentFragment = tagFragment;
        }
        return tagFragment;
    }

    private void initFragment() {
        fragmetns = new ArrayList<>();
        //引入首页
        hotFragment = VODHotFragment.getInstents("", "", 1, "");
        artistPeopleFragment = ArtistPeopleFragment.getInstents("", "");
        opearTypeFragment = OpearTypeFragment.newInstance("", "");
        currentFragment = hotFragment;
        fragmetns.add(currentFragment);
        // Passing true skips the slide animations for this first add.
        getFragmentTransaction(true).add(R.id.framLayout_vod, hotFragment,
                hotFragment.getClass().getName()).commit();
    }

    private FragmentTransaction getFragmentTransaction(boolean isFirst) {
        FragmentTransaction fragmentTransaction = fMgr.beginTransaction();
        if (!isFirst) {
            // The first two animations play on enter and exit. The last two play only when a back
            // stack entry is popped.
            fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
                    R.anim.push_left_out, R.anim.push_left_in,
                    R.anim.push_right_out);
        }
        return fragmentTransaction;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv1_vod:
                textclick(1);

                break;
            case R.id.tv2_vod:
                textclick(2);
                break;
            case R.id.tv3_vod:
                textclick(3);
                break;
            case R.id.img_message:
                finish();
                break;
            case R.id.img_share:
                startActivity(new Intent(this, FmActivity.class));
                break;
            case R.id.img_setting:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    private void textclick(int i) {
        position = i;
        // Each case is guarded by the current label, so tapping the active tab again is ignored.
        // Otherwise the new label turns white, the old one gets tran_30, and the matching fragment
        // is shown.
        switch (i) {
            case 1:
                if (currentText != hotText) {
                    hotText.setTextColor(getResources().getColor(R.color.white));
                    currentText.setTextColor(getResources().getColor(R.color.tran_30));
                    currentText = hotText;
                    showPlaneFragment(hotFragment);
                }

                break;
            case 2:
                if (currentText != operaText) {
                    operaText.setTextColor(getResources().getColor(R.color.white));
                    currentText.setTextColor(getResources().getColor(R.color.tran_30));
                    currentText = operaText;
                    showPlaneFragment(opearTypeFragment);
                }

                break;
            case 3:
                if (currentText != arTistText) {
                    arTistText.setTextColor(getResources().getColor(R.color.white));
                    currentText.setTextColor(getResources().getColor(R.color.tran_30));
                    currentText = arTistText;
                    showPlaneFragment(artistPeopleFragment);
                }
                break;
        }
    }
}
