/*
 * Hosts the search screen: a query field above a container that starts with a search fragment and
 * moves to a result fragment when a result is picked. Submitting a query, by the keyboard send key
 * or the search icon, sends a broadcast carrying the trimmed text. The activity is registered as
 * the search fragment's result listener, so onResultClicked stores the query as a history file and
 * pushes the result page onto the back stack. currentFrgment tracks the visible page and is reset
 * to the search page whenever the back stack is popped. Record-audio and storage permissions are
 * requested once views are bound, and a denial closes the screen.
 */
package com.obnetia.juer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetia.juer.R;
import com.obnetia.juer.fragment.SearchFragment;
import com.obnetia.juer.fragment.SearchResultFragment;
import com.obnetia.juer.model.SearchInfo;
import com.obnetia.juer.utils.LocalCacheUtil;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.Utils;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements SearchFragment.ResultClickedListenner {

    EditText                searchEdit;
    private InputMethodManager imm;
    private View               startSearch;
    SearchFragment             searchFragment;
    SearchResultFragment       resultFragment;
    /**
     * Receives both pages in setContentView; resultFragment is added here before it is ever
     * attached to the fragment manager.
     */
    List<Fragment>             fragments = new ArrayList<>();
    private FragmentManager    fMgr;
    private ImageView          cleanEdit;

    /**
     * The page now on screen: onResultClicked compares it by identity to skip a second push, and
     * the text watcher tests it before touching the search page's layout.
     */
    Fragment currentFrgment;

    /**
     * Must equal the case in the permission proxy and the value in both annotations below, or
     * results never reach requestRecordSuccess or requestRecoerdFailed.
     */
    private final int REQUECT_CODE_RECORD_AUDIO = 1002;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        searchFragment = SearchFragment.newInstance("", "");
        searchFragment.setResultChoised(SearchActivity.this);
        currentFrgment = searchFragment;
        fragments.add(searchFragment);
        fMgr = getSupportFragmentManager();
        // The first page is committed without a back-stack entry, so a count of 0 means the search
        // page is showing and Back or cancel closes the activity.
        getFragmentTransaction(true).add(R.id.framelayout_search, searchFragment).commit();

        // Only created here; it is attached to the container on the first result click.
        resultFragment = SearchResultFragment.newInstance("", "");
        fragments.add(resultFragment);
    }

    /**
     * Uses views from the layout and the fragments made in setContentView(Bundle), so that method
     * must have run first.
     */
    @Override
    public void findViewById() {
        initUI();
        initListenner();
        requestRecordAndWriteSDPermission();
    }


    /**
     * isFirst true gives a plain transaction; false adds slide animations and a back-stack entry,
     * which popBackStack later undoes to return to the search page.
     */
    private FragmentTransaction getFragmentTransaction(boolean isFirst) {
        FragmentTransaction transaction = fMgr.beginTransaction();
        if (!isFirst) {
            transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
                R.anim.push_left_in, R.anim.push_right_out);
            transaction.addToBackStack("");
        }
        return transaction;
    }

    private void initListenner() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the search page is showing, every edit brings back its pre-search layout.
                if (currentFrgment.equals(searchFragment)) {
                    searchFragment.getBeforeSearchLayout().setVisibility(View.VISIBLE);
                }
                // The clear icon follows the trimmed text: "  " counts as empty and hides it, "a"
                // shows it.
                if (TextUtils.isEmpty(searchEdit.getText().toString().trim())){
                    cleanEdit.setVisibility(View.INVISIBLE);
                }else {
                    cleanEdit.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the send action is consumed; any other action returns false and the editor
                // keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // 搜索动作
                    Intent intent = new Intent();
                    intent.setAction("SearchFragment_for_searStr");
                    intent.putExtra("searchStr", searchEdit.getText().toString().trim());
                    // Both extras carry the same trimmed query.
                    intent.putExtra("updateHistory", searchEdit.getText().toString().trim());
                    sendBroadcast(intent);
                    // Dropping focus and hiding the keyboard leaves the screen free for the
                    // results that follow.
                    searchEdit.clearFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            } 
        });

    }

    private void initUI() {
        searchEdit = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.tv_calce).setOnClickListener(this);
        startSearch = findViewById(R.id.img_search);
        startSearch.setOnClickListener(this);

        cleanEdit = ((ImageView) findViewById(R.id.img_close_search));
        // Starts hidden because the field starts empty; from then on the text watcher toggles it.
        cleanEdit.setVisibility(View.INVISIBLE);
        cleanEdit.setOnClickListener(this);


        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_calce:
                // Cancel behaves like Back: from the result page it pops to the search page,
                // otherwise it closes the screen.
                if (fMgr.getBackStackEntryCount() > 0) {
                    fMgr.popBackStack();
                    currentFrgment = searchFragment;
                } else {
                    finish();
                }
                break;
            case R.id.img_close_search:
                searchEdit.setText("");
                break;
            case R.id.img_search:
                // Replays the send action so the icon goes through the same broadcast and keyboard
                // handling as the keyboard's send key.
                searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEND);
                break;
        }
    }

    @Override
    public void onResultClicked(SearchInfo result, String searchName) {
        LogUtils.d("onResultClicked;;;;;" + result);
        // Setting the text runs afterTextChanged, which updates the clear icon and the search
        // page's layout before the result is shown.
        if (!searchName.equals(searchEdit.getText().toString().trim())) {
            searchEdit.setText(searchName);
        }

        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            try {
                // History is kept as empty files named after the trimmed query, directly in the
                // history folder: a query that names a file elsewhere is not stored. An existing name
                // is not created again, so a repeated query leaves one entry; its time is renewed so
                // it stays on top after a restart. A failure is only logged, and navigation still
                // goes ahead.
                File localFile = LocalCacheUtil.searchHistoryPath.getCanonicalFile();
                File currentFile = new File(localFile, searchEdit.getText().toString().trim()).getCanonicalFile();
                boolean inFolder = localFile.equals(currentFile.getParentFile());
                if (inFolder && !currentFile.exists()) {
                    currentFile.createNewFile();
                } else if (inFolder) {
                    currentFile.setLastModified(System.currentTimeMillis());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // The result is handed over before any navigation, so the page has it whether it is about
        // to be shown or is already on screen.
        resultFragment.setResult(result);
        if (currentFrgment == resultFragment) {
            // The result page is already shown: setResult has refilled it, nothing is pushed.
            return;
        }
        if (fragments.contains(resultFragment)) {
            // Replacing through getFragmentTransaction(false) pushes a back-stack entry;
            // commitAllowingStateLoss lets the commit go ahead even after the activity state was
            // saved, at the cost of that step not being restored.
            getFragmentTransaction(false)
                .hide(currentFrgment)
                .replace(R.id.framelayout_search, resultFragment)
                .show(resultFragment).commitAllowingStateLoss();

        } else {
            getFragmentTransaction(false).hide(currentFrgment)
                .add(R.id.framelayout_search, resultFragment, resultFragment.getClass().getName())
                .commitAllowingStateLoss();
        }
        // Marks the result page as shown so a further click only refreshes it through setResult.
        currentFrgment = resultFragment;
    }

    @Override
    public void onBackPressed() {
        // Pops the result page back to the search page; with an empty back stack the default Back
        // handling runs.
        if (fMgr.getBackStackEntryCount() > 0) {
            fMgr.popBackStack();
            currentFrgment = searchFragment;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void requestRecordAndWriteSDPermission() {
        // Both permissions share request code 1002, so the proxy reports their outcome through one
        // grant or one denial callback.
        MPermissions.requestPermissions(SearchActivity.this,
                                        REQUECT_CODE_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The library looks up the activity's permission proxy and calls requestRecordSuccess or
        // requestRecoerdFailed for code 1002.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUECT_CODE_RECORD_AUDIO)
    public void requestRecordSuccess() {
    }

    @PermissionDenied(REQUECT_CODE_RECORD_AUDIO)
    public void requestRecoerdFailed() {
        // The toast asks the user to enable the SD card permission, then the screen closes, since
        // storage is used for search history.
        Utils.toast("请打开SD卡权限");
        finish();
    }
}
