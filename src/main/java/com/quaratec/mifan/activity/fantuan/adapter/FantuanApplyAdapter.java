/*
 * Lists fantuan join applications and invitations, one row each with user, status text, time and
 * fantuan title, followed by a single footer row at the last position. Pending rows get accept and
 * refuse buttons that call requestApplyHandle. That method sends the decision through
 * RequestFantuanManager with the cached token and, when the server responds, rewrites the model's
 * status and redraws. setmList must be called before the adapter is used, because counting reads
 * mList without a null check.
 */
package com.quaratec.mifan.activity.fantuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.fantuan.holder.FantuanApplyHolder;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.fragment.classroom.holder.RecommondFooterHolder;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.ApplyModel;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class FantuanApplyAdapter extends RecyclerView.Adapter<ViewHolder> {

	public static final int TYPE_HEADER = 0; //说明是头布局
	public static final int TYPE_FOOTER = 1; //说明是底部
	public static final int TYPE_NORMAL = 2; //说明是普通样式
	public static final int TYPE_SEP_TITLE = 3; //说明是分隔标题
	protected LayoutInflater inflater;
	private List<ApplyModel> mList;
	private Context mContext;
	// 头布局
	private View mHeaderView;
	
    private View mFooterView;

	private View mTitleTextView;
	public boolean isAllData;

	public FantuanApplyAdapter(Context context) {
		super();
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder;
		// The footer view is inflated once and reused; every other row gets a fresh
		// item_fantuan_handle view.
		if (viewType == TYPE_FOOTER){
			if(mFooterView == null) {
				this.mFooterView = inflater.inflate(R.layout.listitem_footer, parent, false);
			}
			holder = new RecommondFooterHolder(mContext, mFooterView);
		} else {
			final View view = inflater.inflate(R.layout.item_fantuan_handle, parent, false);
			holder = new FantuanApplyHolder(mContext, view);
		}
		return holder;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Footer holders pass through without binding; only application rows are filled in.
		if(holder instanceof FantuanApplyHolder) {
			FantuanApplyHolder fantuanApplyHolder = (FantuanApplyHolder)holder;
			final ApplyModel applyModel = mList.get(position);
	        fantuanApplyHolder.mUsernameTextView.setText(applyModel.getApplyUserName());
	        String statusTips = "";
	        // Codes 1 to 3 are the application states (pending, accepted, refused) and 10 to 12
	        // the invitation states (pending, completed, refused). Any other code leaves the
	        // status text empty.
	        int status = applyModel.getStatus();
	        if(status == 1) {
	        	statusTips = "申请中";
	        } else if(status == 2) {
	        	statusTips = "申请通过";
	        } else if(status == 3) {
	        	statusTips = "申请拒绝";
	        } else if(status == 10) {
	        	statusTips = "邀请中";
	        } else if(status == 11) {
	        	statusTips = "完成邀请";
	        } else if(status == 12) {
	        	statusTips = "邀请拒绝";
	        }
			
	        // Only the two pending codes, 1 and 10, show the buttons. INVISIBLE keeps the buttons'
	        // space in the layout, whereas GONE would remove it.
	        if(status == 1 || status == 10) {
	        	fantuanApplyHolder.mRefuseBtn.setVisibility(View.VISIBLE);
		        fantuanApplyHolder.mArgeeBtn.setVisibility(View.VISIBLE);
	        } else {
	        	fantuanApplyHolder.mRefuseBtn.setVisibility(View.INVISIBLE);
		        fantuanApplyHolder.mArgeeBtn.setVisibility(View.INVISIBLE);
	        }
	        fantuanApplyHolder.mStatusTextView.setText(statusTips);
	        fantuanApplyHolder.mTimeTextView.setText(applyModel.getCreateTime());
	        fantuanApplyHolder.mFtTitleTextView.setText(applyModel.getFkFantuanTitle());
	        // Listeners are set on every bind and capture this row's model, so a tap acts on the
	        // model shown rather than on a position looked up later.
	        fantuanApplyHolder.mRefuseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//拒绝
					requestApplyHandle("3", applyModel);
				}	
			});
	        fantuanApplyHolder.mArgeeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//同意
					requestApplyHandle("2", applyModel);
				}
			});
		} 
	}
	
	/**
	 * handleStatus is "2" to accept or "3" to refuse and must parse as an int. The model's status
	 * is set and the list redrawn only when the server accepts; a failure is shown as a toast.
	 */
	private void requestApplyHandle(final String handleStatus, final ApplyModel applyModel) {
		String token = CacheCenter.getInstance().getToken();
		// When offline, no request is made and the network_off string is shown instead.
		if (!NetWorkUtils.isNetConnect(mContext)) {
			TUtils.showShort(mContext, mContext.getResources().getString(R.string.network_off));
		} else {
			// The application tid is sent as a decimal string, together with the status code as
			// given.
			RequestFantuanManager.getInstance().requestHandleApply(mContext, token, applyModel.getTid() + "", handleStatus)
            .subscribe(new Observer<BaseResponseBean>() {
				@Override
				public void onSubscribe(Disposable d) {
				}

				@Override
				public void onNext(BaseResponseBean baseResponseBean) {
					// Takes the accepted status and redraws, so the row shows the new status
					// text and hides the buttons.
					applyModel.setStatus(Integer.parseInt(handleStatus));
					notifyDataSetChanged();
				}

				@Override
				public void onError(Throwable e) {
					// An error shows the exception's message and leaves the model and buttons
					// unchanged, so the row can be tapped again.
					TUtils.showShort(mContext, e.getMessage());
				}

				@Override
				public void onComplete() {
					
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// The count is the list size plus the footer. For example, 3 applications give 4 rows with
		// position 3 as the footer, and an empty list gives only the footer.
		if(mList != null && mList.size() == 0) {
			return 1;
		}
		return mList.size() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only the last position is the footer. Every other position indexes mList directly, so
		// position 0 is the first application.
		int type = TYPE_NORMAL;
		if(position == getItemCount() - 1){
			type = TYPE_FOOTER;
		}

		return type;
	}

	public void setmList(List<ApplyModel> mList) {
		this.mList = mList;
	}

}
