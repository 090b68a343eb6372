/*
 * Reads country and region dialing codes from a CSV asset once and caches them in a static list.
 * getRegionList hands out copies sorted by pinyin initials. getRegionList is synchronized, so
 * concurrent first callers trigger only one load. loadRegionList turns each data line into an
 * AreaBean and marks the +86 code as domestic. onRegionSelected only stores the latest choice in a
 * static field.
 */
package com.quaratec.mifan.handler;

import com.quaratec.base.utils.LUtils;
import com.quaratec.mifan.MainApplication;
import com.quaratec.mifan.bean.AreaBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 国家和地区的电话区号。数据在 assets/area_list.csv（每行：名称,区号,拼音首字母；第一行是表头），
 * 第一次使用时读取，按拼音首字母排序。区号 +86 的地区算国内。
 */
public class AreaHandler {

    private static final String AREA_FILE = "area_list.csv";
    private static final String DOMESTIC_AREA_CODE = "+86";

    /**
     * Null until the first getRegionList call. After a read error it holds whatever rows were
     * parsed, possibly none, and is never reloaded.
     */
    private static List<AreaBean> sRegionList;
    /** 最近一次选择的地区，只在本进程内保存 */
    private static AreaBean sSelectedRegion;

    /**
     * 全部地区，按拼音首字母排序（首字母相同的保持文件中的顺序）。每次返回新的列表，调用者可以随意修改。
     */
    public static synchronized List<AreaBean> getRegionList() {
        if (sRegionList == null) {
            sRegionList = loadRegionList();
        }
        // The copy keeps callers' changes out of the cache.
        return new ArrayList<>(sRegionList);
    }

    /** 记下用户选择的地区 */
    public static void onRegionSelected(AreaBean region) {
        sSelectedRegion = region;
    }

    private static List<AreaBean> loadRegionList() {
        List<AreaBean> list = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    MainApplication.getApplication().getAssets().open(AREA_FILE), "UTF-8"));
            // 跳过表头
            String line = reader.readLine();
            // The first readLine result is discarded, which skips the header row.
            while ((line = reader.readLine()) != null) {
                // For example, a line of "name,+86,ZG" gives three fields. Lines with fewer than
                // three fields are skipped, and any fields past the third are ignored.
                String[] fields = line.trim().split(",");
                if (fields.length < 3) {
                    continue;
                }
                // Domestic only when the second field is exactly "+86", so "86" does not count.
                list.add(new AreaBean(fields[0], fields[1], fields[2],
                        DOMESTIC_AREA_CODE.equals(fields[1])));
            }
        } catch (IOException e) {
            // On a read error the rows read so far are kept and still sorted.
            LUtils.e(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Collections.sort is stable, so areas with equal initials keep their file order.
        Collections.sort(list, new Comparator<AreaBean>() {
            @Override
            public int compare(AreaBean o1, AreaBean o2) {
                // Plain String comparison, so upper and lower case initials sort apart.
                return o1.pinyinInitials.compareTo(o2.pinyinInitials);
            }
        });
        return list;
    }
}
