/*
 * String-keyed parameter bag backed by a HashMap: put, putAll and get go straight to the map, and
 * getMap hands out the live map itself.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class SignedParams implements Signable {
   private Map<String, String> params = new HashMap();

   public void doSign(String appSecret) {
   }

   public String get(String name) {
      // Returns null for a name that was never put.
      return (String)this.params.get(name);
   }

   public Map getMap() {
      return this.params;
   }

   public void put(String name, String value) {
      this.params.put(name, value);
   }

   public void putAll(Map<? extends String, ? extends String> params) {
      this.params.putAll(params);
   }
}
