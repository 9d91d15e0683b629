/*
 * A centred dialog sized to its content, showing a progress bar with a percentage label and two
 * buttons whose clicks go to the listener given at construction. onCreate inflates the layout and
 * runs initView, so the view fields are null until the dialog has been created. initView disables
 * the start button and hides img_duigou; the getters expose those views so they can be changed
 * from outside.
 */
package com.obnetia.juer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnetia.juer.R;

public class FollowMusicReadyDialog extends Dialog implements View.OnClickListener {

    ProgressBar progressBar;
    Button requestBtn;
    TextView startBtn;
    TextView beginText;
    TextView percentText;
    private ImageView img_duigou;
    /**
     * Both constructors store this without a null check, and onClick calls it directly.
     */
    onFolllowDialogClickedListenner dialogClickedListenner;

    public ImageView getImg_duigou() {
        return img_duigou;
    }

    public void setImg_duigou(ImageView img_duigou) {
        this.img_duigou = img_duigou;
    }

    public TextView getBeginText() {
        return beginText;
    }

    public void setBeginText(TextView beginText) {
        this.beginText = beginText;
    }

    public TextView getStartBtn() {
        return startBtn;
    }

    /**
     * The constructors only keep the listener; no views exist until onCreate runs.
     */
    public FollowMusicReadyDialog(Context context, onFolllowDialogClickedListenner listenner) {
        super(context);
        this.dialogClickedListenner = listenner;
    }

    public FollowMusicReadyDialog(Context context, int themeResId, onFolllowDialogClickedListenner listenner) {
        super(context, themeResId);
        this.dialogClickedListenner = listenner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record);
        Window win = this.getWindow();
        // Removing the decor view's default padding lets the WRAP_CONTENT size follow the layout
        // itself.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.dialogWindowAnim);
        win.setAttributes(lp);
        // The back key dismisses the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.pgb_lading_music);
        progressBar.setProgress(0);
        requestBtn = (Button) findViewById(R.id.btn_request);
        startBtn = (TextView) findViewById(R.id.btn_start);
        beginText = (TextView) findViewById(R.id.ready);
        percentText = (TextView) findViewById(R.id.currentlength);
        img_duigou = (ImageView) findViewById(R.id.img_duigou);
        img_duigou.setVisibility(View.GONE);

        beginText.setText("伴奏准备中");
        requestBtn.setEnabled(true);
        startBtn.setEnabled(false);

        requestBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
    }

    /**
     * The value is shown as given: 42 sets the bar to 42 and the label to "42%". Before onCreate
     * progressBar is null and the call does nothing; percentText is assigned in the same initView,
     * so it is non-null whenever progressBar is.
     */
    public void setProgress(int persent) {
        if (progressBar != null) {
            progressBar.setProgress(persent);
            percentText.setText(String.valueOf(persent) + "%");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the two buttons registered in initView reach this method.
        switch (v.getId()) {
            case R.id.btn_request:
                dialogClickedListenner.onRequestClicked();
                break;
            case R.id.btn_start:
                dialogClickedListenner.onStartClicked();
                break;
            default:
                break;
        }
    }

    public interface onFolllowDialogClickedListenner {
        void onRequestClicked();

        void onStartClicked();
    }
}
