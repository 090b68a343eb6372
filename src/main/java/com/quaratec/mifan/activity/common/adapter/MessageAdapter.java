/*
 * Feeds a RecyclerView with message rows followed by one trailing footer row. getItemCount always
 * reserves one slot past the list, and getItemViewType marks that last slot as the footer.
 * onCreateViewHolder then builds either a RecommondFooterHolder or a MessageInfoHolder, and
 * onBindViewHolder fills it according to the holder's class. Tapping a message marks it read,
 * stores it through MessageDbHelper, redraws the list and passes the message's extend field to
 * CacheCenter to open the linked screen. Callers supply data through setList and set isAllData to
 * show the footer's end-of-data layout.
 */
package com.quaratec.mifan.activity.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.common.holder.MessageInfoHolder;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MessageDbHelper;
import com.quaratec.mifan.db.model.MessageBean;
import com.quaratec.mifan.fragment.classroom.holder.RecommondFooterHolder;
import com.quaratec.mifan.holder.ViewHolder;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * 分类类型
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;

    private Context mContext;

    private List<MessageBean> mList;

    private View mHeaderView, mFooterView;

    protected LayoutInflater inflater;


    /**
     * 以下变量为footView变量
     */
    public boolean isAllData;   //是否已加载完全部数据  true:是 false:否


    /**
     * The context is later cast to Activity when a message is tapped, so it must be an Activity.
     */
    public MessageAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        if (viewType == TYPE_FOOTER) {
            // The footer view is inflated once and reused by every later footer holder, since the
            // list has a single footer slot.
            if (mFooterView == null) {
                mFooterView = inflater.inflate(R.layout.listitem_footer, parent, false);
            }
            holder = new RecommondFooterHolder(mContext, mFooterView);
        } else {
            View v = inflater.inflate(R.layout.item_message_info, parent, false);
            holder = new MessageInfoHolder(mContext,v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof RecommondFooterHolder) {
            RecommondFooterHolder recommondFooterHolder = (RecommondFooterHolder) holder;
            if (isAllData) {
                recommondFooterHolder.mLinearLayout.setVisibility(View.VISIBLE);
            } else {
                recommondFooterHolder.mLinearLayout.setVisibility(View.GONE);
            }
        } else if (holder instanceof MessageInfoHolder) {
            // Position is used directly as the list index; this branch is reached only for
            // positions below mList.size(), because the last position is the footer.
            final MessageBean bean = mList.get(position);

            MessageInfoHolder messageInfoHolder = (MessageInfoHolder) holder;
            messageInfoHolder.mContentTextView.setText(bean.getTitle());
            messageInfoHolder.mInfoTextView.setText(bean.getContent());

            if (bean.isRead()) {
                messageInfoHolder.mPointImageView.setVisibility(View.GONE);
            } else {
                messageInfoHolder.mPointImageView.setVisibility(View.VISIBLE);
            }

            messageInfoHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.setIsRead(true);
                    MessageDbHelper helper = MessageDbHelper.getInstance();
                    helper.insertOrUpdate(bean);
                    // Redrawing rebinds this row with isRead now true, which hides its unread dot.
                    notifyDataSetChanged();

                    String extendJsonStr = bean.getExtendField();
                    CacheCenter.getInstance().JumpScene((Activity) mContext,extendJsonStr);

                }
            });


        }

    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the footer: a list of 3 gives 4 items, and a null or empty
        // list gives 1, so only the footer shows and mList.get is never reached.
        return mList == null || mList.size() == 0 ? 1 : mList.size() + 1;
    }


    /**
     * This only swaps the reference; the caller must call notifyDataSetChanged for the change to
     * appear.
     */
    public void setList(List<MessageBean> list) {
        mList = list;
    }


    @Override
    public  int getItemViewType(int position) {
        //最后一个item设置为footerView
        if (position == getItemCount() - 1) {
            return  TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }
}
