/*
 * Builds a scrolling page of four sections from one home response: a banner, a recommendation
 * list, an article list and a rank list, each drawn into its own LinearLayout. Each time the
 * fragment resumes or is shown again, it checks connectivity, requests the home data, stores the
 * result in mFoundHomeBo and calls loadData, which clears and rebuilds all four sections. Tapping
 * the recommendation or article header fetches only that list, writes it back into mFoundHomeBo
 * and redraws only that section. Tapping the rank header opens a separate screen. Every request's
 * Disposable goes into one CompositeDisposable that onDestroy clears, and every item tap goes
 * through ClickToFantuanApplyInfo, which sends logged-out users to login.
 */
package com.quaratec.mifan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaratec.base.support.BaseFragment;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.fragment.classroom.holder.RecommondHeadHolder;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.DictModel;
import com.quaratec.mifan.model.HomeModel;
import com.quaratec.mifan.model.HotArticleModel;
import com.quaratec.mifan.model.RankModel;
import com.quaratec.mifan.model.RecommendModel;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.mifan.model.bo.FoundHomeBo;
import com.quaratec.mifan.view.YouthBannerView;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own title bar listener, so the left icon's click reaches onIvLeftClick, and the
 * icon's unread state is refreshed alongside the page data.
 */
public class FoundFragment extends BaseFragment implements TitleView.OnTitleViewClickListener {
    
    
    /**
     * Set in onCreateView; updateLeftIcon changes its left image, so it must not run before the
     * view has been created.
     */
    TitleView titleView;
    private View view;
    /** The home and section requests in flight, dropped when the fragment is destroyed. */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_found, null);
        titleView = (TitleView) view.findViewById(R.id.titleView );
        titleView.setOnTitleViewClickListener(this);


        // Binds the section containers that loadData fills, which must exist before any home
        // response arrives; onResume, which starts the first request, always follows onCreateView.
        initView(view );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume so the sections and the unread icon reflect changes made while
        // another screen was in front.
        reqeustFoundHome();
        updateLeftIcon();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).showWindow();
        }
    }

    @Override
    public void onDestroy() {
        // Disposing the pending requests stops their onNext callbacks from calling loadData or
        // touching the section containers after the fragment is gone.
        mDisposables.clear();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding only logs; the built sections are kept as they are.
        if (hidden) {
            System.out.println("隐藏");
        }else {
            System.out.println("显示");
            // A fragment revealed by a show transaction gets onHiddenChanged(false) rather than
            // onResume, so the refresh from onResume is repeated here.
            reqeustFoundHome();
            updateLeftIcon();
        }
    }

    /*消息未读刷新*/
    public void updateLeftIcon() {
        //刷新用户的现有未读information
        UserModel userModel = CacheCenter.getInstance().getUserModel();
        // With no cached user there is no key to look up, so the icon is left unchanged.
        if (userModel != null) {
            //用户存在
            String messageNewKey = "MessageNewKey_" + userModel.getTid();
            MapDBHelper mapDBHelper = MapDBHelper.getInstance();
            MapBean messageNewBean = mapDBHelper.getItemByKey(messageNewKey);
            String hasNew = null;
            if (messageNewBean != null) {
                hasNew = messageNewBean.getValue();
            }
            // A stored "1" selects news02_icon, and any other stored value selects news_icon; a
            // missing row or a null value leaves whatever icon is currently shown.
            if (hasNew != null ) {
                if ("1".equals(hasNew)) {
                    titleView.ivLeft.setImageResource(R.drawable.news02_icon);
                }else {
                    titleView.ivLeft.setImageResource(R.drawable.news_icon);
                }
            }
        }
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onIvRightClick(View view) {
        super.onIvRightClick(view);
    }

    @Override
    public void onIvLeftClick(View view) {
        super.onIvLeftClick(view);
        // Decides by the cached user model, unlike item taps, which use isLogin; without a user
        // the tap does nothing beyond the base handling.
        if (CacheCenter.getInstance().getUserModel() != null) {
            //用户存在
            OpenActivityHandler.OpenMessageActivity(getActivity());
        }
    }
    
     /**
      * Binds the title bar a second time as mTitleView, plus the four section containers; only the
      * containers are read by the rendering code below.
      */
     private  void initView(View rootView) {
         mTitleView = (TitleView) rootView.findViewById(R.id.titleView);
         mTitleView.setOnTitleViewClickListener(this);
         mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
         mController = (LinearLayout) rootView.findViewById(R.id.controller);
         
         mBannerController = (LinearLayout) rootView.findViewById(R.id.bannerController);
         mRecController = (LinearLayout) rootView.findViewById(R.id.recController);
         mArticleController = (LinearLayout) rootView.findViewById(R.id.articleController);
         mRankController = (LinearLayout) rootView.findViewById(R.id.rankController);
    }

    /**
     * Removing all children first makes each call replace the sections rather than append to them,
     * since the home request runs on every resume and every show.
     */
    private void loadData() {
        mBannerController.removeAllViews();
        mRecController.removeAllViews();
        mArticleController.removeAllViews();
        mRankController.removeAllViews();
        
        // A null response body leaves all four containers empty. A null section list skips that
        // section entirely, while an empty list still draws the section header.
        if (mFoundHomeBo != null) {
            //轮播图
            if (mFoundHomeBo.getBanners() != null) {
                // Only the value string of each DictModel is handed to the banner, in list order,
                // so a banner position equals its index in getBanners(); onBannerListener relies
                // on this.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < mFoundHomeBo.getBanners().size(); i++) {
                    DictModel model = mFoundHomeBo.getBanners().get(i);
                    list.add(model.value);
                }
                YouthBannerView bannerView = new YouthBannerView(getContext() , 374 , 121);
                bannerView.setData(list ,onPageChangeListener  ,onBannerListener );
                mBannerController.addView(bannerView);
            }
            //您可能感兴趣
            if (mFoundHomeBo.getRecommendList() != null) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_found_title ,null);
                TextView mainTextView = (TextView) view.findViewById(R.id.mainTextView );
                mainTextView.setText("您可能感兴趣");
                // Tapping the header reloads only this section through requestRecommend, not the
                // whole home response.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("点击感兴趣");
                        requestRecommend();
                    }
                });
                mRecController.addView(view);
                for (int i = 0 ; i < mFoundHomeBo.getRecommendList().size() ; i++) {
                    RecommendModel model = mFoundHomeBo.getRecommendList().get(i);
                    View fantuanView = LayoutInflater.from(getContext()).inflate(R.layout.view_found_fantuan ,null);
                    ImageView headImageView = (ImageView) fantuanView.findViewById(R.id.headImageView );
                    TextView nameTextView = (TextView) fantuanView.findViewById(R.id.nameTextView );
                    TextView memberTextView = (TextView) fantuanView.findViewById(R.id.memberTextView);
                    TextView infoTextView = (TextView) fantuanView.findViewById(R.id.infoTextView);
                    Glide.with(getContext()).load(model.getImageUrl()).into(headImageView);
                    nameTextView.setText(model.getTitle());
                    // The count is wrapped in fixed text, e.g. a member count of 25 renders as
                    // "成员25+".
                    memberTextView.setText("成员"+model.getMemberCount()+"+");
                    infoTextView.setText(model.getIntro());
                    mRecController.addView(fantuanView);
                    // Each listener captures its own loop-local model, so every row opens its own
                    // group; prefixing "" turns the tid into a String.
                    fantuanView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClickToFantuanApplyInfo(""+model.getFkFantuanTid());
                        }
                    });
                }
            }
            //精华文章
            if (mFoundHomeBo.getHotList() != null) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_found_title ,null);
                TextView mainTextView = (TextView) view.findViewById(R.id.mainTextView );
                mainTextView.setText("精华文章");
                // Tapping the header reloads only the article section through requestHotArticle.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("点击文章");
                        requestHotArticle();
                    }
                });
                mArticleController.addView(view);
                for (int i = 0 ; i < mFoundHomeBo.getHotList().size() ; i++) {
                    HotArticleModel model = mFoundHomeBo.getHotList().get(i);
                    View articleView = LayoutInflater.from(getContext()).inflate(R.layout.view_found_article ,null);
                    TextView contextTextView = (TextView) articleView.findViewById(R.id.contextTextView);
                    TextView nameTextView = (TextView) articleView.findViewById(R.id.nameTextView);
                    TextView ftTitleTextView = (TextView) articleView.findViewById(R.id.mainTextView);
                    contextTextView.setText(model.getFkArticleContent());
                    nameTextView.setText(model.getFkUserName());
                    ftTitleTextView.setText(model.getFkFantuanTitle());
                    mArticleController.addView(articleView);
                    // Articles open the group they belong to, through the same login check as the
                    // other rows.
                    articleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClickToFantuanApplyInfo(""+model.getFkFantuanTid());
                        }
                    });
                }
            }
            //排行榜
            if (mFoundHomeBo.getRankList() != null) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_found_title ,null);
                TextView mainTextView = (TextView) view.findViewById(R.id.mainTextView );
                TextView titleBtn = (TextView) view.findViewById(R.id.titleBtn );
                titleBtn.setText("全部排名");
                mainTextView.setText("饭团活跃排名");
                // This header opens the full ranking screen through requestRank instead of
                // refetching this list.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("点击排名");
                        requestRank();
                    }
                });
                mRankController.addView(view);
                for (int i = 0 ; i < mFoundHomeBo.getRankList().size() ; i++) {
                    RankModel model = mFoundHomeBo.getRankList().get(i);
                    View rankView = LayoutInflater.from(getContext()).inflate(R.layout.view_found_rank ,null);
                    TextView rankTextView = (TextView)rankView.findViewById(R.id.rankTextView);
                    ImageView headImageView = (ImageView) rankView.findViewById(R.id.headImageView);
                    TextView ftTitleTextView = (TextView) rankView.findViewById(R.id.ftTitleTextView);
                    TextView infoTextView = (TextView) rankView.findViewById(R.id.infoTextView);
                    // Addition runs before concatenation, so i = 0 yields the int 1 and then the
                    // text "1". The shown rank is the row position, not a value from RankModel.
                    rankTextView.setText(i+1+"");
                    Glide.with(getContext()).load(model.getImageUrl()).into(headImageView);
                    ftTitleTextView.setText(model.getFkFantuanTitle());
                    infoTextView.setText(model.getFkFantuanIntro());
                    mRankController.addView(rankView);
                    rankView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClickToFantuanApplyInfo(""+model.getFkFantuanTid());
                        }
                    });
                }
            }
            
            
            
        }
    }

    /**
     * Logged-in users go to OpenFantuanApplyInfoActivity with the given id; everyone else is sent
     * to the password login screen, with true passed as its flag.
     */
    private void ClickToFantuanApplyInfo(String fkFantuanTid) {
        if (CacheCenter.getInstance().isLogin()) {
            OpenActivityHandler.OpenFantuanApplyInfoActivity(getActivity(), fkFantuanTid);
        }else {
            OpenActivityHandler.OpenLoginPasswordActivity(getActivity() , true);
        }
    }

    /**
     * Latest home response. It stays null until the first response arrives. loadData renders it,
     * and the two section refreshes replace their lists inside it.
     */
    FoundHomeBo mFoundHomeBo;
    private void reqeustFoundHome() {
        String token = CacheCenter.getInstance().getToken();
        // Both paging values are passed as strings: page "1" and limit "3".
        String limit = "3";
        String page = "1";
        // When offline, only a toast appears and the sections already on screen stay unchanged.
        if (!NetWorkUtils.isNetConnect(getContext())) {
            TUtils.showShort(getContext(), getResources().getString(R.string.network_off));
        } else {
            RequestFantuanManager.getInstance().
                    requestHome(getContext(),token , limit , page ).
                    subscribe(new Observer<BaseResponseBean<FoundHomeBo>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Registering the subscription lets onDestroy cancel it if the response has
                    // not arrived yet.
                    mDisposables.add(d);
                }

                @Override
                public void onNext(BaseResponseBean<FoundHomeBo> foundHomeBoBaseResponseBean) {
                    // getData may return null, which loadData turns into four empty containers.
                    mFoundHomeBo = foundHomeBoBaseResponseBean.getData();
                    loadData();
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the error is only logged, and the previously built sections
                    // remain visible.
                    LUtils.e(e);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * No network check is needed here because this only starts the ranking activity.
     */
    private void requestRank() {
        System.out.println("点击排名列表");
        OpenActivityHandler.OpenRankActivity(getActivity());
    }

    /**
     * Uses the same token, page and limit as the home request, but rebuilds only
     * mArticleController.
     */
    private void requestHotArticle() {
        String token = CacheCenter.getInstance().getToken();
        String page = "1";
        String limit = "3";
        if (!NetWorkUtils.isNetConnect(getContext())) {
            TUtils.showShort(getContext(), getResources().getString(R.string.network_off));
        } else {
            RequestFantuanManager.getInstance().
                    requestHotArticle(getContext(),token,limit,page).
                    subscribe(new Observer<BaseResponseArrayBean<HotArticleModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposables.add(d);
                        }

                        @Override
                        public void onNext(BaseResponseArrayBean<HotArticleModel> hotArticleModelBaseResponseArrayBean) {
                            List<HotArticleModel> dataList = hotArticleModelBaseResponseArrayBean.getData();
                            // mFoundHomeBo is non-null here because this refresh is reachable only
                            // from a header that is built after mFoundHomeBo was set to a non-null
                            // value. Storing the list keeps the model in step with what is on
                            // screen.
                            mFoundHomeBo.setHotList(dataList);
                            mArticleController.removeAllViews();

                            // The header and rows below repeat the article block of loadData, so
                            // any layout or click change must be made in both places.
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_found_title ,null);
                            TextView mainTextView = (TextView) view.findViewById(R.id.mainTextView );
                            mainTextView.setText("精华文章");
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    System.out.println("点击文章");
                                    requestHotArticle();
                                }
                            });
                            mArticleController.addView(view);

                            for (int i = 0 ; i < mFoundHomeBo.getHotList().size() ; i++) {
                                HotArticleModel model = mFoundHomeBo.getHotList().get(i);
                                View articleView = LayoutInflater.from(getContext()).inflate(R.layout.view_found_article ,null);
                                TextView contextTextView = (TextView) articleView.findViewById(R.id.contextTextView);
                                TextView nameTextView = (TextView) articleView.findViewById(R.id.nameTextView);
                                TextView ftTitleTextView = (TextView) articleView.findViewById(R.id.mainTextView);
                                contextTextView.setText(model.getFkArticleContent());
                                nameTextView.setText(model.getFkUserName());
                                ftTitleTextView.setText(model.getFkFantuanTitle());
                                mArticleController.addView(articleView);
                                articleView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ClickToFantuanApplyInfo(""+model.getFkFantuanTid());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Mirrors requestHotArticle for the recommendation section, rebuilding only mRecController.
     */
    private void requestRecommend() {
        String token = CacheCenter.getInstance().getToken();
        String page = "1";
        String limit = "3";
        if (!NetWorkUtils.isNetConnect(getContext())) {
            TUtils.showShort(getContext(), getResources().getString(R.string.network_off));
        } else {
            RequestFantuanManager.getInstance().
                    requestRecommend(getContext(),token,limit,page).
                    subscribe(new Observer<BaseResponseArrayBean<RecommendModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposables.add(d);
                        }

                        @Override
                        public void onNext(BaseResponseArrayBean<RecommendModel> recommendModelBaseResponseArrayBean) {
                            List<RecommendModel> dataList = recommendModelBaseResponseArrayBean.getData();
                            // Storing the new list keeps mFoundHomeBo consistent with the redrawn
                            // rows; as with articles, mFoundHomeBo is already non-null when the
                            // header can be tapped.
                            mFoundHomeBo.setRecommendList(dataList);
                            mRecController.removeAllViews();

                            // The header and rows below repeat the recommendation block of
                            // loadData, so the two copies must be changed together.
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_found_title ,null);
                            TextView mainTextView = (TextView) view.findViewById(R.id.mainTextView );
                            mainTextView.setText("您可能感兴趣");
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    System.out.println("点击感兴趣");
                                    requestRecommend();
                                }
                            });
                            mRecController.addView(view);

                            for (int i = 0 ; i < mFoundHomeBo.getRecommendList().size() ; i++) {
                                RecommendModel model = mFoundHomeBo.getRecommendList().get(i);
                                View fantuanView = LayoutInflater.from(getContext()).inflate(R.layout.view_found_fantuan ,null);
                                ImageView headImageView = (ImageView) fantuanView.findViewById(R.id.headImageView );
                                TextView nameTextView = (TextView) fantuanView.findViewById(R.id.nameTextView );
                                TextView memberTextView = (TextView) fantuanView.findViewById(R.id.memberTextView);
                                TextView infoTextView = (TextView) fantuanView.findViewById(R.id.infoTextView);
                                Glide.with(getContext()).load(model.getImageUrl()).into(headImageView);
                                nameTextView.setText(model.getTitle());
                                memberTextView.setText("成员"+model.getMemberCount()+"+");
                                infoTextView.setText(model.getIntro());
                                mRecController.addView(fantuanView);
                                fantuanView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ClickToFantuanApplyInfo(""+model.getFkFantuanTid());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    


    private TitleView mTitleView;
    private ScrollView mScrollView;
    private LinearLayout mController;

    /**
     * One container per section. loadData clears all four, while requestRecommend and
     * requestHotArticle each clear only their own.
     */
    private LinearLayout mBannerController;
    private LinearLayout mRecController;
    private LinearLayout mArticleController;
    private LinearLayout mRankController;
    
    /**
     * Callback shape for a banner tap, receiving the banner bean and its position.
     */
    public interface OnPageClickListener {
        void onPageItemClick(HomeModel.BannersBean bannersBean, int pos);
    }

    public void setOnPageClickListener(RecommondHeadHolder.OnPageClickListener onPageClickListener) {

    }

    /**
     * Passed to the banner view in loadData together with the page listener.
     */
    OnBannerListener onBannerListener = new OnBannerListener() {

        @Override
        public void OnBannerClick(int position) {
            // The tapped position indexes getBanners() directly, which matches the order in which
            // loadData added the banner strings.
            DictModel model = mFoundHomeBo.getBanners().get(position);
        }
    };

    /**
     * Handed to the banner view; all three callbacks are empty, so paging through the banner
     * triggers nothing in this fragment.
     */
    ViewPager.OnPageChangeListener onPageChangeListener =  new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    
}
