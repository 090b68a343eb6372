/*
 * Shows the course categories from the cached app config as swipeable tabs, one
 * CommonCategoryFragment per category. onCreate reads an optional category tid string from the
 * intent and calls getCategory. getCategory copies the categories and, only when the config has a
 * category list, builds the pager in initViewPager. After the tabs are attached, getCategoryIndex
 * turns the tid into a page index, so the pager opens on that category.
 */
package com.quaratec.mifan.activity.course;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.quaratec.base.support.BaseActivity;
import com.quaratec.base.support.BaseFragment;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.fragment.classroom.CommonCategoryFragment;
import com.quaratec.mifan.model.DictModel;
import com.quaratec.mifan.view.CategoryPagerAdapter;
import com.quaratec.mifan.view.PagerSlidingTabStrip;
import com.quaratec.mifan.view.ScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class CourseListActivity extends BaseActivity {
    PagerSlidingTabStrip mTabs;
    ScrollViewPager mViewPager;
    private List<DictModel> mCategories = new ArrayList<>();
    List<CommonCategoryFragment> mFragments = new ArrayList<>();
    String fkDictTid = null;
    TitleView   titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);

        titleView  = (TitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ScrollViewPager) findViewById(R.id.view_pager);
        fkDictTid  = getIntent().getStringExtra("INTENT_EXTRA_1");
        getCategory();
    }

    /**
     * 获取指定分类的的位置
     */
    public int getCategoryIndex(){

        // A missing or empty tid opens the first tab.
        if(fkDictTid == null || fkDictTid.length() < 1){
            return 0;
        }
        // A non-numeric tid makes parseLong throw NumberFormatException.
        long tid =  Long.parseLong(fkDictTid);

        // Linear scan by tid: with tids 5, 9 and 12 and an extra of "9", the result is 1; a tid
        // not in the list also falls back to 0.
        for (int i=0;i<mCategories.size();i++){
            DictModel model = mCategories.get(i);
            if(tid == model.tid){
                return  i;
            }
        }
        return 0;

    }



    public void getCategory() {
        // The list is cleared first so a repeated call does not add the categories twice; if the
        // config has no category list, no adapter is set and no tabs appear.
        mCategories.clear();
        if (CacheCenter.getInstance().getAppConfigModel().getCategorys() != null) {
            mCategories.addAll(CacheCenter.getInstance().getAppConfigModel().getCategorys());
            initViewPager();
        }
    }


    public void initViewPager() {
        CategoryPagerAdapter<BaseFragment, DictModel> pagerAdapter;
        pagerAdapter = new CategoryPagerAdapter<BaseFragment, DictModel>(
                getSupportFragmentManager(), mCategories) {

            @Override
            public BaseFragment getFragment(int position, DictModel model) {
                // Each page's fragment is built from its category's tid, and the tab title is the
                // category name.
                return CommonCategoryFragment.newInstance(model.tid);
            }

            @Override
            protected CharSequence getTitle(DictModel dictModel) {
                return dictModel.name;
            }
        };
        // Unchecked cast through a raw List; only the list's size is read below.
        mFragments = (List<CommonCategoryFragment>) (List) pagerAdapter.getFragments();
        mViewPager.setAdapter(pagerAdapter);
        mTabs.attachToViewPager(mViewPager);
        mTabs.setOnPageChangeListener(new OnPagerChanger());
        // The page is chosen only after the adapter and tabs are in place, and only when there are
        // pages to choose from.
        if (mFragments.size() > 0)
            mViewPager.setCurrentItem(getCategoryIndex());
    }

    /**
     * Registered on the tab strip; onPageSelected reads the selected page's title, falling back to
     * an empty string when the adapter or the title is null.
     */
    private class OnPagerChanger implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            String title = "";
            if (mViewPager.getAdapter() == null || mViewPager.getAdapter().getPageTitle(position) == null) {

            } else {
                if (mViewPager.getAdapter().getPageTitle(position) != null)
                    title = mViewPager.getAdapter().getPageTitle(position)
                            .toString();
                else
                    title = "";
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


}
