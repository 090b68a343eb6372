/*
 * Builds and binds the top block of the home screen: a banner carousel sized from the screen
 * width, plus four shortcut buttons for inviting friends, buying VIP, daily check-in and the full
 * course list. The constructor sizes and adds the banner and wires the buttons. onBindViewHolder
 * refreshes the check-in icon from the cached flag in CacheCenter and gives the banner each
 * DictModel's value as an image URL. A banner tap looks up the DictModel in the latest bound list
 * and passes it on, and a successful check-in request updates both the icon and the shared
 * CacheCenter flag.
 */
package com.quaratec.mifan.fragment.classroom.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaratec.base.utils.DensityUtil;
import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.manager.request.RequestAlbumManager;
import com.quaratec.mifan.model.DictModel;
import com.quaratec.mifan.view.YouthBannerView;
import com.quaratec.net.bean.BaseResponseBean;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class HomeTopHolder extends ViewHolder<DictModel> implements View.OnClickListener {

    /**
     * Holds the list from the most recent bind. Banner clicks index into it, so it has to line up
     * with the URLs given to the banner.
     */
    List<DictModel> mList;
    YouthBannerView bannerView;
    RelativeLayout rlBanner;

    ImageView checkinImageView;

    LinearLayout inviteBtn;
    LinearLayout openvipBtn;
    LinearLayout checkinBtn;
    LinearLayout allclassBtn;


    /**
     * Null unless assigned by the owner; banner clicks are ignored while it is null.
     */
    OnPageClickListener onPageClickListener;


    public interface OnPageClickListener {
        public void onPageItemClick(DictModel bannerBean, int position);
    }


    OnBannerListener onBannerListener = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            if (onPageClickListener != null) {
                // The banner position is used directly as the index into mList. This lines up
                // because imageUrl is built in mList order.
                onPageClickListener.onPageItemClick(mList.get(position), position);
            }
        }
    };

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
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


    /**
     * mContext is the inherited ViewHolder field, not a field of this class.
     */
    public HomeTopHolder(Context context, View view, int screenWidth) {
        super(context, view);

        inviteBtn = (LinearLayout) view.findViewById(R.id.inviteBtn);
        openvipBtn = (LinearLayout) view.findViewById(R.id.openvipBtn);
        checkinBtn = (LinearLayout) view.findViewById(R.id.checkinBtn);
        allclassBtn = (LinearLayout) view.findViewById(R.id.allclassBtn);

        checkinImageView = (ImageView) view.findViewById(R.id.checkinImageView);

        rlBanner = (RelativeLayout) view.findViewById(R.id.rlBanner);

        int width = screenWidth;
        // The banner keeps a 320:120 ratio. For example, a screenWidth of 360 gives a height of
        // 360*120/320 = 135, and integer division rounds any fraction down.
        int height = width * 120 / 320;
        // Both sizes are treated as dp and converted to pixels, so screenWidth is expected in dp.
        int resultHeight = DensityUtil.dp2px(mContext, height);
        int resultWidth = DensityUtil.dp2px(mContext, width);

        // The banner is created in code and added to rlBanner only once, here, so a rebind only
        // replaces its data.
        bannerView = new YouthBannerView(mContext, resultWidth, resultHeight);
        rlBanner.addView(bannerView);

        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cast, like the others below, requires the holder's context to be an
                // Activity.
                OpenActivityHandler.OpenInviteFriendActivity((Activity)mContext);
            }
        });
        openvipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenActivityHandler.OpenBuyVipActivity((Activity)mContext);
            }
        });

        checkinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCheckin();
            }
        });

        allclassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string is passed where section header rows pass a tid.
                OpenActivityHandler.OpenCourseListActivity((Activity)mContext,"");
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBindViewHolder(List<DictModel> typeList, int position) {

        // The cached flag is read on each bind, so a check-in made elsewhere appears after the
        // next rebind.
        if(CacheCenter.getInstance().checkinStatus) {
            checkinImageView.setBackgroundResource(R.drawable.checkin_40_4);
        } else{
            checkinImageView.setBackgroundResource(R.drawable.uncheckin_40_40);
        }

        mList = typeList;

        List<String> imageUrl = new ArrayList<>();
        // A null or empty list gives an empty URL list, and that empty list is still passed to the
        // banner.
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                imageUrl.add(mList.get(i).value);
            }
        }
        bannerView.setData(imageUrl, onPageChangeListener, onBannerListener);
    }


    /**
     * 签到
     */
    public void requestCheckin(){

        String token = CacheCenter.getInstance().getToken();

        // On failure the error is shown, and the icon and cached flag stay unchanged.
        RequestAlbumManager.getInstance().requestCheckin(mContext,token).subscribe(new Observer<BaseResponseBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponseBean baseResponseBean) {
                // The code and data both arrive as strings and are parsed, so a non-numeric value
                // throws inside onNext. Code 0 means success; any other code changes nothing and
                // shows no message.
                if(Integer.parseInt(baseResponseBean.getCode()) == 0) {

                    int status = Integer.parseInt(((String)baseResponseBean.getData()));
                    // Data 0 means this request performed the check-in, and any other value means
                    // the user had already checked in today. Both cases mark the user as checked
                    // in below.
                    if(status == 0) {
                        TUtils.showShort(mContext,"签到成功");
                    }else{
                        TUtils.showShort(mContext,"您今日已签到，请明日再来");
                    }

                    checkinImageView.setBackgroundResource(R.drawable.checkin_40_4);
                    //设置以已签到
                    CacheCenter.getInstance().checkinStatus = true;
                }
            }

            @Override
            public void onError(Throwable e) {
                TUtils.showShort(mContext, e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }


}
