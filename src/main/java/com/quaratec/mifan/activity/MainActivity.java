/*
 * Hosts the four bottom-menu tabs and switches between their fragments in one container. Each
 * tab's fragment is created on first selection, added under a tag equal to its type id and kept in
 * tabFragmentMap, so later switches only hide the current fragment and show the target.
 * currentFragment is the one shown fragment, shared by initView and switchTab. Pressing back twice
 * within two seconds exits the application, and onCreate also stores the exact screen size in
 * DensityUtil's static fields.
 */
package com.quaratec.mifan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quaratec.base.support.BaseFragment;
import com.quaratec.base.utils.DensityUtil;
import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.MainApplication;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.common.AppUpdateManager;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.fragment.FoundFragment;
import com.quaratec.mifan.fragment.MineFragment;
import com.quaratec.mifan.fragment.classroom.ClassRoomFragment;
import com.quaratec.mifan.fragment.fantuan.FantuanFragment;
import com.quaratec.mifan.view.MainBottomMenuView;
import com.umeng.message.PushAgent;

import java.util.HashMap;

/**
 * 主界面
 *
 */
public class MainActivity extends BusinessActivity {

    /** 检測更新之后回调操作的请求码*/
    public static final int APP_UPDATE_REQUEST_CODE = 1229;

