/*
 * A full-width dialog anchored to the bottom that lists gifts in a horizontal RecyclerView, keeps
 * one selected gift and a count, and passes both to OnGiftListenner.onChoose when send is pressed.
 * Selection is held in currentBean and in each GiftBean's click tag: 2 marks the chosen gift, and
 * convert treats 0 or 1 as unselected. The constructor preselects the first list entry. onCreate
 * sets up the window, then initView finds the views, then initAdapter binds the list, so clearData
 * and the visual part of setBac need the dialog to have been created.
 */
package com.obnetia.juer.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.recyclerview.CommonAdapter;
import com.obnetia.juer.adapter.recyclerview.base.ViewHolder;
import com.obnetia.juer.model.GiftBean;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.Utils;

import java.util.List;

public class GiftDialog extends Dialog implements View.OnClickListener {


    private boolean gridItemClicked = true;
    /**
     * Count sent with the selected gift. It starts at 1 to match the "1" that initView puts in
     * numText.
     */
    private int giftNum = 1;
    private boolean isSendGift;
    private GiftBean mCurrentGiftBean;
    private long giftTime;
    private final static int SendGift = 3;
    RecyclerView giftRecycle;
    private List<GiftBean> giftList;
    private View giftView;
    /**
     * Set to -1 when no item view is highlighted; otherwise it holds the index stored by
     * initGiftView.
     */
    private int choisegiftNum = -1;
    TextView sendBtn;
    ImageView addImg, miniteImg;
    TextView numText;
    /**
     * The gift that send, add and minus act on. Each of those three refuses to act while it is
     * null.
     */
    private GiftBean currentBean;
    private OnGiftListenner listenner;
    private Activity showActivity;
    private CommonAdapter<GiftBean> mGiftAdapter;
    private RelativeLayout rootLayout;
    /**
     * Picks between the two colour schemes. convert reads it on every bind, and only setBac
     * changes it.
     */
    private boolean isHorRizon;

    /**
     * Marks the first gift with tag 2 before any binding, so its first bind uses the selected
     * image. An empty list leaves currentBean null. The list is held by reference and backs the
     * adapter.
     */
    public GiftDialog(Activity context, List<GiftBean> list, OnGiftListenner listener) {
        super(context, R.style.guide_dialog_fullscreen);
        if (list.size() > 0) {
            (list.get(0)).setClickTag(2);
            currentBean = list.get(0);
        }
        showActivity = context;
        giftList = list;
        listenner = listener;
    }

    public GiftBean getmCurrentGiftBean() {
        return mCurrentGiftBean;
    }

    public void setmCurrentGiftBean(GiftBean mCurrentGiftBean) {
        this.mCurrentGiftBean = mCurrentGiftBean;
    }

    public TextView getLeftMbs() {
        return leftMbs;
    }

    public void setLeftMbs(TextView leftMbs) {
        this.leftMbs = leftMbs;
    }

    private TextView leftMbs;


    /**
     * The old view's background is restored before the new view and index are stored, so at most
     * one view stays highlighted.
     */
    private void initGiftView(View giftView, int i) {
        if (this.giftView != null)
            this.giftView.setBackgroundResource(R.color.mediacontroller_bg);
        choisegiftNum = i;
        this.giftView = giftView;
        this.giftView.setBackgroundResource(R.color.green_litle);
    }

