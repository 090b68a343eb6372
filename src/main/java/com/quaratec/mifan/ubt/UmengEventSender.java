/*
 * Sends one analytics event through MobclickAgent when a registration succeeds, with the
 * registration channel attached as the "channel" attribute.
 */
package com.quaratec.mifan.ubt;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟事件发送
 */
public class UmengEventSender {
    /**
     * 注册成功
     *
     * @param channel 注册渠道
     */
    public static void sendRegisterSuccess(Context context, String channel) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("channel", channel);
        MobclickAgent.onEventObject(context, "registerSuccess", hashMap);
    }
}
