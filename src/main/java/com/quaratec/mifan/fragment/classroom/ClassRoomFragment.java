/*
 * Shows the classroom screen as a tabbed pager of home categories. getCategory first fills
 * mCategories from home JSON saved in MapDBHelper under cacheKey and builds the pager from it.
 * Then, if a network is up, it requests the same home data, saves the reply, and builds the pager
 * from the reply only when the cache gave no categories. initViewPager puts a learning-record page
 * on tab 0, HomeFragment on tab 1 (kept in homeFragment) and a CommonCategoryFragment for each
 * later category, and opens on tab 1. Whenever the screen is resumed or shown again, the title's
 * left icon follows the stored new-message flag. Once homeFragment exists, a check-in request also
 * updates CacheCenter.checkinStatus and redraws the home list.
 */
package com.quaratec.mifan.fragment.classroom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.quaratec.base.support.BaseFragment;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.data.UserInfoHandler;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestAlbumManager;
import com.quaratec.mifan.model.HomeModel;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.mifan.view.CategoryPagerAdapter;
import com.quaratec.mifan.view.PagerSlidingTabStrip;
import com.quaratec.mifan.view.ScrollViewPager;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.support.retrofit.StatusErrorException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ClassRoomFragment extends BaseFragment implements TitleView.OnTitleViewClickListener {
    PagerSlidingTabStrip mTabs;
    ScrollViewPager mViewPager;
    /**
     * Categories handed to the pager adapter, one per tab. They are filled either from the cache
     * or from the network reply, and isGetCache stops the second source from appending its list as
     * well.
     */
    private List<HomeModel.CategorysBean> mCategories = new ArrayList<>();
    List<CommonCategoryFragment> mFragments = new ArrayList<>();
    TitleView titleView;

    int page = 1;
    /**
     * Built from the same three values that are passed to requestGetHome and saveHomeInfo, with
     * page still 1 when the field is initialised.
     */
    String cacheKey = RequestAlbumManager.getHomeKey(Keys.DEFAULT_PAGE, page, Keys.DEFAULT_LEVEL);
    /**
     * Set only when cached categories built the pager. From then on a network reply is saved but
     * not shown, so the tabs are built only once.
     */
    boolean isGetCache = false;
    /**
     * Null until the adapter creates the page at position 1. reqeustCheckinCheck is only started
     * once it is set, because its reply redraws this fragment's list.
     */
    HomeFragment homeFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classroom, null);
        titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mViewPager = (ScrollViewPager) view.findViewById(R.id.view_pager);
        getCategory();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // showWindow is only called when the host is MainActivity; other hosts just get the icon
        // refresh.
        updateLeftIcon();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showWindow();
        }
        if (homeFragment != null) {
            reqeustCheckinCheck();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched with show/hide gets no onResume, so the icon and check-in refresh
        // from onResume are repeated here when it becomes visible.
        if (hidden) {
            System.out.println("隐藏");
        } else {
            System.out.println("显示");
            updateLeftIcon();

            if (homeFragment != null) {
                reqeustCheckinCheck();
            }
        }
    }

    /**
     * 更新消息
     */
    public void updateLeftIcon() {
        // Without a cached user nothing changes. Otherwise the flag is read under "MessageNewKey_"
        // plus the user's tid: "1" selects news02_icon, any other stored value selects news_icon,
        // and a missing entry leaves the current icon as it is.
        UserModel userModel = CacheCenter.getInstance().getUserModel();
        if (userModel == null) {
            return;
        } else {
            String messageNewKey = "MessageNewKey_" + userModel.getTid();
            MapDBHelper mapDBHelper = MapDBHelper.getInstance();
            MapBean messageNewBean = mapDBHelper.getItemByKey(messageNewKey);
            String hasNew = null;
            if (messageNewBean != null) {
                hasNew = messageNewBean.getValue();
            }
            if (hasNew != null) {
                if ("1".equals(hasNew)) {
                    titleView.ivLeft.setImageResource(R.drawable.news02_icon);
                } else {
                    titleView.ivLeft.setImageResource(R.drawable.news_icon);
                }
            } else {
                return;
            }
        }
    }

    public void getCategory() {
        MapDBHelper mapDBHelper = MapDBHelper.getInstance();
        // The cache is read first so tabs can appear before, or without, a network reply.
        MapBean mapBean = mapDBHelper.getItemByKey(cacheKey);
        if (mapBean != null) {
            String value = mapBean.getValue();
            if (StringUtils.isNotEmpty(value)) {
                Gson gson = new Gson();
                HomeModel homeModel = gson.fromJson(value, HomeModel.class);
                if (homeModel != null) {
                    List<HomeModel.CategorysBean> categorysBeanList = homeModel.getCategorys();
                    // An empty cached list leaves isGetCache false, so the network reply will
                    // build the pager instead.
                    if (categorysBeanList != null && categorysBeanList.size() > 0) {
                        isGetCache = true;
                        mCategories.addAll(categorysBeanList);
                        initViewPager();
                    }
                }
            }
        }
        // Offline, only a toast is shown. The pager keeps whatever the cache built, or stays
        // empty.
        if (!NetWorkUtils.isNetConnect(getActivity())) {
            TUtils.showShort(getActivity(), getResources().getString(R.string.network_off));
        } else {
            RequestAlbumManager.
                    getInstance().
                    requestGetHome(getContext(),
                            Keys.DEFAULT_PAGE,
                            page,
                            Keys.DEFAULT_LEVEL).subscribe(new Observer<BaseResponseBean<HomeModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(final BaseResponseBean<HomeModel> homeModelBaseResponseBean) {
                    // The category list and the pager are touched here, so the work is posted to
                    // the UI thread. A reply that comes after the fragment was detached is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Saved even when the cache was already shown, so the next getCategory
                            // reads the newer data under cacheKey.
                            RequestAlbumManager.saveHomeInfo(Keys.DEFAULT_PAGE, page, Keys.DEFAULT_LEVEL, homeModelBaseResponseBean);
                            // Builds tabs from the reply only when the cache did not, which keeps
                            // mCategories from holding each category twice.
                            if (!isGetCache && homeModelBaseResponseBean != null) {
                                HomeModel homeModel = homeModelBaseResponseBean.getData();
                                if (homeModel != null) {
                                    List<HomeModel.CategorysBean> categorysBeanList = homeModel.getCategorys();
                                    if (categorysBeanList != null && categorysBeanList.size() > 0) {
                                        mCategories.addAll(categorysBeanList);
                                        initViewPager();
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    if (e instanceof StatusErrorException) {
                        StatusErrorException statusErrorException = (StatusErrorException) e;
                        statusErrorException.getStatusCode();
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    public void initViewPager() {
        // Each position maps to a page type. Example: categories [A, B, C, D] give tab 0
        // LearnRecordFragment, tab 1 HomeFragment, and tabs 2 and 3 CommonCategoryFragment for C's
        // and D's tid. A and B supply only the titles of the first two tabs.
        CategoryPagerAdapter<BaseFragment, HomeModel.CategorysBean> pagerAdapter = new CategoryPagerAdapter<BaseFragment, HomeModel.CategorysBean>(getChildFragmentManager(), mCategories) {
            @Override
            public BaseFragment getFragment(int position, HomeModel.CategorysBean model) {
                BaseFragment fragment;
                if (position == 0) {
                    fragment = new LearnRecordFragment();
                } else if (position == 1) {
                    // Reassigned each time the adapter creates position 1, so homeFragment is the
                    // newest instance it made.
                    homeFragment = new HomeFragment();
                    fragment = homeFragment;
                } else {
                    fragment = CommonCategoryFragment.newInstance(model.getTid());
                }
                return fragment;
            }

            @Override
            protected CharSequence getTitle(HomeModel.CategorysBean dictModel) {
                return dictModel.getName();
            }
        };
        // The double cast through a raw List stores the adapter's fragment list under this element
        // type. In this file only its size is read.
        mFragments = (List<CommonCategoryFragment>) (List) pagerAdapter.getFragments();
        mViewPager.setAdapter(pagerAdapter);
        mTabs.attachToViewPager(mViewPager);
        // Page changes reach OnPagerChanger through the tab strip after it is attached to the
        // pager.
        mTabs.setOnPageChangeListener(new OnPagerChanger());
        if (mFragments.size() > 0) {
            // Opens on the home tab at position 1 rather than the learning record at 0.
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onIvRightClick(View view) {
        super.onIvRightClick(view);
        // The right title button only clears the stored login info here.
        UserInfoHandler.getInstance().clearLoginInfo();
    }

    @Override
    public void onIvLeftClick(View view) {
        super.onIvLeftClick(view);
        // Messages open only when a user model is cached; otherwise the click does nothing.
        if (CacheCenter.getInstance().getUserModel() == null) {
            return;
        } else {
            OpenActivityHandler.OpenMessageActivity(getActivity());
        }
    }

    private class OnPagerChanger implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The listener can fire before initViewPager has set an adapter, so a missing adapter
            // ends the call.
            if (mViewPager.getAdapter() == null)
                return;
            if (mViewPager.getAdapter().getPageTitle(position) != null) {
                if (mViewPager.getAdapter().getPageTitle(position) != null) {
                    String title = mViewPager.getAdapter().getPageTitle(position).toString();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * Runs only for a logged-in user and sends the cached token. A reply with code "0" carries the
     * status as a numeric string: "0" sets checkinStatus false and any other number sets it true,
     * for example data "1" gives true. The home list is redrawn afterwards; any other code leaves
     * everything unchanged.
     */
    public void reqeustCheckinCheck() {
        if (CacheCenter.getInstance().isLogin()) {
            String token = CacheCenter.getInstance().getToken();
            RequestAlbumManager.
                    getInstance().
                    requestCheck(getContext(),
                            token).subscribe(new Observer<BaseResponseBean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(final BaseResponseBean signBoResponseBean) {
                    if (Integer.parseInt(signBoResponseBean.getCode()) == 0) {
                        int status = Integer.parseInt((String)signBoResponseBean.getData());
                        if (status == 0) {
                            CacheCenter.getInstance().checkinStatus = false;
                        } else {
                            CacheCenter.getInstance().checkinStatus = true;
                        }
                        homeFragment.homeAdapter.notifyDataSetChanged();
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
}
