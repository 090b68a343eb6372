/*
 * Wraps AppApi's album, learning, exam and check-in endpoints as RxJava streams. Each request
 * method starts from Observable.just(1) on the io scheduler and calls AppApi inside flatMap, so
 * the network call runs on an io thread when the stream is subscribed, not when the method is
 * called. Most methods deliver results on the Android main thread through observeOn;
 * requestGetHome and requestGetHomeList add no observeOn. getHomeKey and saveHomeInfo store a home
 * response as JSON in the MapDBHelper table, under a key built from its paging arguments.
 */
package com.quaratec.mifan.manager.request;

import android.content.Context;

import com.google.gson.Gson;
import com.quaratec.mifan.api.AppApi;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.model.AlbumInfoModel;
import com.quaratec.mifan.model.AlbumModel;
import com.quaratec.mifan.model.AlbumTestModel;
import com.quaratec.mifan.model.HomeModel;
import com.quaratec.mifan.model.HomeV101Model;
import com.quaratec.mifan.model.StartLearningModel;
import com.quaratec.mifan.model.TestResultModel;
import com.quaratec.mifan.model.bo.AlbumActBo;
import com.quaratec.mifan.model.bo.HomeBo;
import com.quaratec.mifan.model.bo.LearnAlbumBo;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RequestAlbumManager {

    /**
     * Created by getInstance on first call and reused afterwards; the class holds no other state.
     */
    private static RequestAlbumManager instance;


    public static RequestAlbumManager getInstance() {
        if (instance == null) {
            instance = new RequestAlbumManager();
        }

        return instance;
    }

    /**
     * 课首页
     *
     * @param limit
     * @param page
     * @param level
     */
    public ObservableSource<BaseResponseBean<HomeModel>> requestGetHome(
            Context context, int limit, int page, String level) {
        // The token is read from CacheCenter when this method is called, not when the stream is
        // subscribed, so a token stored in between is not used.
        String token = CacheCenter.getInstance().getToken();
        // just(1) only provides a trigger value; flatMap ignores the integer and makes the real
        // request.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseBean<HomeModel>>>() {

                    @Override
                    public ObservableSource<BaseResponseBean<HomeModel>> apply(@NonNull Integer i) throws Exception {
                        // No observeOn follows, so the subscriber gets the response on whatever
                        // thread the AppApi observable emits on.
                        return AppApi.getHome(context, limit, page, level, token);
                    }
                });
    }

    /**
     * 课列表首页
     *
     * @param limit
     * @param page
     * @param level
     */
    public ObservableSource<BaseResponseArrayBean<AlbumModel>> requestGetHomeList(
            Context context, int limit, int page, String level) {
        String token = CacheCenter.getInstance().getToken();
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseArrayBean<AlbumModel>>>() {

                    @Override
                    public ObservableSource<BaseResponseArrayBean<AlbumModel>> apply(@NonNull Integer i) throws Exception {
                        // Same token handling and threading as requestGetHome, but the response is
                        // a list wrapper of AlbumModel.
                        return AppApi.getHomeList(context, limit, page, level, token);
                    }
                });
    }

    /**
     * 获取课程列表
     *
     * @param limit
     * @param page
     * @param fkDictTid
     */
    public ObservableSource<BaseResponseArrayBean<AlbumModel>> requestGetAlbumList(
            Context context, int limit, int page, String fkDictTid) {

        // Unlike the home calls, no token is sent; fkDictTid is passed as given and results are
        // switched to the main thread.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseArrayBean<AlbumModel>>>() {

                    @Override
                    public ObservableSource<BaseResponseArrayBean<AlbumModel>> apply(@NonNull Integer i) throws Exception {
                        return AppApi.getAlbumList(context, limit, page, fkDictTid);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取课程详情
     *
     * @param fkAlbumTid
     */
    public ObservableSource<BaseResponseBean<AlbumInfoModel>> requestGetAlbumInfo(
            Context context, long fkAlbumTid) {

        // Sends only the album id, with no token, and returns a single AlbumInfoModel on the main
        // thread.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseBean<AlbumInfoModel>>>() {

                    @Override
                    public ObservableSource<BaseResponseBean<AlbumInfoModel>> apply(@NonNull Integer i) throws Exception {
                        return AppApi.getAlbumInfo(context, fkAlbumTid);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取活动详情
     *
     * @param fkActTid
     */
    public ObservableSource<BaseResponseBean<AlbumActBo>> requestGetAlbumActInfo(
            Context context, long fkActTid) {

        // Looks up one activity by fkActTid, also without a token.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseBean<AlbumActBo>>>() {

                    @Override
                    public ObservableSource<BaseResponseBean<AlbumActBo>> apply(@NonNull Integer i) throws Exception {
                        return AppApi.getAlbumActInfo(context, fkActTid);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 播放
     */
    public ObservableSource<BaseResponseBean> requestGetActPlay(
            Context context, long fkAlbumTid, long fkActTid, String token) {
        // The response is an untyped BaseResponseBean, and the caller passes the token in
        // explicitly rather than having it read from CacheCenter.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseBean>>() {

                    @Override
                    public ObservableSource<BaseResponseBean> apply(@NonNull Integer i) throws Exception {
                        return AppApi.getActPlay(context, fkAlbumTid, fkActTid, token);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 增加学习记录
     *
     * @param fkAlbumTid
     * @param fkActTid
     * @param token
     */
    public ObservableSource<BaseResponseBean> requestAddLearningRecrod(
            Context context, long fkAlbumTid, long fkActTid, String token) {
        // Takes the same album and activity ids as requestGetActPlay and forwards them unchanged
        // to AppApi.addLearningRecrod.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseBean>>() {

                    @Override
                    public ObservableSource<BaseResponseBean> apply(@NonNull Integer i) throws Exception {
                        return AppApi.addLearningRecrod(context, fkAlbumTid, fkActTid, token);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 完成学习记录
     *
     * @param fkAlbumTid
     * @param fkActTid
     * @param token
     */
    public ObservableSource<BaseResponseBean> requestFinishLearningRecrod(
            Context context, long fkAlbumTid, long fkActTid, String token) {
        // Uses the same ids as requestAddLearningRecrod, but the two are separate streams, so the
        // caller must subscribe them in the order it needs.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseBean>>() {

                    @Override
                    public ObservableSource<BaseResponseBean> apply(@NonNull Integer i) throws Exception {
                        return AppApi.finishLearningRecrod(context, fkAlbumTid, fkActTid, token);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 开始学习
     *
     * @param fkAlbumTid
     * @param token
     */
    public ObservableSource<BaseResponseBean<StartLearningModel>> requestStartLearning(
            Context context, long fkAlbumTid, String token) {
        // Returns a StartLearningModel for the album; as with every method here, nothing is sent
        // until the returned source is subscribed.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseBean<StartLearningModel>>>() {

                    @Override
                    public ObservableSource<BaseResponseBean<StartLearningModel>> apply(@NonNull Integer i) throws Exception {
                        return AppApi.startLearning(context, fkAlbumTid, token);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取考试题
     *
     * @param fkAlbumTid
     * @param token
     */
    public ObservableSource<BaseResponseArrayBean<AlbumTestModel>> requestExam(
            Context context, long fkAlbumTid, String token) {
        // Fetches the exam questions for one album as a list wrapper of AlbumTestModel.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseArrayBean<AlbumTestModel>>>() {

                    @Override
                    public ObservableSource<BaseResponseArrayBean<AlbumTestModel>> apply(@NonNull Integer i) throws Exception {
                        return AppApi.exam(context, fkAlbumTid, token);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 测试用户结果
     *
     * @param fkAlbumTid
     * @param testResult
     * @param token
     */
    public ObservableSource<BaseResponseBean<TestResultModel>> requestTestLearning(
            Context context, long fkAlbumTid, String testResult, String token) {
        // testResult is forwarded unchanged as a string to AppApi.testLearning along with the
        // album id and token.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseBean<TestResultModel>>>() {

                    @Override
                    public ObservableSource<BaseResponseBean<TestResultModel>> apply(@NonNull Integer i) throws Exception {
                        return AppApi.testLearning(context, fkAlbumTid, testResult, token);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取学习记录
     *
     * @param limit
     * @param page
     * @param token
     */
    public ObservableSource<BaseResponseArrayBean<LearnAlbumBo>> requestLearningRecord(
            Context context, String token, String limit, String page) {
        // The parameter order is token, limit, page, and limit and page are strings, unlike the
        // int paging of the home calls.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseArrayBean<LearnAlbumBo>>>() {

                    @Override
                    public ObservableSource<BaseResponseArrayBean<LearnAlbumBo>> apply(@NonNull Integer i) throws Exception {
                        return AppApi.learningRecord(context, token, limit, page);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 课首页V1.0.1
     */
    public ObservableSource<BaseResponseBean<HomeV101Model>> requestHomeV101(
            Context context, String token) {
        // Takes only a token, with no paging, and returns a single HomeV101Model.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseBean<HomeV101Model>>>() {

                    @Override
                    public ObservableSource<BaseResponseBean<HomeV101Model>> apply(@NonNull Integer i) throws Exception {
                        return AppApi.homeV101(context, token);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 课列表首页V1.0.1
     */
    public ObservableSource<BaseResponseArrayBean<HomeBo>> requestHomeListV101(
            Context context, String token) {
        // List counterpart of requestHomeV101, returning HomeBo items for the same token.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseArrayBean<HomeBo>>>() {

                    @Override
                    public ObservableSource<BaseResponseArrayBean<HomeBo>> apply(@NonNull Integer i) throws Exception {
                        return AppApi.homeListV101(context, token);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 课签到
     *
     * @param token
     */
    public ObservableSource<BaseResponseBean> requestCheckin(
            Context context, String token) {
        // The token is the only argument sent, and the response is an untyped BaseResponseBean.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseBean>>() {

                    @Override
                    public ObservableSource<BaseResponseBean> apply(@NonNull Integer i) throws Exception {
                        return AppApi.checkin(context, token);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 检查是否签到
     *
     * @param token
     */
    public ObservableSource<BaseResponseBean> requestCheck(
            Context context, String token) {
        // Has the same token-only argument and untyped response as requestCheckin.
        return Observable.just(1)
                .subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseBean>>() {

                    @Override
                    public ObservableSource<BaseResponseBean> apply(@NonNull Integer i) throws Exception {
                        return AppApi.check(context, token);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取缓存key
     *
     * @param limit
     * @param page
     * @param level
     */
    public static String getHomeKey(int limit, int page, String level) {

        // Example: limit 10, page 1 and level "2" give Keys.MAP_KEY_HOME_M6 + "_10_1_2"; a null
        // level is concatenated as "null". Each distinct combination of paging and level gets its
        // own cache entry.
        return Keys.MAP_KEY_HOME_M6 + "_" + limit
                + "_" + page + "_" + level;
    }

    /**
     * 保存首页信息
     *
     * @param limit
     * @param page
     * @param level
     * @param baseBean
     */
    public static void saveHomeInfo(
            int limit, int page, String level
            , BaseResponseBean<HomeModel> baseBean) {

        // Does nothing when the response or its data is null; otherwise only the HomeModel is
        // serialized, not the whole response.
        if (baseBean != null) {
            HomeModel homeModel = baseBean.getData();
            if (homeModel != null) {
                String keys = getHomeKey(limit, page, level);
                Gson gson = new Gson();
                String appConfig = gson.toJson(homeModel);

                MapDBHelper mapDBHelper = MapDBHelper.getInstance();
                // An existing row for the key is reused, otherwise a new MapBean is made; either
                // way key and value are set before insertOrUpdate, so the entry holds the latest
                // response. To read it back, call getHomeKey with the same limit, page and level.
                MapBean mapBean = mapDBHelper.getItemByKey(keys);
                if (mapBean == null) {
                    mapBean = new MapBean();
                }
                mapBean.key = keys;
                mapBean.value = appConfig;
                mapDBHelper.insertOrUpdate(mapBean);
            }
        }
    }


}
