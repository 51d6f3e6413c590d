/*
 * Pulls the trade_token value out of a payment result string made of ';'-separated segments, where
 * the segment of interest has the form result={...} and holds '&'-separated pairs. It returns null
 * for empty input or when no token is found. The outer loop never stops early, so if several
 * result segments carry a token, the last one wins.
 */
package unnamed;

import android.text.TextUtils;

public class TradeTokenParser {
    public static String parseTradeToken(String s) {
        if (TextUtils.isEmpty(s))
            return null;

        String result = null;
        String[] results = s.split(";");
        for (int i = 0; i < results.length; ++i) {
            if (results[i].startsWith("result={") && results[i].endsWith("}")) {
                // The offset "result=".length() + 1 also skips the '{', and length - 1 drops the
                // closing '}': result={a=1&trade_token=x} yields the pairs a=1 and trade_token=x.
                String[] tokens = results[i].substring("result=".length() + 1, results[i].length() - 1).split("&");
                for (int j = 0; j < tokens.length; ++j) {
                    if (tokens[j].startsWith("trade_token=\"") && tokens[j].endsWith("\"")) {
                        result = LogUtil.substringTrim(1, "trade_token=\"".length(), tokens[j]);
                        break;
                    }
                    // A pair such as trade_token=abc yields abc. A quoted pair that lacks its
                    // closing quote also lands here and keeps its leading quote.
                    String token = "trade_token=";
                    if (tokens[j].startsWith(token)) {
                        result = tokens[j].substring(token.length());
                        break;
                    }
                }
            }
        }

        return result;
    }
}
