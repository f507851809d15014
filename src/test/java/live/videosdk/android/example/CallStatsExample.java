/*
 * Shows a caller plugging one object in as both stats source and listener: main builds base
 * params, adds a probe with an empty per-probe config, starts polling, waits for three printed
 * stats or ten seconds, then stops all probes. Each getStats call advances a poll counter and
 * builds a fixed set of reports whose cumulative counters grow linearly with it, so every interval
 * between polls carries the same deltas. The latch is the only state shared between the main
 * thread and whichever thread delivers stats.
 */
package live.videosdk.android.example;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import live.videosdk.android.lib.JsonUtils;
import live.videosdk.android.lib.MonitorObject;
import live.videosdk.android.lib.VideoSDKMetrics;
import live.videosdk.android.listener.StatsChangeListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A caller's part: a MonitorObject that hands out one poll of WebRTC-style reports per call, one
 * second apart, and a StatsChangeListener that prints each stat.
 */
public class CallStatsExample implements MonitorObject, StatsChangeListener {
  /**
   * Counted down once per delivered stat; main waits until it reaches zero after three stats.
   */
  private final CountDownLatch stats = new CountDownLatch(3);
  /**
   * Number of getStats calls so far, so the first poll sees 1.
   */
  private int poll = 0;

  @Override
  public JSONArray getStats() {
    // Incrementing before use makes the first poll n = 1, so no counter starts at zero; on poll 2,
    // bytesSent is 300000 and the timestamp is 1700000002000000.
    poll++;
    long n = poll;
    // Polls are one second (1,000,000 µs) apart: poll 1 is the base plus 1000000, and poll 2 is
    // the base plus 2000000.
    long timestampUs = 1700000000000000L + n * 1000000L;
    JSONArray reports = new JSONArray();
    // This pair is nominated and has succeeded, and it names L1, which matches the local-candidate
    // report below; the round trip is 0.05 s on poll 1 and 0.06 s on poll 2.
    reports.put(report(timestampUs, "type", "candidate-pair", "id", "CP1", "nominated", true,
        "state", "succeeded", "localCandidateId", "L1", "remoteCandidateId", "R1",
        "bytesSent", n * 150000, "bytesReceived", n * 250000,
        "currentRoundTripTime", 0.04 + n / 100.0));
    reports.put(report(timestampUs, "type", "local-candidate", "id", "L1", "networkType", "wifi",
        "protocol", "udp", "candidateType", "host"));
    // codecId CA points at the Opus codec report at the end, so the codec can be tied to this
    // stream.
    reports.put(report(timestampUs, "type", "inbound-rtp", "id", "IA", "ssrc", 1111L,
        "mediaType", "audio", "codecId", "CA", "packetsReceived", n * 50, "packetsLost", n,
        "bytesReceived", n * 4000, "jitter", 0.01 * n));
    // trackId T1 links this stream to the track report below, and codecId CV links it to the VP8
    // codec report.
    reports.put(report(timestampUs, "type", "inbound-rtp", "id", "IV", "ssrc", 2222L,
        "mediaType", "video", "codecId", "CV", "trackId", "T1", "packetsReceived", n * 200,
        "packetsLost", 2 * n, "bytesReceived", n * 120000, "jitter", 0.02,
        "frameWidth", 640, "frameHeight", 480, "framesPerSecond", 30,
        "pliCount", 0, "nackCount", n));
    // n / 2 is long integer division, so freezeCount goes 0, 1, 1, 2 over polls 1 to 4, and
    // totalFreezesDuration goes 0, 0.3, 0.3, 0.6.
    reports.put(report(timestampUs, "type", "track", "id", "T1", "kind", "video",
        "pauseCount", 0, "totalPausesDuration", 0, "freezeCount", n / 2,
        "totalFreezesDuration", 0.3 * (n / 2)));
    reports.put(report(timestampUs, "type", "outbound-rtp", "id", "OV", "ssrc", 3333L,
        "mediaType", "video", "codecId", "CV", "packetsSent", n * 180, "bytesSent", n * 100000,
        "frameWidth", 1280, "frameHeight", 720, "framesPerSecond", 24,
        "pliCount", 0, "nackCount", n));
    // ssrc 3333 matches the outbound video stream, so this is the receiver's view of what we send;
    // totalRoundTripTime grows by 0.06 with each measurement, so the average stays at 0.06 s.
    reports.put(report(timestampUs, "type", "remote-inbound-rtp", "id", "RIV", "ssrc", 3333L,
        "kind", "video", "packetsLost", 3 * n, "fractionLost", 0.01, "jitter", 0.015,
        "roundTripTime", 0.06, "totalRoundTripTime", 0.06 * n, "roundTripTimeMeasurements", n));
    reports.put(report(timestampUs, "type", "codec", "id", "CA", "mimeType", "audio/opus",
        "clockRate", 48000, "channels", 2));
    reports.put(report(timestampUs, "type", "codec", "id", "CV", "mimeType", "video/VP8",
        "clockRate", 90000));
    return reports;
  }

  /**
   * The timestamp is put first, so a "timestamp" key among the pairs would overwrite it. Keys sit
   * at even indexes and must be Strings, or the cast throws ClassCastException; an odd-length
   * array throws ArrayIndexOutOfBoundsException at the last key.
   */
  private static JSONObject report(long timestampUs, Object... keysAndValues) {
    JSONObject report = new JSONObject();
    JsonUtils.jsonPut(report, "timestamp", timestampUs);
    for (int i = 0; i < keysAndValues.length; i += 2) {
      JsonUtils.jsonPut(report, (String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return report;
  }

  /**
   * Runs on whatever thread the probe delivers on; countDown is what lets main move on to stopping
   * the probes.
   */
  @Override
  public void onStatsChanged(JSONObject stat) {
    System.out.println(stat);
    stats.countDown();
  }

  public static void main(String[] args) throws InterruptedException {
    // These are the base params that every probe inherits unless its own config overrides a key;
    // refreshEvery sets the polling interval.
    JSONObject params = new JSONObject();
    JsonUtils.jsonPut(params, "refreshEvery", 200);
    JsonUtils.jsonPut(params, "name", "example-probe");
    JsonUtils.jsonPut(params, "meetingId", "meeting-1");
    JsonUtils.jsonPut(params, "peerId", "peer-1");
    VideoSDKMetrics metrics = new VideoSDKMetrics(params);

    CallStatsExample example = new CallStatsExample();
    // The empty config gives the probe the base name, meetingId and peerId; the listener is added
    // before the probes start, so no stat goes out unheard.
    metrics.addNewProbe(example, new JSONObject()).addStateChangeListener(example);
    metrics.startAllProbes();
    // The boolean from await is ignored, so after ten seconds the probes are stopped whether or
    // not three stats arrived.
    example.stats.await(10, TimeUnit.SECONDS);
    metrics.stopAllProbes();
  }
}
