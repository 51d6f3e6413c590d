/*
 * Wraps an OAID lookup that the caller supplies as an OriginInvoker. The value is served from an
 * ExpiringCache when caching is on, and each real lookup is reported through PrivacyReporter.
 */
package com.yy.sec.yyprivacysdk.lib;

import com.yy.sec.yyprivacysdk.PrvControlManager;

import unnamed.ExpiringCache;
import unnamed.PrivacyReporter;

public class OaidHelper {
	public interface OriginInvoker {
		String invoke();
	}
	
	private static String getOaid(final OriginInvoker originInvoker) {
		final int[] runStatus = {0};
		try {
			String oaid = "";
			final ExpiringCache expiringCache = new ExpiringCache("oaid_origin");
			if (PrvControlManager.getInstance().getPrivacyControlConfig().valueCache) {
				oaid = expiringCache.getValue();
				if (oaid == null || expiringCache.isExpired()) {
					oaid = readOaid(runStatus, originInvoker);
					expiringCache.putValue(oaid);
				}
			} else {
				oaid = readOaid(runStatus, originInvoker);
			}
			if (runStatus[0] == 1) {
				PrivacyReporter.report("OAID", oaid, "oaid_origin");
			}
			return oaid;
		} catch (final Throwable e) {
			// Once the invoker has run, a later failure yields an empty string; otherwise the
			// invoker is called directly, with no cache and no report.
			return runStatus[0] == 1 ? "" : originInvoker.invoke();
		}
	}
	
	private static String readOaid(final int[] runStatus, final OriginInvoker originInvoker) {
		runStatus[0] = 1;
		return originInvoker.invoke();
	}
}
