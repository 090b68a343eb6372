/*
 * Shows the user's profile screen: avatar, name, VIP state, point and power totals, days since
 * signup, and buttons that open the invite, VIP purchase, settings, apply-list, help and feedback
 * pages. onStart, onResume and onHiddenChanged(false) first paint the user cached in CacheCenter
 * through setUserModel. They then call requestUserinfo, which fetches the user from the server
 * when a token exists. A successful reply repaints the views and writes the user back to the
 * cache. onDestroy clears mDisposables so pending request subscriptions are dropped. The views are
 * bound in onCreateView, which the fragment lifecycle runs before onStart, so the refresh methods
 * find them set.
 */
package com.quaratec.mifan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaratec.base.support.BaseFragment;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.activity.me.BuyVipActivity;
import com.quaratec.mifan.activity.me.CommonWebViewActivity;
import com.quaratec.mifan.activity.me.InviteFriendActivity;
import com.quaratec.mifan.activity.me.SettingActivity;
import com.quaratec.mifan.activity.me.UserInfoActivity;
import com.quaratec.mifan.data.UserInfoHandler;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.AppConfigModel;
import com.quaratec.mifan.model.TokenModel;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements TitleView.OnTitleViewClickListener, so clicks on the title bar's left and right icons
 * arrive at onIvLeftClick and onIvRightClick below.
 */
