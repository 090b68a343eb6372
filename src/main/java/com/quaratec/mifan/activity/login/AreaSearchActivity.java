/*
 * Filters the region list as the user types and returns the picked region as the activity result.
 * The TextWatcher refills the same data list the adapter holds and then notifies it. mHandler
 * holds at most the pending "not found" toast, which is cancelled on empty text, on any match, and
 * in onDestroy. selectRegion returns the same extra as AreaListActivity, so the list screen can
 * pass it on unchanged.
 */
package com.quaratec.mifan.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.bean.AreaBean;
import com.quaratec.mifan.handler.AreaHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AreaSearchActivity extends BusinessActivity {

  public static final String RESULT_ACTION = "regionSearchActivity#result";
  EditText mSearch;
  TextView mCancel;
  ListView mRegions;
  private ImageView mClear;
  private Handler mHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_area_search);
    findView();
    initView();
    // Assigned after initView, but the watcher only uses it on text changes, which come after
    // onCreate.
    mHandler = new Handler();
  }

  private void findView() {
    mSearch = (EditText) findViewById(R.id.login_region_search_search);
    mCancel = (TextView) findViewById(R.id.login_region_search_cancel);
    mRegions = (ListView) findViewById(R.id.login_region_search_regions);
    mClear = (ImageView) findViewById(R.id.login_text_clear);
  }

  private void initView() {
    // Backing list shared with the adapter; the watcher edits it in place instead of replacing it.
    final List<AreaBean> data = new ArrayList<>();
    final List<AreaBean> list= AreaHandler.getRegionList();
    final RegionsAdapter adapter = new RegionsAdapter(this, data);
    mRegions.setAdapter(adapter);
    mSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        String keyWord;
        // Cleared first so each change rebuilds the matches from the full list.
        data.clear();
        keyWord = s.toString();
        if (TextUtils.isEmpty(keyWord)) {
          adapter.notifyDataSetChanged();
          mClear.setVisibility(View.GONE);
          mHandler.removeCallbacksAndMessages(null);
          return;
        }
        for (AreaBean region : list) {
          // Case-sensitive substring match on the name, for example "日" matches "日本".
          if (region.name.contains(keyWord)) {
            data.add(region);
          }
        }
        // No match schedules the toast. Any match cancels a pending one, so the toast only appears
        // 2 s after the last edit in a run of edits that all match nothing.
        if (data.size() == 0) {
          hint();
        }else {
          mHandler.removeCallbacksAndMessages(null);
        }
        mClear.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
      }
    });
    mCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    mClear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Setting empty text fires afterTextChanged, which empties the list, hides this icon and
        // cancels the toast.
        mSearch.setText("");
      }
    });
  }

  private void hint() {
    // Removing first keeps at most one toast pending.
    mHandler.removeCallbacksAndMessages(null);
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        TUtils.showShort(getApplicationContext(),"找不到所搜索的国家");
      }
    },2000);

  }

  @Override
  protected void onDestroy() {
    // Drops a pending toast so it cannot show after the screen is gone.
    mHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  private void selectRegion(AreaBean region) {
    AreaHandler.onRegionSelected(region);
    Intent data = new Intent();
    data.putExtra("INTENT_EXTRA_1", region);
    setResult(RESULT_OK, data);
    finish();
  }

  private static class RegionsAdapter extends BaseAdapter {
    private final WeakReference<AreaSearchActivity> mActivity;
    private final List<AreaBean> mData;
    private final LayoutInflater mLayoutInflater;

    public RegionsAdapter(AreaSearchActivity activity, List<AreaBean> data) {
      mActivity = new WeakReference<>(activity);
      mData = data;
      mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
      return mData.size();
    }

    @Override
    public Object getItem(int position) {
      return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // The section title is hidden only at inflation; nothing shows it again, so recycled rows
      // keep it hidden.
      if (convertView == null) {
        convertView = mLayoutInflater.inflate(R.layout.login_item_region, parent, false);
        View view = convertView.findViewById(R.id.login_section_title);
        view.setVisibility(View.GONE);
      }
      TextView name = (TextView) convertView.findViewById(R.id.login_region_name);
      final AreaBean region = mData.get(position);
      name.setText(region.name + " " + region.areaCode);
      // The listener is replaced on every bind, so a recycled row selects its current region.
      name.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mActivity.get().selectRegion(region);
        }
      });
      return convertView;
    }
  }
}
