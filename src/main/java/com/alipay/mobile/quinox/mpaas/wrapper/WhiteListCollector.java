/*
 * Builds the final whitelist for one kind of stored data by combining built-in defaults from
 * DefaultWhiteList with the entries reported by ClearDataStrategy, then adding them to the
 * caller's set. Type 0 selects the SharedPreferences lists and type 1 the database lists.
 */
package com.alipay.mobile.quinox.mpaas.wrapper;

import android.content.Context;

import com.alipay.mobile.quinox.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 白名单汇总
 */
public final class WhiteListCollector {

    /**
     * 数据清除策略是否启用
     */
    public static boolean isClearDataEnabled(Context context) {
        return ClearDataStrategy.isEnabled(context);
    }

    /**
     * 白名单合并
     *
     * @param sources 白名单集合
     */
    public static Set<String> mergeWhiteList(Context appCtx, final int type, final Set<String> sources) {
        List<String> list = null;
        List<String> userWhiteList = null;
        // Any other type leaves both lists null, so sources is returned as passed.
        switch (type) {
            case 0: // SharedPreferences
                list = DefaultWhiteList.getSpWhiteList();
                userWhiteList = ClearDataStrategy.getSpWhiteList(appCtx);
                break;
            case 1: // DB
                list = DefaultWhiteList.getDbWhiteList();
                userWhiteList = ClearDataStrategy.getDbWhiteList(appCtx);
                break;
            default:
                break;
        }
        if (null != userWhiteList && !userWhiteList.isEmpty()) {
            if (null == list) {
                list = new ArrayList<>();
            }
            // User entries are appended onto the list object returned by DefaultWhiteList when it
            // is not null.
            list.addAll(userWhiteList);
        }

        if (null != list) {
            LogUtil.d("StartupSafeguard","addWhiteList user white list:" + (list.isEmpty() ? " is empty" : " is not empty") + "\n");
            for (String str : list) {
                LogUtil.d("StartupSafeguard","addWhiteList user white list:" + str + "\n");
            }

            // The caller's set is changed in place and returned; a new HashSet is made only when
            // sources is null. Example: sources {a}, defaults [b], user list [c] gives {a, b, c}.
            Set<String> result = sources;
            if (null == result) {
                result = new HashSet<>();
            }
            result.addAll(list);
            return result;
        } else {
            LogUtil.d("StartupSafeguard","addWhiteList user white list is null");
        }
        // Reached only when both the default and the user list are null.
        return sources;

    }

}
