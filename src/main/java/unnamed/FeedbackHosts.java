/*
 * Holds a fixed table from Android package names to report host names, filled once by the static
 * initializer when the class loads, plus a separate hostOverride string. Several packages map to
 * the same host. The "default" entry is an ordinary key, so a lookup for an unlisted package
 * returns null unless the caller asks for "default" itself.
 */
package unnamed;

import java.util.HashMap;

public class FeedbackHosts {
    public static final HashMap feedbackHosts;
    /**
     * Starts as the empty string, and nothing in this class assigns it later.
     */
    public static String hostOverride = "";

    static {
        HashMap hashMap = new HashMap();
        feedbackHosts = hashMap;
        hashMap.put("com.duowan.mobile", "app-reports.example");
        feedbackHosts.put("com.yy.yomi", "chat-reports.example");
        feedbackHosts.put("com.baidu.baizhan.client", "client-reports.example");
        feedbackHosts.put("com.bdgame.assist", "helper-reports.example");
        feedbackHosts.put("com.baidu.searchbox", "partner-reports.example");
        feedbackHosts.put("com.baidu.tieba", "partner-reports.example");
        feedbackHosts.put("com.baidu.minivideo", "partner-reports.example");
        feedbackHosts.put("com.baidu.searchbox.lite", "partner-reports.example");
        feedbackHosts.put("com.baidu.baijia", "partner-reports.example");
        feedbackHosts.put("com.baidu.hkvideo", "partner-reports.example");
        feedbackHosts.put("com.baidu.searchbox.tomas", "partner-reports.example");
        feedbackHosts.put("com.hihonor.baidu.browser", "partner-reports.example");
        feedbackHosts.put("com.yy.dreamer", "stream-reports.example");
        feedbackHosts.put("com.yy.android.udbsec", "security-reports.example");
        feedbackHosts.put("com.yy.mshowpro", "live-reports.example");
        feedbackHosts.put("com.yy.android.yykf", "support-reports.example");
        feedbackHosts.put("com.yy.voicetool", "voice-reports.example");
        feedbackHosts.put("default", "default-reports.example");
    }
}