public class MineFragment extends BaseFragment implements TitleView.OnTitleViewClickListener {
    TitleView titleView;
    ImageView avatarImageView;
    TextView usernameTextView;
    ImageView vipIconImageView;
    TextView vipTimeTextView;
    TextView learnTextView;
    TextView pointTextView;
    TextView learnDayTextView;
    Button buyVipBtn;
    TextView meInviteTips;
    TextView meVipTips;
    LinearLayout mInviteBtnView;
    LinearLayout mOpenVipBtnView;
    /**
     * Holds the last model passed to setUserModel, which is null when no user is cached.
     */
    private UserModel userModel = null;
    /** The user info requests in flight, dropped when the fragment is destroyed. */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    public void onStart() {
        super.onStart();
        // Paints cached data first so the screen is filled while the network request in
        // requestUserinfo is still running.
        setUserModel(CacheCenter.getInstance().getUserModel());
        requestUserinfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's layout_ attributes from the XML are
        // not resolved against the container.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);

        avatarImageView = view.findViewById(R.id.avatarImageView);
        // The layout id is spelled usenameTextView, so it must match the XML as written.
        usernameTextView = view.findViewById(R.id.usenameTextView);
        vipIconImageView = view.findViewById(R.id.vipIconImageView);
        vipTimeTextView = view.findViewById(R.id.vipTimeTextView);
        learnTextView = view.findViewById(R.id.learnTextView);
        pointTextView = view.findViewById(R.id.pointTextView);
        learnDayTextView = view.findViewById(R.id.learnDayTextView);
        buyVipBtn = view.findViewById(R.id.buyVipBtn);
        meInviteTips = view.findViewById(R.id.meInviteTips);
        meVipTips = view.findViewById(R.id.meVipTips);
        mInviteBtnView = view.findViewById(R.id.inviteBtnView);
        mOpenVipBtnView = view.findViewById(R.id.openVipBtnView);
        mInviteBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("点击了邀请好友页面");
                Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
                startActivity(intent);
            }
        });
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("点击了详情页面");
                // Taps on the avatar and on the name behave the same way: with no stored token
                // they open the password login page, otherwise the user detail page.
                String token = CacheCenter.getInstance().getToken();
                if (StringUtils.isEmpty(token)) {
                        OpenActivityHandler.OpenLoginPasswordActivity(getActivity(), true);
                    }else{
                        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                        startActivity(intent);
                    }
            }
        });
        usernameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("点击详情页面");
                String token = CacheCenter.getInstance().getToken();
                if (StringUtils.isEmpty(token)) {
                    OpenActivityHandler.OpenLoginPasswordActivity(getActivity(), true);
                }else{
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        mOpenVipBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("点击立即开通");
                Intent intent = new Intent(getActivity(), BuyVipActivity.class);
                startActivity(intent);
            }
        });
        buyVipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("点击立即开通");
                Intent intent = new Intent(getActivity(), BuyVipActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout meSettingBtn = view.findViewById(R.id.meSettingBtn);
        meSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("点击了设置");
                // SettingActivity reads the "titleName" extra for the text of its title.
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("titleName", "设置");
                startActivity(intent);
            }
        });
        LinearLayout meApplyBtn = (LinearLayout) view.findViewById(R.id.meApplyBtn);
        meApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("饭团申请列表");
                OpenActivityHandler.OpenFantuanApplyActivity(getActivity());
            }
        });
        LinearLayout meHelpBtn = (LinearLayout) view.findViewById(R.id.meHelpBtn);
        meHelpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("点击了帮助");

                // Help opens only when an app config is cached; without one the tap does nothing.
                AppConfigModel appConfigModel = CacheCenter.getInstance().getAppConfigModel();
                if (appConfigModel != null) {
                    String urlString = appConfigModel.getWebHelpUrl();
                    Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                    intent.putExtra("titleName", "帮助中心");
                    intent.putExtra("urlString", urlString);
                    startActivity(intent);

                }
            }
        });

        LinearLayout meFeedbackBtn = (LinearLayout) view.findViewById(R.id.meFeedbackBtn);
        meFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("点击了问题反馈");

                // Like help, feedback needs a cached app config, and its URL comes from that
                // config.
                AppConfigModel appConfigModel = CacheCenter.getInstance().getAppConfigModel();
                if (appConfigModel != null) {
                    String urlString = appConfigModel.getWebFeedbackUrl();
                    Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                    intent.putExtra("titleName", "问题反馈");
                    intent.putExtra("urlString", urlString);
                    startActivity(intent);

                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Besides the refresh that onStart also does, resuming updates the message icon and asks
        // MainActivity, when it is the host, to show its window.
        setUserModel(CacheCenter.getInstance().getUserModel());
        requestUserinfo();
        updateLeftIcon();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showWindow();
        }
    }

    @Override
    public void onDestroy() {
        // clear disposes every subscription added in onSubscribe, so no reply reaches onNext and
        // touches views after the fragment is destroyed.
        mDisposables.clear();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide through a fragment transaction do not call onResume, so the screen
        // refreshes here when it becomes visible again; hiding does nothing.
        if (hidden == false) {
            setUserModel(CacheCenter.getInstance().getUserModel());
            requestUserinfo();
            updateLeftIcon();
        }
    }

    /**
     * Reads a per-user flag stored under "MessageNewKey_" plus the user's tid, so tid 42 uses key
     * "MessageNewKey_42". A value of "1" shows news02_icon and any other stored value shows
     * news_icon. With no cached user or no stored entry, the icon is left as it was.
     */
    public void updateLeftIcon() {
        UserModel userModel = CacheCenter.getInstance().getUserModel();
        if (userModel != null) {
            String messageNewKey = "MessageNewKey" + "_" + userModel.getTid();
            MapDBHelper mapDBHelper = MapDBHelper.getInstance();
            String hasNew = null;
            MapBean messageNewBean = mapDBHelper.getItemByKey(messageNewKey);
            if (messageNewBean != null) {
                hasNew = messageNewBean.getValue();
            }

            if (hasNew != null) {
                if (hasNew.equals("1")) {
                    titleView.ivLeft.setImageResource(R.drawable.news02_icon);
                } else {
                    titleView.ivLeft.setImageResource(R.drawable.news_icon);
                }
            }
        }
    }

    @Override
    public void active() {
        super.active();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onIvRightClick(View view) {
        super.onIvRightClick(view);
        // The right title icon clears login info through UserInfoHandler; this method does not
        // repaint the views itself.
        UserInfoHandler.getInstance().clearLoginInfo();
    }

    @Override
    public void onIvLeftClick(View view) {
        super.onIvLeftClick(view);
        // The message page opens only when a user is cached; otherwise the tap is ignored.
        if (CacheCenter.getInstance().getUserModel() != null) {
            OpenActivityHandler.OpenMessageActivity(getActivity());
        }
    }

    /**
     * Resets the screen to its logged-out look. INVISIBLE rather than GONE keeps each view's
     * space, so the layout does not shift between states.
     */
    private void clearnLoginStatus() {
        avatarImageView.setBackgroundResource(R.drawable.default_avatar);
        avatarImageView.setImageResource(R.drawable.default_avatar);
        usernameTextView.setText("立即登录");
        vipIconImageView.setVisibility(View.INVISIBLE);
        vipTimeTextView.setVisibility(View.INVISIBLE);
        buyVipBtn.setVisibility(View.INVISIBLE);
        learnTextView.setVisibility(View.INVISIBLE);
        pointTextView.setVisibility(View.INVISIBLE);
        learnDayTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * With no token model or an empty token, the screen goes to the logged-out state and nothing
     * is requested. Otherwise the VIP and stat views are made visible. When offline, a network_off
     * toast appears and the views keep the cached values set just before.
     */
    private void requestUserinfo() {
        TokenModel tokenModel = CacheCenter.getInstance().getTokenModel();
        if (tokenModel == null) {
            clearnLoginStatus();
        } else {
            String token = tokenModel.getToken();
            if (token == null || token.length() == 0) {
                clearnLoginStatus();
            } else {
                vipIconImageView.setVisibility(View.VISIBLE);
                vipTimeTextView.setVisibility(View.VISIBLE);
                buyVipBtn.setVisibility(View.VISIBLE);
                learnTextView.setVisibility(View.VISIBLE);
                pointTextView.setVisibility(View.VISIBLE);
                learnDayTextView.setVisibility(View.VISIBLE);
                if (!NetWorkUtils.isNetConnect(getContext())) {
                    TUtils.showShort(getContext(), getResources().getString(R.string.network_off));
                } else {
                    RequestUserManager.getInstance().requestInfo(getContext(), token).subscribe(new Observer<BaseResponseBean<UserModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            System.out.println("onSubscribe");
                            // Registering the disposable lets onDestroy cancel the request.
                            mDisposables.add(d);
                        }

                        @Override
                        public void onNext(BaseResponseBean<UserModel> userModelBaseResponseBean) {
                            // The observable's scheduler is not set here, so the result is posted
                            // to the UI thread before views change. runOnUiThread runs the task at
                            // once when already on the main thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null response or a response without data leaves the screen
                                    // and cache unchanged.
                                    if (userModelBaseResponseBean != null && userModelBaseResponseBean.getData() != null) {
                                        UserModel userModel = userModelBaseResponseBean.getData();
                                        System.out.println("tid:" + userModel.getTid() + "     name:" + userModel.getUsername());
                                        setUserModel(userModel);
                                        // Writing the fresh user to the cache means the next
                                        // onStart, onResume or show paints it before its own
                                        // request returns.
                                        CacheCenter.getInstance().updateUserModel(userModel);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failures are only logged; the views keep whatever cached data was
                            // painted.
                            System.out.println("onError");
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            System.out.println("onComplete");
                        }
                    });
                }
            }
        }
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;

        // Tip texts come from the app config and are set even when userModel is null; without a
        // config they keep their previous text.
        AppConfigModel appConfigModel = CacheCenter.getInstance().getAppConfigModel();
        if (appConfigModel != null) {
            String inviteTips = appConfigModel.getMeInviteTips();
            String vipTips = appConfigModel.getMeVipTips();
            meInviteTips.setText(inviteTips);
            meVipTips.setText(vipTips);
        }

        // A null user leaves every user view as it was; the logged-out look is applied by
        // requestUserinfo instead.
        if (userModel != null) {
            // Whole days since the account was created
            int disDay = 0;
            String createTimeStr = userModel.getCreateTime();
            Date now = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date createTime = null;
            try {
                if (!StringUtils.isEmpty(createTimeStr)) {
                    createTime = format.parse(createTimeStr);
                    // Millisecond difference divided by 86,400,000 and truncated, so an account
                    // created 36 hours ago shows 1 and one created 23 hours ago shows 0.
                    disDay = (int) ((now.getTime() - createTime.getTime()) / (1000 * 60 * 60 * 24));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The power total goes to learnTextView, while the point total goes to pointTextView.
            String powerStr = "" + userModel.getPowerTotal();
            pointTextView.setText(userModel.getPointTotal() + "");

            learnTextView.setText(powerStr);
            learnDayTextView.setText(disDay + "");
            usernameTextView.setText(userModel.getUsername());
            String imageUrl = userModel.getAvatarUrl();
            // DiskCacheStrategy.NONE keeps the image out of Glide's disk cache, so a new avatar
            // served at the same URL is not shown stale from disk.
            Glide.with(getContext()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarImageView);
            // Roles 2 and 3 get the selected VIP icon and an expiry line; every other role gets
            // the plain icon and empty expiry text.
            if (userModel.getFkUserRoleTid() == 3 || userModel.getFkUserRoleTid() == 2) {
                vipIconImageView.setBackgroundResource(R.drawable.vip_selected);
                try {
                    // The expiry is parsed with the same pattern as the create time; on a
                    // ParseException the previous expiry text stays.
                    Date vipEndTime = format.parse(userModel.getVipEndTime());
                    // Rewrites the expiry as a Chinese year-month-day date followed by 到期.
                    SimpleDateFormat newFormat = new SimpleDateFormat("yyyy年MM月dd日到期");
                    String dateString = newFormat.format(vipEndTime);
                    vipTimeTextView.setText(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                vipIconImageView.setBackgroundResource(R.drawable.vip);
                vipTimeTextView.setText("");
            }
            // Only role 3 hides the buy button; role 2 shows the VIP icon but keeps the button
            // visible.
            if(userModel.getFkUserRoleTid() == 3){
                buyVipBtn.setVisibility(View.INVISIBLE);
            } else {
                buyVipBtn.setVisibility(View.VISIBLE);
            }
        }
    }

}
