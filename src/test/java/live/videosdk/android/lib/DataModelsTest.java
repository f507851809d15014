/*
 * Checks DataModels.getDefaultMetric. Without a previous metric, the audio section is empty,
 * infrastructure is WIFI, the total RTT is 0 and the delta RTT key is absent. With a previous
 * metric, the count, data totals, network ids and audio streams carry over, while the new audio
 * object stays separate, so adding stream "2" to next leaves first without it.
 */
package live.videosdk.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class DataModelsTest {
  @Test
  public void defaultMetricStartsEmptyThenCarriesThePreviousMetricOver() throws Exception {
    JSONObject first = DataModels.getDefaultMetric(null);
    assertEquals(0, first.getJSONObject("audio").length());
    assertEquals("WIFI", first.getJSONObject("network").getString("infrastructure"));
    assertEquals(0, first.getJSONObject("data").getInt("total_rtt_connectivity_ms"));
    assertFalse(first.getJSONObject("data").has("delta_rtt_connectivity_ms"));

    // These values are set on first by hand so the test can see whether each one reaches the next
    // metric.
    JsonUtils.jsonPut(first, "count", 1);
    JsonUtils.jsonPut(first.getJSONObject("data"), "total_KBytes_in", 5);
    JsonUtils.jsonPut(first.getJSONObject("network"), "local_candidate_id", "L1");
    JsonUtils.jsonPut(first.getJSONObject("audio"), "1", DataModels.getDefaultAudioMetricIn());
    JSONObject next = DataModels.getDefaultMetric(first);
    assertEquals(1, next.getInt("count"));
    assertEquals(5, next.getJSONObject("data").getInt("total_KBytes_in"));
    assertEquals("L1", next.getJSONObject("network").getString("local_candidate_id"));
    assertTrue(next.getJSONObject("audio").has("1"));
    JsonUtils.jsonPut(next.getJSONObject("audio"), "2", DataModels.getDefaultAudioMetricIn());
    assertFalse(first.getJSONObject("audio").has("2"));
  }
}
