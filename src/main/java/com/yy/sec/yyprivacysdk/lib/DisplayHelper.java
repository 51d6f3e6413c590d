/*
 * Stands in for sensor, display, installed-package, package-info and running-process queries,
 * logging each call when debug is on and reporting each real platform query through
 * PrivacyReporter. The display, package and process queries share one caching scheme: a static
 * HashMap from the unnamed registries holds one CacheEntry per key with a value and a timestamp.
 * An entry is reused until its value is null or its age reaches PrvControlManager.EXPIRATION_TIME.
 * Each platform call is wrapped so it first sets runStatus[0] to 1, which later decides whether to
 * report and what the catch block returns.
 */
package com.yy.sec.yyprivacysdk.lib;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.yy.sec.yyprivacysdk.PrvControlManager;

import java.util.HashMap;
import java.util.List;

import unnamed.CommonHelpers;
import unnamed.KeyMapRegistry;
import unnamed.OriginMethodInvoker;
import unnamed.PackageMapRegistry;
import unnamed.PrivacyReporter;
import unnamed.ProcessMapRegistry;
import unnamed.ValueMapRegistry;

public class DisplayHelper {

	public static Sensor getDefaultSensor(final SensorManager thiz, final int type) {
		if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
			CommonHelpers.appendToPrivacyLog("invoke getDefaultSensor", "prv_sdk");
		}
		// No caching here. runStatus is set right after the query, so if building the report
		// throws, the catch returns null rather than querying a second time.
		final int[] runStatus = {0};
		try {
			Sensor sensor = thiz.getDefaultSensor(type);
			runStatus[0] = 1;
			PrivacyReporter.report("SENSOR", sensor.getName(), "sensor");
			return sensor;
		} catch (Throwable e) {
			return runStatus[0] == 1 ? null : thiz.getDefaultSensor(type);
		}
	}

	public static Display getDefaultDisplay(final WindowManager thiz) {
		if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
			CommonHelpers.appendToPrivacyLog("invoke getDefaultDisplay", "prv_sdk");
		}
		final int[] runStatus = {0};
		try {
			Display display = null;
			if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
				final HashMap<String, CacheEntry<Display>> resolutionCacheEntryHashMap = ValueMapRegistry.values;
				final String key = "resolution";
				final CacheEntry<Display> cachedEntry = resolutionCacheEntryHashMap.get(key);
				display = cachedEntry == null ? null : cachedEntry.value;
				CacheEntry<Display> currentEntry;
				// The entry is refreshed when no value is stored or when its age reaches the
				// limit. For example, an entry stored 86,400,000 ms ago is read again, while one
				// 86,399,999 ms old is reused.
				if (display == null || TextUtils.isEmpty(key) || (currentEntry = resolutionCacheEntryHashMap.get(key)) == null
						|| System.currentTimeMillis() - currentEntry.timestamp >= PrvControlManager.EXPIRATION_TIME) {
					display = readDefaultDisplay(runStatus, thiz);
					// A null Display is not stored, so the next call queries again.
					if (display != null) {
						final CacheEntry<Display> storedEntry = resolutionCacheEntryHashMap.get(key);
						if (storedEntry == null) {
							resolutionCacheEntryHashMap.put(key, new CacheEntry<>(System.currentTimeMillis(), display));
						} else {
							storedEntry.timestamp = System.currentTimeMillis();
							storedEntry.value = display;
						}
					}
				}
			} else {
				display = readDefaultDisplay(runStatus, thiz);
			}
			// Reports only when readDefaultDisplay ran, so a display served from the cache
			// produces no report.
			if (runStatus[0] == 1) {
				PrivacyReporter.report("RESOLUTION", "width->" + display.getWidth() + ", height->" + display.getHeight(), "resolution");
			}
			return display;
		} catch (Throwable e) {
			// Returns null when the platform was already queried and a later step threw; otherwise
			// makes a direct, uncached, unreported call.
			return runStatus[0] == 1 ? null : thiz.getDefaultDisplay();
		}
	}

	public static List<PackageInfo> getInstalledPackages(final PackageManager thiz, final int flags) {
		if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
			CommonHelpers.appendToPrivacyLog("invoke PackageManager.getInstalledPackages", "prv_sdk");
		}
		final int[] runStatus = {0};
		try {
			List<PackageInfo> installedApps = null;
			final PackageManager packageManager = thiz;
			final String cacheKey = "installApps";
			// The anonymous invoker can set the flag only because runStatus is a final array; the
			// flag marks that the list came from the platform rather than the cache.
			final OriginMethodInvoker<List<PackageInfo>> invoker = new OriginMethodInvoker<List<PackageInfo>>() {
				@Override
				public List<PackageInfo> invokeOriginMethod() {
					runStatus[0] = 1;
					return packageManager.getInstalledPackages(flags);
				}
			};
			if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
				HashMap<String, CacheEntry<List<PackageInfo>>> installedAppCacheEntrysHashMap = PackageMapRegistry.values;
				final CacheEntry<List<PackageInfo>> cachedEntry = installedAppCacheEntrysHashMap.get(cacheKey);
				installedApps = cachedEntry == null ? null : cachedEntry.value;
				CacheEntry<List<PackageInfo>> currentEntry;
				if (installedApps == null || TextUtils.isEmpty(cacheKey) || (currentEntry = installedAppCacheEntrysHashMap.get(cacheKey)) == null
						|| System.currentTimeMillis() - currentEntry.timestamp >= PrvControlManager.EXPIRATION_TIME) {
					installedApps = invoker.invokeOriginMethod();
					if (installedApps != null) {
						final CacheEntry<List<PackageInfo>> storedEntry = installedAppCacheEntrysHashMap.get(cacheKey);
						if (storedEntry == null) {
							installedAppCacheEntrysHashMap.put(cacheKey, new CacheEntry<>(System.currentTimeMillis(), installedApps));
						} else {
							storedEntry.timestamp = System.currentTimeMillis();
							storedEntry.value = installedApps;
						}
					}
				}
			} else {
				installedApps = invoker.invokeOriginMethod();
			}
			if (runStatus[0] == 1) {
				final StringBuffer stringBuffer = new StringBuffer();
				// Joins all package names, each followed by '&'; for example, packages a and b
				// give "a&b&".
				for (PackageInfo packageInfo : installedApps) {
					stringBuffer.append(packageInfo.packageName + "&");
				}
				PrivacyReporter.report("INSTALL_APPS", stringBuffer.toString(), "ALlInstallApp");
			}
			return installedApps;
		} catch (Throwable e) {
			return runStatus[0] == 1 ? null : thiz.getInstalledPackages(flags);
		}
	}

	public static PackageInfo getPackageInfo(final PackageManager thiz, final String packageName, final int flags)
			throws PackageManager.NameNotFoundException {
		if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
			CommonHelpers.appendToPrivacyLog("invoke PackageManager.getPackageInfo", "prv_sdk");
		}
		final int[] runStatus = {0};
		final PackageManager.NameNotFoundException[] notFound = {null};
		try {
			PackageInfo packageInfo = null;
			final HashMap<String, CacheEntry<PackageInfo>> fetchInfoCacheEntrysHashMap = KeyMapRegistry.entries;
			// The key joins the package name and flags as text, so each flag set per package gets
			// its own entry; for example, "pkg" with flags 64 gives "pkg64".
			final String cacheKey = packageName + flags;
			final PackageManager packageManager = thiz;
			final OriginMethodInvoker<PackageInfo> invoker = new OriginMethodInvoker<PackageInfo>() {
				@Override
				public PackageInfo invokeOriginMethod() {
					// NameNotFoundException is printed, kept and turned into null, so nothing is
					// cached, the next call queries again, and this method rethrows it after
					// reporting.
					try {
						runStatus[0] = 1;
						return packageManager.getPackageInfo(packageName, flags);
					} catch (final PackageManager.NameNotFoundException e) {
						notFound[0] = e;
						e.printStackTrace();
					}
					return null;
				}
			};
			if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
				final CacheEntry<PackageInfo> cachedEntry = fetchInfoCacheEntrysHashMap.get(cacheKey);
				packageInfo = cachedEntry == null ? null : cachedEntry.value;
				CacheEntry<PackageInfo> currentEntry;
				if (packageInfo == null || TextUtils.isEmpty(cacheKey) || (currentEntry = fetchInfoCacheEntrysHashMap.get(cacheKey)) == null
						|| System.currentTimeMillis() - currentEntry.timestamp >= PrvControlManager.EXPIRATION_TIME) {
					packageInfo = invoker.invokeOriginMethod();
					if (packageInfo != null) {
						final CacheEntry<PackageInfo> storedEntry = fetchInfoCacheEntrysHashMap.get(cacheKey);
						if (storedEntry == null) {
							fetchInfoCacheEntrysHashMap.put(cacheKey, new CacheEntry<>(System.currentTimeMillis(), packageInfo));
						} else {
							storedEntry.timestamp = System.currentTimeMillis();
							storedEntry.value = packageInfo;
						}
					}
				}
			} else {
				packageInfo = invoker.invokeOriginMethod();
			}
			if (runStatus[0] == 1) {
				// A null result is reported as an empty string.
				PrivacyReporter.report("INSTALL_APPS", packageInfo == null ? "" : packageInfo.packageName, "installApp");
			}
			if (notFound[0] != null) {
				throw notFound[0];
			}
			return packageInfo;
		} catch (Throwable e) {
			if (notFound[0] != null) {
				throw notFound[0];
			}
			// Falls back to the plain call, which can throw NameNotFoundException, only when the
			// platform had not yet been queried.
			return runStatus[0] == 1 ? null : thiz.getPackageInfo(packageName, flags);
		}
	}

	public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(final ActivityManager thiz) {
		if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
			CommonHelpers.appendToPrivacyLog("invoke ActivityManager.getRunningAppProcesses", "prv_sdk");
		}
		final int[] runStatus = {0};
		try {
			List<ActivityManager.RunningAppProcessInfo> appProcessInfos = null;
			final HashMap<String, CacheEntry<List<ActivityManager.RunningAppProcessInfo>>> appProcessesCacheEntrysHashMap = ProcessMapRegistry.values;
			final String cacheKey = "runningProcess";
			final ActivityManager activityManager = thiz;
			final OriginMethodInvoker<List<ActivityManager.RunningAppProcessInfo>> invoker = new OriginMethodInvoker<List<ActivityManager.RunningAppProcessInfo>>() {
				@Override
				public List<ActivityManager.RunningAppProcessInfo> invokeOriginMethod() {
					runStatus[0] = 1;
					return activityManager.getRunningAppProcesses();
				}
			};
			if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
				final CacheEntry<List<ActivityManager.RunningAppProcessInfo>> cachedEntry = appProcessesCacheEntrysHashMap.get(cacheKey);
				appProcessInfos = cachedEntry == null ? null : cachedEntry.value;
				CacheEntry<List<ActivityManager.RunningAppProcessInfo>> currentEntry;
				if (appProcessInfos == null || TextUtils.isEmpty(cacheKey) || (currentEntry = appProcessesCacheEntrysHashMap.get(cacheKey)) == null
						|| System.currentTimeMillis() - currentEntry.timestamp >= PrvControlManager.EXPIRATION_TIME) {
					appProcessInfos = invoker.invokeOriginMethod();
					if (appProcessInfos != null) {
						final CacheEntry<List<ActivityManager.RunningAppProcessInfo>> storedEntry = appProcessesCacheEntrysHashMap.get(cacheKey);
						if (storedEntry == null) {
							appProcessesCacheEntrysHashMap.put(cacheKey, new CacheEntry<>(System.currentTimeMillis(), appProcessInfos));
						} else {
							storedEntry.timestamp = System.currentTimeMillis();
							storedEntry.value = appProcessInfos;
						}
					}
				}
			} else {
				appProcessInfos = invoker.invokeOriginMethod();
			}
			if (runStatus[0] == 1) {
				// The report carries only the count and the first process name, or an empty string
				// for a null or empty list.
				final String msg = appProcessInfos != null && !appProcessInfos.isEmpty() ?
						"RunningAppProcesses.size->" + appProcessInfos.size() + ", first-> " + appProcessInfos.get(0).processName : "";
				PrivacyReporter.report("RUNNING_PROCESS", msg, "runningProcess");
			}
			return appProcessInfos;
		} catch (Throwable e) {
			return runStatus[0] == 1 ? null : thiz.getRunningAppProcesses();
		}
	}

	private static Display readDefaultDisplay(final int[] runStatus, final WindowManager windowManager) {
		// Sets the flag before the query, so getDefaultDisplay treats the display as freshly read
		// even if this call throws.
		runStatus[0] = 1;
		return windowManager.getDefaultDisplay();
	}
}
