/*
 * Maps Android package names to log upload hosts and resolves the host for the running app. A
 * static table, filled once when the class loads, keys package names to host names. Several
 * packages share one host, and a "default" entry serves as the fallback. getValueByPackage looks
 * up the package name from the Context and returns the default entry when no key matches.
 */
package tv.athena.feedback.hide.logupload;

import android.content.Context;

import java.util.HashMap;

public class DomainUtils {

    /**
     * Starts empty; neither the static block nor getValueByPackage reads or writes it.
     */
    public static String domain = "";
    /**
     * Raw HashMap, so get returns Object and getValueByPackage must cast the result to String.
     */
    public static final HashMap domainMap;
    static {
        domainMap = new HashMap<String, String>();
        domainMap.put("com.duowan.mobile", "logs-a.example");
        domainMap.put("com.yy.yomi", "logs-b.example");
        domainMap.put("com.baidu.baizhan.client", "logs-c.example");
        domainMap.put("com.bdgame.assist", "logs-d.example");
        domainMap.put("com.baidu.searchbox", "logs-e.example");
        domainMap.put("com.baidu.tieba", "logs-e.example");
        domainMap.put("com.baidu.minivideo", "logs-e.example");
        domainMap.put("com.baidu.searchbox.lite", "logs-e.example");
        domainMap.put("com.baidu.baijia", "logs-e.example");
        domainMap.put("com.baidu.hkvideo", "logs-e.example");
        domainMap.put("com.baidu.searchbox.tomas", "logs-e.example");
        domainMap.put("com.hihonor.baidu.browser", "logs-e.example");
        domainMap.put("com.yy.dreamer", "logs-f.example");
        domainMap.put("com.yy.android.udbsec", "logs-g.example");
        domainMap.put("com.yy.mshowpro", "logs-h.example");
        domainMap.put("com.yy.android.yykf", "logs-i.example");
        domainMap.put("com.yy.voicetool", "logs-j.example");
        domainMap.put("default", "logs-default.example");
    }

    /**
     * The log upload host of the app's package, or the "default" host for other packages.
     */
    public static String getValueByPackage(Context context) {
        Object host = domainMap.get(context.getPackageName());
        return (String) (host != null ? host : domainMap.get("default"));
    }
}
