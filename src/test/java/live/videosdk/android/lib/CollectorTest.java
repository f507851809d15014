/*
 * Tests Collector with a helper that builds it from a config carrying the monitor under
 * "monitoringObject", plus an id. The first test polls twice, then analyzes the polls in order,
 * passing the first metric in as the previous one for the second; it checks that count goes up and
 * that the audio deltas and rate are taken against the earlier poll. The second test collects one
 * poll with two inbound video streams and checks that the listener gets both, in report order,
 * each with the freeze count of its own track.
 */
package live.videosdk.android.lib;

import static live.videosdk.android.lib.TestStats.json;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CollectorTest {
  private static Collector collector(MonitorObject monitor) {
    return new Collector(json("name", "probe", "meetingId", "m", "peerId", "p",
        "monitoringObject", monitor), "probe");
  }

  @Test
  public void twoPollsGiveCountsDeltasAndRatesAgainstThePreviousPoll() throws Exception {
    AtomicInteger polls = new AtomicInteger();
    Collector collector = collector(() -> TestStats.poll(polls.incrementAndGet()));
    // TestStats.poll(1), then poll(2): the counters are 100 and 200 packets, 1 and 2 lost, and
    // 4096 and 8192 bytes.
    JSONArray first = collector.collectStats();
    JSONArray second = collector.collectStats();
    // The poll's timestamp is (1000 + 1) × 1000000 µs, and the expected 1001000 is that value in
    // milliseconds.
    assertEquals(1001000L, first.getJSONObject(0).getLong("timestamp"));

    JSONObject firstMetric = collector.analyze(first, null);
    // The second analyze gets its deltas from firstMetric, so the polls must be analyzed in order,
    // with the earlier metric passed in.
    JSONObject secondMetric = collector.analyze(second, firstMetric);
    assertEquals(1, firstMetric.getInt("count"));
    assertEquals(2, secondMetric.getInt("count"));
    assertEquals(1002000L, secondMetric.getLong("timestamp"));
    JSONObject audio = secondMetric.getJSONObject("audio").getJSONObject("1");
    // 200 − 100 = 100 packets, 2 − 1 = 1 lost, and 8192 − 4096 = 4096 bytes, which is 4 KBytes.
    assertEquals(100, audio.getDouble("delta_packets_in"), 0);
    assertEquals(1, audio.getDouble("delta_packets_lost_in"), 0);
    assertEquals(4, audio.getDouble("delta_KBytes_in"), 1e-9);
    // 4 KBytes in 1000 ms: 4 x 1024 x 8 bits a second.
    assertEquals(32.768, audio.getDouble("delta_kbs_in"), 1e-9);
  }

  @Test
  public void everyInboundVideoStreamOfAPollReachesTheListener() throws Exception {
    // Each inbound video report names its track through trackId, and the track reports give
    // freezeCount 1 for T1 and 4 for T2.
    JSONArray poll = new JSONArray(Arrays.asList(
        json("type", "inbound-rtp", "timestamp", 1000000L, "ssrc", 3333, "mediaType", "video",
            "trackId", "T1", "packetsReceived", 10, "packetsLost", 0, "bytesReceived", 1024),
        json("type", "inbound-rtp", "timestamp", 1000000L, "ssrc", 5555, "mediaType", "video",
            "trackId", "T2", "packetsReceived", 10, "packetsLost", 0, "bytesReceived", 1024),
        json("type", "track", "timestamp", 1000000L, "id", "T1", "kind", "video",
            "freezeCount", 1),
        json("type", "track", "timestamp", 1000000L, "id", "T2", "kind", "video",
            "freezeCount", 4)));
    Collector collector = collector(() -> poll);
    List<JSONObject> stats = new ArrayList<>();
    collector.addStateChangeListener(stats::add);
    collector.collectStats();

    // The collected stat reaches the listener with no analyze call made by the test.
    JSONArray video = stats.get(0).getJSONArray("video");
    assertEquals(2, video.length());
    assertEquals("T1", video.getJSONObject(0).getString("trackId"));
    assertEquals(1, video.getJSONObject(0).getDouble("freezeCount"), 0);
    assertEquals("T2", video.getJSONObject(1).getString("trackId"));
    assertEquals(4, video.getJSONObject(1).getDouble("freezeCount"), 0);
  }
}