    private FrameLayout mMainContentContainer;
    private LinearLayout mLlBottomMenu;
    private MainBottomMenuView vClassRoom;
    private MainBottomMenuView vFantuan;
    private MainBottomMenuView vFound;
    private MainBottomMenuView vMine;
    /** 底部Tab切换功能*/
    private Fragment currentFragment;
    /**
     * Maps a tab type id to its fragment, one entry per id, filled by switchTab or by restoration
     * in initView.
     */
    private HashMap<Integer, Fragment> tabFragmentMap = new HashMap<>();
    private ClassRoomFragment classRoomFragment;
    private FantuanFragment fantuanFragment;
    private FoundFragment foundFragment;
    private MineFragment mineFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        PushAgent.getInstance(mContext).onAppStart();
        getDeviceDensity();
    }

    private void initView(){
        mMainContentContainer = (FrameLayout) findViewById(R.id.main_content_container);
        mLlBottomMenu = (LinearLayout) findViewById(R.id.llBottomMenu);
        vClassRoom = (MainBottomMenuView) findViewById(R.id.vClassRoom);
        vClassRoom.setCurrType(MainBottomMenuView.TYPE_CLASS_ROOM_1);
        vFantuan = (MainBottomMenuView) findViewById(R.id.vFantuan);
        vFantuan.setCurrType(MainBottomMenuView.TYPE_FANTUAN_2);
        vFound = (MainBottomMenuView) findViewById(R.id.vFound);
        vFound.setCurrType(MainBottomMenuView.TYPE_FOUND_3);
        vMine = (MainBottomMenuView) findViewById(R.id.vMine);
        vMine.setCurrType(MainBottomMenuView.TYPE_MINE_4);
        vFound.setOnClickListener(this);
        vFantuan.setOnClickListener(this);
        vClassRoom.setOnClickListener(this);
        vMine.setOnClickListener(this);
        // After a recreation the fragment manager has restored the tabs: they are taken back by
        // their tags, so none is added twice, and the one that was shown is hidden by switchTab.
        for (int id = 1; id <= 4; id++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
            if (restored != null) {
                tabFragmentMap.put(id, restored);
                if (!restored.isHidden()) {
                    currentFragment = restored;
                }
            }
        }
        // Starts on the class room tab.
        switchTab(vClassRoom.getCurrType());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId()==R.id.vFound
                || v.getId()==R.id.vClassRoom
                || v.getId()==R.id.vFantuan
                || v.getId()==R.id.vMine){
            // The cast holds because only the four menu views pass the id check above.
            changeBottomState(((MainBottomMenuView) v).getCurrType());
            switchTab(((MainBottomMenuView) v).getCurrType());
        }
    }

    /**
     * Selecting the tab already shown hides and reshows it in one transaction, so it stays
     * visible, but active() and the message refresh run again. commitAllowingStateLoss commits
     * even after the state is saved; such a change can be lost if the activity is later restored.
     */
    private void switchTab (int appBottomMenuId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(currentFragment!=null){
            ft.hide(currentFragment);
        }
        // The cast requires every tab fragment, restored ones included, to extend BaseFragment.
        BaseFragment target = (BaseFragment) tabFragmentMap.get(appBottomMenuId);
        if(target == null){
            target = (BaseFragment) createFragment(appBottomMenuId);
            ft.add(R.id.main_content_container, target, String.valueOf(appBottomMenuId));
            tabFragmentMap.put(appBottomMenuId, target);
        }
        ft.show(target);
        ft.commitAllowingStateLoss();
        currentFragment = target;
        ((BaseFragment)currentFragment).active();

        //更新消息列表（小红点数量）
        CacheCenter.getInstance().updateMessageList(mActivity);
    }

    /**
     * All four items are cleared first so that exactly one ends up pressed; an unknown id leaves
     * none pressed.
     */
    public void changeBottomState(int bottomMenuId){
        vClassRoom.setPressedState(false);
        vFantuan.setPressedState(false);
        vFound.setPressedState(false);
        vMine.setPressedState(false);
        if (bottomMenuId== MainBottomMenuView.TYPE_CLASS_ROOM_1){
            vClassRoom.setPressedState(true);
        }else if (bottomMenuId== MainBottomMenuView.TYPE_FANTUAN_2){
            vFantuan.setPressedState(true);
        }else if (bottomMenuId== MainBottomMenuView.TYPE_FOUND_3){
            vFound.setPressedState(true);
        }else if (bottomMenuId== MainBottomMenuView.TYPE_MINE_4){
            vMine.setPressedState(true);
        }
    }

    /**
     * 根据底部导航的index确定要显示的fragment实例
     */
    private Fragment createFragment(int navigationIndex) {
        // The new instance is also kept in its typed field; an id outside the four types yields
        // null.
        BaseFragment fragment = null;
        if (navigationIndex==MainBottomMenuView.TYPE_CLASS_ROOM_1){
            classRoomFragment = new ClassRoomFragment();
            fragment = classRoomFragment;
        }else if (navigationIndex==MainBottomMenuView.TYPE_FANTUAN_2){
            fantuanFragment = new FantuanFragment();
            fragment = fantuanFragment;
        }else if (navigationIndex==MainBottomMenuView.TYPE_FOUND_3){
            foundFragment = new FoundFragment();
            fragment = foundFragment;
        }else if (navigationIndex==MainBottomMenuView.TYPE_MINE_4){
            mineFragment = new MineFragment();
            fragment = mineFragment;
        }
        return fragment;
    }

    protected void getDeviceDensity(){
        //获取屏幕精确高度、宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // These are static fields, so every user of DensityUtil sees the values from the last
        // MainActivity created.
        DensityUtil.EXACT_SCREEN_HEIGHT = dm.heightPixels;
        DensityUtil.EXACT_SCREEN_WIDTH = dm.widthPixels;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // exitTime starts at 0, so the first press always shows the hint. Example: presses at t
        // and t+1500 ms exit, while a second press at t+2500 shows the hint again and restarts the
        // two-second window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis()-exitTime) > 2000){
                TUtils.showShort(this, getString(R.string.exit_message));
                exitTime = System.currentTimeMillis();
            } else {
                MainApplication.getApplication().exit();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the hint, in milliseconds since the epoch.
     */
    private long exitTime = 0;

    /** 检测应用更新 */
    public void showWindow(){
        AppUpdateManager.getInstance().versionCheck(mActivity);

    }
}
