package live.videosdk.android.lib;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/** Builds the JSON that the tests hand to the library. */
final class TestStats {
  private TestStats() {}

  static JSONObject json(Object... keysAndValues) {
    JSONObject json = new JSONObject();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      JsonUtils.jsonPut(json, (String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return json;
  }

  /**
   * Poll n, n seconds after the start (timestamps in microseconds): inbound audio ssrc 1 with 100
   * packets and 4 KBytes a second, and inbound video ssrc 2 with its track report.
   */
  static JSONArray poll(long n) {
    long timestamp = (1000 + n) * 1000000L;
    return new JSONArray(Arrays.asList(
        json("type", "inbound-rtp", "id", "IA", "timestamp", timestamp, "ssrc", 1,
            "mediaType", "audio", "packetsReceived", 100 * n, "packetsLost", n,
            "bytesReceived", 4096 * n, "jitter", 0.01),
        json("type", "inbound-rtp", "id", "IV", "timestamp", timestamp, "ssrc", 2,
            "mediaType", "video", "trackId", "T2", "packetsReceived", 300 * n, "packetsLost", 0,
            "bytesReceived", 65536 * n, "pliCount", 0, "nackCount", 0),
        json("type", "track", "id", "T2", "timestamp", timestamp, "kind", "video",
            "freezeCount", n)));
  }

  /** The value under key in the first extracted entry that holds it, or null. */
  static Object valueOf(JSONArray entries, String key) throws Exception {
    for (int i = 0; i < entries.length(); i++) {
      JSONObject value = entries.getJSONObject(i).getJSONObject("value");
      if (value.has(key)) {
        return value.get(key);
      }
    }
    return null;
  }
}
