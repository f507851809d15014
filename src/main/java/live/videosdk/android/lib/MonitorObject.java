package live.videosdk.android.lib;

import org.json.JSONArray;

/**
 * What the caller hands to VideoSDKMetrics.addNewProbe: the source of the stats that a probe polls.
 */
public interface MonitorObject {
  /**
   * One poll: a JSONObject per WebRTC stats report (its type, id, timestamp in microseconds and
   * other members), or null when there is nothing to report.
   */
  JSONArray getStats();
}
