/*
 * Builds its configuration JSON by delegating to JsonConfig.createConfig with a fixed group and a
 * fixed entry name.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the "main" entry of the "cashier" group.
 */
public class CashierMainConfig extends JsonConfig {
  @Override
  public final JSONObject buildConfig() throws JSONException {
    return JsonConfig.createConfig("cashier", "main");
  }
}
