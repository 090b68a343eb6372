/*
 * Wraps each user-account call of UserApi (register, login, profile, passwords, answers, logout,
 * upload token, invite code, messages) in an RxJava chain that runs it on the io scheduler and
 * hands the result to the Android main thread. One shared instance from getInstance serves all
 * callers and keeps no state besides itself. Every method returns a cold source, so nothing
 * reaches UserApi until it is subscribed. Each subscription makes a fresh UserApi call, because
 * Observable.just re-emits for every subscriber.
 */
package com.quaratec.mifan.manager.request;

import android.content.Context;

import com.quaratec.mifan.api.UserApi;
import com.quaratec.mifan.db.model.MessageBean;
import com.quaratec.mifan.model.QrCodeModel;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.mifan.model.bo.RegisterBo;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.bean.PageListBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Holds no per-request data; all arguments travel inside the anonymous functions each method
 * builds, so one instance can serve every screen.
 */
public class RequestUserManager {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static RequestUserManager instance;

    /**
     * Returns the shared instance, building it only while the field is still null; later calls get
     * the same object.
     */
    public static RequestUserManager getInstance() {
        if (instance == null) {
            instance = new RequestUserManager();
        }
        return instance;
    }

    /**
     * Builds a cold source for account registration; the four account fields are captured by the
     * inner function and passed unchanged to UserApi.register when a subscriber arrives.
     */
    public ObservableSource<BaseResponseBean<RegisterBo>> requestRegister(final Context context,
                                                                          final String areaCode,
                                                                          final String mobile,
                                                                          final String password,
                                                                          final String smsCode) {
        // The value 1 is only a trigger. subscribeOn makes it emit on the io thread, which moves
        // the flatMap, and so the UserApi call, off the caller's thread. observeOn then delivers
        // onNext, onError and onComplete on the main thread, so subscribers may touch views.
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean<RegisterBo>>>() {
                    @Override
                    public Observable<BaseResponseBean<RegisterBo>> apply(@NonNull Integer integer)
                            throws Exception {
                        // An exception thrown here, or an error from the returned Observable,
                        // reaches the subscriber's onError on the main thread instead of escaping
                        // to the caller.
                        return UserApi.register(context, areaCode, mobile, password, smsCode);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same io-then-main pattern, fetching the profile that belongs to token; the response is typed
     * with a UserModel payload.
     */
    public ObservableSource<BaseResponseBean<UserModel>> requestInfo(final Context context, final String token) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean<UserModel>>>() {
                    @Override
                    public ObservableSource<BaseResponseBean<UserModel>> apply(@NonNull Integer integer)
                        throws Exception {
                        return UserApi.info(context, token);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Login variant whose extra type string is forwarded as is; it yields the same RegisterBo
     * response type as requestRegister.
     */
    public ObservableSource<BaseResponseBean<RegisterBo>> requestLogin(final Context context,
                                                                       final String type,
                                                                       final String areaCode,
                                                                       final String mobile,
                                                                       final String password,
                                                                       final String smsCode) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean<RegisterBo>>>() {
                    @Override
                    public ObservableSource<BaseResponseBean<RegisterBo>> apply(@NonNull Integer integer)
                        throws Exception {
                        return UserApi.login(context, type, areaCode, mobile, password, smsCode);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes areaCode, mobile, password and smsCode without any token, and types the reply as
     * UserModel.
     */
    public ObservableSource<BaseResponseBean<UserModel>> requestForgetPassword(final Context context,
                                                                               final String areaCode,
                                                                               final String mobile,
                                                                               final String password,
                                                                               final String smsCode) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean<UserModel>>>() {
                    @Override
                    public ObservableSource<BaseResponseBean<UserModel>> apply(@NonNull Integer integer)
                        throws Exception {
                        return UserApi.forgetPassword(context, areaCode, mobile, password, smsCode);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the whole profile in one call. All ten values after context are forwarded in the order
     * UserApi.update expects, with gender and marryStatus as ints and the rest as strings.
     */
    public ObservableSource<BaseResponseBean<UserModel>> requestUpdate(final Context context, final String token,
                                                                       final int gender,
                                                                       final String username,
                                                                       final String nickname,
                                                                       final String country,
                                                                       final String city,
                                                                       final String avatarUrl,
                                                                       final String birthday,
                                                                       final int marryStatus,
                                                                       final String email) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean<UserModel>>>() {
                    @Override
                    public ObservableSource<BaseResponseBean<UserModel>> apply(@NonNull Integer integer)
                        throws Exception {
                        // Argument order here must match UserApi.update's parameter list exactly;
                        // many neighbouring parameters are Strings, so a swapped pair would still
                        // compile.
                        return UserApi.update(context, token, gender, username, nickname, country,
                                city, avatarUrl, birthday, marryStatus, email);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends password and newPassword together for the session named by token.
     */
    public ObservableSource<BaseResponseBean<UserModel>> requestResetPassword(
            final Context context, final String token, final String password,
            final String newPassword) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean<UserModel>>>() {
                    @Override
                    public ObservableSource<BaseResponseBean<UserModel>> apply(@NonNull Integer integer)
                        throws Exception {
                        return UserApi.resetPassword(context, token, password, newPassword);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The same List object is handed to UserApi.answer at subscription time, not when this method
     * is called, so changes made to it before subscribing reach the request.
     */
    public ObservableSource<BaseResponseBean<UserModel>> requestAnswer(final Context context, final String token,
                                                                       final List<String> answerList) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean<UserModel>>>() {
                    @Override
                    public ObservableSource<BaseResponseBean<UserModel>> apply(@NonNull Integer integer)
                        throws Exception {
                        return UserApi.answer(context, token, answerList);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the raw BaseResponseBean type, so subscribers get no typed payload from this call.
     */
    public ObservableSource<BaseResponseBean> requestLogout(final Context context, final String token) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean>>() {
                    @Override
                    public ObservableSource<BaseResponseBean> apply(@NonNull Integer integer)
                        throws Exception {
                        return UserApi.logout(context, token);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests a token for bucketName with a String payload; unlike most calls here, no user token
     * is passed.
     */
    public ObservableSource<BaseResponseBean<String>> requestQiniuToken(final Context context, final String bucketName) {
       return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean<String>>>() {
                    @Override
                    public ObservableSource<BaseResponseBean<String>> apply(@NonNull Integer integer)
                        throws Exception {
                        return UserApi.qiniuToken(context, bucketName);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests the invite data for the user behind token, typed as QrCodeModel.
     */
    public ObservableSource<BaseResponseBean<QrCodeModel>> requestInviteCode(final Context context, final String token) {
         return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean<QrCodeModel>>>() {
                    @Override
                    public ObservableSource<BaseResponseBean<QrCodeModel>> apply(@NonNull Integer integer)
                        throws Exception {
                        return UserApi.inviteCode(context, token);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches a PageListBean of MessageBean items; synTime and lastTid go to UserApi.messageList
     * unchanged, so any paging rules live there.
     */
    public ObservableSource<BaseResponseBean<PageListBean<MessageBean>>> requestMessageList(final Context context,
                                                                                            final String token,
                                                                                            final String synTime,
                                                                                            final String lastTid) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean<PageListBean<MessageBean>>>>() {
                    @Override
                    public ObservableSource<BaseResponseBean<PageListBean<MessageBean>>> apply(
                            @NonNull Integer integer)
                            throws Exception {
                        return UserApi.messageList(context, token, synTime, lastTid);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }
}
