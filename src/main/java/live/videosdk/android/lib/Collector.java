/*
 * Turns raw stats reports from a monitoring object into cumulative per-call metrics and hands
 * flattened audio and video snapshots to registered listeners. collectStats pulls the reports,
 * converts their timestamps, takes the last stored metric as the baseline, builds a new metric
 * with analyze, appends it to the statsReports history and then calls fireOnStatsCollected.
 * analyze starts from a DataModels default metric, runs each report through Extractor and files
 * the values by group and, where present, by ssrc. fireOnStatsCollected reduces each ssrc entry to
 * a small record per direction and passes it to every listener.
 */
package live.videosdk.android.lib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import live.videosdk.android.listener.StatsChangeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Collector {
  private String id;
  private String moduleName;
  private String probeId;
  /**
   * Set to the collector's IDLE state at construction; if that lookup throws, it stays null.
   */
  private String state;
  /**
   * Must hold name, meetingId and peerId strings and, under monitoringObject, a MonitorObject that
   * collectStats reads from.
   */
  private JSONObject config;
  /**
   * History of every metric produced, one entry per collection that got stats; its last element is
   * the baseline for the next analyze call, and nothing in this class removes entries.
   */
  private JSONArray statsReports = new JSONArray();
  /**
   * Plain ArrayList: duplicates are kept, and listeners are called in the order they were added.
   */
  List<StatsChangeListener> statsChangeListenerList;

  /**
   * The id and log tag are "collector-" plus the probe id, so probe "p1" gives "collector-p1"; a
   * null probeId makes concat throw.
   */
  Collector(JSONObject config, String probeId) {
    this.statsChangeListenerList = new ArrayList<StatsChangeListener>();
    this.id = "collector-".concat(probeId);
    this.moduleName = this.id;
    this.probeId = probeId;
    this.config = config;
    try {
      this.state = DataModels.getCollectorState().getString("IDLE");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void addStateChangeListener(StatsChangeListener statsChangeListener) {
    this.statsChangeListenerList.add(statsChangeListener);
    Timber.tag(this.moduleName).d("add state changed listener");
  }

  /**
   * Removes only the first matching occurrence, and does nothing if the listener was never added.
   */
  public void removeStateChangeListener(StatsChangeListener statsChangeListener) {
    this.statsChangeListenerList.remove(statsChangeListener);
  }

  /**
   * Builds the next metric from the previous one; count is the previous count plus one, so 4
   * becomes 5, and it is 1 on the first call. Returns null when config lacks name, meetingId or
   * peerId.
   */
  public JSONObject analyze(JSONArray stats, JSONObject previousMetric) {
    JSONObject tmpSSRCDataStore;

    JSONObject currentMetric = DataModels.getDefaultMetric(previousMetric);
    try {
      currentMetric.put("name", this.config.getString("name"));
      currentMetric.put("meetingId", this.config.getString("meetingId"));
      currentMetric.put("peerId", this.config.getString("peerId"));
      currentMetric.put("count", previousMetric != null ? (previousMetric.getInt("count") + 1) : 1);

      // Ends up as the first non-zero timestamp in the batch, or 0 if no report has one.
      Long lastStatsTimestamp = 0L;
      for (int i = 0; i < stats.length(); i++) {
        try {
          JSONObject statsReport = ((JSONObject) stats.get(i));
          // getLong throws when a report has no timestamp, and the inner catch then drops just
          // that report so the rest of the batch still counts.
          Long timestamp = statsReport.getLong("timestamp");
          // After collectStats has divided by 1000, this is in milliseconds, e.g. 1700000000123000
          // microseconds become 1700000000123.
          if (lastStatsTimestamp == 0 && timestamp != 0) lastStatsTimestamp = timestamp;

          // Each mapped entry carries a type naming a group object in currentMetric, a value
          // object of fields, and optionally an ssrc.
          JSONArray mappedData = Extractor.extract(
              statsReport, currentMetric, currentMetric.getString("name"), null);

          for (int j = 0; j < mappedData.length(); j++) {
            JSONObject mappedJSONData = ((JSONObject) mappedData.get(j));
            String ssrc;
            // Entries lacking either type or value are ignored.
            if (mappedJSONData.has("type") && mappedJSONData.has("value")) {
              String group = mappedJSONData.getString("type");

              if (mappedJSONData.has("ssrc")) {
                ssrc = mappedJSONData.getString("ssrc");
                // getJSONObject throws if the group is not in the default metric, which abandons
                // the rest of this report.
                if (currentMetric.getJSONObject(group).has(ssrc)) {
                  tmpSSRCDataStore = currentMetric.getJSONObject(group).getJSONObject(ssrc);
                } else {
                  tmpSSRCDataStore = new JSONObject();
                }

                // A new or empty ssrc entry is seeded from the group and direction template,
                // tagged with its ssrc and attached under the group; an existing entry is the same
                // object held in currentMetric, so the writes below update it in place.
                if (tmpSSRCDataStore.length() == 0) {
                  tmpSSRCDataStore =
                      this.getDefaultSSRCMetric(group, statsReport.getString("type"));
                  JsonUtils.jsonPut(tmpSSRCDataStore, "ssrc", ssrc);
                  JsonUtils.jsonPut(currentMetric.getJSONObject(group), ssrc, tmpSSRCDataStore);
                }

                // Each field overwrites any earlier value, so when several reports set the same
                // key in one batch, the last one wins.
                Iterator<String> iterator =
                    mappedJSONData.getJSONObject("value").keys();
                while (iterator.hasNext()) {
                  String key = iterator.next();
                  try {
                    JsonUtils.jsonPut(
                        tmpSSRCDataStore,
                        key,
                        mappedJSONData.getJSONObject("value").get(key));
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
              } else {

                // Values with no ssrc go straight onto the group object; the network
                // infrastructure read later by fireOnStatsCollected is filed this way.
                Iterator<String> iterator =
                    mappedJSONData.getJSONObject("value").keys();
                while (iterator.hasNext()) {
                  String key = iterator.next();
                  try {
                    JsonUtils.jsonPut(
                        currentMetric.getJSONObject(group),
                        key,
                        mappedJSONData.getJSONObject("value").get(key));
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
              }
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      currentMetric.put("timestamp", lastStatsTimestamp);
      return currentMetric;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Any group other than the AUDIO value gets a video template, and any report type other than
   * INBOUND_RTP gets the outbound template; for example, an audio group with a non-inbound type
   * yields the outbound audio default. Returns null if a DataModels lookup throws.
   */
  public JSONObject getDefaultSSRCMetric(String group, String type) {
    try {
      if (group.equals(DataModels.getValue().getString("AUDIO"))) {
        if (type.equals(DataModels.getType().getString("INBOUND_RTP")))
          return DataModels.getDefaultAudioMetricIn();
        else return DataModels.getDefaultAudioMetricOut();
      } else {
        if (type.equals(DataModels.getType().getString("INBOUND_RTP")))
          return DataModels.getDefaultVideoMetricIn();
        else return DataModels.getDefaultVideoMetricOut();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns null, storing and firing nothing, when the monitor yields no stats or a JSON step
   * fails.
   */
  @Async
  public JSONArray collectStats() {
    try {
      JSONArray stats = ((MonitorObject) this.config.get("monitoringObject")).getStats();

      if (stats != null) {
        // Convert timestamps from microseconds to milliseconds
        for (int i = 0; i < stats.length(); i++) {
          // Absent or zero timestamps are left untouched, so analyze's getLong later drops reports
          // that have none.
          Long timeStamp = stats.getJSONObject(i).optLong("timestamp", 0);
          if (timeStamp != 0) {
            JsonUtils.jsonPut(stats.getJSONObject(i), "timestamp", timeStamp / 1000);
          }
        }

        // No baseline exists on the first call, so the first metric starts at count 1.
        JSONObject previousMetric = null;
        if (this.statsReports.length() > 0) {
          previousMetric = (JSONObject) this.statsReports.get(this.statsReports.length() - 1);
        }
        JSONObject currentMetric = this.analyze(stats, previousMetric);
        // The metric is stored before listeners run, so it is already in the history when they see
        // it.
        this.statsReports.put(currentMetric);
        fireOnStatsCollected(currentMetric);
        // Returns the stats with timestamps already changed to milliseconds.
        return stats;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  public void fireOnStatsCollected(JSONObject currentMetric) {
    // With no listeners the flattening is skipped entirely.
    if (!this.statsChangeListenerList.isEmpty()) {
      JSONObject stat = new JSONObject();

      try {
        JsonUtils.jsonPut(stat, "meetingId", currentMetric.getString("meetingId"));
        JsonUtils.jsonPut(stat, "peerId", currentMetric.getString("peerId"));
        JsonUtils.jsonPut(stat, "name", currentMetric.getString("name"));
        JsonUtils.jsonPut(stat, "audio", new JSONArray());

        JsonUtils.jsonPut(stat, "video", new JSONArray());

        JSONObject audioStat;
        // Walks ssrc keys by index through names(), so the output order follows the JSONObject key
        // order; an empty group never calls names().
        for (int i = 0; i < currentMetric.getJSONObject("audio").length(); i++) {
          // The try wraps each entry, so a missing field drops only that entry unless the failure
          // comes after it was appended.
          try {
            audioStat =
                currentMetric
                    .getJSONObject("audio")
                    .getJSONObject(currentMetric.getJSONObject("audio").names().getString(i));

            JSONObject finalAudioStats = new JSONObject();
            DataModels.getInfrastructureValue();
            // Audio keeps the infrastructure string as stored, while video upper-cases it.
            JsonUtils.jsonPut(
                finalAudioStats,
                "network",
                currentMetric.getJSONObject("network").getString("infrastructure"));
            JsonUtils.jsonPut(
                finalAudioStats, "timestamp", currentMetric.getLong("timestamp"));

            // An entry whose direction is neither INBOUND nor OUTBOUND is still appended, holding
            // only network and timestamp.
            if (audioStat
                .getString("direction")
                .equals(DataModels.getDirection().getString("INBOUND"))) {
              // The codec is null when codec_in has no mime_type.
              JsonUtils.jsonPut(
                  finalAudioStats,
                  "codec",
                  audioStat.getJSONObject("codec_in").has("mime_type")
                      ? audioStat.getJSONObject("codec_in").getString("mime_type")
                      : null);
              JsonUtils.jsonPut(finalAudioStats, "jitter", audioStat.get("delta_jitter_ms_in"));
              JsonUtils.jsonPut(finalAudioStats, "bitrate", audioStat.get("delta_kbs_in"));
              JsonUtils.jsonPut(
                  finalAudioStats, "packetsLost", audioStat.get("delta_packets_lost_in"));
              // The round-trip time comes from the connection-level data object rather than the
              // ssrc entry, so every entry in one snapshot shares it; it falls back to 0 when data
              // or the key is absent.
              Double rtt =
                  currentMetric.has("data")
                      ? currentMetric.getJSONObject("data").has("delta_rtt_connectivity_ms")
                          ? currentMetric.getJSONObject("data").getDouble("delta_rtt_connectivity_ms")
                          : 0D
                      : 0D;
              JsonUtils.jsonPut(finalAudioStats, "rtt", rtt);
              JsonUtils.jsonPut(
                  finalAudioStats, "totalPackets", audioStat.get("delta_packets_in"));
              JsonUtils.jsonPut(
                  finalAudioStats,
                  "concealmentEvents",
                  audioStat.get("delta_concealment_events"));
              // getInt throws if the counter is missing or not numeric, which drops this entry.
              JsonUtils.jsonPut(
                  finalAudioStats,
                  "removedSampleForAccelaration",
                  audioStat.getInt("delta_removed_samples_for_accelaration"));
              JsonUtils.jsonPut(
                  finalAudioStats,
                  "insertedSamplesForDecelaration",
                  audioStat.getInt("delta_inserted_samples_for_decelaration"));
            } else if (audioStat
                .getString("direction")
                .equals(DataModels.getDirection().getString("OUTBOUND"))) {
              JsonUtils.jsonPut(
                  finalAudioStats,
                  "codec",
                  audioStat.getJSONObject("codec_out").has("mime_type")
                      ? audioStat.getJSONObject("codec_out").getString("mime_type")
                      : null);
              JsonUtils.jsonPut(finalAudioStats, "jitter", audioStat.get("delta_jitter_ms_out"));
              JsonUtils.jsonPut(finalAudioStats, "bitrate", audioStat.get("delta_kbs_out"));
              JsonUtils.jsonPut(
                  finalAudioStats, "packetsLost", audioStat.get("delta_packets_lost_out"));

              Double rtt =
                  currentMetric.has("data")
                      ? currentMetric.getJSONObject("data").has("delta_rtt_connectivity_ms")
                          ? currentMetric.getJSONObject("data").getDouble("delta_rtt_connectivity_ms")
                          : 0D
                      : 0D;
              JsonUtils.jsonPut(finalAudioStats, "rtt", rtt);
              // getDouble turns the count into a double, so 120 becomes 120.0, while inbound
              // totalPackets passes the stored value through unchanged.
              JsonUtils.jsonPut(
                  finalAudioStats, "totalPackets", audioStat.getDouble("delta_packets_out"));
            }
            stat.getJSONArray("audio").put(finalAudioStats);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        // As with audio, a bad video entry is skipped alone.
        for (int i = 0; i < currentMetric.getJSONObject("video").length(); i++) {
          try {
            JSONObject videoStat =
                currentMetric
                    .getJSONObject("video")
                    .getJSONObject(currentMetric.getJSONObject("video").names().getString(i));
            JSONObject finalVideoStat = new JSONObject();
            // Locale.ROOT keeps the upper-casing the same on every device locale.
            JsonUtils.jsonPut(
                finalVideoStat,
                "network",
                currentMetric
                    .getJSONObject("network")
                    .getString("infrastructure")
                    .toUpperCase(Locale.ROOT));

            JsonUtils.jsonPut(finalVideoStat, "timestamp", currentMetric.getLong("timestamp"));
            if (videoStat
                .getString("direction")
                .equals(DataModels.getDirection().getString("INBOUND"))) {

              JsonUtils.jsonPut(
                  finalVideoStat,
                  "codec",
                  videoStat.getJSONObject("codec_in").has("mime_type")
                      ? videoStat.getJSONObject("codec_in").getString("mime_type")
                      : null);
              JsonUtils.jsonPut(finalVideoStat, "jitter", videoStat.get("delta_jitter_ms_in"));
              JsonUtils.jsonPut(finalVideoStat, "bitrate", videoStat.get("delta_kbs_in"));
              JsonUtils.jsonPut(
                  finalVideoStat, "packetsLost", videoStat.get("delta_packets_lost_in"));
              Double rtt =
                  currentMetric.has("data")
                      ? currentMetric.getJSONObject("data").has("delta_rtt_connectivity_ms")
                          ? currentMetric.getJSONObject("data").getDouble("delta_rtt_connectivity_ms")
                          : 0D
                      : 0D;
              JsonUtils.jsonPut(finalVideoStat, "rtt", rtt);
              JsonUtils.jsonPut(
                  finalVideoStat, "totalPackets", videoStat.get("delta_packets_in"));

              // size_in is the object held inside the stored metric, so filling in zeros also
              // changes the entry in statsReports; an empty size becomes width 0, height 0,
              // framerate 0.
              JSONObject size_in = videoStat.getJSONObject("size_in");
              if (size_in.length() == 0) {
                JsonUtils.jsonPut(size_in, "width", 0);
                JsonUtils.jsonPut(size_in, "height", 0);
                JsonUtils.jsonPut(size_in, "framerate", 0);
              }
              JsonUtils.jsonPut(finalVideoStat, "size", size_in);
              // trackId is copied only when the entry has one.
              if (videoStat.has("trackId")) {
                JsonUtils.jsonPut(finalVideoStat, "trackId", videoStat.getString("trackId"));
              }
              JsonUtils.jsonPut(finalVideoStat, "pauseCount", videoStat.get("pause_count"));
              JsonUtils.jsonPut(
                  finalVideoStat, "totalPausesDuration", videoStat.get("total_pauses_duration"));
              JsonUtils.jsonPut(finalVideoStat, "freezeCount", videoStat.get("freeze_count"));
              JsonUtils.jsonPut(
                  finalVideoStat,
                  "totalFreezesDuration",
                  videoStat.get("total_freezes_duration"));

            } else if (videoStat
                .getString("direction")
                .equals(DataModels.getDirection().getString("OUTBOUND"))) {
              JsonUtils.jsonPut(
                  finalVideoStat,
                  "codec",
                  videoStat.getJSONObject("codec_out").has("mime_type")
                      ? videoStat.getJSONObject("codec_out").getString("mime_type")
                      : null);
              JsonUtils.jsonPut(finalVideoStat, "jitter", videoStat.get("delta_jitter_ms_out"));
              JsonUtils.jsonPut(finalVideoStat, "bitrate", videoStat.get("delta_kbs_out"));
              JsonUtils.jsonPut(
                  finalVideoStat, "packetsLost", videoStat.get("delta_packets_lost_out"));
              Double rtt =
                  currentMetric.has("data")
                      ? currentMetric.getJSONObject("data").has("delta_rtt_connectivity_ms")
                          ? currentMetric.getJSONObject("data").getDouble("delta_rtt_connectivity_ms")
                          : 0D
                      : 0D;
              JsonUtils.jsonPut(finalVideoStat, "rtt", rtt);
              JsonUtils.jsonPut(
                  finalVideoStat, "totalPackets", videoStat.get("delta_packets_out"));

              // Passes the stored limitation_out object itself, not a copy.
              JsonUtils.jsonPut(
                  finalVideoStat, "limitation", videoStat.getJSONObject("limitation_out"));

              // As with size_in, the zero defaults are written into the stored metric's own
              // object.
              JSONObject size_out = videoStat.getJSONObject("size_out");
              if (size_out.length() == 0) {
                JsonUtils.jsonPut(size_out, "width", 0);
                JsonUtils.jsonPut(size_out, "height", 0);
                JsonUtils.jsonPut(size_out, "framerate", 0);
              }
              JsonUtils.jsonPut(finalVideoStat, "size", size_out);
            }
            stat.getJSONArray("video").put(finalVideoStat);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      for (StatsChangeListener statsChangeListener : this.statsChangeListenerList) {
        Timber.d(this.moduleName, "stat collected");
        // Every listener gets the same stat object, so a change made by one is seen by the ones
        // after it.
        statsChangeListener.onStatsChanged(stat);
      }
    }
  }
}
