/*
 * Fetches the app configuration and the dictionary list from the server with RxJava, and stores
 * each result as a JSON string in the key-value table behind MapDBHelper. Each request starts from
 * Observable.just(1) subscribed on the io scheduler. That way the Api call inside flatMap runs on
 * a background thread, and only once something subscribes. The config path caches the advertised
 * image before it writes. The dictionary path goes through saveDictInfo, which is static and
 * accepts any dictionary response. Neither path moves results to the main thread.
 */
package com.quaratec.mifan.manager.request;

import android.content.Context;

import com.google.gson.Gson;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.mifan.api.AppApi;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.manager.AdManager;
import com.quaratec.mifan.model.AppConfigModel;
import com.quaratec.mifan.model.DictModel;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class RequestCommonManager {

    private static RequestCommonManager instance;

    /**
     * Creates the shared instance lazily on the first call. The class holds no other state than
     * this reference.
     */
    public static RequestCommonManager getInstance() {
        if (instance == null) {
            instance = new RequestCommonManager();
        }
        return instance;
    }

    /**
     * Starts the config request and handles the response here. Nothing is returned, so the caller
     * cannot see completion or failure. The success consumer runs on whatever thread the inner
     * source emits on, because no observeOn switches it to the main thread.
     */
    public void requestGetAppConfig(final Context context) {
        Observable.just(1).subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseBean<AppConfigModel>>>() {
            @Override
            public ObservableSource<BaseResponseBean<AppConfigModel>> apply(@NonNull Integer integer) throws Exception {
                return AppApi.getAppConfig(context);
            }
        }).subscribe(new Consumer<BaseResponseBean<AppConfigModel>>() {
            @Override
            public void accept(@NonNull BaseResponseBean<AppConfigModel> baseBean) throws Exception {
                if (baseBean != null) {
                    AppConfigModel appConfigModel = baseBean.getData();
                    if (appConfigModel != null) {
                        // The ad image is cached only when the URL is non-empty. The config is
                        // saved in both cases.
                        if (StringUtils.isNotEmpty(appConfigModel.getAdImageUrl())) {
                            AdManager.cacheAdImage(context, appConfigModel.getAdImageUrl());
                        }
                        Gson gson = new Gson();
                        String appConfig = gson.toJson(appConfigModel);
                        MapDBHelper dbHelper = MapDBHelper.getInstance();
                        // A new MapBean is made only when no row exists for MAP_KEY_APP_CONFIG_M2.
                        // In both cases key and value are set before insertOrUpdate, so the stored
                        // value becomes the newest config JSON.
                        MapBean mapBean = dbHelper.getItemByKey(Keys.MAP_KEY_APP_CONFIG_M2);
                        if (mapBean == null) {
                            mapBean = new MapBean();
                        }
                        mapBean.key = Keys.MAP_KEY_APP_CONFIG_M2;
                        mapBean.value = appConfig;
                        dbHelper.insertOrUpdate(mapBean);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // Failures are only logged. Because the database is not touched on this path, the
                // previously stored config stays in place.
                LUtils.i("Test", "fdsafdas" + throwable.toString());
            }
        });
    }

    /**
     * Returns a cold source, so nothing is requested until it is subscribed. Each subscription
     * makes its own call to AppApi.getDict with the given dictionary id.
     */
    public ObservableSource<BaseResponseArrayBean<DictModel>> requestGetDict(Context context, String fkDictTid) {
        return Observable.just(1).subscribeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<BaseResponseArrayBean<DictModel>>>() {
            @Override
            public ObservableSource<BaseResponseArrayBean<DictModel>> apply(@NonNull Integer params) throws Exception {
                return AppApi.getDict(context, fkDictTid);
            }
        });
    }

    /**
     * 字典触发
     * @param context
     * @param fkDictTid
     */
    public void handleRequestGetDict(final Context context, final String fkDictTid) {
        // Subscribes once and hands each response to saveDictInfo. onError and onComplete do
        // nothing, so a failed request leaves the stored dictionary unchanged.
        requestGetDict(context, fkDictTid).subscribe(new Observer<BaseResponseArrayBean<DictModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponseArrayBean<DictModel> dictModelBaseResponseBean) {
                saveDictInfo(dictModelBaseResponseBean);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Stores the whole list as one JSON array under MAP_KEY_DICT_M5, replacing the previous value.
     * A null response, a null list or an empty list writes nothing, so the last stored dictionary
     * is kept in those cases.
     */
    public static void saveDictInfo(BaseResponseArrayBean<DictModel> baseBean){
        if (baseBean != null) {
            List<DictModel> modelList = baseBean.getData();
            if(modelList != null && modelList.size() > 0){
                Gson gson = new Gson();
                String appConfig = gson.toJson(modelList);
                MapDBHelper dbHelper = MapDBHelper.getInstance();
                MapBean mapBean = dbHelper.getItemByKey(Keys.MAP_KEY_DICT_M5);
                if(mapBean == null){
                    mapBean = new MapBean();
                }
                mapBean.key = Keys.MAP_KEY_DICT_M5;
                mapBean.value = appConfig;

                dbHelper.insertOrUpdate(mapBean);
            }
        }
    }
}
