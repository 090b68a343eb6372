/*
 * Shows a flat list of ActVo entries, where any entry without a programme is a section header and
 * every other entry is a programme row. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it from the same mList entry. Row taps
 * go to mListener with the row's position. setmList must be called before the list is shown, since
 * the count and binding read mList directly.
 */
package com.quaratec.mifan.activity.course.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ItemClickListener;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.bo.ActVo;

import java.util.List;

public class AlbumActAdapter extends RecyclerView.Adapter<ViewHolder> {

	/**
	 * May stay null, in which case row taps do nothing.
	 */
	public ActListener mListener;

	public static final int TYPE_HEADER = 0;
	public static final int TYPE_FOOTER = 1;
	public static final int TYPE_NORMAL = 2;
	public static final int TYPE_SEP_TITLE = 3;
	
	private List<ActVo> mList;
	private Context mContext;

	private View mHeaderView;
	private View mFooterView;
	private View mTitleTextView;

	protected LayoutInflater inflater;

	public AlbumActAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		ViewHolder holder;

		// getItemViewType returns only TYPE_HEADER or TYPE_NORMAL, so every other type gets a row.
		if (viewType == TYPE_HEADER) {
			View convertView = inflater.inflate(R.layout.view_act_section, parent, false);
			holder = new ActSectionHolder(mContext, convertView);
		} else {
			View convertView = inflater.inflate(R.layout.view_act_row, parent, false);
			holder = new ActRowHolder(mContext, convertView);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		final ActVo actVo = mList.get(position);
		
		// The holder's class decides which part of actVo is read: headers read the catalog, rows
		// read the programme.
		if(holder instanceof ActSectionHolder) {
			ActSectionHolder actSectionHolder = (ActSectionHolder) holder;
			actSectionHolder.mNameTextView.setText(actVo.getCatalogModel().name);
		} else if(holder instanceof ActRowHolder) {
			
			ActRowHolder actRowHolder = (ActRowHolder) holder;
			actRowHolder.mNameTextView.setText(actVo.getActModel().name);
			actRowHolder.mTimeTextView.setText("播放量" + actVo.getActModel().playCount);
			
			// duration is whole seconds held as a string, and null shows 00:00. For example, 125
			// gives 2 minutes and 5 seconds, shown as 02:05; minutes are not capped, so 6000 shows
			// 100:00.
			int totalSec = 0;
			if(actVo.getActModel().duration != null) {
				totalSec = Integer.parseInt(actVo.getActModel().duration);
			}
			int minutes = totalSec / 60;
			int sec = totalSec % 60;
			
			String minutesStr = "";
			String secStr = "";
			
			if(minutes < 10) {
				minutesStr = "0" + minutes;
			} else {
				minutesStr = minutes + "";
			}

			if(sec < 10) {
				secStr = "0" + sec;
			} else {
				secStr = sec + "";
			}
			
			actRowHolder.mDurationTextView.setText(minutesStr + ":" + secStr);

			// A new listener is set on each bind, so a recycled view reports the position it was
			// last bound to.
			actRowHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("点击了节目1");
					if(mListener != null) {
						mListener.addClick(position);
					}
				}
			});


			
			actRowHolder.setItemClickListener(new ItemClickListener() {
				@Override
				public void onClickListener(View view) {
					System.out.println("点击了节目2");
				}
			});

			
		}
		
		
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public int getItemViewType(int position) {

		ActVo actVo = mList.get(position);

		// 没有节目的条目是分组标题
		if (actVo.getActModel() == null) {
			return TYPE_HEADER;
		} else {
			return TYPE_NORMAL;
		}
	}

	/**
	 * Keeps the caller's list itself; after changing its contents, the caller must notify the
	 * adapter.
	 */
	public void setmList(List<ActVo> mList) {
		this.mList = mList;
	}


	/**
	 * Implemented by the hosting screen to react to a programme tap at a position in mList.
	 */
	public interface ActListener {
		void addClick(int position);
	}
}
