package live.videosdk.android.lib;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
  /**
   * Puts the value with JSONObject.put, so a null value leaves the key out. A JSONException is
   * only printed.
   */
  public static void jsonPut(JSONObject json, String key, Object value) {
    try {
      json.put(key, value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
