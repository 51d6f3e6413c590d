/*
 * Stands in for Locale.getLanguage and Locale.getCountry. Each value is optionally served from an
 * ExpiringCache, and every real read is reported under LANG_REGION through PrivacyReporter. The
 * helpers readLanguage and readCountry set runStatus[0] to 1 before calling Locale; that flag
 * decides both the report and the catch fallback.
 */
package com.yy.sec.yyprivacysdk.lib;

import com.yy.sec.yyprivacysdk.PrvControlManager;

import java.util.Locale;

import unnamed.CommonHelpers;
import unnamed.ExpiringCache;
import unnamed.PrivacyReporter;

/**
 * Title: LangRegionHelper.java
 *
 * @Describe: 语言相关hook类
 */
public class LangRegionHelper {
	public static String getLanguage(final Locale thiz) {
		if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
			CommonHelpers.appendToPrivacyLog("invoke LangRegionHelper Locale.getLang", "prv_sdk");
		}
		final int[] runStatus = {0};
		try {
			String language = "";
			// Unlike getCountry, the cache is built never cacheable (second argument), so the
			// language is read anew on every call; the fixed key keeps its one entry.
			final ExpiringCache expiringCache = new ExpiringCache("LANG", 0);
			if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
				language = expiringCache.getValue();
				if (language == null || expiringCache.isExpired()) {
					language = readLanguage(runStatus, thiz);
					expiringCache.putValue(language);
				}
			} else {
				language = readLanguage(runStatus, thiz);
			}
			if (runStatus[0] == 1) {
				PrivacyReporter.report("LANG_REGION", language, "LANG");
			}
			return language;
		} catch (Throwable e) {
			// After a real read followed by a failure, returns an empty string rather than reading
			// again; otherwise calls Locale directly.
			return runStatus[0] == 1 ? "" : thiz.getLanguage();
		}
	}

	public static String getCountry(final Locale thiz) {
		if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
			CommonHelpers.appendToPrivacyLog("invoke LangRegionHelper Locale.getCountry", "prv_sdk");
		}
		final int[] runStatus = {0};
		try {
			String country = "";
			// Keyed by the Locale passed in, so each locale keeps its own country.
			final ExpiringCache expiringCache = new ExpiringCache("REGION-" + thiz);
			if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
				country = expiringCache.getValue();
				if (country == null || expiringCache.isExpired()) {
					country = readCountry(runStatus, thiz);
					expiringCache.putValue(country);
				}
			} else {
				country = readCountry(runStatus, thiz);
			}
			if (runStatus[0] == 1) {
				PrivacyReporter.report("LANG_REGION", country, "REGION");
			}
			return country;
		} catch (Throwable e) {
			return runStatus[0] == 1 ? "" : thiz.getCountry();
		}
	}

	private static String readCountry(final int[] runStatus, final Locale thiz) {
		runStatus[0] = 1;
		return thiz.getCountry();
	}

	private static String readLanguage(final int[] runStatus, final Locale thiz) {
		runStatus[0] = 1;
		return thiz.getLanguage();
	}
}
