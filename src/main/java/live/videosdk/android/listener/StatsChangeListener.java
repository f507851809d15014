package live.videosdk.android.listener;

import org.json.JSONObject;

/** Receives the stat that a probe builds from each poll. */
public interface StatsChangeListener {
  void onStatsChanged(JSONObject stat);
}
