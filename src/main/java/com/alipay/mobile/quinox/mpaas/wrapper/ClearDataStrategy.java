/*
 * Reads a class name from the app manifest under the key "ClearDataStrategy", creates that class
 * by reflection, and caches whether data clearing is enabled plus the SharedPreferences and
 * database whitelists it reports. Each public getter first calls loadStrategy, so the first call
 * of any of them does the loading and later calls only read the cached static fields.
 */
package com.alipay.mobile.quinox.mpaas.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.MpaasPropertiesUtil;
import com.alipay.mobile.quinox.utils.LogUtil;
import com.alipay.mobile.quinox.utils.ReflectUtil;

import java.util.List;

public class ClearDataStrategy {
	
	/**
	 * Volatile and checked both outside and inside the class lock, so concurrent first calls load
	 * the strategy only once.
	 */
	private static volatile boolean initialized = false;
	
	/**
	 * Defaults to true, so clearing stays enabled when no class is configured or the reflective
	 * calls fail.
	 */
	private static volatile boolean enabled = true;
	
	private static List<String> spWhiteList;
	
	private static List<String> dbWhiteList;


	private static void loadStrategy(Context context){
		if (initialized) {
			return;
		}
		synchronized (ClearDataStrategy.class) {
			if (initialized) {
				return;
			}
			String className = MpaasPropertiesUtil.getKeyFromManifest(context, "ClearDataStrategy");
			LoggerFactory.getTraceLogger().debug("StartupSafeguard", "ClearDataStrategyV2.init className:" + className);
			if (!TextUtils.isEmpty(className)) {
				try {
					Class<?> clazz = Class.forName(className);
					Object instance = clazz.newInstance();

					// The unboxing cast throws when the method returns null or a non-Boolean; the
					// catch below logs it and enabled keeps its previous value.
					enabled  = (boolean) ReflectUtil.invokeMethod(instance, "enableClearDataStrategy");
					LoggerFactory.getTraceLogger().debug("StartupSafeguard", "ClearDataStrategyV2.init enableClearDataStrategy:" + enabled);
					if (enabled) {
						// 加载SharedPreferences数据白名单
						spWhiteList = (List<String>)ReflectUtil.invokeMethod(instance, "getSPWhiteList");
						LoggerFactory.getTraceLogger().debug("StartupSafeguard", "ClearDataStrategyV2.init spWhiteList:" + JSON.toJSONString(spWhiteList));

						// 加载DB数据白名单
						dbWhiteList = (List<String>)ReflectUtil.invokeMethod(instance, "getDBWhiteList");
						LoggerFactory.getTraceLogger().debug("StartupSafeguard", "ClearDataStrategyV2.init getDBWhiteList:" + JSON.toJSONString(dbWhiteList));
					}
				} catch (Exception e) {
					LoggerFactory.getTraceLogger().debug("StartupSafeguard", "ClearDataStrategyV2.init e:" + e.toString());
				}
			}
			// Set even after a failure, so a failed load is not retried for the rest of the
			// process.
			initialized = true;
		}
	}

	public static boolean isEnabled(Context context) {
		loadStrategy(context);
		return enabled;
	}

	public static List<String> getSpWhiteList(Context context) {
		try {
			loadStrategy(context);
			return spWhiteList;
		} catch (Exception e) {
			LogUtil.d("StartupSafeguard", "ClearDataStrategyV2.getSPWhiteList exception:" + e.toString());
		}
		// Reached only when loadStrategy throws; the whitelist itself is also null whenever it was
		// never loaded.
		return null;
	}

	public static List<String> getDbWhiteList(Context context) {
		try {
			loadStrategy(context);
			return dbWhiteList;
		}catch (Exception e) {
			LogUtil.d("StartupSafeguard", "ClearDataStrategyV2.getDBWhiteList exception:" + e.toString());
		}
		return null;
	}

}
