/*
 * Process-wide cache for the user, the session token and the app config. Each is held in a field
 * and backed by a JSON row in the MapDBHelper key-value table. Getters load lazily: while the
 * field is null they read the row and parse it with Gson, otherwise they return the field. Update
 * methods set the field and write the JSON back. Login means only a non-empty stored token. The
 * class also throttles and runs message syncing, opens screens from a jump JSON, and keeps a
 * check-in flag filled from a network reply.
 */
package com.quaratec.mifan.db;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.handler.MessageDbHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.db.model.MessageBean;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestAlbumManager;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.AppConfigModel;
import com.quaratec.mifan.model.TokenModel;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.mifan.utils.CalendarUtils;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.bean.PageListBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CacheCenter {

    /**
     * A null here means the value was never loaded or has been cleared, so the next getter reads
     * the database again.
     */
    private UserModel userModel;
    private TokenModel tokenModel;
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static CacheCenter instance;
    /**
     * Written only by the reply handler in reqeustCheckinCheck, so it stays false until a
     * successful check reports a non-zero status.
     */
    public boolean checkinStatus = false;
    private AppConfigModel appConfigModel;
    /**
     * Name of the map row that isCanShowUpdate reads; the stored value must be a millisecond count
     * written as text.
     */
    public static String ShowUpdateVersionDateKey = "ShowUpdateVersionDateKey";

    public static CacheCenter getInstance() {
        if (instance == null) {
            instance = new CacheCenter();
        }

        return instance;
    }

    // 判断是否已经登录
    public boolean isLogin() {
        // A missing or empty token counts as logged out; the user model is not consulted at all.
        if (!StringUtils.isEmpty(getToken())) {
            return true;
        }

        return false;
    }

    /**
     * Returns 0 when no user model is cached or stored.
     */
    public long getUserTid() {
       if (getUserModel() != null) {
           return getUserModel().getTid();
       }
        return 0;
    }

    /**
     * 检查是否登录
     */
    public boolean checkLogin(Activity activity) {
        // When there is no token it opens the password login screen and returns false, so callers
        // can stop their own action.
        if (StringUtils.isEmpty(getToken())) {
            OpenActivityHandler.OpenLoginPasswordActivity(activity,true);
            return  false;
        }

        return  true;
    }

    public UserModel getUserModel() {
        // Only a null field triggers the lookup. If the row is missing the method returns null and
        // will query the database again on the next call.
        if (userModel == null) {
            Gson gson = new Gson();
            MapBean mapBean = MapDBHelper.getInstance().getItemByKey(Keys.MAP_KEY_USER_BEAN_M1);
            if (mapBean != null) {
                String userJson = mapBean.getValue();
                userModel = gson.fromJson(userJson, UserModel.class);
            }
        }

        return userModel;
    }

    public void updateUserModel(UserModel user) {
        // A null argument leaves both the cached and the stored user unchanged; clearnCacheData is
        // the only way to remove them.
        if (user == null) return;
        userModel = user;

        if (userModel == null) return;
        Gson gson = new Gson();
        String userJson = gson.toJson(userModel);
        MapDBHelper mapDBHelper = MapDBHelper.getInstance();
        MapBean mapBean = mapDBHelper.getItemByKey(Keys.MAP_KEY_USER_BEAN_M1);
        // Fetching the existing row first means insertOrUpdate receives the saved M1 row whenever
        // there is one.
        if (mapBean == null) {
            mapBean = new MapBean();
        }
        mapBean.key = Keys.MAP_KEY_USER_BEAN_M1;
        mapBean.value = userJson;
        mapDBHelper.insertOrUpdate(mapBean);
    }

    /**
     * Shares the tokenModel field with getTokenModel, so whichever of the two runs first loads it.
     * Returns null when no token row exists.
     */
    public String getToken() {
        if (tokenModel == null) {
            Gson gson = new Gson();
            MapBean mapBean = MapDBHelper.getInstance().getItemByKey(Keys.MAP_KEY_TOKEN_BEAN_M7);
            if (mapBean != null) {
                String tokenJson = mapBean.getValue();
                tokenModel = gson.fromJson(tokenJson, TokenModel.class);
            }
        }

        return tokenModel == null ? null :tokenModel.getToken();
    }


    public TokenModel getTokenModel() {
        if (tokenModel == null) {
            Gson gson = new Gson();
            MapBean mapBean = MapDBHelper.getInstance().getItemByKey(Keys.MAP_KEY_TOKEN_BEAN_M7);
            if (mapBean != null) {
                String tokenJson = mapBean.getValue();
                tokenModel = gson.fromJson(tokenJson, TokenModel.class);
            }
        }

        return tokenModel;
    }

    public void updateTokenModel(TokenModel token) {
        // Follows the same pattern as updateUserModel, here under key M7; a null token is ignored
        // rather than cleared.
        if (token == null) return;
        tokenModel = token;

        if (tokenModel == null) return;
        Gson gson = new Gson();
        String tokenJson = gson.toJson(tokenModel);
        MapDBHelper mapDBHelper = MapDBHelper.getInstance();
        MapBean mapBean = mapDBHelper.getItemByKey(Keys.MAP_KEY_TOKEN_BEAN_M7);
        if (mapBean == null) {
            mapBean = new MapBean();
        }
        mapBean.key = Keys.MAP_KEY_TOKEN_BEAN_M7;
        mapBean.value = tokenJson;
        mapDBHelper.insertOrUpdate(mapBean);
    }

    /**
     * Same lazy load as the user, under key M2; the config survives clearnCacheData.
     */
    public AppConfigModel getAppConfigModel() {
        if (appConfigModel == null) {
            Gson gson = new Gson();
            MapBean mapBean = MapDBHelper.getInstance().getItemByKey(Keys.MAP_KEY_APP_CONFIG_M2);
            if (mapBean != null) {
                String appConfigJson = mapBean.getValue();
                appConfigModel = gson.fromJson(appConfigJson, AppConfigModel.class);
            }
        }

        return appConfigModel;
    }

    public void updateAppConfigModel(AppConfigModel appConfig) {
        if (appConfig == null) return;
        appConfigModel = appConfig;

        if (appConfigModel == null) return;
        Gson gson = new Gson();
        String appConfigJson = gson.toJson(appConfigModel);
        MapDBHelper mapDBHelper = MapDBHelper.getInstance();
        MapBean mapBean = mapDBHelper.getItemByKey(Keys.MAP_KEY_APP_CONFIG_M2);
        if (mapBean == null) {
            mapBean = new MapBean();
        }
        mapBean.key = Keys.MAP_KEY_APP_CONFIG_M2;
        mapBean.value = appConfigJson;
        mapDBHelper.insertOrUpdate(mapBean);
    }

    // 清除缓存数据
    public void clearnCacheData() {
        // Removes only the user and token rows, so app config, saved messages and per-user message
        // keys stay. Nulling both fields is required: without it getToken would keep returning the
        // old token and isLogin would stay true.
        MapDBHelper mapDBHelper = MapDBHelper.getInstance();
        mapDBHelper.removeItemByKey(Keys.MAP_KEY_USER_BEAN_M1);
        mapDBHelper.removeItemByKey(Keys.MAP_KEY_TOKEN_BEAN_M7);
        userModel = null;
        tokenModel = null;
    }

    /**
     * 更新消息列表数据
     */
    public void updateMessageList(Context context) {
        // Runs only when logged in with a user model present. All three keys carry the user's tid,
        // so each user on one device keeps separate sync state.
        if (isLogin()) {
            UserModel userModel = getUserModel();
            if (userModel != null) {
                final String messageKey = "MessageKey_"+getUserModel().getTid();
                final String messageNewKey = "MessageNewKey_"+getUserModel().getTid();

                // The throttle allows a request only when more than 60 seconds have passed since
                // the stored request time. For example, stored 10:00:00 and now 10:00:45 gives dis
                // 45, so it returns early. Now 10:01:30 gives 90, so 10:01:30 is stored and the
                // sync continues. With no stored time it stores now and continues.
                boolean canRequest = true;
                String messageRequestTimeKey = "messageReqTimeKey_"+getUserModel().getTid();
                MapDBHelper mapDBHelper = MapDBHelper.getInstance();
                MapBean reqeustTimeBean = mapDBHelper.getItemByKey(messageRequestTimeKey);
                // The stored text has second resolution, so parsing it back drops the
                // milliseconds.
                SimpleDateFormat formatter   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date now = new Date();
                if (reqeustTimeBean != null) {
                    try {
                        String reqTime = reqeustTimeBean.getValue();
                        Date reqData = formatter.parse(reqTime);
                        long dis = (now.getTime() - reqData.getTime()) / 1000;
                        if (dis <= 60) {
                            canRequest = false;
                        } else {
                            reqeustTimeBean.setKey(messageRequestTimeKey);
                            reqeustTimeBean.setValue(formatter.format(now));
                            mapDBHelper.insertOrUpdate(reqeustTimeBean);
                        }
                        LUtils.i("=============请求的间隔时间："+dis);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    reqeustTimeBean = new MapBean();
                    reqeustTimeBean.setKey(messageRequestTimeKey);
                    reqeustTimeBean.setValue(formatter.format(now));
                    mapDBHelper.insertOrUpdate(reqeustTimeBean);

                }
                if (!canRequest) return;
                // synTime is the last message time saved under messageKey, or null before the
                // first successful sync.
                String time = null;
                MapBean mapBean = mapDBHelper.getItemByKey(messageKey);
                if (mapBean != null) {
                    time = mapBean.getValue();
                }
                final String synTime = time;
                String token = getToken();
                // When offline it shows a toast and skips the request. The request time was
                // already stored, so a retry within 60 seconds also returns early.
                if (!NetWorkUtils.isNetConnect(context)) {
                    TUtils.showShort(context, context.getResources().getString(R.string.network_off));
                } else {
                    // lastTid is passed as null, so each sync is driven by synTime alone.
                    RequestUserManager.getInstance().requestMessageList(context, token, synTime, null).subscribe(new Observer<BaseResponseBean<PageListBean<MessageBean>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BaseResponseBean<PageListBean<MessageBean>> messageBeanBaseResponseArrayBean) {
                            PageListBean<MessageBean> pageBean = messageBeanBaseResponseArrayBean.getData();
                            if (pageBean != null) {
                                List<MessageBean> dataList = pageBean.getList();
                                // An empty or missing list writes nothing, so synTime and the
                                // new-message flag keep their old values.
                                if (dataList != null && dataList.size() > 0) {
                                    SimpleDateFormat formatter   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // Only the first item's createTime becomes the next synTime.
                                    // It is stored as epoch milliseconds in text form, so a Date
                                    // whose getTime() is 1000 is saved as "1000".
                                    String createTime = dataList.get(0).getCreateTime();
                                    try {
                                        MapDBHelper mapDBHelper = MapDBHelper.getInstance();
                                        Date crateData = formatter.parse(createTime);
                                        String lastTime = crateData.getTime()+"";

                                        // 将最后消息时间内容存入
                                        MapBean messageKeyBean = mapDBHelper.getItemByKey(messageKey);
                                        if (messageKeyBean == null) {
                                            messageKeyBean = new MapBean();
                                        }
                                        messageKeyBean.key = messageKey;
                                        messageKeyBean.value = lastTime;
                                        mapDBHelper.insertOrUpdate(messageKeyBean);

                                        // 将新消息标记存入
                                        MapBean messageNewBean = mapDBHelper.getItemByKey(messageNewKey);
                                        if (messageNewBean == null) {
                                            messageNewBean = new MapBean();
                                        }
                                        messageNewBean.key = messageNewKey;
                                        // The flag "1" is written whenever the reply holds at
                                        // least one message, even if every one was already stored.
                                        messageNewBean.value = "1";
                                        mapDBHelper.insertOrUpdate(messageNewBean);

                                        // 存入数据库
                                        for (int i = 0; i < dataList.size(); i++) {
                                            MessageBean bean = dataList.get(i);
                                            if (MessageDbHelper.getInstance().insertOrUpdate(bean) == -1) {
                                                LUtils.i("--------  数据保存失败"+bean.getTid()+" content  " + bean.getContent());
                                            } else {
                                                LUtils.i("++++++++  数据保存成功"+bean.getTid()+" content  " + bean.getContent());
                                            }
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only logged, and nothing in the database changes.
                            LUtils.e(e);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }
            }
        }
    }


    /**
     * jumpJson is an object with "op". Only "jump" acts, chosen by "view": vip, web (reads "url")
     * or album (reads "fkAlbumTid"). toString() on a JSON string keeps its quotes, which replace
     * strips. A missing key makes get() return null, and toString() then throws; a missing or null
     * album id is ignored. Null or empty input does nothing.
     */
    public void JumpScene(final Activity activity, String jumpJson) {
        if (!StringUtils.isEmpty(jumpJson)) {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(jumpJson).getAsJsonObject();
            String op = obj.get("op").toString().replace("\"","");
            if (op.equals("jump")) {
                String view = obj.get("view").toString().replace("\"","");
                if (view.equals("vip")) {
                    OpenActivityHandler.OpenBuyVipActivity(activity);
                } else if (view.equals("web")) {
                    String url = obj.get("url").toString().replace("\"","");;
                    OpenActivityHandler.OpenCommonWebActivity(activity,"米饭课堂", url);
                } else if (view.equals("album")) {
                    JsonElement albumTidElement = obj.get("fkAlbumTid");
                    String fkAlbumTid = albumTidElement == null || albumTidElement.isJsonNull() ? null : albumTidElement.toString().replace("\"","");
                    if (fkAlbumTid != null) {
                        // Long.parseLong needs an integer: 42 or "42" works once the quotes are
                        // stripped, but 42.5 throws NumberFormatException.
                        Long albumTid = Long.parseLong(fkAlbumTid);
                        OpenActivityHandler.OpenCourseDetailActivity(activity,albumTid,2);
                    }
                }
            }

        }
    }

    /**
     * Compares today's value from CalendarUtils.toDateOnly, in milliseconds, with the stored
     * value. It allows the prompt only when today is strictly greater, and returns true when no
     * row exists.
     */
    public boolean isCanShowUpdate() {
        //先判断当前的日期
        boolean can = true;
        MapDBHelper mapDBHelper = MapDBHelper.getInstance();
        MapBean keyBean = mapDBHelper.getItemByKey(ShowUpdateVersionDateKey);
        if (keyBean != null) {
            // A stored value that isn't a number makes Long.parseLong throw.
            long lastShowTime = Long.parseLong(keyBean.getValue().toString());
            long today = CalendarUtils.toDateOnly(Calendar.getInstance()).getTimeInMillis();
            if (today <= lastShowTime) {
                can = false;
            }
        }

        return can;
    }


    /**
     * Fire-and-forget: checkinStatus changes only when the reply arrives, so a caller reading it
     * right after this call still sees the old value.
     */
    public void reqeustCheckinCheck(Context context) {
        RequestAlbumManager.getInstance().requestCheck(context, getToken())
                .subscribe(new Observer<BaseResponseBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponseBean baseResponseBean) {
                        // Only code "0" updates the flag. The data must then be a numeric String,
                        // where 0 means false and any other number means true; other codes and
                        // errors leave the flag unchanged.
                        if (Integer.parseInt(baseResponseBean.getCode()) == 0) {
                            int status = Integer.parseInt((String)baseResponseBean.getData());
                            if (status == 0) {
                                checkinStatus = false;
                            } else {
                                checkinStatus = true;
                            }
                        }
                    }


                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
