/*
 * Shows the user's invite poster and lets the user share it or save it. onCreate binds the views
 * and requests the poster description. When that description arrives, loadQrCode scales the poster
 * frame to fit the screen, places the name and a locally generated QR code over it at scaled
 * offsets, and loads the background image. Sharing and saving both take a snapshot of
 * mQrFrameLayout as a bitmap, so they reflect whatever has been laid out at the moment of the tap.
 * Saving writes the file on a worker thread and reports back on the main looper.
 */
package com.quaratec.mifan.activity.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaratec.base.utils.DensityUtil;
import com.quaratec.base.utils.ImageUtil;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.StorageUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.MainApplication;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.QRCode;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.AppConfigModel;
import com.quaratec.mifan.model.QrCodeModel;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.net.bean.BaseResponseBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public class InviteFriendActivity extends BusinessActivity {

    private TitleView mTitleView;
    private TextView mTextView9;
    private TextView mShareBtn;
    private TextView mGuideTextView;
    private ImageView mBgImageView;
    private TextView mNameTextView;
    private ImageView mQrCodeImageView;
    private RelativeLayout mWrapLayout;
    private FrameLayout mQrFrameLayout;
    /** The poster request, dropped when the screen is destroyed. */
    private Disposable mQrCodeDisposable;

    /**
     * Saves one bitmap to the media store off the main thread. The activity is held weakly, so a
     * save in progress does not keep a closed screen alive.
     */
    private static class SaveBitmapTask implements Runnable {
        private final WeakReference<InviteFriendActivity> activity;
        private final String fileName;
        private final Bitmap bitmap;

        public SaveBitmapTask(InviteFriendActivity activity, String fileName, Bitmap bitmap) {
            this.activity = new WeakReference<>(activity);
            this.fileName = fileName;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            try {
                // If the activity is already gone when the thread starts, nothing is saved and no
                // message is shown.
                if (activity.get() != null) {
                    final String mediaStorePath = ImageUtil.saveBitmapToMediaStore(activity.get(), bitmap, fileName);
                    // The success toast has to run on the main looper. It reaches the activity
                    // again through the weak reference, so a screen closed during the save gets no
                    // callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            InviteFriendActivity inviteFriendActivity = activity.get();
                            if (inviteFriendActivity != null) {
                                inviteFriendActivity.saveSuccess(mediaStorePath);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Uses the application context because the activity reference may already be
                // cleared.
                // A toast needs the main looper, not this worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TUtils.showShort(MainApplication.getApplication(), "图片保存失败");
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        initView();
        // The observer writes into views bound by initView, so initView has to run before the
        // request starts.
        requestQrCode();
        // A long press on the background image offers to save it. Only the first item (index 0)
        // saves; "取消" just lets the dialog close.
        mBgImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Dialog dlg = new AlertDialog.Builder(mContext).setItems(new String[]{"保存到相册", "取消"}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (which == 0) {
                                    sareQrCodeToPhoto();
                                }
                            }
                        }).create();
                dlg.show();
                return true;
            }
        });

        mGuideTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The guide page address comes from the cached app config. Without a cached config
                // the tap does nothing.
                AppConfigModel appConfigModel = CacheCenter.getInstance().getAppConfigModel();
                if (null != appConfigModel) {
                    String urlString = appConfigModel.getWebQrguideUrl();
                    Intent intent = new Intent(mActivity, CommonWebViewActivity.class);
                    intent.putExtra("titleName", "二维码使用指南");
                    intent.putExtra("urlString", urlString);
                    startActivity(intent);
                }
            }
        });

        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickShare();
            }
        });
    }

    @Override
    public void onIvRightClick(View view) {
        super.onIvRightClick(view);
        // The title bar's right icon and the share button open the same share sheet.
        clickShare();
    }

    private void clickShare() {

        if (mQrFrameLayout == null) {
            return;
        }

        // The snapshot is a copy of the frame's drawing cache, so it holds whatever the frame
        // draws at tap time. If the poster has not loaded yet, the shared image is the unfilled
        // frame.
        mQrFrameLayout.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(mQrFrameLayout.getDrawingCache());
        UMImage image = new UMImage(this, bmp);
        // The small app icon is attached as the share thumbnail, separate from the full snapshot.
        UMImage thumb = new UMImage(this, R.mipmap.qr_icon_40);
        image.setThumb(thumb);
        System.out.println("点击了分享");

        // Offers three targets with a fixed text and the snapshot. All four callbacks are empty,
        // so the user is never told how a share turned out.
        new ShareAction(InviteFriendActivity.this).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN).withText("欢迎您使用米饭课堂").withMedia(image).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).open();
    }

    @Override
    protected void onDestroy() {
        // A poster that comes after the screen is gone is not loaded into it.
        if (mQrCodeDisposable != null) {
            mQrCodeDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the share library finish shares that came back through
        // another app's screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mTextView9 = (TextView) findViewById(R.id.textView9);
        mShareBtn = (TextView) findViewById(R.id.shareBtn);
        mGuideTextView = (TextView) findViewById(R.id.guideTextView);
        mBgImageView = (ImageView) findViewById(R.id.bgImageView);
        mNameTextView = (TextView) findViewById(R.id.nameTextView);
        mQrCodeImageView = (ImageView) findViewById(R.id.qrCodeImageView);
        mWrapLayout = (RelativeLayout) findViewById(R.id.wrapLayout);
        mQrFrameLayout = (FrameLayout) findViewById(R.id.qrFrameLayout);

        // The title view reports its clicks to this activity, which is how onIvRightClick is
        // reached.
        mTitleView.setOnTitleViewClickListener(this);
    }

    /**
     * Saves the current poster snapshot to the photo album. It returns early with a toast when
     * external storage is not available.
     */
    public void sareQrCodeToPhoto() {
        //保存到SD卡
        if (!StorageUtils.externalMemoryAvailable()) {
            TUtils.showShort(mContext, "未找到SD卡，保存失败");
            return;
        }

        if (mQrFrameLayout == null) {
            return;
        }

        mQrFrameLayout.setDrawingCacheEnabled(true);
        // The copy is taken before the cache is disabled and destroyed below, so the bitmap handed
        // to the worker thread does not depend on that cache.
        Bitmap bmp = Bitmap.createBitmap(mQrFrameLayout.getDrawingCache());
        mQrFrameLayout.setDrawingCacheEnabled(false);
        mQrFrameLayout.destroyDrawingCache();

        if (bmp != null) {
            // The file name includes the user's tid only when the username is empty. For example,
            // tid 42 with no username gives "邀请二维码_42.jpg". A user who has a name, or no cached
            // user at all, gets "邀请二维码_.jpg".
            String userFlagStr = "";
            UserModel userModel = CacheCenter.getInstance().getUserModel();
            if (userModel != null) {
                if (StringUtils.isEmpty(userModel.getUsername())) {
                    userFlagStr = "" + userModel.getTid();
                }
            }
            String fileName = "邀请二维码_" + userFlagStr + ".jpg";
            // Each save starts a new thread, so repeated taps start parallel saves under the same
            // file name.
            Thread saveThread = new Thread(new SaveBitmapTask(this, fileName, bmp));
            saveThread.start();
        }
    }

    private void saveSuccess(String mediaStorePath) {
        TUtils.showShort(this, "图片已保存至：" + mediaStorePath);
    }


    private void requestQrCode() {

        final String token = CacheCenter.getInstance().getToken();

        // With no network, only a toast is shown and no request is made. The poster stays empty
        // until the screen is opened again.
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
        } else {
            Observer<BaseResponseBean<QrCodeModel>> observer = new Observer<BaseResponseBean<QrCodeModel>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Keeps the subscription so that onDestroy can cancel it.
                    mQrCodeDisposable = d;
                }

                @Override
                //服务器数据获得成功
                public void onNext(BaseResponseBean<QrCodeModel> qrCodeModelBaseResponseBean) {

                    QrCodeModel qrCodeModel = qrCodeModelBaseResponseBean.getData();
                    loadQrCode(qrCodeModel);
                    System.out.println("qrCodeModel");
                }

                @Override
                //服务器数据获得失败
                public void onError(Throwable e) {

                    // Failures are only logged. The user sees no message and the poster stays
                    // blank.
                    LUtils.e(e);
                }

                @Override
                public void onComplete() {

                }
            };

            RequestUserManager.getInstance().requestInviteCode(mContext, token).subscribe(observer);
        }
    }

    private void loadQrCode(QrCodeModel qrCodeModel) {
        // The overlays are laid out only when the poster reports a positive width and height. The
        // background image is loaded in either case.
        if (qrCodeModel.getWidth().intValue()>0 && qrCodeModel.getHeight().intValue()>0) {
            int widthSetting = qrCodeModel.getWidth();
            int heightSetting = qrCodeModel.getHeight();
            layoutSubView(widthSetting,heightSetting,qrCodeModel);
        }
        // Disk caching is off, so the poster image is not kept in Glide's disk cache between
        // visits.
        Glide.with(mActivity)
                .load(qrCodeModel.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(mBgImageView);
    }

    /**
     * Fits a poster of dwidth x dheight pixels into the space left on screen. It then moves the
     * name and QR views to the poster's coordinates, multiplied by the same scale factor.
     */
    private void layoutSubView(int dwidth,int dheight,QrCodeModel qrCodeModel) {

        int statusBarHeight = DensityUtil.getStatusBarHeight(mActivity);

        // The available box is the screen size minus 45dp on each side horizontally. Vertically it
        // is the screen height minus 84dp at top and bottom and minus the status bar.
        int width =      getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(mActivity,  45*2);
        int height = getResources().getDisplayMetrics().heightPixels - DensityUtil.dp2px(mActivity, 84*2) - statusBarHeight;

        System.out.println("width"+width+"height :"+height);

        // Scale the poster down to fit the available area, keeping its aspect ratio
        int targetWidth = dwidth > width ? width : dwidth;
        // Integer division truncates here. Example: a 1200x1800 poster in a 900x1400 box gives
        // targetWidth 900 and targetHeight 1800*900/1200 = 1350. That fits, so rate is 0.75.
        int targetHeight = dheight * targetWidth / dwidth;

        // If the poster is still too tall after fitting the width, the height becomes the limit
        // instead. Example: a 600x1600 poster in a 900x1400 box gives width 600 and height 1600,
        // which is over 1400. So height becomes 1400, width becomes 600*1400/1600 = 525, and rate
        // is 0.875. A poster smaller than the box is never enlarged.
        if (targetHeight > height) {
            targetHeight = height;
            targetWidth = dwidth * targetHeight / dheight;
        }
        // One factor converts poster pixels to on-screen pixels and is applied to every offset and
        // size below.
        double rate = (double)targetWidth/(double)dwidth;

        ViewGroup.LayoutParams layoutParams = mQrFrameLayout.getLayoutParams();
        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;
        mQrFrameLayout.setLayoutParams(layoutParams);

        // The name box comes from the poster's begin and end points. For example, begin X 100 and
        // end X 500 at rate 0.75 give nameX 75 and width 300. Only the width is applied; nameH is
        // only computed and logged.
        int nameX = (int)(qrCodeModel.getNameBeginX().intValue()*rate);
        int nameY = (int)(qrCodeModel.getNameBeginY().intValue()*rate);
        int nameW = (int)((qrCodeModel.getNameEndX()-qrCodeModel.getNameBeginX())*rate);
        int nameH = (int)((qrCodeModel.getNameEndY()-qrCodeModel.getNameBeginY())*rate);
        System.out.println("------------- name x:"+nameX+"  , y:"+nameY+"  , w:"+nameW+"  , h:"+nameH);
        DensityUtil.setLayout(mNameTextView, nameX, nameY);
        mNameTextView.setWidth(nameW);

        Integer qrPositionX,qrPositionY,qrCodeSize;
        // A missing QR position or size counts as 0, which puts the code at the frame's top-left
        // corner with zero size.
        qrPositionX = qrCodeModel.getQrPositionX()!=null?qrCodeModel.getQrPositionX().intValue():0;
        qrPositionY = qrCodeModel.getQrPositionY()!=null?qrCodeModel.getQrPositionY().intValue():0;
        qrCodeSize  = qrCodeModel.getQrCodeSize() !=null?qrCodeModel.getQrCodeSize().intValue() :0;

        int qrX = (int)(qrPositionX*rate);
        int qrY = (int)(qrPositionY*rate);
        int qrSize = (int)(qrCodeSize*rate);
        DensityUtil.setLayout(mQrCodeImageView, qrX, qrY);

        ViewGroup.LayoutParams qrCodePosition = mQrCodeImageView.getLayoutParams();
        qrCodePosition.width = qrSize;
        qrCodePosition.height = qrSize;
        mQrCodeImageView.setLayoutParams(qrCodePosition);
        UserModel userModel = CacheCenter.getInstance().getUserModel();
        if (!StringUtils.isNullOrEmpty(qrCodeModel.getQrCodeUrl())) {
            String qrUrl = qrCodeModel.getQrCodeUrl();
            if (userModel != null) {
                if (!StringUtils.isEmpty(userModel.getUsername())) {
                    // For a user with a username, the tid is appended straight after the base
                    // address with no separator. A base ending in "?" therefore becomes
                    // "...?uid=42".
                    qrUrl = qrCodeModel.getQrCodeUrl()+"uid="+userModel.getTid();
                }
            }

            // The QR bitmap is generated locally at 500 pixels, with the app icon as its logo.
            mQrCodeImageView.setImageBitmap(QRCode.createQRCodeWithLogo(qrUrl,500,BitmapFactory.decodeResource(getResources(), R.mipmap.qr_icon_40)));
        }

        if (userModel != null) {
            if (!StringUtils.isEmpty(userModel.getUsername())) {
                mNameTextView.setText(userModel.getUsername());
            }
        }
        // The color is stored without a '#', so "FF0000" becomes "#FF0000"; an empty value falls
        // back to white. The username text is set only when the user has one; otherwise the
        // layout's own text remains.
        mNameTextView.setTextColor(StringUtils.isEmpty(qrCodeModel.getNameColor())?Color.WHITE:Color.parseColor("#"+qrCodeModel.getNameColor()));
    }
}
