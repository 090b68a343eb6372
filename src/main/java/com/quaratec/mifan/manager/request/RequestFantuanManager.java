/*
 * Wraps each fantuan endpoint of FantuanApi in an RxJava Observable that makes the call on the io
 * scheduler and delivers the response on the Android main thread. Every method has the same shape:
 * Observable.just(1) supplies one trigger item, and subscribeOn(Schedulers.io()) runs that
 * emission and the flatMap function on a background thread.
 * observeOn(AndroidSchedulers.mainThread()) then moves the result and any error to the UI thread.
 * Arguments are captured as final values and passed to FantuanApi unchanged, with no validation or
 * conversion here. The request methods are static, so they can be called without getInstance, and
 * they share no state.
 */
package com.quaratec.mifan.manager.request;

import android.content.Context;

import com.quaratec.mifan.api.FantuanApi;
import com.quaratec.mifan.model.ApplyModel;
import com.quaratec.mifan.model.CountFantuanModel;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.mifan.model.HotArticleModel;
import com.quaratec.mifan.model.MemberModel;
import com.quaratec.mifan.model.RankModel;
import com.quaratec.mifan.model.RecommendModel;
import com.quaratec.mifan.model.bo.FoundHomeBo;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RequestFantuanManager {

    private static RequestFantuanManager instance;

    /**
     * Creates a shared instance lazily. The static request methods below never use it.
     */
    public static RequestFantuanManager getInstance() {
        if (instance == null) {
            instance = new RequestFantuanManager();
        }
        return instance;
    }

    /**
     * Creates a fantuan from the image URL, title, type, intro, and dictionary id and name. The
     * returned Observable is cold, so the create call happens once per subscription: subscribing
     * twice sends two create requests.
     */
    public static Observable<BaseResponseBean<FantuanModel>> requestCreate(final Context context, final String token,
                                                          final String  imageUrl, final String  title, final String  type,
                                                          final String  intro, final String  fkDictTid, final String  fkDictName) {

        // The value 1 only triggers flatMap and is never read. Because subscribeOn comes before
        // flatMap, the FantuanApi call runs on an io thread. observeOn at the end affects only
        // what follows it, so the subscriber's callbacks run on the main thread.
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean<FantuanModel>>>() {
                    @Override
                    public Observable<BaseResponseBean<FantuanModel>> apply(@NonNull Integer integer) throws Exception {
                        // An exception thrown here, or an error from the Observable that
                        // FantuanApi.create returns, reaches the subscriber as onError on the main
                        // thread.
                        return FantuanApi.create(context, token, imageUrl, title, type, intro, fkDictTid, fkDictName);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes the same fields as requestCreate plus fkFantuanTid, which names the fantuan to change.
     * All values are forwarded to FantuanApi.update in the order shown, so argument order must
     * match that method.
     */
    public static Observable<BaseResponseBean<FantuanModel>> requestUpdate(final Context context, final String token,
                          final String fkFantuanTid, final String  imageUrl, final String  title, final String  type,
                          final String  intro, final String  fkDictTid, final String  fkDictName) {

        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean<FantuanModel>>>() {
                    @Override
                    public Observable<BaseResponseBean<FantuanModel>> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.update(context, token, fkFantuanTid, imageUrl, title, type, intro, fkDictTid, fkDictName);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches one fantuan by fkFantuanTid. The response wraps a single FantuanModel rather than an
     * array.
     */
    public static Observable<BaseResponseBean<FantuanModel>> requestInfo(final Context context, final String token,
                          final String fkFantuanTid) {

        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean<FantuanModel>>>() {
                    @Override
                    public Observable<BaseResponseBean<FantuanModel>> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.info(context, token, fkFantuanTid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * limit and page are strings and are forwarded as given, so the caller does any paging
     * arithmetic and number formatting. The response wraps an array of FantuanModel.
     */
    public static Observable<BaseResponseArrayBean<FantuanModel>> requestList(final Context context, final String token,
                                                                 final String limit, final String page) {

        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseArrayBean<FantuanModel>>>() {
                    @Override
                    public Observable<BaseResponseArrayBean<FantuanModel>> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.list(context, token, limit, page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Paged the same way as requestList, but the items are CountFantuanModel values from
     * FantuanApi.countList.
     */
    public static Observable<BaseResponseArrayBean<CountFantuanModel>> requestCountList(final Context context, final String token,
                                                                 final String limit, final String page) {

        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseArrayBean<CountFantuanModel>>>() {
                    @Override
                    public Observable<BaseResponseArrayBean<CountFantuanModel>> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.countList(context, token, limit, page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls FantuanApi.destory for fkFantuanTid. The raw BaseResponseBean type carries no typed
     * payload, so callers get no model object back.
     */
    public static Observable<BaseResponseBean> requestDestory(final Context context, final String token,
                                                                    final String fkFantuanTid) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean>>() {
                    @Override
                    public Observable<BaseResponseBean> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.destory(context, token, fkFantuanTid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Forwards fkFantuanTid with the mobile number, area code and SMS code to FantuanApi.apply.
     * The SMS code is only passed along here and is not checked.
     */
    public static Observable<BaseResponseBean> requestApply(final Context context, final String token,
                                                            final String fkFantuanTid, final String mobile,
                                                            final String areaCode, final String smsCode) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean>>() {
                    @Override
                    public Observable<BaseResponseBean> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.apply(context, token, fkFantuanTid, mobile, areaCode, smsCode);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Acts on one application identified by fkApplyTid. handleStatus is a string forwarded as is,
     * and no check on its value is made here.
     */
    public static Observable<BaseResponseBean> requestHandleApply(final Context context, final String token,
                                                                  final String fkApplyTid, final String handleStatus) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean>>() {
                    @Override
                    public Observable<BaseResponseBean> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.handleApply(context, token, fkApplyTid, handleStatus);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Pages through ApplyModel items with the same string limit and page convention as
     * requestList.
     */
    public static Observable<BaseResponseArrayBean<ApplyModel>> requestApplyList(final Context context, final String token,
                                                                 final String limit, final String page) {

        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseArrayBean<ApplyModel>>>() {
                    @Override
                    public Observable<BaseResponseArrayBean<ApplyModel>> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.applyList(context, token, limit, page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls FantuanApi.out keyed by a fantuan id. requestRemove, by contrast, is keyed by a member
     * id.
     */
    public static Observable<BaseResponseBean> requestOut(final Context context, final String token,
                                                              final String fkFantuanTid) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean>>() {
                    @Override
                    public Observable<BaseResponseBean> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.out(context, token, fkFantuanTid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends only the token and fkMemberTid to FantuanApi.remove. No fantuan id is passed.
     */
    public static Observable<BaseResponseBean> requestRemove(final Context context, final String token,
                                                                  final String fkMemberTid) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean>>() {
                    @Override
                    public Observable<BaseResponseBean> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.remove(context, token, fkMemberTid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 请求团员列表
     * @param context
     * @param token
     * @param fkFantuanTid
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseArrayBean<MemberModel>> requestMemberList(final Context context, final String token,
                                                                          final String fkFantuanTid,
                                                                          final String limit, final String page) {

        // fkFantuanTid selects the fantuan whose members are listed. limit and page are forwarded
        // unchanged as strings.
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseArrayBean<MemberModel>>>() {
                    @Override
                    public Observable<BaseResponseArrayBean<MemberModel>> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.memberList(context, token, fkFantuanTid, limit, page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 请求推荐列表
     * @param context
     * @param token
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseArrayBean<RecommendModel>> requestRecommend(final Context context, final String token,
                                                                         final String limit, final String page) {

        // Recommendations are paged by limit and page only, with no fantuan id.
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseArrayBean<RecommendModel>>>() {
                    @Override
                    public Observable<BaseResponseArrayBean<RecommendModel>> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.recommend(context, token, limit, page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 请求热门文章列表
     * @param context
     * @param token
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseArrayBean<HotArticleModel>> requestHotArticle(final Context context, final String token,
                                                                         final String limit, final String page) {

        // Has the same paging shape as requestRecommend, backed by FantuanApi.hotArticle.
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseArrayBean<HotArticleModel>>>() {
                    @Override
                    public Observable<BaseResponseArrayBean<HotArticleModel>> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.hotArticle(context, token, limit, page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 排名
     * @param context
     * @param token
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseArrayBean<RankModel>> requestRank(final Context context, final String token,
                                                                                 final String limit, final String page) {

        // Ranking is paged the same way, through FantuanApi.rank.
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseArrayBean<RankModel>>>() {
                    @Override
                    public Observable<BaseResponseArrayBean<RankModel>> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.rank(context, token, limit, page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the list methods, this returns a single FoundHomeBo wrapped in BaseResponseBean
     * rather than an array bean, even though it takes limit and page.
     */
    public static Observable<BaseResponseBean<FoundHomeBo>> requestHome(final Context context, final String token,
                                                                    final String limit, final String page) {

        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean<FoundHomeBo>>>() {
                    @Override
                    public Observable<BaseResponseBean<FoundHomeBo>> apply(@NonNull Integer integer) throws Exception {
                        return FantuanApi.home(context, token, limit, page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