    public void clearGiftView() {
        if (giftView != null) {
            choisegiftNum = -1;
            giftView.setBackgroundResource(R.color.mediacontroller_bg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gift);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width and content height, anchored to the bottom; clearing the decor padding lets
        // the layout reach the screen edges.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setAttributes(layoutParams);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The order matters: initAdapter sets the adapter on giftRecycle, and initView is what
        // assigns giftRecycle.
        initView();
        initAdapter();
        initListenner();
    }

    private void initListenner() {
    }

    /**
     * With giftNum at 0, shown as such, send asks for a count until the add button is pressed.
     * leftMbs is only assigned through setLeftMbs, so that call must come first.
     */
    public void clearData() {
        giftNum = 0;
        numText.setText(String.valueOf(giftNum));
        isSendGift = false;
        clearGiftView();
        leftMbs.setText("(剩余M豆:)");
    }

    private void initAdapter() {
        // The first call creates the adapter, and any later call only refreshes it.
        if (mGiftAdapter == null) {
            mGiftAdapter = new CommonAdapter<GiftBean>(getContext(),
                    R.layout.item_gift, giftList) {
                @Override
                protected void convert(ViewHolder holder,
                                       final GiftBean giftBean, int position) {
                    TextView gift_tv_name = holder
                            .getView(R.id.tv_name_gift_item);
                    ImageView gift_img = holder
                            .getView(R.id.img_gift_item);
                    // Items without a name or unselected image URL skip the text and image update.
                    // The tap listener below is still attached to them.
                    if (giftBean.getName() != null && giftBean.getImgUrlUnSel() != null) {
                        //初始的时候在这里加载一个默认显示//
                        if (giftBean.getClickTag() == 0 || giftBean.getClickTag() == 1) {
                            // Turning 0 into 1 means every unselected gift carries tag 1 after its
                            // first bind.
                            giftBean.setClickTag(1);
                            gift_tv_name.setText(giftBean.getName());
                            Glide.with(GiftDialog.this.getContext())
                                    .load(giftBean.getImgUrlUnSel())
                                    .error(R.drawable.tea_ho_off)
                                    .into(gift_img);
                            if (isHorRizon) {
                                gift_tv_name.setTextColor(GiftDialog.this.getContext().getResources().getColor(R.color.white));
                            } else {
                                gift_tv_name.setTextColor(GiftDialog.this.getContext().getResources().getColor(R.color.title_gray));
                            }

                        } else if (giftBean.getClickTag() == 2) {
                            // The selected gift shows its selected image; if that image fails to
                            // load, the same fallback drawable is used.
                            gift_tv_name.setText(giftBean.getName());
                            Glide.with(GiftDialog.this.getContext())
                                    .load(giftBean.getImgUrlSel())
                                    .error(R.drawable.tea_ho_off)
                                    .into(gift_img);
                            if (isHorRizon) {
                                gift_tv_name.setTextColor(GiftDialog.this.getContext().getResources().getColor(R.color.red_fc));
                            } else {
                                gift_tv_name.setTextColor(GiftDialog.this.getContext().getResources().getColor(R.color.black));
                            }
                        }
                    }

                    // A tap marks this gift 2 and demotes the previous selection to 1 unless it
                    // has the same id, then rebinds the list and makes this gift current. For
                    // example, with A selected, tapping B sets B to 2 and A to 1, while tapping A
                    // again keeps A at 2.
                    gift_img
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    giftBean.setClickTag(2);
                                    if (currentBean == null) {
                                        currentBean = giftBean;
                                    } else {
                                        if (!currentBean.getId().equals(giftBean.getId())) {
                                            currentBean.setClickTag(1);
                                        }
                                    }
                                    mGiftAdapter.notifyDataSetChanged();
                                    currentBean = giftBean;
                                }
                            });
                }
            };
            giftRecycle.setAdapter(mGiftAdapter);
        } else {
            mGiftAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        this.setCanceledOnTouchOutside(true);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_gift);
        giftRecycle = (RecyclerView) findViewById(R.id.recycle_gift);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()
                .getApplicationContext());
        // Horizontal orientation makes the gifts scroll sideways in one row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        giftRecycle.setLayoutManager(linearLayoutManager);
        sendBtn = (TextView) findViewById(R.id.tv_gift_send);
        sendBtn.setTextColor(Color.WHITE);
        sendBtn.setBackgroundResource(R.drawable.but_senddd);
        addImg = (ImageView) findViewById(R.id.img_add);
        miniteImg = (ImageView) findViewById(R.id.img_minite);
        numText = (TextView) findViewById(R.id.tv_num_gift);
        numText.setText("1");
        addImg.setOnClickListener(this);
        miniteImg.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        LogUtils.d("----gift---" + giftList.size());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 发礼物
            case R.id.tv_gift_send:
                if (currentBean == null) {
                    Utils.toast("请选中一个礼物");
                    return;
                }
                LogUtils.d("送礼物按钮");
                // Send passes the current gift and count only; this class calls no other listener
                // method.
                if (giftNum > 0) {
                    listenner.onChoose(currentBean, giftNum);
                } else {
                    Utils.toast("您还没有选择礼物的数量");
                }
                break;
            // 加一个礼物
            case R.id.img_add:
                if (currentBean == null) {
                    Utils.toast("请选中一个礼物");
                    return;
                }
                // Add has no upper limit. After clearData it takes the count from 0 to 1 and
                // restores the active send background.
                giftNum = giftNum + 1;
                numText.setText(String.valueOf(giftNum));
                if (giftNum < 1)
                    sendBtn.setBackgroundResource(R.drawable.but_zengsong_grey);
                else
                    sendBtn.setBackgroundResource(R.drawable.but_senddd);
                break;
            // 减一个礼物
            case R.id.img_minite:
                if (currentBean == null) {
                    Utils.toast("请选中一个礼物");
                    return;
                }
                // Minus stops at 1: from 3 it gives 2, and at 1 it does nothing, so it never
                // lowers the count below 1.
                if (giftNum > 1) {
                    giftNum--;
                    numText.setText(String.valueOf(giftNum));
                    if (giftNum == 0)
                        sendBtn.setBackgroundResource(R.drawable.but_zengsong_grey);
                    else
                        sendBtn.setBackgroundResource(R.drawable.but_senddd);
                }
                break;
        }
    }

    private int giftBuyMb;

    private void setSendGift(int num) {
        LogUtils.d("setSendGift==" + num);
        if (mCurrentGiftBean != null) {
            LogUtils.d("(mCurrentGiftBean.getType()==" + mCurrentGiftBean.getType());
            giftBuyMb = mCurrentGiftBean.getMb() * num;
            mCurrentGiftBean.getType();
        }
    }

    /**
     * In this class only onChoose is called, from the send button.
     */
    public interface OnGiftListenner {

        //选中礼物//
        void onChoose(GiftBean bean, int num);

        //赠送礼物//
        void onSendGift(int num);

        void onInitBuyMbGift();
    }


    /**
     * Returns early when the mode is unchanged. Called before onCreate, it only stores the flag:
     * convert later uses it for text colours, but the background and icons keep the layout
     * defaults.
     */
    public void setBac(boolean b) {
        if (isHorRizon != b) {
            isHorRizon = b;
            if (rootLayout != null && addImg != null && miniteImg != null) {
                if (b) {
                    rootLayout.setBackgroundResource(R.drawable.bg_zhezhao_gift);
                    addImg.setImageResource(R.drawable.icon_jiahao);
                    miniteImg.setImageResource(R.drawable.icon_jianhao);
                } else {
                    rootLayout.setBackgroundResource(R.color.white);
                    addImg.setImageResource(R.drawable.icon_jiahao_shupin);
                    miniteImg.setImageResource(R.drawable.icon_jianhao_shupin);
                }
                // A non-null rootLayout means initView has run, and onCreate runs initAdapter
                // right after it, so the adapter exists here. The refresh recolours the gift
                // names.
                mGiftAdapter.notifyDataSetChanged();
            }
        }
    }
}
