/*
 * Looks up which fields must be signed for an API path, reading a JSON map embedded in the class
 * and parsing it again on each call.
 */
package com.quaratec.net.support;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SignConfig {
    private static final String VALUE = "{" +
            "    \"/config-system/config-system/appConfig/module/v100/update\": \"tid+fkSectionTid+fkParentTid\"" +
            "}";

    public static String[] getConfigByMethod(String method) {
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();

        HashMap<String, String> value = gson.fromJson(VALUE, type);
        String temp = "";
        if(value != null){
            temp = value.get(method);
        }

        String[] signArr = null;
        if (!StringUtils.isEmpty(temp)) {
            LUtils.i("[" + method + "]对应序号=" + temp);
            // The split uses [+] because a bare + is a regex quantifier, so
            // "tid+fkSectionTid+fkParentTid" yields three names; a path with no entry returns
            // null.
            signArr = temp.split("[+]");
        }

        return signArr;
    }

}
