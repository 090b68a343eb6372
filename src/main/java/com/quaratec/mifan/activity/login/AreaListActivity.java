/*
 * Lets the user pick a region, which is returned to the caller as the activity result.
 * initRegionData turns the AreaHandler list into AreaWrapper entries, with a letter header before
 * each run of the same pinyin initial and a hot section on top. RegionAdapter draws headers and
 * region rows from that same list. The side bar jumps to the matching header, and the search
 * screen's result is passed straight back. onCreate builds the data before the views because
 * initView hands mData to both the adapter and the side bar listener.
 */
package com.quaratec.mifan.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.bean.AreaBean;
import com.quaratec.mifan.handler.AreaHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AreaListActivity extends BusinessActivity {

  /**
   * Request code for AreaSearchActivity; onActivityResult matches it to forward the search result.
   */
  public static final int REQUEST_CODE_1002 = 1002;
  /**
   * Mixes header entries, whose mRegion is null, with region entries, in display order.
   */
  private List<AreaWrapper> mData; //列表数据
  TitleView mTitleView;// 标头栏
  FrameLayout mSearch;   // 搜索组件
  QuickSideBarTipsView mSideBarTipsView; // 通告
  QuickSideBarView mSideBarView;   // 字母索引栏
  ListView mListView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login_activity_area_list);
    // Must run before initView, which reads mData.
    initRegionData();
    findView();
    initView();
  }

  private void findView() {
    mTitleView = (TitleView) findViewById(R.id.login_region_list_titleView);
    mSearch =  (FrameLayout)findViewById(R.id.login_region_list_search);
    mSearch.setOnClickListener(this);
    mSideBarTipsView = (QuickSideBarTipsView) findViewById(R.id.login_region_list_side_bar_tips_view);
    mSideBarView = (QuickSideBarView) findViewById(R.id.login_region_list_side_bar_view);
    mListView = (ListView) findViewById(R.id.login_region_list_list_view);
  }

  private void initView() {
    mTitleView.setTitleText(getString(R.string.login_choose_region_title));
    mTitleView.setOnTitleViewClickListener(this);
    mListView.setAdapter(new RegionAdapter(this, mData));
    mSideBarView.setLetters(Arrays.asList(getResources().getStringArray(R.array.quickSideBarLetters)));
    mSideBarView.setOnQuickSideBarTouchListener(new OnQuickSideBarTouchListener() {
      @Override
      public void onLetterChanged(String letter, int position, float y) {
        mSideBarTipsView.setText(letter, position, y);
        // Linear scan for the first entry whose display name equals the letter. Header entries
        // carry the initial, for example "B", so the list scrolls to that group. With no match the
        // list stays where it is.
        for (int i = 0; i < mData.size(); i++) {
          if (mData.get(i).mDisplayName.equals(letter)) {
            mListView.setSelection(i);
            break;
          }
        }
      }

      @Override
      public void onLetterTouching(boolean touching) {
        mSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.GONE);
      }
    });
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    if (v.getId() == R.id.login_region_list_search) {
      Intent intent = new Intent(this, AreaSearchActivity.class);
      startActivityForResult(intent, REQUEST_CODE_1002);
    }
  }

  /**
   * Grouping depends on the list order: a header is added whenever the first char of
   * pinyinInitials differs from the previous entry's. Example: initials "AG", "AL", "BX" give A,
   * AG, AL, B, BX. Every pinyinInitials must be non-empty, or charAt(0) throws.
   */
  private void initRegionData() {
    List<AreaBean> list = AreaHandler.getRegionList();
    mData = new ArrayList<>();
    for (int i = 0; i < list.size(); i++) {
      AreaBean region = list.get(i);
      AreaBean lastRegion = i != 0 ? list.get(i - 1) : null;
      char currentChar = region.pinyinInitials.charAt(0);
      if (lastRegion == null) {
        mData.add(new AreaWrapper(String.valueOf(currentChar)));
      } else {
        char lastChar = lastRegion.pinyinInitials.charAt(0);
        if (lastChar != currentChar) {
          mData.add(new AreaWrapper(String.valueOf(currentChar)));
        }
      }
      mData.add(new AreaWrapper(region));
    }

    // 构建热门国家
    mData.add(0, new AreaWrapper(new AreaBean("新加坡", "+65", "XJP", false)));
    mData.add(0, new AreaWrapper(new AreaBean("日本", "+81", "RB", false)));
    mData.add(0, new AreaWrapper(new AreaBean("美国", "+1", "MG", false)));
    mData.add(0, new AreaWrapper(new AreaBean("加拿大", "+1", "JND", false)));
    mData.add(0, new AreaWrapper(new AreaBean("中国", "+86", "ZG", true)));
    // Each hot entry was inserted at index 0, so they end up in reverse order: this header first,
    // then 中国, 加拿大, 美国, 日本, 新加坡, all ahead of the alphabetic groups.
    mData.add(0, new AreaWrapper("热门"));
  }

  /**
   * Records the choice with AreaHandler, returns it under "INTENT_EXTRA_1" and closes the screen.
   */
  private void onItemClick(AreaBean region) {
    AreaHandler.onRegionSelected(region);
    Intent data = new Intent();
    data.putExtra("INTENT_EXTRA_1", region);
    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result from search is forwarded, with its Intent unchanged. A cancelled search
    // leaves this list open.
    if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_1002) {
      setResult(RESULT_OK, data);
      finish();
    }
  }

  /**
   * Caches the three child views of one login_item_region row; it is stored as the row's tag.
   */
  public static class ViewHolder {
    TextView mSectionTitle;
    TextView mRegionName;
    View line;

    ViewHolder(View view) {
      mSectionTitle = (TextView) view.findViewById(R.id.login_section_title);
      mRegionName = (TextView) view.findViewById(R.id.login_region_name);
      line = view.findViewById(R.id.login_region_item_line);
    }
  }

  private static class RegionAdapter extends BaseAdapter {

    /**
     * The activity is held only weakly, and get() is called when a row is clicked.
     */
    private final WeakReference<AreaListActivity> mActivity;
    private final List<AreaWrapper> mRegions;
    private final LayoutInflater mLayoutInflater;

    public RegionAdapter(AreaListActivity activity, List<AreaWrapper> regions) {
      mActivity = new WeakReference<>(activity);
      mRegions = regions;
      mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
      return mRegions.size();
    }

    @Override
    public Object getItem(int position) {
      return mRegions.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = mLayoutInflater.inflate(R.layout.login_item_region, null);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      final AreaWrapper regionWrapper = mRegions.get(position);
      // Region rows show the name and area code and are clickable. Header rows clear the listener
      // so that a recycled row which used to show a region no longer selects it.
      if (regionWrapper.mRegion != null) {

        holder.mSectionTitle.setVisibility(View.GONE);
        holder.mRegionName.setVisibility(View.VISIBLE);
        holder.mRegionName.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mActivity.get().onItemClick(regionWrapper.mRegion);
          }
        });
        holder.line.setVisibility(View.VISIBLE);
        holder.mRegionName.setText(regionWrapper.mDisplayName + " " +regionWrapper.mRegion.areaCode);
      } else {
        holder.mSectionTitle.setVisibility(View.VISIBLE);
        holder.mRegionName.setVisibility(View.GONE);
        holder.mRegionName.setOnClickListener(null);
        holder.line.setVisibility(View.GONE);
      }

      // Set for both kinds of row, though it is hidden on region rows.
      holder.mSectionTitle.setText(regionWrapper.mDisplayName);
      return convertView;
    }
  }

  /**
   * Either a region row, whose display name is region.name, or a header row, whose mRegion stays
   * null.
   */
  private static class AreaWrapper {
    private AreaBean mRegion;
    private String mDisplayName;

    public AreaWrapper(AreaBean region) {
      mRegion = region;
      mDisplayName = region.name;
    }

    public AreaWrapper(String displayName) {
      mDisplayName = displayName;
    }
  }
}
