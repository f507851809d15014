/*
 * Builds the JSON shapes used to gather media statistics. One group of methods returns lookup
 * tables from constant-style names to the string values that statistics reports use, such as
 * report types, property names, directions, collector states and network labels. Another group
 * returns zero- or null-filled templates for one inbound or outbound audio or video stream.
 * getDefaultMetric builds the top-level container from a previous snapshot, or from defaults when
 * there is none. Every method builds a new JSONObject on each call and keeps no shared state, so
 * callers may change a result freely.
 */
package live.videosdk.android.lib;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataModels {

    /**
     * Returns a fresh map from state names to their lowercase values. A caller reads a state with,
     * for example, getString("RUNNING"), which gives "running".
     */
    public static JSONObject getCollectorState() {
        JSONObject collectorState = new JSONObject();
        JsonUtils.jsonPut(collectorState, "IDLE", "idle");
        JsonUtils.jsonPut(collectorState, "RUNNING", "running");
        JsonUtils.jsonPut(collectorState, "MUTED", "muted");
        return collectorState;
    }

    /**
     * Maps direction names to the values stored under "direction" in each per-stream template
     * below. Those templates call this method each time they are built, rather than holding a
     * cached copy.
     */
    public static JSONObject getDirection() {
        JSONObject direction = new JSONObject();
        JsonUtils.jsonPut(direction, "INBOUND", "inbound");
        JsonUtils.jsonPut(direction, "OUTBOUND", "outbound");
        return direction;
    }

    /**
     * Produces the container that per-stream metrics are gathered into. When previousStats is
     * non-null, every top-level key is carried over, and "audio" and "video" are rebuilt from its
     * per-SSRC entries. When previousStats is null, only empty "audio" and "video" objects plus
     * the default "data" and "network" objects are returned. Any JSONException not caught per key
     * ends in an empty JSONObject, which has none of these four keys.
     */
    public static JSONObject getDefaultMetric(JSONObject previousStats) {

        try {
            // Only the "data" and "network" sub-objects of this template reach the returned
            // object, and only on the null-input path. The name, meetingId, peerId, timestamp and
            // count entries are set here but never read below.
            JSONObject defaultMetrics = new JSONObject();
            JsonUtils.jsonPut(defaultMetrics, "name", "");
            JsonUtils.jsonPut(defaultMetrics, "meetingId", "");
            JsonUtils.jsonPut(defaultMetrics, "peerId", "");
            JsonUtils.jsonPut(defaultMetrics, "timestamp", null);
            JsonUtils.jsonPut(defaultMetrics, "count", 0);
            JsonUtils.jsonPut(defaultMetrics, "audio", new JSONObject());
            JsonUtils.jsonPut(defaultMetrics, "video", new JSONObject());
            JSONObject network = new JSONObject();
            JsonUtils.jsonPut(network, "infrastructure", "WIFI");
            JsonUtils.jsonPut(defaultMetrics, "network", network);
            JSONObject data = new JSONObject();
            JsonUtils.jsonPut(data, "delta_kbs_bandwidth_in", 0);
            JsonUtils.jsonPut(data, "delta_kbs_bandwidth_out", 0);
            // Delta round-trip time starts as null, not 0, while the running total starts at 0.
            JsonUtils.jsonPut(data, "delta_rtt_connectivity_ms", null);
            JsonUtils.jsonPut(data, "total_rtt_connectivity_ms", 0);
            JsonUtils.jsonPut(defaultMetrics, "data", data);

            // This is the object that is returned. defaultMetrics serves only as a source for its
            // default sub-objects.
            JSONObject metrics = new JSONObject();

            // In this branch previousStats must hold "audio", "video", "data" and "network" as
            // JSON objects. If any is missing or not an object, getJSONObject throws, the outer
            // catch runs, and the caller gets an empty JSONObject.
            if (previousStats != null) {
                // Copies each top-level entry under its own key. This includes the previous
                // "audio" and "video" values, which are replaced just below.
                Iterator<String> iter = previousStats.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // A failure on one key is printed and that key is skipped, so the remaining
                    // keys are still copied.
                    try {
                        JsonUtils.jsonPut(metrics, key, previousStats.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Puts empty "audio" and "video" objects in place of the copied ones. The per-SSRC
                // entries are then re-added into these new objects, so keys added to or removed
                // from the result's audio and video maps are not added to or removed from
                // previousStats' maps.
                JsonUtils.jsonPut(metrics, "audio", new JSONObject());
                JsonUtils.jsonPut(metrics, "video", new JSONObject());

                // "data" and "network" are carried over from the previous snapshot rather than
                // reset, so cumulative values such as total_rtt_connectivity_ms continue from
                // their last value.
                JsonUtils.jsonPut(metrics, "data", previousStats.getJSONObject("data"));
                JsonUtils.jsonPut(metrics, "network", previousStats.getJSONObject("network"));

                // Keys of previousStats' "audio" are stream SSRCs. Each entry is put under the
                // same SSRC in the new "audio" object fetched back from metrics.
                Iterator<String> audioIter = previousStats.getJSONObject("audio").keys();
                while (audioIter.hasNext()) {
                    String ssrc = audioIter.next();
                    try {
                        JsonUtils.jsonPut(metrics.getJSONObject("audio"), ssrc, previousStats.getJSONObject("audio").get(ssrc));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Same per-SSRC copy as for audio, applied to the "video" map.
                Iterator<String> videoIter = previousStats.getJSONObject("video").keys();
                while (videoIter.hasNext()) {
                    String ssrc = videoIter.next();
                    try {
                        JsonUtils.jsonPut(metrics.getJSONObject("video"), ssrc, previousStats.getJSONObject("video").get(ssrc));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Returning here keeps the default "data" and "network" below from overwriting the
                // values carried over from previousStats.
                return metrics;
            }

            // First snapshot, with no previous stats: no SSRC entries yet, and "network" holds
            // infrastructure "WIFI" from the template above.
            JsonUtils.jsonPut(metrics, "audio", new JSONObject());
            JsonUtils.jsonPut(metrics, "video", new JSONObject());

            JsonUtils.jsonPut(metrics, "data", defaultMetrics.getJSONObject("data"));
            JsonUtils.jsonPut(metrics, "network", defaultMetrics.getJSONObject("network"));

            return metrics;

        } catch (JSONException e) {
            // Any JSONException raised outside the per-key catches is only printed, and control
            // reaches the empty-object return below.
            e.printStackTrace();
        }
        // Reached only after an exception. Callers that read "audio" or "data" from this result
        // will find those keys absent.
        return new JSONObject();
    }

    /**
     * Template for one received audio stream, for the "audio" map of the metric container.
     * Counters and totals start at 0, and values not yet measured start as null. Unlike the other
     * three templates this method declares no exception: any failure is printed and the object is
     * returned as far as it was filled.
     */
    public static JSONObject getDefaultAudioMetricIn() {
        JSONObject defaultAudioMetricIn = new JSONObject();
        try {
            JsonUtils.jsonPut(defaultAudioMetricIn, "codec_id_in", "");
            // The codec sub-object starts with all three fields null until a codec is known.
            JSONObject codecIn = new JSONObject();
            JsonUtils.jsonPut(codecIn, "mime_type", null);
            JsonUtils.jsonPut(codecIn, "clock_rate", null);
            JsonUtils.jsonPut(codecIn, "sdp_fmtp_line", null);
            JsonUtils.jsonPut(defaultAudioMetricIn, "codec_in", codecIn);
            JsonUtils.jsonPut(defaultAudioMetricIn, "delta_jitter_ms_in", 0);
            // Although this is the inbound template, it also carries the outbound-named round-trip
            // fields, with the delta as null and the totals at 0.
            JsonUtils.jsonPut(defaultAudioMetricIn, "delta_rtt_ms_out", null);
            JsonUtils.jsonPut(defaultAudioMetricIn, "total_rtt_ms_out", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "total_rtt_measure_out", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "percent_packets_lost_in", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "delta_packets_in", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "delta_packets_lost_in", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "total_packets_in", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "total_packets_lost_in", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "total_KBytes_in", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "delta_KBytes_in", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "delta_kbs_in", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "timestamp_in", null);
            JsonUtils.jsonPut(defaultAudioMetricIn, "mos_in", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "mos_emodel_in", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "ssrc", "");
            JsonUtils.jsonPut(defaultAudioMetricIn, "total_concealment_events", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "delta_concealment_events", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "total_inserted_samples_for_decelaration", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "delta_inserted_samples_for_decelaration", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "total_removed_samples_for_accelaration", 0);
            JsonUtils.jsonPut(defaultAudioMetricIn, "delta_removed_samples_for_accelaration", 0);
            // Reads the value through getDirection rather than writing it directly. If getString
            // fails, the catch below prints the error and "direction" stays unset.
            JsonUtils.jsonPut(defaultAudioMetricIn, "direction", getDirection().getString("INBOUND"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultAudioMetricIn;
    }

    /**
     * Template for one sent audio stream. Field names mirror the inbound template with an "_out"
     * suffix, and "level_out" is added. JSONException from the direction lookup is passed to the
     * caller rather than caught here.
     */
    public static JSONObject getDefaultAudioMetricOut() throws JSONException {
        JSONObject defaultAudioMetricOut = new JSONObject();

        JsonUtils.jsonPut(defaultAudioMetricOut, "level_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "codec_id_out", "");
        JSONObject codecOut = new JSONObject();
        JsonUtils.jsonPut(codecOut, "mime_type", null);
        JsonUtils.jsonPut(codecOut, "clock_rate", null);
        JsonUtils.jsonPut(codecOut, "sdp_fmtp_line", null);
        JsonUtils.jsonPut(defaultAudioMetricOut, "codec_out", codecOut);
        JsonUtils.jsonPut(defaultAudioMetricOut, "delta_jitter_ms_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "delta_rtt_ms_out", null);
        JsonUtils.jsonPut(defaultAudioMetricOut, "total_rtt_ms_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "total_rtt_measure_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "percent_packets_lost_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "delta_packets_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "delta_packets_lost_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "total_packets_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "total_packets_lost_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "total_KBytes_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "delta_KBytes_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "delta_kbs_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "timestamp_out", null);
        JsonUtils.jsonPut(defaultAudioMetricOut, "mos_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "mos_emodel_out", 0);
        JsonUtils.jsonPut(defaultAudioMetricOut, "ssrc", "");
        // Marks the entry as outbound using the value looked up from getDirection.
        JsonUtils.jsonPut(defaultAudioMetricOut, "direction", getDirection().getString("OUTBOUND"));

        return defaultAudioMetricOut;
    }

    /**
     * Template for one received video stream. It tracks frame size, decoder, decode time, frames
     * decoded and the NACK and PLI counts sent by the receiver. JSONException is passed to the
     * caller.
     */
    public static JSONObject getDefaultVideoMetricIn() throws JSONException {
        JSONObject defaultVideoMetricIn = new JSONObject();
        JsonUtils.jsonPut(defaultVideoMetricIn, "codec_id_in", "");
        // Width, height and framerate start as null and stay null until a frame size is known.
        JSONObject sizeIn = new JSONObject();
        JsonUtils.jsonPut(sizeIn, "width", null);
        JsonUtils.jsonPut(sizeIn, "height", null);
        JsonUtils.jsonPut(sizeIn, "framerate", null);
        JsonUtils.jsonPut(defaultVideoMetricIn, "size_in", sizeIn);
        // The video codec sub-object has only mime_type and clock_rate; unlike the audio codec it
        // has no sdp_fmtp_line.
        JSONObject codecIn = new JSONObject();
        JsonUtils.jsonPut(codecIn, "mime_type", null);
        JsonUtils.jsonPut(codecIn, "clock_rate", null);
        JsonUtils.jsonPut(defaultVideoMetricIn, "codec_in", codecIn);
        JsonUtils.jsonPut(defaultVideoMetricIn, "delta_jitter_ms_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "percent_packets_lost_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "delta_packets_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "delta_packets_lost_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "total_packets_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "total_packets_lost_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "total_KBytes_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "delta_KBytes_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "delta_kbs_in", 0);
        // Decoder name starts as null; the decode timing counters start at 0.
        JsonUtils.jsonPut(defaultVideoMetricIn, "decoder_in", null);
        JsonUtils.jsonPut(defaultVideoMetricIn, "delta_ms_decode_frame_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "total_frames_decoded_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "total_time_decoded_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "delta_nack_sent_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "delta_pli_sent_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "total_nack_sent_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "total_pli_sent_in", 0);
        JsonUtils.jsonPut(defaultVideoMetricIn, "ssrc", "");
        JsonUtils.jsonPut(defaultVideoMetricIn, "direction", getDirection().getString("INBOUND"));

        return defaultVideoMetricIn;
    }

    /**
     * Template for one sent video stream. It adds encoder fields, the NACK and PLI counts received
     * from the remote side, and a "limitation_out" sub-object. JSONException from the direction
     * lookup is passed to the caller.
     */
    public static JSONObject getDefaultVideoMetricOut() throws JSONException {
        JSONObject defaultVideoMetricOut = new JSONObject();
        JsonUtils.jsonPut(defaultVideoMetricOut, "codec_id_out", "");
        JSONObject size_out = new JSONObject();
        JsonUtils.jsonPut(size_out, "width", null);
        JsonUtils.jsonPut(size_out, "height", null);
        JsonUtils.jsonPut(size_out, "framerate", null);
        JsonUtils.jsonPut(defaultVideoMetricOut, "size_out", size_out);
        JSONObject codec_out = new JSONObject();
        JsonUtils.jsonPut(codec_out, "mime_type", null);
        JsonUtils.jsonPut(codec_out, "clock_rate", null);
        JsonUtils.jsonPut(defaultVideoMetricOut, "codec_out", codec_out);
        JsonUtils.jsonPut(defaultVideoMetricOut, "delta_jitter_ms_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "delta_rtt_ms_out", null);
        JsonUtils.jsonPut(defaultVideoMetricOut, "total_rtt_ms_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "total_rtt_measure_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "percent_packets_lost_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "delta_packets_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "delta_packets_lost_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "total_packets_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "total_packets_lost_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "total_KBytes_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "delta_KBytes_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "delta_kbs_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "encoder_out", null);
        JsonUtils.jsonPut(defaultVideoMetricOut, "delta_ms_encode_frame_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "total_time_encoded_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "total_frames_encoded_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "delta_nack_received_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "delta_pli_received_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "total_nack_received_out", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "total_pli_received_out", 0);
        // Groups the quality-limitation values: reason and durations start as null and
        // resolutionChanges starts at 0.
        JSONObject limitationOut = new JSONObject();
        JsonUtils.jsonPut(limitationOut, "reason", null);
        JsonUtils.jsonPut(limitationOut, "durations", null);
        JsonUtils.jsonPut(limitationOut, "resolutionChanges", 0);
        JsonUtils.jsonPut(defaultVideoMetricOut, "limitation_out", limitationOut);
        JsonUtils.jsonPut(defaultVideoMetricOut, "timestamp_out", null);
        JsonUtils.jsonPut(defaultVideoMetricOut, "ssrc", "");
        JsonUtils.jsonPut(defaultVideoMetricOut, "direction", getDirection().getString("OUTBOUND"));
        return defaultVideoMetricOut;
    }

    /**
     * Maps constant names to statistics report type strings, for example getString("INBOUND_RTP")
     * gives "inbound-rtp". Looking up a name not listed makes getString throw JSONException.
     */
    public static JSONObject getType() {
        JSONObject type = new JSONObject();
        JsonUtils.jsonPut(type, "CANDIDATE_PAIR", "candidate-pair");
        JsonUtils.jsonPut(type, "CODEC", "codec");
        JsonUtils.jsonPut(type, "INBOUND_RTP", "inbound-rtp");
        JsonUtils.jsonPut(type, "LOCAL_CANDIDATE", "local-candidate");
        JsonUtils.jsonPut(type, "MEDIA_SOURCE", "media-source");
        JsonUtils.jsonPut(type, "OUTBOUND_RTP", "outbound-rtp");
        JsonUtils.jsonPut(type, "REMOTE_CANDIDATE", "remote-candidate");
        JsonUtils.jsonPut(type, "REMOTE_INBOUND_RTP", "remote-inbound-rtp");
        JsonUtils.jsonPut(type, "REMOTE_OUTBOUND_RTP", "remote-outbound-rtp");
        JsonUtils.jsonPut(type, "TRACK", "track");
        return type;
    }

    /**
     * Maps constant names to field names read from statistics reports. Callers fetch a field name
     * with getString("JITTER"), which gives "jitter", instead of writing the string themselves.
     */
    public static JSONObject getProperty() {
        JSONObject property = new JSONObject();
        JsonUtils.jsonPut(property, "AUDIO_LEVEL", "audioLevel");
        JsonUtils.jsonPut(property, "AVAILABLE_OUTGOING_BITRATE", "availableOutgoingBitrate");
        JsonUtils.jsonPut(property, "AVAILABLE_INCOMING_BITRATE", "availableIncomingBitrate");
        JsonUtils.jsonPut(property, "BYTES_RECEIVED", "bytesReceived");
        JsonUtils.jsonPut(property, "BYTES_SENT", "bytesSent");
        JsonUtils.jsonPut(property, "CANDIDATE_TYPE", "candidateType");
        JsonUtils.jsonPut(property, "CHANNELS", "channels");
        JsonUtils.jsonPut(property, "CLOCK_RATE", "clockRate");
        JsonUtils.jsonPut(property, "CODEC_ID", "codecId");
        // The current and total round-trip-time names are kept apart;
        // TOTAL_ROUND_TRIP_TIME_MEASUREMENTS maps to "roundTripTimeMeasurements", not to a name
        // starting with "total".
        JsonUtils.jsonPut(property, "CURRENT_ROUND_TRIP_TIME", "currentRoundTripTime");
        JsonUtils.jsonPut(property, "ROUND_TRIP_TIME", "roundTripTime");
        JsonUtils.jsonPut(property, "FRACTION_LOST", "fractionLost");
        JsonUtils.jsonPut(property, "FRAME_HEIGHT", "frameHeight");
        JsonUtils.jsonPut(property, "FRAME_WIDTH", "frameWidth");
        JsonUtils.jsonPut(property, "QUALITY_LIMITATION_REASON", "qualityLimitationReason");
        JsonUtils.jsonPut(property, "QUALITY_LIMITATION_DURATIONS", "qualityLimitationDurations");
        JsonUtils.jsonPut(property, "QUALITY_LIMITATION_RESOLUTION_CHANGES", "qualityLimitationResolutionChanges");
        JsonUtils.jsonPut(property, "ID", "id");
        JsonUtils.jsonPut(property, "JITTER", "jitter");
        JsonUtils.jsonPut(property, "KIND", "kind");
        JsonUtils.jsonPut(property, "MEDIA_TYPE", "mediaType");
        JsonUtils.jsonPut(property, "MIME_TYPE", "mimeType");
        JsonUtils.jsonPut(property, "LOCAL_CANDIDATE_ID", "localCandidateId");
        JsonUtils.jsonPut(property, "NETWORK_TYPE", "networkType");
        JsonUtils.jsonPut(property, "RELAY_PROTOCOL", "relayProtocol");
        JsonUtils.jsonPut(property, "NOMINATED", "nominated");
        JsonUtils.jsonPut(property, "PACKETS_LOST", "packetsLost");
        JsonUtils.jsonPut(property, "PACKETS_RECEIVED", "packetsReceived");
        JsonUtils.jsonPut(property, "PACKETS_SENT", "packetsSent");
        JsonUtils.jsonPut(property, "PROTOCOL", "protocol");
        JsonUtils.jsonPut(property, "PORT", "port");
        JsonUtils.jsonPut(property, "REMOTE_CANDIDATE_ID", "remoteCandidateId");
        JsonUtils.jsonPut(property, "REMOTE_SOURCE", "remoteSource");
        JsonUtils.jsonPut(property, "RESPONSES_RECEIVED", "responsesReceived");
        JsonUtils.jsonPut(property, "SDP_FMTP_LINE", "sdpFmtpLine");
        JsonUtils.jsonPut(property, "SSRC", "ssrc");
        JsonUtils.jsonPut(property, "SELECTED", "selected");
        JsonUtils.jsonPut(property, "STATE", "state");
        JsonUtils.jsonPut(property, "TIMESTAMP", "timestamp");
        JsonUtils.jsonPut(property, "TOTAL_ROUND_TRIP_TIME", "totalRoundTripTime");
        JsonUtils.jsonPut(property, "TOTAL_ROUND_TRIP_TIME_MEASUREMENTS", "roundTripTimeMeasurements");
        JsonUtils.jsonPut(property, "TYPE", "type");
        JsonUtils.jsonPut(property, "DECODER_IMPLEMENTATION", "decoderImplementation");
        JsonUtils.jsonPut(property, "ENCODER_IMPLEMENTATION", "encoderImplementation");
        JsonUtils.jsonPut(property, "FRAMES_DECODED", "framesDecoded");
        JsonUtils.jsonPut(property, "FRAMES_ENCODED", "framesEncoded");
        JsonUtils.jsonPut(property, "FRAMES_PER_SECOND", "framesPerSecond");
        JsonUtils.jsonPut(property, "TOTAL_DECODE_TIME", "totalDecodeTime");
        JsonUtils.jsonPut(property, "TOTAL_ENCODE_TIME", "totalEncodeTime");
        // PLI and NACK map to count fields ("pliCount", "nackCount"), not to the bare names.
        JsonUtils.jsonPut(property, "PLI", "pliCount");
        JsonUtils.jsonPut(property, "NACK", "nackCount");
        JsonUtils.jsonPut(property, "CONCEALMENT_EVENTS", "concealmentEvents");
        // The lookup keys here must be used exactly as spelled, and that spelling differs from the
        // stat names they map to; for example INSERTED_SAMPLES_FOR_DECELARATION gives
        // "insertedSamplesForDeceleration".
        JsonUtils.jsonPut(property, "INSERTED_SAMPLES_FOR_DECELARATION", "insertedSamplesForDeceleration");
        JsonUtils.jsonPut(property, "REMOVED_SAMPLES_FOR_ACCELARATION", "removedSamplesForAcceleration");
        JsonUtils.jsonPut(property, "PAUSE_COUNT", "pauseCount");
        JsonUtils.jsonPut(property, "TOTAL_PAUSES_DURATION", "totalPausesDuration");
        JsonUtils.jsonPut(property, "FREEZE_COUNT", "freezeCount");
        JsonUtils.jsonPut(property, "TOTAL_FREEZES_DURATION", "totalFreezesDuration");
        return property;
    }

    /**
     * Values compared against report fields: "succeeded" for a state, and "audio" or "video" for a
     * media kind.
     */
    public static JSONObject getValue() {
        JSONObject value = new JSONObject();
        JsonUtils.jsonPut(value, "SUCCEEDED", "succeeded");
        JsonUtils.jsonPut(value, "AUDIO", "audio");
        JsonUtils.jsonPut(value, "VIDEO", "video");
        return value;
    }

    /**
     * Keys are numbers written as strings, so a lookup must use the string form. For example,
     * getString("3") gives "WIFI", and a plain number not listed here makes getString throw
     * JSONException.
     */
    public static JSONObject getInfrastructureValue() {
        JSONObject InfrastructureValue = new JSONObject();
        JsonUtils.jsonPut(InfrastructureValue, "0", "ETHERNET");
        JsonUtils.jsonPut(InfrastructureValue, "2", "CELLULAR_5G");
        JsonUtils.jsonPut(InfrastructureValue, "3", "WIFI");
        JsonUtils.jsonPut(InfrastructureValue, "5", "CELLULAR_4G");
        JsonUtils.jsonPut(InfrastructureValue, "10", "CELLULAR");
        return InfrastructureValue;
    }

    /**
     * Turns an infrastructure name from getInfrastructureValue into a lowercase label. Only
     * ETHERNET, CELLULAR_4G and WIFI have entries, so getString on "CELLULAR_5G" or "CELLULAR"
     * throws JSONException, while optString returns an empty string.
     */
    public static JSONObject getInfrastructureLabel() {
        JSONObject InfrastructureLabel = new JSONObject();
        JsonUtils.jsonPut(InfrastructureLabel, "ETHERNET", "ethernet");
        JsonUtils.jsonPut(InfrastructureLabel, "CELLULAR_4G", "cellular");
        JsonUtils.jsonPut(InfrastructureLabel, "WIFI", "wifi");
        return InfrastructureLabel;
    }

    /**
     * Names the four sections of the metric container built by getDefaultMetric: "audio", "video",
     * "network" and "data".
     */
    public static JSONObject getStatType() {

        JSONObject statType = new JSONObject();
        JsonUtils.jsonPut(statType, "AUDIO", "audio");
        JsonUtils.jsonPut(statType, "VIDEO", "video");
        JsonUtils.jsonPut(statType, "NETWORK", "network");
        JsonUtils.jsonPut(statType, "DATA", "data");
        return statType;
    }
}
