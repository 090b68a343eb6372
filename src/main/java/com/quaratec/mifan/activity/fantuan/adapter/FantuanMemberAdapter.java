/*
 * Lists a fantuan's members in a RecyclerView with one footer row after them, and lets the
 * fantuan's owner remove members through the server. Rows bind from the list passed to setList and
 * the model passed to setFantuanModel, and both must be set before binding. A tap on a member row
 * checks whether the cached user owns the fantuan and asks for confirmation. It then refuses
 * self-removal or calls requestDeleteMember. When the removal request emits a response, matching
 * members are removed from the same list object the caller supplied, and the whole list is
 * redrawn.
 */
package com.quaratec.mifan.activity.fantuan.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.fantuan.holder.FantuanMemberHolder;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.fragment.classroom.holder.RecommondFooterHolder;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.mifan.model.MemberModel;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.List;

public class FantuanMemberAdapter extends RecyclerView.Adapter<ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;
    private View mHeaderView;
    /**
     * Inflated once on the first footer request; later footer holders wrap this same View.
     */
    private View mFooterView;
    private Context mContext;
    protected LayoutInflater inflater;
    private FantuanModel mFantuanModel;
    private List<MemberModel> mList;
    /**
     * Set by the caller to choose whether the footer's layout is shown (true) or hidden (false)
     * when it binds.
     */
    public boolean isAllData;

    public FantuanMemberAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            if (mFooterView == null) {
                mFooterView = inflater.inflate(R.layout.listitem_footer, parent, false);
            }
            return new RecommondFooterHolder(mContext, mFooterView);
        }

        // Any type other than TYPE_FOOTER gets a member row, and no header type is produced here.
        View convertView = inflater.inflate(R.layout.item_fantuan_member, parent, false);
        return new FantuanMemberHolder(mContext, convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof  RecommondFooterHolder) {
            RecommondFooterHolder footerHolder = (RecommondFooterHolder) holder;
            if (isAllData) {
                footerHolder.mLinearLayout.setVisibility(View.VISIBLE);
            } else {
                footerHolder.mLinearLayout.setVisibility(View.GONE);
            }
        } else if (holder instanceof  FantuanMemberHolder) {
            final FantuanMemberHolder memberHolder = (FantuanMemberHolder) holder;
            // Guards the list index, so a position past the last member binds nothing.
            if (position <= mList.size() - 1) {
                final MemberModel memberModel = mList.get(position);

                Glide.with(mContext).load(memberModel.getFkUserAvatar()).into(memberHolder.mAvatarImageView);
                memberHolder.mUsernameTextView.setText(memberModel.getFkUserName());

                System.out.println("mFantuanModel.getFkUserTid():" + mFantuanModel.getFkUserTid() + "    ---- memberModel.getFkUserTid()" + memberModel.getFkUserTid());
                // Marks the row whose member is the fantuan's owner. INVISIBLE on other rows keeps
                // their layout aligned.
                if (mFantuanModel.getFkUserTid().longValue() == memberModel.getFkUserTid().longValue()) {
                    memberHolder.mRoleTextView.setVisibility(View.VISIBLE);
                } else {
                    memberHolder.mRoleTextView.setVisibility(View.INVISIBLE);
                }

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ownership is checked at tap time against the cached user, so only the
                        // owner ever sees the confirmation dialog. Everyone else gets a toast.
                        final UserModel userModel = CacheCenter.getInstance().getUserModel();
                        if (userModel.getTid() == mFantuanModel.getFkUserTid().longValue()) {
                            System.out.println("确认是否移除成员");
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("是否确定要移除成员");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.out.println("确认删除ID：" + memberModel.getTid());
                                    // Self-removal is refused only after confirmation, by
                                    // comparing this member's user id with the cached user's.
                                    if (userModel.getTid() == memberModel.getFkUserTid().longValue()) {
                                        TUtils.showShort(mContext, "不能移除自己");
                                    } else {
                                        // The member's tid is sent, not its fkUserTid. onNext
                                        // parses it back and matches it against getTid.
                                        requestDeleteMember("" + memberModel.getTid());
                                    }
                                }
                            });
                            // A null listener lets the cancel button simply close the dialog.
                            builder.setNegativeButton("取消", null);
                            builder.show();
                        } else {
                            TUtils.showShort(mContext, "只有团主能管理成员");
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mList != null && mList.size() == 0) {
        }
        // One extra row for the footer. With an empty list, position 0 is the footer and no member
        // row exists.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; every earlier position is a member row.
        if (position == (getItemCount() - 1)) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    public void setList(List<MemberModel> list) {
        mList = list;
    }

    public void setFantuanModel(FantuanModel model) {
        mFantuanModel = model;
    }

    private void requestDeleteMember(final String fkMemberTid) {
        String token = CacheCenter.getInstance().getToken();

        // Without a connection, only the network-off message is shown and no request is sent.
        if (!NetWorkUtils.isNetConnect(mContext)) {
            TUtils.showShort(mContext, mContext.getResources().getString(R.string.network_off));
        } else {
            // The cached token is sent together with the member id. The Observable is subscribed
            // here, and its Disposable is not kept.
            RequestFantuanManager.getInstance().requestRemove(mContext, token, fkMemberTid).subscribe(new Observer<BaseResponseBean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponseBean baseResponseBean) {
                    // Remove the member locally once the server has removed it
                    Iterator<MemberModel> iterator = mList.iterator();
                    // Iterator.remove drops entries while the list is being walked without a
                    // ConcurrentModificationException. Every entry whose tid equals the removed id
                    // is dropped, not just the first.
                    while (iterator.hasNext()) {
                        MemberModel memberModel = iterator.next();
                        Long removedTid = Long.parseLong(fkMemberTid);
                        if (memberModel.getTid().longValue() == removedTid.longValue()) {
                            iterator.remove();
                        }
                    }
                    // Redrawing the whole list also moves the footer to the new last position.
                    notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    // A failed request shows the exception's message and leaves the list
                    // unchanged.
                    TUtils.showShort(mContext, e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

}
