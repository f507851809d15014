/*
 * Tests Extractor.extract for each report type, along with its RTT, packet-loss and decode-time
 * helpers. Each entry is read through TestStats.valueOf, which looks in the entry's "value"
 * object. The metric is set up with audio ssrc 1 using codec CA and video ssrc 2 on track T2, so
 * that track and codec reports, which carry no ssrc, resolve to a stream by id. Each helper test
 * traces how a new counter is set against the previous metric's totals.
 */
package live.videosdk.android.lib;

import static live.videosdk.android.lib.TestStats.json;
import static live.videosdk.android.lib.TestStats.valueOf;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ExtractorTest {
  /**
   * Passes no reference metric.
   */
  private static JSONArray extract(JSONObject report, JSONObject previousMetric) {
    return Extractor.extract(report, previousMetric, "probe", null);
  }

  @Test
  public void extractMapsEachReportTypeToMetricEntries() throws Exception {
    JSONObject metric = DataModels.getDefaultMetric(null);
    // Local-candidate reports are matched against this id: L1 below yields entries, while L9 in
    // the next test yields none.
    JsonUtils.jsonPut(metric.getJSONObject("network"), "local_candidate_id", "L1");
    JSONObject audioIn = DataModels.getDefaultAudioMetricIn();
    JsonUtils.jsonPut(audioIn, "ssrc", "1");
    JsonUtils.jsonPut(audioIn, "codec_id_in", "CA");
    JsonUtils.jsonPut(metric.getJSONObject("audio"), "1", audioIn);
    JSONObject videoIn = DataModels.getDefaultVideoMetricIn();
    JsonUtils.jsonPut(videoIn, "ssrc", "2");
    JsonUtils.jsonPut(videoIn, "trackId", "T2");
    JsonUtils.jsonPut(metric.getJSONObject("video"), "2", videoIn);

    JSONArray pair = extract(json("type", "candidate-pair", "timestamp", 1000L, "nominated", true,
        "state", "succeeded", "localCandidateId", "L1", "remoteCandidateId", "R1",
        "bytesReceived", 2048, "bytesSent", 1024, "currentRoundTripTime", 0.05), metric);
    assertEquals("L1", valueOf(pair, "local_candidate_id"));
    assertEquals("R1", valueOf(pair, "remote_candidate_id"));
    // 2048 bytes / 1024 is 2.0 KBytes, and a 0.05 s round trip × 1000 is 50 ms.
    assertEquals(2.0, valueOf(pair, "total_KBytes_in"));
    assertEquals(50.0, valueOf(pair, "delta_rtt_connectivity_ms"));

    JSONArray local = extract(json("type", "local-candidate", "id", "L1",
        "networkType", "ethernet", "protocol", "udp"), metric);
    assertEquals("ethernet", valueOf(local, "infrastructure"));
    assertEquals("udp", valueOf(local, "local_candidate_protocol"));

    JSONArray inAudio = extract(json("type", "inbound-rtp", "ssrc", 1, "mediaType", "audio",
        "codecId", "CA", "packetsReceived", 10, "packetsLost", 0, "bytesReceived", 2048), metric);
    // The numeric ssrc 1 comes back as the string "1", matching the keys of the audio map.
    assertEquals("1", inAudio.getJSONObject(0).getString("ssrc"));
    assertEquals("audio", inAudio.getJSONObject(0).getString("type"));
    assertEquals("CA", valueOf(inAudio, "codec_id_in"));
    assertEquals(2.0, valueOf(inAudio, "total_KBytes_in"));

    JSONArray inVideo = extract(json("type", "inbound-rtp", "ssrc", 2, "mediaType", "video",
        "trackId", "T2", "packetsReceived", 10, "packetsLost", 0, "bytesReceived", 2048,
        "frameWidth", 640, "frameHeight", 480, "pliCount", 0, "nackCount", 0), metric);
    assertEquals("video", inVideo.getJSONObject(0).getString("type"));
    assertEquals("T2", valueOf(inVideo, "trackId"));
    assertEquals(640, ((JSONObject) valueOf(inVideo, "size_in")).getInt("width"));

    JSONArray outAudio = extract(json("type", "outbound-rtp", "ssrc", 3, "mediaType", "audio",
        "packetsSent", 5, "bytesSent", 1024), metric);
    assertEquals(5.0, valueOf(outAudio, "total_packets_out"));
    assertEquals(1.0, valueOf(outAudio, "total_KBytes_out"));

    JSONArray outVideo = extract(json("type", "outbound-rtp", "ssrc", 4, "mediaType", "video",
        "packetsSent", 5, "bytesSent", 1024, "qualityLimitationReason", "bandwidth"), metric);
    assertEquals(5.0, valueOf(outVideo, "total_packets_out"));
    assertEquals("bandwidth",
        ((JSONObject) valueOf(outVideo, "limitation_out")).getString("reason"));

    // The track report has no ssrc; T2 maps to ssrc "2" through the video stream's trackId, and
    // pause_count is 0.0 when the report leaves it out.
    JSONArray track = extract(json("type", "track", "id", "T2", "kind", "video", "freezeCount", 2,
        "totalFreezesDuration", 0.5), metric);
    assertEquals("2", track.getJSONObject(0).getString("ssrc"));
    assertEquals(2.0, valueOf(track, "freeze_count"));
    assertEquals(0.5, valueOf(track, "total_freezes_duration"));
    assertEquals(0.0, valueOf(track, "pause_count"));

    // The codec report has no ssrc; CA maps to ssrc "1" through the audio stream's codec_id_in.
    JSONArray codec = extract(json("type", "codec", "id", "CA", "mimeType", "audio/opus",
        "clockRate", 48000), metric);
    assertEquals("1", codec.getJSONObject(0).getString("ssrc"));
    assertEquals("audio/opus", ((JSONObject) valueOf(codec, "codec_in")).getString("mime_type"));

    // 0.1 s is a 100 ms RTT, a fractionLost of 0.05 is 5 percent, and the report's timestamp is
    // kept as timestamp_out.
    JSONArray remoteIn = extract(json("type", "remote-inbound-rtp", "ssrc", 4, "kind", "video",
        "timestamp", 2000L, "roundTripTime", 0.1, "packetsLost", 3, "fractionLost", 0.05), metric);
    assertEquals(100.0, valueOf(remoteIn, "delta_rtt_ms_out"));
    assertEquals(3.0, valueOf(remoteIn, "total_packets_lost_out"));
    assertEquals(5.0, valueOf(remoteIn, "percent_packets_lost_out"));
    assertEquals(2000L, valueOf(remoteIn, "timestamp_out"));

    // A remote-outbound report feeds the inbound side: 0.02 s becomes delta_rtt_ms_in = 20 ms.
    JSONArray remoteOut = extract(json("type", "remote-outbound-rtp", "ssrc", 1, "kind", "audio",
        "timestamp", 2000L, "roundTripTime", 0.02), metric);
    assertEquals(20.0, valueOf(remoteOut, "delta_rtt_ms_in"));
    assertEquals(2000L, valueOf(remoteOut, "timestamp_in"));
  }

  @Test
  public void extractGivesNothingForWhatItDoesNotReport() {
    JSONObject metric = DataModels.getDefaultMetric(null);
    // Each case below yields an empty array: a null report, an unhandled type, a candidate pair
    // without "nominated" or with "nominated" false, a pair with "selected" false, and a local
    // candidate whose id is not the metric's.
    assertEquals(0, extract(null, metric).length());
    assertEquals(0, extract(json("type", "certificate", "id", "C1"), metric).length());
    assertEquals(0, extract(json("type", "candidate-pair", "state", "succeeded",
        "localCandidateId", "L1", "remoteCandidateId", "R1"), metric).length());
    assertEquals(0, extract(json("type", "candidate-pair", "nominated", true, "selected", false,
        "state", "succeeded", "localCandidateId", "L1", "remoteCandidateId", "R1"), metric)
        .length());
    assertEquals(0, extract(json("type", "candidate-pair", "nominated", false,
        "state", "succeeded", "localCandidateId", "L1", "remoteCandidateId", "R1"), metric)
        .length());
    assertEquals(0, extract(json("type", "local-candidate", "id", "L9", "networkType", "wifi"),
        metric).length());
  }

  @Test
  public void inboundRateStartsFromTheReferenceTimestamp() throws Exception {
    JSONObject reference = DataModels.getDefaultMetric(null);
    // The reference is at 1000 ms, so a report at 3000 ms spans 2000 ms.
    JsonUtils.jsonPut(reference, "timestamp", 1000L);
    // 2 KBytes over the 2000 ms since the reference: 2 × 1024 × 0.008 / 2 = 8.192 kbit/s.
    JSONArray inAudio = Extractor.extract(json("type", "inbound-rtp", "ssrc", 1,
        "mediaType", "audio", "timestamp", 3000L, "packetsReceived", 10, "packetsLost", 0,
        "bytesReceived", 2048), DataModels.getDefaultMetric(null), "probe", reference);
    assertEquals(8.192, (Double) valueOf(inAudio, "delta_kbs_in"), 1e-9);
  }

  @Test
  public void rttFromRtcpCountsEachNewMeasurementOnce() throws Exception {
    // The previous outbound video state: last measured at 5000, with 100 ms of total RTT over one
    // measurement.
    JSONObject videoOut = DataModels.getDefaultVideoMetricOut();
    JsonUtils.jsonPut(videoOut, "timestamp_out", 5000L);
    JsonUtils.jsonPut(videoOut, "total_rtt_ms_out", 100);
    JsonUtils.jsonPut(videoOut, "total_rtt_measure_out", 1);
    JSONObject previous = json("video", videoOut);

    // The timestamp equals the previous one, so no new RTT is counted and the total stays at 100.
    JSONObject stale = Extractor.extractRTTBasedOnRTCP(
        json("timestamp", 5000L, "roundTripTime", 0.12), "video", null, previous);
    assertEquals(0, stale.getDouble("rtt"), 0);
    assertEquals(100, stale.getDouble("totalRTT"), 0);

    // The time is new, but roundTripTimeMeasurements is still 1, as before, so rtt stays at 0.
    JSONObject noNewMeasurement = Extractor.extractRTTBasedOnRTCP(json("timestamp", 6000L,
        "roundTripTime", 0.12, "roundTripTimeMeasurements", 1), "video", null, previous);
    assertEquals(0, noNewMeasurement.getDouble("rtt"), 0);

    // With no measurement count, the report counts as one new measurement: rtt = 120 ms, total =
    // 100 + 120 = 220, measurements = 2.
    JSONObject accumulated = Extractor.extractRTTBasedOnRTCP(
        json("timestamp", 6000L, "roundTripTime", 0.12), "video", null, previous);
    assertEquals(120, accumulated.getDouble("rtt"), 1e-9);
    assertEquals(220, accumulated.getDouble("totalRTT"), 1e-9);
    assertEquals(2, accumulated.getDouble("totalRTTMeasurements"), 0);

    // Cumulative fields in the report are used as given: 0.3 s becomes 300 ms over 3 measurements.
    JSONObject cumulative = Extractor.extractRTTBasedOnRTCP(json("timestamp", 6000L,
        "roundTripTime", 0.12, "totalRoundTripTime", 0.3, "roundTripTimeMeasurements", 3),
        "video", null, previous);
    assertEquals(300, cumulative.getDouble("totalRTT"), 1e-9);
    assertEquals(3, cumulative.getDouble("totalRTTMeasurements"), 0);
  }

  @Test
  public void packetLossIsAPercentageOfOneInterval() throws Exception {
    // The previous audio state: 100 packets received, 0 lost, and a loss of 7 percent.
    JSONObject previous = json("audio",
        json("total_packets_in", 100, "total_packets_lost_in", 0, "total_KBytes_in", 0,
            "percent_packets_lost_in", 7));

    // The deltas are 198 − 100 = 98 received and 2 − 0 = 2 lost, so the loss is 2 / (98 + 2) = 2
    // percent.
    JSONObject lost = Extractor.extractAudioVideoPacketReceived(json("packetsReceived", 198,
        "packetsLost", 2, "bytesReceived", 0), "audio", previous, null);
    assertEquals(2, lost.getDouble("percentPacketsLost"), 1e-9);
    assertEquals(98, lost.getDouble("deltaPacketsReceived"), 0);

    // packetsReceived has not moved from 100, so the loss is 0 even though 5 packets are reported
    // lost.
    JSONObject stalled = Extractor.extractAudioVideoPacketReceived(json("packetsReceived", 100,
        "packetsLost", 5, "bytesReceived", 0), "audio", previous, null);
    assertEquals(0, stalled.getDouble("percentPacketsLost"), 0);

    // Without bytesReceived, the previous values come back instead: 7 percent and 100 packets,
    // under the keys percent_packets_lost and packetsReceived.
    JSONObject incomplete = Extractor.extractAudioVideoPacketReceived(json("packetsReceived", 198,
        "packetsLost", 2), "audio", previous, null);
    assertEquals(7, incomplete.getInt("percent_packets_lost"));
    assertEquals(100, incomplete.getInt("packetsReceived"));
  }

  @Test
  public void decodeTimePerFrameIsAWholeNumberOfMilliseconds() throws Exception {
    // The previous video state: 100 frames decoded in 10 s of decode time, giving 7 ms per frame.
    JSONObject previous = json("video", json("total_frames_decoded_in", 100,
        "total_time_decoded_in", 10, "delta_ms_decode_frame_in", 7));

    // 3 over 70 frames: 3000 / 70 = 42.86, truncated to 42.
    assertEquals(42, Extractor.extractDecodeTime(json("framesDecoded", 170, "totalDecodeTime", 13),
        previous).getInt("delta_ms_decode_frame"));
    // No new frames since the previous poll gives 0 ms per frame, with no division by zero.
    assertEquals(0, Extractor.extractDecodeTime(json("framesDecoded", 100, "totalDecodeTime", 13),
        previous).getInt("delta_ms_decode_frame"));
    // Without totalDecodeTime, the previous 7 ms per frame is kept.
    assertEquals(7, Extractor.extractDecodeTime(
        json("framesDecoded", 170), previous).getInt("delta_ms_decode_frame"));
  }
}
