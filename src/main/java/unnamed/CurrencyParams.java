/*
 * Builds a one-entry parameter map whose crcy_type value is the given integer as decimal text.
 */
package unnamed;

import java.util.HashMap;

public class CurrencyParams {
    public static HashMap createParams(int currType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("crcy_type", String.valueOf(currType));
        return params;
    }
}
