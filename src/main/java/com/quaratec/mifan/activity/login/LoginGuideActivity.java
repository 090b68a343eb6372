/*
 * Runs a first-launch guide screen with a two-page image banner, a tip line and two page dots,
 * plus login, register and skip buttons. The banner is built in code and added to the rlBanner
 * container. Its page-change callback swaps the tip text and which dot is highlighted. Each of the
 * three buttons first records the guide flag through rememberStar and then opens its screen.
 * onStart and onStop forward to the banner, so bannerView must be created in onCreate before those
 * run.
 */
package com.quaratec.mifan.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.view.YouthBannerView;

import java.util.ArrayList;
import java.util.Arrays;

public class LoginGuideActivity extends BusinessActivity {

    RelativeLayout rlBanner;

    TextView tvTipShow;

    ImageView ivPoint1;

    ImageView ivPoint2;

    Button btnLogin;

    Button btnRegister;

    Button btnSkip;

    /**
     * Passed to the banner through setHeightPercent, next to the fixed width and height below that
     * go to its constructor.
     */
    private float bannerHeightPercent = 0.56f;

    private float width = 1340;
    private float height = 1198;

    YouthBannerView bannerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_guide);
        rlBanner = (RelativeLayout) findViewById(R.id.rlBanner);
        tvTipShow = (TextView) findViewById(R.id.tvTipShow);
        ivPoint1 = (ImageView) findViewById(R.id.ivPoint1);
        ivPoint2 = (ImageView) findViewById(R.id.ivPoint2);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnSkip = (Button) findViewById(R.id.btnSkip);

        // The activity itself is the listener, and onClick routes the taps by view id.
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnSkip.setOnClickListener(this);

        bannerView = new YouthBannerView(mContext, width, height);
        bannerView.setHeightPercent(bannerHeightPercent);
        rlBanner.addView(bannerView);
        // Holds drawable resource ids rather than URLs, whatever the name. Their order fixes page
        // 0 and page 1, which onPageSelected maps to tip text and dots.
        ArrayList<Integer> imageUrl = new ArrayList<>();
        imageUrl.add(R.drawable.guide_banner_1);
        imageUrl.add(R.drawable.guide_banner_2);

        // One title for each of the two images in imageUrl, in the same order.
        bannerView.setBannerTitle(Arrays.asList(new String[]{"banner1", "banner2"}));
        bannerView.setData(imageUrl, onPageChangeListener, null);
    }


    /**
     * Only onPageSelected acts. Position 0 highlights the first dot and position 1 the second. Any
     * other position leaves the text and dots as they are.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                tvTipShow.setText("开启学习之门");
                ivPoint1.setImageResource(R.drawable.banner_point_select);
                ivPoint2.setImageResource(R.drawable.banner_point_unselect);

            } else if (position == 1) {
                tvTipShow.setText("用学习连接世界");
                ivPoint1.setImageResource(R.drawable.banner_point_unselect);
                ivPoint2.setImageResource(R.drawable.banner_point_select);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Runs before the id check, so the flag is stored for every click that reaches this
        // method, including skip.
        rememberStar();

        if (v.getId() == R.id.btnLogin) {
            OpenActivityHandler.OpenLoginPasswordActivity(mActivity);
        } else if (v.getId() == R.id.btnRegister) {
            OpenActivityHandler.OpenRegisterActivity(mActivity);
        } else if (v.getId() == R.id.btnSkip) {
            OpenActivityHandler.OpenMainActivity(mActivity);
        }
    }

    /**
     * Marks the guide as seen by storing "1" under key "M4".
     */
    public void rememberStar() {
        MapDBHelper mapDBHelper = MapDBHelper.getInstance();
        // If a row already exists for the key, it is reused so insertOrUpdate writes over it.
        // Otherwise a new bean is filled in and inserted.
        MapBean bean = mapDBHelper.getItemByKey(Keys.MAP_KEY_LOGIN_GUIDE_ISSHOW_M4);
        if (bean == null) {
            bean = new MapBean();
        }
        bean.key = Keys.MAP_KEY_LOGIN_GUIDE_ISSHOW_M4;
        bean.value = String.valueOf(Keys.TRUE);

        mapDBHelper.insertOrUpdate(bean);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the banner in step with the activity lifecycle, paired with the onStop forwarding
        // below.
        bannerView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        bannerView.onStop();
    }
}
