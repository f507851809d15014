/*
 * Turns one WebRTC statistics entry (a "bunch") into an array of metric records, using the last
 * stored report (previousBunch) and an optional reference report to produce running totals and
 * per-interval deltas. extract is the entry point. It switches on the entry's type (candidate
 * pair, local candidate, inbound and outbound RTP, track, codec, remote inbound and outbound RTP)
 * and calls the narrower extract* helpers. Each helper reads counters from the entry and compares
 * them with the per-ssrc slice of the previous report that getSSRCDataFromBunch builds. Totals are
 * rebased by subtracting values found in the reference report, and deltas are taken against the
 * previous report. Every method catches JSONException, prints it, and returns whatever it has
 * built so far or a default.
 */
package live.videosdk.android.lib;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holds only static helpers and keeps no state between calls, so every running total must come in
 * through the previousBunch and referenceReport arguments. Each emitted record has a type, a value
 * object holding one named metric, and, for media entries, the ssrc.
 */
public class Extractor {
    /**
     * Log tag passed to Timber.d by the type branches of extract.
     */
    private static String TAG = "Extractor";


    /**
     * Builds an object with two keys, audio and video, each holding the report's entry for this
     * ssrc. When the ssrc is absent from either map, the default metric object for that kind and
     * direction takes its place, so callers can read previous counters without checking whether
     * they exist. Returns null only when the report itself is null; extract hits this for the
     * reference slice whenever no reference report is passed.
     */
    public static JSONObject getSSRCDataFromBunch(String ssrc, JSONObject bunch, String direction) {
        if (bunch == null)
            return null;

        // Filled in order, audio first and then video. The catch below returns whatever has been
        // put by the time a lookup fails.
        JSONObject ssrcBunch = new JSONObject();

        try {
            JSONObject audioBunch = null;
            // Throws JSONException if the report has no audio map. The catch then returns
            // ssrcBunch while it is still empty.
            if (bunch.getJSONObject(DataModels.getValue().getString("AUDIO")).has(ssrc)) {
                audioBunch = bunch.getJSONObject(DataModels.getValue().getString("AUDIO")).getJSONObject(ssrc);
            }
            if (audioBunch == null) {
                // Any direction that does not equal the INBOUND value, OUTBOUND included, gets the
                // outbound defaults.
                audioBunch = direction.equals(DataModels.getDirection().getString("INBOUND")) ? DataModels.getDefaultAudioMetricIn() : DataModels.getDefaultAudioMetricOut();
            }
            ssrcBunch.put(DataModels.getValue().getString("AUDIO"), audioBunch);

            JSONObject videoBunch = null;
            // If the video map is missing, this throws after audio was stored, and the result
            // holds only the audio entry.
            if (bunch.getJSONObject(DataModels.getValue().getString("VIDEO")).has(ssrc)) {
                videoBunch = bunch.getJSONObject(DataModels.getValue().getString("VIDEO")).getJSONObject(ssrc);
            }
            if (videoBunch == null) {
                videoBunch = direction.equals(DataModels.getDirection().getString("INBOUND")) ? DataModels.getDefaultVideoMetricIn() : DataModels.getDefaultVideoMetricOut();
            }
            ssrcBunch.put(DataModels.getValue().getString("VIDEO"), videoBunch);

        } catch (JSONException e) {
            // Falls through to return the partly filled object rather than null, so callers cannot
            // tell a failure from a success by a null check.
            e.printStackTrace();
        }
        return ssrcBunch;
    }



    /**
     * Computes the latest RTCP round-trip time in milliseconds for one kind, together with the
     * running RTT total and measurement count. previousBunch is the ssrc slice whose kind object
     * must carry total_rtt_ms_out and total_rtt_measure_out. If either is missing, getDouble
     * throws before anything is put, and the empty jsonObject is returned.
     */
    public static JSONObject extractRTTBasedOnRTCP(JSONObject bunch, String kind, JSONObject referenceReport, JSONObject previousBunch) {

        // Set when the entry supplies its own cumulative measurement count. This switches the
        // totals from local accumulation to the entry's counters.
        Boolean supportOfMeasure = false;
        JSONObject jsonObject = new JSONObject();
        try {
            Double previousRTT = previousBunch.getJSONObject(kind).getDouble("total_rtt_ms_out");
            Double previousNbMeasure = previousBunch.getJSONObject(kind).getDouble("total_rtt_measure_out");

            // The reference values rebase the entry's cumulative counters. With no reference
            // report, or without the key, they are 0.0 and the counters are taken as they stand.
            Double referenceRTT = referenceReport != null && referenceReport.getJSONObject(kind).has("total_rtt_ms_out") ? referenceReport.getJSONObject(kind).getDouble("total_rtt_ms_out") : 0.0;
            Double referenceNbMeasure = referenceReport != null && referenceReport.getJSONObject(kind).has("total_rtt_measure_out") ? referenceReport.getJSONObject(kind).getDouble("total_rtt_measure_out") : 0.0;
            // Returned whenever the entry adds no new measurement: rtt is 0 and the previous
            // totals are carried unchanged, so storing them again loses nothing.
            JSONObject returnedValuesByDefault = new JSONObject();

            JsonUtils.jsonPut(returnedValuesByDefault,"rtt",0);
            JsonUtils.jsonPut(returnedValuesByDefault,"totalRTT",previousRTT);
            JsonUtils.jsonPut(returnedValuesByDefault,"totalRTTMeasurements",previousNbMeasure);

            // An entry with the same timestamp as the one last recorded in timestamp_out has
            // already been counted. If previousBunch has no kind object, this throws and the empty
            // jsonObject is returned.
            if (bunch.has(DataModels.getProperty().getString("TIMESTAMP")) && previousBunch.getJSONObject(kind).has("timestamp_out") && bunch.getLong(DataModels.getProperty().getString("TIMESTAMP")) == previousBunch.getJSONObject(kind).getLong("timestamp_out")) {
                return returnedValuesByDefault;
            }

            // Without a current round-trip time there is no sample to add.
            if (!bunch.has(DataModels.getProperty().getString("ROUND_TRIP_TIME"))) {
                return returnedValuesByDefault;
            }

            if(bunch.has(DataModels.getProperty().getString("TOTAL_ROUND_TRIP_TIME_MEASUREMENTS"))){
                supportOfMeasure = true;
                Double round_trip_time_measurements = bunch.getDouble(DataModels.getProperty().getString("TOTAL_ROUND_TRIP_TIME_MEASUREMENTS"));
                // A count of zero means no measurement has arrived yet. A rebased count equal to
                // the stored count means no new answer since the last report. Example: entry count
                // 12, reference 2 and previous 10 give 12 - 2 == 10, so the defaults come back.
                if(round_trip_time_measurements == 0.0 || (round_trip_time_measurements - referenceNbMeasure) == previousNbMeasure){
                    return returnedValuesByDefault;
                }
            }


            // Converts seconds to milliseconds, so 0.045 becomes 45.0.
            Double currentRTT = 1000 * bunch.getDouble(DataModels.getProperty().getString("ROUND_TRIP_TIME"));
            // Fallback for entries without a cumulative count: add this sample to the previous
            // total and count one more measurement. Example: 300 ms over 6 measurements plus 45
            // gives 345 over 7.
            Double currentTotalRTT = previousRTT + currentRTT;
            Double currentTotalMeasurements = previousNbMeasure + 1;
            // When the entry has cumulative counters, they replace the fallback. The total is 1000
            // times (the entry's total minus the reference total), and the count is the entry's
            // count minus the reference count. With no reference, a totalRoundTripTime of 2.5
            // gives 2500 ms.
            if(supportOfMeasure == true){
                currentTotalRTT = 1000 * (bunch.getDouble(DataModels.getProperty().getString("TOTAL_ROUND_TRIP_TIME")) - referenceRTT);
                currentTotalMeasurements = bunch.getDouble(DataModels.getProperty().getString("TOTAL_ROUND_TRIP_TIME_MEASUREMENTS"))-referenceNbMeasure;
            }

            // rtt carries the latest sample, not a difference of totals; extract emits it under
            // delta_rtt_ms_out or delta_rtt_ms_in.
            JsonUtils.jsonPut(jsonObject,"rtt",currentRTT);
            JsonUtils.jsonPut(jsonObject,"totalRTT",currentTotalRTT);
            JsonUtils.jsonPut(jsonObject,"totalRTTMeasurements",currentTotalMeasurements);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject;
    }

    /**
     * Gives the same three keys as the RTCP variant but is fed by a candidate pair's
     * connectivity-check counters. The previous totals come from total_rtt_connectivity_ms and
     * total_rtt_connectivity_measure in the kind object, which extract passes as "data". A missing
     * previous RTT total throws and leaves the object empty.
     */
    public static JSONObject extractRTTBasedOnSTUNConnectivityCheck(JSONObject bunch, String kind, JSONObject referenceReport, JSONObject previousBunch) {
        JSONObject jsonObject = new JSONObject();


        try {

            // With no current RTT, rtt is 0 and the previous totals are carried forward. A missing
            // previous measurement count reads as 0.
            if(!bunch.has(DataModels.getProperty().getString("CURRENT_ROUND_TRIP_TIME"))){
                JsonUtils.jsonPut(jsonObject,"rtt",0);
                JsonUtils.jsonPut(jsonObject,"totalRTT",previousBunch.getJSONObject(kind).getDouble("total_rtt_connectivity_ms"));
                JsonUtils.jsonPut(jsonObject,"totalRTTMeasurements",previousBunch.getJSONObject(kind).optDouble("total_rtt_connectivity_measure",0));
                return jsonObject;
            }

            // Converts seconds to milliseconds, so 0.032 gives 32.0.
            Double currentRTT = 1000 * bunch.getDouble(DataModels.getProperty().getString("CURRENT_ROUND_TRIP_TIME"));
            // This accumulated total and count are kept only when the entry lacks the cumulative
            // counters checked below.
            Double currentTotalRTT = previousBunch.getJSONObject(kind).getDouble("total_rtt_connectivity_ms") + currentRTT;
            Double currentTotalMeasurements = previousBunch.getJSONObject(kind).optDouble("total_rtt_connectivity_measure",0) + 1;

            if(bunch.has(DataModels.getProperty().getString("TOTAL_ROUND_TRIP_TIME"))){
                // The cumulative total wins: 1000 times the entry's total, minus the reference
                // total already held in ms. Example: 1.2 s with a reference of 200 gives 1200 -
                // 200 = 1000.
                currentTotalRTT = 1000 * bunch.getDouble(DataModels.getProperty().getString("TOTAL_ROUND_TRIP_TIME")) - (referenceReport!=null && referenceReport.getJSONObject(kind).has("total_rtt_connectivity_ms") ? referenceReport.getJSONObject(kind).getDouble("total_rtt_connectivity_ms"):0.0) ;
            }

            // Responses received replaces the measurement count and is rebased by the reference
            // count. It is checked on its own, so the total can come from the entry while the
            // count is still accumulated locally.
            if (bunch.has(DataModels.getProperty().getString("RESPONSES_RECEIVED"))){
                currentTotalMeasurements = bunch.getDouble(DataModels.getProperty().getString("RESPONSES_RECEIVED")) - (referenceReport!=null && referenceReport.getJSONObject(kind).has("total_rtt_connectivity_measure") ? referenceReport.getJSONObject(kind).getDouble("total_rtt_connectivity_measure"):0.0);
            }


            JsonUtils.jsonPut(jsonObject,"rtt",currentRTT);
            JsonUtils.jsonPut(jsonObject,"totalRTT",currentTotalRTT);
            JsonUtils.jsonPut(jsonObject,"totalRTTMeasurements",currentTotalMeasurements);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Returns the entry's jitter in milliseconds; for example, 0.004 s gives 4.0. It returns 0.0
     * when the entry repeats the last recorded timestamp_out, has no jitter, or a lookup throws,
     * for example because previousBunch has no kind object.
     */
    public static Double extractLastJitter(JSONObject bunch, String kind, JSONObject previousBunch) {


        try {
            // Same duplicate check as the RTCP round-trip helper: a repeated timestamp means this
            // jitter was already reported.
            if (bunch.has(DataModels.getProperty().getString("TIMESTAMP")) && previousBunch.getJSONObject(kind).has("timestamp_out") && bunch.getLong(DataModels.getProperty().getString("TIMESTAMP")) == previousBunch.getJSONObject(kind).getLong("timestamp_out")) {
                return 0.0;
            }
            if (!bunch.has(DataModels.getProperty().getString("JITTER"))) {
                return 0.0;
            }

            return 1000 * bunch.getDouble(DataModels.getProperty().getString("JITTER"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0.0;

    }


    /**
     * Derives the average decode time per frame over the interval from the growth of framesDecoded
     * and totalDecodeTime, measured against the previous slice's video object. When the entry
     * lacks either counter, the previous values are repeated.
     */
    public static JSONObject extractDecodeTime(JSONObject bunch, JSONObject previousBunch) {
        JSONObject jsonObject = new JSONObject();


        try {

            if (!bunch.has(DataModels.getProperty().getString("FRAMES_DECODED")) || !bunch.has(DataModels.getProperty().getString("TOTAL_DECODE_TIME"))) {
                // The fallback copies delta_ms_decode_frame_in, total_frames_decoded_in and
                // total_time_decoded_in in that order. If one is absent, getInt throws and the
                // object keeps only the keys put before it.
                JsonUtils.jsonPut(jsonObject,"delta_ms_decode_frame",previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("delta_ms_decode_frame_in"));
                JsonUtils.jsonPut(jsonObject,"frames_decoded",previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_frames_decoded_in"));
                JsonUtils.jsonPut(jsonObject,"total_decode_time",previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_time_decoded_in"));

                return jsonObject;
            }


            // org.json getInt truncates fractional values, so a total decode time of 0.8 reads as
            // 0.
            int decodedFrames = bunch.getInt(DataModels.getProperty().getString("FRAMES_DECODED"));
            int totalDecodeTime = bunch.getInt(DataModels.getProperty().getString("TOTAL_DECODE_TIME"));


            // Both deltas use the previous video totals. A missing key throws, and the empty
            // object is returned.
            int decodeTimeDelta = totalDecodeTime - previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_time_decoded_in");
            int frameDelta = decodedFrames - previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_frames_decoded_in");
            // Uses integer arithmetic: 2 more seconds of decoding over 100 more frames gives
            // 2*1000/100 = 20 ms. When no frames were added, or the counter fell, the result is 0,
            // which also avoids dividing by zero.
            JsonUtils.jsonPut(jsonObject,"delta_ms_decode_frame",frameDelta > 0 ? decodeTimeDelta * 1000 / frameDelta : 0);
            JsonUtils.jsonPut(jsonObject,"frames_decoded",decodedFrames);
            JsonUtils.jsonPut(jsonObject,"total_decode_time",totalDecodeTime);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Mirrors extractDecodeTime for the sending side. It reads framesEncoded and totalEncodeTime
     * from the entry and the *_out totals from the previous video slice.
     */
    public static JSONObject extractEncodeTime(JSONObject bunch, JSONObject previousBunch) {
        JSONObject jsonObject = new JSONObject();
        try {

            if (!bunch.has(DataModels.getProperty().getString("FRAMES_ENCODED")) || !bunch.has(DataModels.getProperty().getString("TOTAL_ENCODE_TIME"))) {
                // The fallback repeats the previous average and totals. A missing previous key
                // throws and leaves the object partly filled.
                JsonUtils.jsonPut(jsonObject,"delta_ms_encode_frame",previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("delta_ms_encode_frame_out"));
                JsonUtils.jsonPut(jsonObject,"frames_encoded",previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_frames_encoded_out"));
                JsonUtils.jsonPut(jsonObject,"total_encode_time",previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_time_encoded_out"));

                return jsonObject;
            }


            // getInt truncation applies here as well: fractional seconds of encode time are
            // dropped.
            int encodedFrames = bunch.getInt(DataModels.getProperty().getString("FRAMES_ENCODED"));
            int totalEncodeTime = bunch.getInt(DataModels.getProperty().getString("TOTAL_ENCODE_TIME"));


            int encodeTimeDelta = totalEncodeTime - previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_time_encoded_out");
            int frameDelta = encodedFrames - previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_frames_encoded_out");
            // Example: 3 more seconds over 90 more frames gives 3000/90 = 33 after integer
            // division. A frame delta of 0 or less gives 0.
            int deltaMsEncodeFrame = frameDelta > 0 ? encodeTimeDelta * 1000 / frameDelta : 0;

            JsonUtils.jsonPut(jsonObject,"delta_ms_encode_frame",deltaMsEncodeFrame);
            JsonUtils.jsonPut(jsonObject,"frames_encoded",encodedFrames);
            JsonUtils.jsonPut(jsonObject,"total_encode_time",totalEncodeTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Computes totals and per-interval deltas for an outbound stream: packets sent, kilobytes sent
     * (rebased by the reference), and kilobits per second over the time since the previous report,
     * or since the reference report when the previous one has no timestamp.
     */
    public static JSONObject extractAudioVideoPacketSent(JSONObject bunch, String kind, JSONObject previousBunch, JSONObject referenceReport) {

        JSONObject jsonObject = new JSONObject();


        try {
            if (!bunch.has(DataModels.getProperty().getString("PACKETS_SENT")) || !bunch.has(DataModels.getProperty().getString("BYTES_SENT"))) {
                // The fallback repeats the previous totals under packetsSent, packetsLost and
                // bytesSent. The delta and rate keys of the full result are not in it.
                JsonUtils.jsonPut(jsonObject,"packetsSent",previousBunch.getJSONObject(kind).getDouble("total_packets_out"));
                JsonUtils.jsonPut(jsonObject,"packetsLost",previousBunch.getJSONObject(kind).getDouble("total_packets_lost_out"));
                JsonUtils.jsonPut(jsonObject,"bytesSent",previousBunch.getJSONObject(kind).getDouble("total_KBytes_out"));

                return jsonObject;
            }


            Double packetsSent = bunch.getDouble(DataModels.getProperty().getString("PACKETS_SENT"));

            // The packet delta is not rebased: the raw counter is compared with the previous
            // total_packets_out.
            Double deltaPacketsSent = packetsSent - previousBunch.getJSONObject(kind).getDouble("total_packets_out");

            // Converts bytes to KB, then subtracts the reference KB: 204800 bytes with a reference
            // of 50 gives 200 - 50 = 150 KB. A reference slice without the key subtracts 0.0.
            double KBytesSent = bunch.getDouble(DataModels.getProperty().getString("BYTES_SENT")) / 1024 - (referenceReport != null && referenceReport.getJSONObject(kind).has("total_KBytes_out") ? referenceReport.getJSONObject(kind).getDouble("total_KBytes_out") : 0.0);

            double deltaKBytesSent = KBytesSent - previousBunch.getJSONObject(kind).getDouble("total_KBytes_out");

            Long timestamp;
            // Uses the entry's own timestamp, or the current wall-clock milliseconds when the
            // entry has none.
            if (bunch.has(DataModels.getProperty().getString("TIMESTAMP"))) {
                timestamp = bunch.getLong(DataModels.getProperty().getString("TIMESTAMP"));
            } else {
                timestamp = Calendar.getInstance().getTimeInMillis();
            }
            // Both timestamps are read from the top level of the slices. extract copies the report
            // timestamps there before calling this helper.
            Long referenceTimestamp = referenceReport != null && referenceReport.has("timestamp") ? referenceReport.getLong("timestamp") : 0;
            Long previousTimestamp = previousBunch.has("timestamp") ? previousBunch.getLong("timestamp") : 0;

            // On the first report the previous slice has no timestamp, so the interval is measured
            // from the reference report instead.
            if (previousTimestamp == 0 && referenceTimestamp != 0)
                previousTimestamp = referenceTimestamp;


            // Zero when neither timestamp exists, and a zero interval makes the rate 0.
            Long deltaMs = previousTimestamp != 0 ? (timestamp - previousTimestamp) : 0;

            // KB times 1024 gives bytes, and times 0.008 gives kilobits; dividing by the interval
            // in ms and multiplying by 1000 gives kbit/s. Example: 150 KB over 2000 ms gives
            // 150*0.008*1024/2000*1000 = 614.4.
            double kbsSent = deltaMs > 0 ? (deltaKBytesSent * 0.008 * 1024) / (deltaMs) * 1000 : 0;

            JsonUtils.jsonPut(jsonObject,"packetsSent",packetsSent);
            JsonUtils.jsonPut(jsonObject,"deltaPacketsSent",deltaPacketsSent);
            JsonUtils.jsonPut(jsonObject,"KBytesSent",KBytesSent);
            JsonUtils.jsonPut(jsonObject,"deltaKBytesSent",deltaKBytesSent);
            JsonUtils.jsonPut(jsonObject,"kbsSent",kbsSent);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Reports the packets lost that the remote side counts for an outbound stream, the delta
     * against the previous total, and the fraction lost as a percentage. The totals are not
     * rebased by the reference.
     */
    public static JSONObject extractAudioVideoPacketLost(JSONObject bunch, String kind, JSONObject previousBunch, JSONObject referenceReport) {

        JSONObject jsonObject = new JSONObject();
        try {

            // The previous total is the default, so an entry without packetsLost reports no change
            // and a delta of 0. Because it is read first, a previous slice without the key throws
            // before anything is put, and the result is empty.
            Double packetsLost = previousBunch.getJSONObject(kind).getDouble("total_packets_lost_out");
            Double deltaPacketsLost = 0.0;
            Double fractionLost = 0.0;
            if (bunch.has(DataModels.getProperty().getString("PACKETS_LOST"))) {
                packetsLost = bunch.getDouble(DataModels.getProperty().getString("PACKETS_LOST"));
                deltaPacketsLost = packetsLost - previousBunch.getJSONObject(kind).getDouble("total_packets_lost_out");
            }

            if (bunch.has(DataModels.getProperty().getString("FRACTION_LOST"))) {
                // Scales the fraction to a percentage: 0.05 gives 5.0. When the key is absent it
                // stays 0.0.
                fractionLost = 100 * bunch.getDouble(DataModels.getProperty().getString("FRACTION_LOST"));
            }


            JsonUtils.jsonPut(jsonObject,"packetsLost",packetsLost);
            JsonUtils.jsonPut(jsonObject,"deltaPacketsLost",deltaPacketsLost);
            JsonUtils.jsonPut(jsonObject,"fractionLost",fractionLost);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Inbound counterpart of the sent helper. It gives packets received and lost with their
     * deltas, the percentage lost over the interval, KB received rebased by the reference, and
     * kbit/s since the previous report.
     */
    public static JSONObject extractAudioVideoPacketReceived(JSONObject bunch, String kind, JSONObject previousBunch, JSONObject referenceReport) {

        JSONObject jsonObject = new JSONObject();


        try {
            // All three counters must be present. Otherwise the previous values are repeated raw
            // under percent_packets_lost, packetsReceived, packetsLost and bytesReceived, which
            // are not the key names extract reads from the full result.
            if (!bunch.has(DataModels.getProperty().getString("PACKETS_RECEIVED")) || !bunch.has(DataModels.getProperty().getString("PACKETS_LOST"))
                    || !bunch.has(DataModels.getProperty().getString("BYTES_RECEIVED"))

            ) {
                JsonUtils.jsonPut(jsonObject,"percent_packets_lost",previousBunch.getJSONObject(kind).get("percent_packets_lost_in"));
                JsonUtils.jsonPut(jsonObject,"packetsReceived",previousBunch.getJSONObject(kind).get("total_packets_in"));
                JsonUtils.jsonPut(jsonObject,"packetsLost",previousBunch.getJSONObject(kind).get("total_packets_lost_in"));
                JsonUtils.jsonPut(jsonObject,"bytesReceived",previousBunch.getJSONObject(kind).getDouble("total_KBytes_in"));


                return jsonObject;
            }


            Double packetsReceived = bunch.getDouble(DataModels.getProperty().getString("PACKETS_RECEIVED"));


            // Missing counters read as 0.0 on both sides, so on the first report for an ssrc the
            // deltas equal the raw counters.
            Double packetsLost = bunch.optDouble(DataModels.getProperty().getString("PACKETS_LOST"), 0.0);
            Double deltaPacketsLost = packetsLost - previousBunch.getJSONObject(kind).optDouble("total_packets_lost_in", 0.0);
            Double deltaPacketsReceived = packetsReceived - previousBunch.getJSONObject(kind).optDouble("total_packets_in", 0.0);

            // The percentage is lost over lost-plus-received within the interval. Example: 5 more
            // lost and 95 more received gives 5*100/100 = 5.0. When the received count has not
            // changed, the result is 0.0 and no division takes place.
            double percentPacketsLost = packetsReceived != previousBunch.getJSONObject(kind).optDouble("total_packets_in", 0.0) ? (deltaPacketsLost * 100) / (deltaPacketsLost + deltaPacketsReceived) : 0.0;

            // Unlike the sent helper, a non-null reference slice must carry total_KBytes_in in its
            // kind object; otherwise getDouble throws and the object is returned empty.
            double KBytesReceived = (bunch.getDouble(DataModels.getProperty().getString("BYTES_RECEIVED")) / 1024) - (referenceReport != null ? referenceReport.getJSONObject(kind).getDouble("total_KBytes_in") : 0.0);

            // The previous total_KBytes_in is read with getDouble, so the previous slice must hold
            // it, as the default inbound metrics or an earlier stored value.
            double deltaKBytesReceived = KBytesReceived - previousBunch.getJSONObject(kind).getDouble("total_KBytes_in");

            Long timestamp;
            if (bunch.has(DataModels.getProperty().getString("TIMESTAMP"))) {
                timestamp = bunch.getLong(DataModels.getProperty().getString("TIMESTAMP"));
            } else {
                timestamp = Calendar.getInstance().getTimeInMillis();
            }
            Long referenceTimestamp = referenceReport != null && referenceReport.has("timestamp") ? referenceReport.getLong("timestamp") : 0;

            Long previousTimestamp = previousBunch.has("timestamp") ? previousBunch.getLong("timestamp") : 0;

            // As on the sent side, the reference timestamp stands in when the previous slice has
            // none.
            if (previousTimestamp == 0 && referenceTimestamp != 0)
                previousTimestamp = referenceTimestamp;

            double deltaMs = previousTimestamp != 0 ? (timestamp - previousTimestamp) : 0;
            // Same kbit/s formula as the sent side, with deltaMs held as a double. Example: 64 KB
            // over 1000 ms gives 64*0.008*1024/1000*1000 = 524.288.
            double kbsReceived = deltaMs > 0 ? (deltaKBytesReceived * 0.008 * 1024) / (deltaMs) * 1000 : 0;


            JsonUtils.jsonPut(jsonObject,"percentPacketsLost",percentPacketsLost);
            JsonUtils.jsonPut(jsonObject,"packetsReceived",packetsReceived);
            JsonUtils.jsonPut(jsonObject,"deltaPacketsReceived",deltaPacketsReceived);
            JsonUtils.jsonPut(jsonObject,"packetsLost",packetsLost);
            JsonUtils.jsonPut(jsonObject,"deltaPacketsLost",deltaPacketsLost);
            JsonUtils.jsonPut(jsonObject,"KBytesReceived",KBytesReceived);
            JsonUtils.jsonPut(jsonObject,"deltaKBytesReceived",deltaKBytesReceived);
            JsonUtils.jsonPut(jsonObject,"kbsReceived",kbsReceived);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Reports concealment events, inserted samples for decelaration and removed samples for
     * accelaration. Each comes as a total taken from the entry (0.0 when absent) and a delta
     * against the previous slice (against 0.0 when the previous value is absent). No reference
     * rebasing is applied.
     */
    public static JSONObject extractAudioEventsData(JSONObject bunch, String kind, JSONObject previousBunch, JSONObject referenceReport) {
        JSONObject jsonObject = new JSONObject();
        try {
            Double totalConcealmentEvents = bunch.has(DataModels.getProperty().getString("CONCEALMENT_EVENTS")) ? bunch.getDouble(DataModels.getProperty().getString("CONCEALMENT_EVENTS")) : 0.0;
            // Example: 40 events now and 35 before gives a delta of 5. With no previous value, the
            // delta equals the total.
            Double deltaConcealmentEvents = totalConcealmentEvents - (previousBunch.getJSONObject(kind).has("total_concealment_events") ? previousBunch.getJSONObject(kind).getDouble("total_concealment_events") : 0.0);

            Double totalInsertedSamplesForDecelaration = bunch.has(DataModels.getProperty().getString("INSERTED_SAMPLES_FOR_DECELARATION")) ? bunch.getDouble(DataModels.getProperty().getString("INSERTED_SAMPLES_FOR_DECELARATION")) : 0.0;
            Double deltaInsertedSamplesForDecelaration = totalInsertedSamplesForDecelaration - (previousBunch.getJSONObject(kind).has("total_inserted_samples_for_decelaration") ? previousBunch.getJSONObject(kind).getDouble("total_inserted_samples_for_decelaration") : 0.0);

            Double totalRemovedSamplesForAccelaration = bunch.has(DataModels.getProperty().getString("REMOVED_SAMPLES_FOR_ACCELARATION")) ? bunch.getDouble(DataModels.getProperty().getString("REMOVED_SAMPLES_FOR_ACCELARATION")) : 0.0;
            // The delta is stored under deltaRemovedSampleForAccelaration, with singular Sample,
            // which is the spelling extract reads back.
            Double deltaRemovedSampleForAccelaration = totalRemovedSamplesForAccelaration - (previousBunch.getJSONObject(kind).has("total_removed_samples_for_accelaration") ? previousBunch.getJSONObject(kind).getDouble("total_removed_samples_for_accelaration") : 0.0);


            JsonUtils.jsonPut(jsonObject,"totalConcealmentEvents",totalConcealmentEvents);
            JsonUtils.jsonPut(jsonObject,"deltaConcealmentEvents",deltaConcealmentEvents);
            JsonUtils.jsonPut(jsonObject,"totalInsertedSamplesForDecelaration",totalInsertedSamplesForDecelaration);
            JsonUtils.jsonPut(jsonObject,"deltaInsertedSamplesForDecelaration",deltaInsertedSamplesForDecelaration);
            JsonUtils.jsonPut(jsonObject,"totalRemovedSamplesForAccelaration",totalRemovedSamplesForAccelaration);
            JsonUtils.jsonPut(jsonObject,"deltaRemovedSampleForAccelaration",deltaRemovedSampleForAccelaration);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Returns the relay protocol of a local candidate. It returns "" for a non-relay candidate,
     * for a relay candidate without a protocol, and when the entry has no candidate type, because
     * getString then throws and the catch falls through.
     */
    public static String extractRelayProtocolUsed(JSONObject bunch) {
        String candidateType = null;
        try {
            candidateType = bunch.getString(DataModels.getProperty().getString("CANDIDATE_TYPE"));

            // Only relay candidates carry a relay protocol
            if (candidateType != null && !candidateType.equals("relay")) {
                return "";
            }

            // has() guards this read, so a relay candidate without a protocol gives "" rather than
            // an exception.
            return bunch.has(DataModels.getProperty().getString("RELAY_PROTOCOL")) ? bunch.getString(DataModels.getProperty().getString("RELAY_PROTOCOL")) : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Maps the entry's network type to a string read from the table in infraStructureValue. When
     * the type is absent, the WIFI entry of the infrastructure value table is returned. A matched
     * ETHERNET, CELLULAR_4G or WIFI label returns the entry under the same key, and any other type
     * returns the CELLULAR entry.
     */
    public static String extractInfrastructureValue(JSONObject bunch) {
        try {
            if (!bunch.has(DataModels.getProperty().getString("NETWORK_TYPE"))) {
                return DataModels.getInfrastructureValue().getString("WIFI");

            }

            JSONObject infraStructureLabel = DataModels.getInfrastructureLabel();
            JSONObject infraStructureValue = DataModels.getInfrastructureLabel();
            String networkType = bunch.getString(DataModels.getProperty().getString("NETWORK_TYPE"));


            // The comparisons are exact and case-sensitive, and any type without a matching label
            // falls to the CELLULAR entry.
            if (networkType.equals(infraStructureLabel.getString("ETHERNET"))) {
                return infraStructureValue.getString("ETHERNET");
            } else if (networkType.equals(infraStructureLabel.getString("CELLULAR_4G"))) {
                return infraStructureValue.getString("CELLULAR_4G");
            } else if (networkType.equals(infraStructureLabel.getString("WIFI"))) {
                return infraStructureValue.getString("WIFI");
            } else {
                return infraStructureValue.getString("CELLULAR");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads width, height and framerate from a video entry. Both dimensions must be present, or
     * all three are put as null. Framerate alone defaults to 0 when missing.
     */
    public static JSONObject extractVideoSize(JSONObject bunch) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!bunch.has(DataModels.getProperty().getString("FRAME_HEIGHT")) || !bunch.has(DataModels.getProperty().getString("FRAME_WIDTH"))) {
                JsonUtils.jsonPut(jsonObject,"width",null);
                JsonUtils.jsonPut(jsonObject,"height",null);
                JsonUtils.jsonPut(jsonObject,"framerate",null);

                return jsonObject;
            }
            // Width and height keep whatever JSON type the entry has. Framerate is read with
            // optInt, which truncates a fractional rate such as 29.97 to 29.
            JsonUtils.jsonPut(jsonObject,"width",bunch.get(DataModels.getProperty().getString("FRAME_WIDTH")));
            JsonUtils.jsonPut(jsonObject,"height",bunch.get(DataModels.getProperty().getString("FRAME_HEIGHT")));
            JsonUtils.jsonPut(jsonObject,"framerate",bunch.optInt(DataModels.getProperty().getString("FRAMES_PER_SECOND"),0));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Collects the quality limitation reason (null when absent), the count of resolution changes
     * (0 when absent), and the durations object per reason (null when absent).
     */
    public static JSONObject extractQualityLimitation(JSONObject bunch) {
        JSONObject jsonObject = new JSONObject();
        try {
            String reason = bunch.has(DataModels.getProperty().getString("QUALITY_LIMITATION_REASON")) ? bunch.getString(DataModels.getProperty().getString("QUALITY_LIMITATION_REASON")) : null;
            int resolutionChanges = bunch.has(DataModels.getProperty().getString("QUALITY_LIMITATION_RESOLUTION_CHANGES")) ? bunch.getInt(DataModels.getProperty().getString("QUALITY_LIMITATION_RESOLUTION_CHANGES")) : 0;
            // org.json get returns the stored instance, so the scaling below changes the durations
            // inside the entry as well.
            JSONObject durations = bunch.has(DataModels.getProperty().getString("QUALITY_LIMITATION_DURATIONS")) ? ((JSONObject) bunch.get(DataModels.getProperty().getString("QUALITY_LIMITATION_DURATIONS"))) : null;

            if(durations != null){
                Iterator<String> iter = durations.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        // Values above 1000 are divided by 1000 with integer division, and values
                        // up to 1000 stay as they are: 2500 becomes 2 while 900 stays 900. getInt
                        // truncates fractional durations before the test. Replacing values of
                        // existing keys does not change the key set being iterated.
                        if(durations.getInt(key) > 1000){
                            durations.put(key,durations.getInt(key)/1000);
                        }
                    } catch (JSONException e) {
                        // A non-numeric duration is logged and left as it is, and the loop moves
                        // on to the next key.
                        e.printStackTrace();
                    }
                }
            }


            JsonUtils.jsonPut(jsonObject,"reason",reason);
            JsonUtils.jsonPut(jsonObject,"durations",durations);
            JsonUtils.jsonPut(jsonObject,"resolutionChanges",resolutionChanges);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * PLI and NACK counts sent while receiving video. Each count is rebased by the reference
     * slice's video object, and its delta is taken against the previous slice's video object.
     */
    public static JSONObject extractNackAndPliCountSentWhenReceiving(JSONObject bunch, JSONObject previousReport, JSONObject referenceReport) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!bunch.has(DataModels.getProperty().getString("PLI")) || !bunch.has(DataModels.getProperty().getString("NACK"))) {
                // The fallback reads total_pli_sent_in and total_nack_sent_in from the top level
                // of previousReport, not from its video object, and reports zero deltas.
                JsonUtils.jsonPut(jsonObject,"pliCount",previousReport.get("total_pli_sent_in"));
                JsonUtils.jsonPut(jsonObject,"nackCount",previousReport.get("total_nack_sent_in"));
                JsonUtils.jsonPut(jsonObject,"deltaPliCount",0);
                JsonUtils.jsonPut(jsonObject,"deltaNackCount",0);


                return jsonObject;
            }

            // Example: an entry PLI count of 9 with a reference of 2 gives 7. A previous total of
            // 5 then gives a delta of 2. A reference without the key subtracts 0.
            int pliCount = bunch.getInt(DataModels.getProperty().getString("PLI")) - (referenceReport != null && referenceReport.getJSONObject(DataModels.getValue().getString("VIDEO")).has("total_pli_sent_in") ? referenceReport.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_pli_sent_in") : 0);
            int nackCount = bunch.getInt(DataModels.getProperty().getString("NACK")) - (referenceReport != null && referenceReport.getJSONObject(DataModels.getValue().getString("VIDEO")).has("total_nack_sent_in") ? referenceReport.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_nack_sent_in") : 0);


            JsonUtils.jsonPut(jsonObject,"pliCount",pliCount);
            JsonUtils.jsonPut(jsonObject,"nackCount",nackCount);

            // The previous video totals are read with getInt, so a missing key throws after
            // pliCount and nackCount were put, and the deltas are left out.
            JsonUtils.jsonPut(jsonObject,"deltaPliCount",pliCount - (previousReport.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_pli_sent_in")));
            JsonUtils.jsonPut(jsonObject,"deltaNackCount",nackCount - (previousReport.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_nack_sent_in")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Sending-side twin of the method above: PLI and NACK counts received while sending, using the
     * *_received_out keys in the same places.
     */
    public static JSONObject extractNackAndPliCountReceivedWhenSending(JSONObject bunch, JSONObject previousReport, JSONObject referenceReport) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!bunch.has(DataModels.getProperty().getString("PLI")) || !bunch.has(DataModels.getProperty().getString("NACK"))) {
                JsonUtils.jsonPut(jsonObject,"pliCount",previousReport.get("total_pli_received_out"));
                JsonUtils.jsonPut(jsonObject,"nackCount",previousReport.get("total_nack_received_out"));
                JsonUtils.jsonPut(jsonObject,"deltaPliCount",0);
                JsonUtils.jsonPut(jsonObject,"deltaNackCount",0);

                return jsonObject;
            }

            // Example: a NACK count of 40 with a reference of 10 gives 30. A previous total of 25
            // then gives a delta of 5.
            int pliCount = bunch.getInt(DataModels.getProperty().getString("PLI")) - (referenceReport != null && referenceReport.getJSONObject(DataModels.getValue().getString("VIDEO")).has("total_pli_received_out") ? referenceReport.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_pli_received_out") : 0);
            int nackCount = bunch.getInt(DataModels.getProperty().getString("NACK")) - (referenceReport != null && referenceReport.getJSONObject(DataModels.getValue().getString("VIDEO")).has("total_nack_received_out") ? referenceReport.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_nack_received_out") : 0);


            JsonUtils.jsonPut(jsonObject,"pliCount",pliCount);
            JsonUtils.jsonPut(jsonObject,"nackCount",nackCount);

            JsonUtils.jsonPut(jsonObject,"deltaPliCount",pliCount - (previousReport.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_pli_received_out")));
            JsonUtils.jsonPut(jsonObject,"deltaNackCount",nackCount - (previousReport.getJSONObject(DataModels.getValue().getString("VIDEO")).getInt("total_nack_received_out")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Copies the channels, clock_rate, mime_type and sdp_fmtp_line of a codec entry, each null
     * when absent.
     */
    public static JSONObject extractAudioCodec(JSONObject bunch) {
        JSONObject jsonObject = new JSONObject();
        try {

            JsonUtils.jsonPut(jsonObject,"channels",bunch.has(DataModels.getProperty().getString("CHANNELS")) ? bunch.get(DataModels.getProperty().getString("CHANNELS")) : null);
            JsonUtils.jsonPut(jsonObject,"clock_rate",bunch.has(DataModels.getProperty().getString("CLOCK_RATE")) ? bunch.get(DataModels.getProperty().getString("CLOCK_RATE")) : null);
            JsonUtils.jsonPut(jsonObject,"mime_type",bunch.has(DataModels.getProperty().getString("MIME_TYPE")) ? bunch.get(DataModels.getProperty().getString("MIME_TYPE")) : null);
            JsonUtils.jsonPut(jsonObject,"sdp_fmtp_line",bunch.has(DataModels.getProperty().getString("SDP_FMTP_LINE")) ? bunch.get(DataModels.getProperty().getString("SDP_FMTP_LINE")) : null);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * For video codecs, only clock_rate and mime_type are copied.
     */
    public static JSONObject extractVideoCodec(JSONObject bunch) {
        JSONObject jsonObject = new JSONObject();
        try {

            JsonUtils.jsonPut(jsonObject,"clock_rate",bunch.has(DataModels.getProperty().getString("CLOCK_RATE")) ? bunch.get(DataModels.getProperty().getString("CLOCK_RATE")) : null);
            JsonUtils.jsonPut(jsonObject,"mime_type",bunch.has(DataModels.getProperty().getString("MIME_TYPE")) ? bunch.get(DataModels.getProperty().getString("MIME_TYPE")) : null);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Transport-level totals and rates for the candidate pair, in KB and kbit/s. The previous and
     * reference values come from the "data" object of those reports.
     */
    public static JSONObject extractBytesSentReceived(JSONObject bunch, JSONObject previousBunch, JSONObject referenceReport) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A missing byte counter reads as 0, so the total then comes out as minus the
            // reference value. Example: 1048576 bytes with a reference of 100 gives 1024 - 100 =
            // 924 KB.
            double totalKBytesReceived = (bunch.has(DataModels.getProperty().getString("BYTES_RECEIVED")) ? bunch.getDouble(DataModels.getProperty().getString("BYTES_RECEIVED")) : 0) / 1024 - (referenceReport != null && referenceReport.getJSONObject("data").has("total_KBytes_in") ? referenceReport.getJSONObject("data").getDouble("total_KBytes_in") : 0);
            double totalKBytesSent = (bunch.has(DataModels.getProperty().getString("BYTES_SENT")) ? bunch.getDouble(DataModels.getProperty().getString("BYTES_SENT")) : 0) / 1024 - (referenceReport != null && referenceReport.getJSONObject("data").has("total_KBytes_out") ? referenceReport.getJSONObject("data").getDouble("total_KBytes_out") : 0);
            Long timestamp;
            if (bunch.has(DataModels.getProperty().getString("TIMESTAMP"))) {
                timestamp = bunch.getLong(DataModels.getProperty().getString("TIMESTAMP"));
            } else {
                timestamp = Calendar.getInstance().getTimeInMillis();
            }
            // Missing previous totals count as 0.0, so on the first report the delta equals the
            // total. previousBunch must still hold a data object, or getJSONObject throws and
            // nothing is put.
            double deltaKBytesReceived = totalKBytesReceived - previousBunch.getJSONObject("data").optDouble("total_KBytes_in", 0.0);
            double deltaKBytesSent = totalKBytesSent - previousBunch.getJSONObject("data").optDouble("total_KBytes_out", 0.0);
            Long referenceTimestamp = referenceReport != null && referenceReport.has("timestamp") ? referenceReport.getLong("timestamp") : 0;

            Long previousTimestamp = previousBunch.has("timestamp") ? previousBunch.getLong("timestamp") : 0;

            // With no previous timestamp, the reference timestamp starts the interval, as in the
            // per-stream helpers.
            if (previousTimestamp == 0 && referenceTimestamp != 0)
                previousTimestamp = referenceTimestamp;

            Long deltaMs = previousTimestamp != 0 ? (timestamp - previousTimestamp) : 0;

            // Same formula for both directions. Example: 924 KB over 4000 ms gives
            // 924*0.008*1024/4000*1000 = 1892.352.
            double kbsSpeedReceived = deltaMs > 0 ? (deltaKBytesReceived * 0.008 * 1024) / (deltaMs) * 1000 : 0;
            double kbsSpeedSent = deltaMs > 0 ? (deltaKBytesSent * 0.008 * 1024) / (deltaMs) * 1000 : 0;

            JsonUtils.jsonPut(jsonObject,"total_KBytes_received",totalKBytesReceived);
            JsonUtils.jsonPut(jsonObject,"total_KBytes_sent",totalKBytesSent);
            JsonUtils.jsonPut(jsonObject,"delta_KBytes_received",deltaKBytesReceived);
            JsonUtils.jsonPut(jsonObject,"delta_KBytes_sent",deltaKBytesSent);
            JsonUtils.jsonPut(jsonObject,"kbs_speed_received",kbsSpeedReceived);
            JsonUtils.jsonPut(jsonObject,"kbs_speed_sent",kbsSpeedSent);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Divides the available incoming and outgoing bitrates by 1024, giving 0.0 when a bitrate is
     * absent. Example: 2048000 gives 2000.0.
     */
    public static JSONObject extractAvailableBandwidth(JSONObject bunch) {
        JSONObject jsonObject = new JSONObject();
        try {
            Double kbsIncomingBandwidth = bunch.has(DataModels.getProperty().getString("AVAILABLE_INCOMING_BITRATE")) ? bunch.getDouble(DataModels.getProperty().getString("AVAILABLE_INCOMING_BITRATE")) / 1024 : 0.0;
            Double kbsOutgoingBandwidth = bunch.has(DataModels.getProperty().getString("AVAILABLE_OUTGOING_BITRATE")) ? bunch.getDouble(DataModels.getProperty().getString("AVAILABLE_OUTGOING_BITRATE")) / 1024 : 0.0;

            JsonUtils.jsonPut(jsonObject,"kbs_incoming_bandwidth",kbsIncomingBandwidth);
            JsonUtils.jsonPut(jsonObject,"kbs_outgoing_bandwidth",kbsOutgoingBandwidth);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Dispatches one stats entry by its type and returns its metric records. An empty array comes
     * back for a null entry, an unhandled or non-matching type, or a JSONException. previousBunch
     * is the last stored report with audio, video, data and network maps. referenceReport, which
     * may be null, supplies baselines to subtract, and name appears only in debug logs.
     */
    public static JSONArray extract(JSONObject bunch, JSONObject previousBunch, String name, JSONObject referenceReport) {
        if (bunch == null) {
            return new JSONArray();
        }
        try {
            JSONObject property = DataModels.getProperty();
            JSONObject STAT_TYPE = DataModels.getStatType();
            String audioStatType = STAT_TYPE.getString("AUDIO");

            String videoStatType = STAT_TYPE.getString("VIDEO");
            // Candidate pair branch: emits the candidate ids, byte totals and deltas, rates and
            // connectivity RTT for the pair in use.
            if (DataModels.getType().getString("CANDIDATE_PAIR").equals(bunch.getString(property.getString("TYPE")))) {

                JSONArray array = new JSONArray();
                // Only a nominated, succeeded pair that is not explicitly unselected is reported
                Boolean selectedPair = false;
                // optBoolean gives false when nominated is absent, so only nominated pairs in the
                // succeeded state pass. An explicit selected=false then rejects the pair, while a
                // missing selected key keeps it.
                if (bunch.optBoolean(property.getString("NOMINATED")) && bunch.getString(property.getString("STATE")).equals(DataModels.getValue().getString("SUCCEEDED"))) {
                    selectedPair = true;

                    Timber.d(TAG, "analyze() - got stats - " + bunch.getString(property.getString("TYPE")) + "for " + name + "bunch " + bunch);
                    if (bunch.has(property.getString("SELECTED")) && !bunch.getBoolean(property.getString("SELECTED"))) {
                        selectedPair = false;
                    }

                }

                if (selectedPair) {
                    String localCandidateId = bunch.getString(property.getString("LOCAL_CANDIDATE_ID"));
                    String remoteCandidateId = bunch.getString(property.getString("REMOTE_CANDIDATE_ID"));

                    // Both helpers read the previous totals from previousBunch's "data" object,
                    // and the RTT helper does so through the kind name "data".
                    JSONObject valueSentReceived = extractBytesSentReceived(bunch, previousBunch, referenceReport);

                    extractAvailableBandwidth(bunch);

                    JSONObject rttValue = extractRTTBasedOnSTUNConnectivityCheck(bunch, "data", referenceReport, previousBunch);

                    String networkStatType = STAT_TYPE.getString("NETWORK");
                    // Candidate ids are emitted under the network stat type. The local-candidate
                    // branch below matches against previousBunch.network.local_candidate_id.
                    JSONObject localCandidateIdObject = new JSONObject();
                    JSONObject local_candidate_id = new JSONObject();
                    JsonUtils.jsonPut(local_candidate_id,"local_candidate_id",localCandidateId);
                    JsonUtils.jsonPut(localCandidateIdObject,"type",networkStatType);
                    JsonUtils.jsonPut(localCandidateIdObject,"value",local_candidate_id);
                    array.put(localCandidateIdObject);

                    JSONObject remoteCandidateIdObject = new JSONObject();
                    JSONObject remote_candidate_id = new JSONObject();
                    JsonUtils.jsonPut(remote_candidate_id,"remote_candidate_id",remoteCandidateId);
                    JsonUtils.jsonPut(remoteCandidateIdObject,"type",networkStatType);
                    JsonUtils.jsonPut(remoteCandidateIdObject,"value",remote_candidate_id);
                    array.put(remoteCandidateIdObject);

                    String dataStatType = STAT_TYPE.getString("DATA");
                    JSONObject totalKBytesIn = new JSONObject();
                    JSONObject total_KBytes_in = new JSONObject();
                    // total_KBytes_in is read with optDouble, but the other five values use
                    // getDouble. If the helper returned an empty object, getDouble throws and the
                    // whole pair yields an empty array.
                    JsonUtils.jsonPut(total_KBytes_in,"total_KBytes_in",valueSentReceived.optDouble("total_KBytes_received", 0.0));
                    JsonUtils.jsonPut(totalKBytesIn,"type",dataStatType);
                    JsonUtils.jsonPut(totalKBytesIn,"value",total_KBytes_in);
                    array.put(totalKBytesIn);

                    JSONObject totalKBytesOut = new JSONObject();
                    JSONObject total_KBytes_out = new JSONObject();
                    JsonUtils.jsonPut(total_KBytes_out,"total_KBytes_out",valueSentReceived.getDouble("total_KBytes_sent"));
                    JsonUtils.jsonPut(totalKBytesOut,"type",dataStatType);
                    JsonUtils.jsonPut(totalKBytesOut,"value",total_KBytes_out);
                    array.put(totalKBytesOut);

                    JSONObject deltaKBytesIn = new JSONObject();
                    JSONObject delta_KBytes_in = new JSONObject();
                    JsonUtils.jsonPut(delta_KBytes_in,"delta_KBytes_in",valueSentReceived.getDouble("delta_KBytes_received"));
                    JsonUtils.jsonPut(deltaKBytesIn,"type",dataStatType);
                    JsonUtils.jsonPut(deltaKBytesIn,"value",delta_KBytes_in);
                    array.put(deltaKBytesIn);

                    JSONObject deltaKBytesOut = new JSONObject();
                    JSONObject delta_KBytes_out = new JSONObject();
                    JsonUtils.jsonPut(delta_KBytes_out,"delta_KBytes_out",valueSentReceived.getDouble("delta_KBytes_sent"));
                    JsonUtils.jsonPut(deltaKBytesOut,"type",dataStatType);
                    JsonUtils.jsonPut(deltaKBytesOut,"value",delta_KBytes_out);
                    array.put(deltaKBytesOut);

                    JSONObject deltaKbsIn = new JSONObject();
                    JSONObject delta_kbs_in = new JSONObject();
                    JsonUtils.jsonPut(delta_kbs_in,"delta_kbs_in",valueSentReceived.getDouble("kbs_speed_received"));
                    JsonUtils.jsonPut(deltaKbsIn,"type",dataStatType);
                    JsonUtils.jsonPut(deltaKbsIn,"value",delta_kbs_in);
                    array.put(deltaKbsIn);

                    JSONObject deltaKbsOut = new JSONObject();
                    JSONObject delta_kbs_out = new JSONObject();
                    JsonUtils.jsonPut(delta_kbs_out,"delta_kbs_out",valueSentReceived.getDouble("kbs_speed_sent"));
                    JsonUtils.jsonPut(deltaKbsOut,"type",dataStatType);
                    JsonUtils.jsonPut(deltaKbsOut,"value",delta_kbs_out);
                    array.put(deltaKbsOut);

                    JSONObject deltaRttConnectivityMs = new JSONObject();
                    JSONObject delta_rtt_connectivity_ms = new JSONObject();
                    // Emits the latest connectivity RTT in ms as delta_rtt_connectivity_ms. The
                    // running totals in rttValue are not emitted.
                    JsonUtils.jsonPut(delta_rtt_connectivity_ms,"delta_rtt_connectivity_ms",rttValue.get("rtt"));
                    JsonUtils.jsonPut(deltaRttConnectivityMs,"type",dataStatType);
                    JsonUtils.jsonPut(deltaRttConnectivityMs,"value",delta_rtt_connectivity_ms);
                    array.put(deltaRttConnectivityMs);

                    return array;
                }

            } else if (DataModels.getType().getString("LOCAL_CANDIDATE").equals(bunch.getString(property.getString("TYPE")))) {
                // Local candidate branch: only the candidate whose id equals
                // previousBunch.network.local_candidate_id is reported. Any other local candidate
                // falls through to the empty array.
                if (
                        previousBunch.getJSONObject("network").has("local_candidate_id")
                                && bunch.get(property.getString("ID")).equals(previousBunch.getJSONObject("network").get("local_candidate_id"))
                ) {
                    JSONArray array = new JSONArray();


                    String networkStatType = STAT_TYPE.getString("NETWORK");

                    JSONObject infrastructure_jsonObject = new JSONObject();
                    JSONObject infrastructure = new JSONObject();
                    // The network type is copied raw. An entry without it throws, and the branch
                    // yields an empty array.
                    JsonUtils.jsonPut(infrastructure,"infrastructure",bunch.getString(property.getString("NETWORK_TYPE")));
                    JsonUtils.jsonPut(infrastructure_jsonObject,"type",networkStatType);
                    JsonUtils.jsonPut(infrastructure_jsonObject,"value",infrastructure);
                    array.put(infrastructure_jsonObject);

                    JSONObject local_candidate_protocol_jsonObject = new JSONObject();
                    JSONObject local_candidate_protocol = new JSONObject();
                    // A missing protocol becomes "", and the relay protocol is left to
                    // extractRelayProtocolUsed.
                    JsonUtils.jsonPut(local_candidate_protocol,"local_candidate_protocol",bunch.has(property.getString("PROTOCOL")) ? bunch.getString(property.getString("PROTOCOL")) : "");
                    JsonUtils.jsonPut(local_candidate_protocol_jsonObject,"type",networkStatType);
                    JsonUtils.jsonPut(local_candidate_protocol_jsonObject,"value",local_candidate_protocol);
                    array.put(local_candidate_protocol_jsonObject);

                    JSONObject local_candidate_relay_protocol_jsonObject = new JSONObject();
                    JSONObject local_candidate_relay_protocol = new JSONObject();
                    JsonUtils.jsonPut(local_candidate_relay_protocol,"local_candidate_relay_protocol",extractRelayProtocolUsed(bunch));
                    JsonUtils.jsonPut(local_candidate_relay_protocol_jsonObject,"type",networkStatType);
                    JsonUtils.jsonPut(local_candidate_relay_protocol_jsonObject,"value",local_candidate_relay_protocol);
                    array.put(local_candidate_relay_protocol_jsonObject);

                    return array;
                }
            } else if (DataModels.getType().getString("INBOUND_RTP").equals(bunch.getString(property.getString("TYPE")))) {

                // Inbound RTP branch: per-ssrc receive metrics for audio or video, with deltas
                // against the previous report's slice for this ssrc.
                Timber.d(TAG, "analyze() - got stats - " + bunch.getString(property.getString("TYPE")) + "for " + name + "bunch " + bunch);

                JSONArray jsonArray = new JSONArray();

                String ssrc = bunch.getString(property.getString("SSRC"));
                // An ssrc seen for the first time gets the inbound defaults, so the first deltas
                // are taken against those defaults.
                JSONObject previousSSRCBunch = getSSRCDataFromBunch(ssrc, previousBunch, DataModels.getDirection().getString("INBOUND"));
                // The packet helpers read the start of the interval from the slice's top-level
                // timestamp, so the report timestamp is copied in here.
                if (previousSSRCBunch != null && previousBunch.has("timestamp"))
                    JsonUtils.jsonPut(previousSSRCBunch,"timestamp",previousBunch.getLong("timestamp"));
                // Null when no reference report is given, and the helpers then skip rebasing.
                JSONObject referenceSSRCBunch = getSSRCDataFromBunch(ssrc, referenceReport, DataModels.getDirection().getString("INBOUND"));

                // Uses get, which requires the reference report to carry a timestamp; otherwise
                // the whole branch yields an empty array.
                if (referenceSSRCBunch != null)
                    JsonUtils.jsonPut(referenceSSRCBunch,"timestamp", referenceReport.get("timestamp"));
                // Audio: one record each for packet, byte, rate, jitter, concealment and
                // inserted/removed sample metrics, all tagged with the ssrc and the audio stat
                // type.
                if (bunch.getString(property.getString("MEDIA_TYPE")).equals(DataModels.getValue().getString("AUDIO"))) {
                    JSONObject data = extractAudioVideoPacketReceived(bunch, DataModels.getValue().getString("AUDIO"), previousSSRCBunch, referenceSSRCBunch);
                    Double jitter = extractLastJitter(bunch, DataModels.getValue().getString("AUDIO"), previousSSRCBunch);
                    // The inbound audio codec id defaults to "", while the video and outbound
                    // branches default to null.
                    String audioInputCodecId = bunch.has(property.getString("CODEC_ID")) ? bunch.getString(property.getString("CODEC_ID")) : "";

                    JSONObject audioData = extractAudioEventsData(bunch, DataModels.getValue().getString("AUDIO"), previousSSRCBunch, referenceSSRCBunch);


                    JSONObject codec_id_in_jsonObject = new JSONObject();
                    JSONObject codec_id_in = new JSONObject();
                    JsonUtils.jsonPut(codec_id_in,"codec_id_in",audioInputCodecId);
                    JsonUtils.jsonPut(codec_id_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(codec_id_in_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(codec_id_in_jsonObject,"value",codec_id_in);
                    jsonArray.put(codec_id_in_jsonObject);

                    JSONObject total_packets_in_jsonObject = new JSONObject();
                    JSONObject total_packets_in = new JSONObject();
                    // get throws when the helper failed and left the key out, and that empties the
                    // whole branch.
                    JsonUtils.jsonPut(total_packets_in,"total_packets_in",data.get("packetsReceived"));
                    JsonUtils.jsonPut(total_packets_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_packets_in_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(total_packets_in_jsonObject,"value",total_packets_in);
                    jsonArray.put(total_packets_in_jsonObject);

                    JSONObject delta_packets_in_jsonObject = new JSONObject();
                    JSONObject delta_packets_in = new JSONObject();
                    JsonUtils.jsonPut(delta_packets_in,"delta_packets_in",data.get("deltaPacketsReceived"));
                    JsonUtils.jsonPut(delta_packets_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_packets_in_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(delta_packets_in_jsonObject,"value",delta_packets_in);
                    jsonArray.put(delta_packets_in_jsonObject);

                    JSONObject total_packets_lost_in_jsonObject = new JSONObject();
                    JSONObject total_packets_lost_in = new JSONObject();
                    JsonUtils.jsonPut(total_packets_lost_in,"total_packets_lost_in",data.get("packetsLost"));
                    JsonUtils.jsonPut(total_packets_lost_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_packets_lost_in_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(total_packets_lost_in_jsonObject,"value",total_packets_lost_in);
                    jsonArray.put(total_packets_lost_in_jsonObject);

                    JSONObject delta_packets_lost_in_jsonObject = new JSONObject();
                    JSONObject delta_packets_lost_in = new JSONObject();
                    JsonUtils.jsonPut(delta_packets_lost_in,"delta_packets_lost_in",data.get("deltaPacketsLost"));
                    JsonUtils.jsonPut(delta_packets_lost_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_packets_lost_in_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(delta_packets_lost_in_jsonObject,"value",delta_packets_lost_in);
                    jsonArray.put(delta_packets_lost_in_jsonObject);

                    JSONObject percent_packets_lost_in_jsonObject = new JSONObject();
                    JSONObject percent_packets_lost_in = new JSONObject();
                    JsonUtils.jsonPut(percent_packets_lost_in,"percent_packets_lost_in",data.get("percentPacketsLost"));
                    JsonUtils.jsonPut(percent_packets_lost_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(percent_packets_lost_in_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(percent_packets_lost_in_jsonObject,"value",percent_packets_lost_in);
                    jsonArray.put(percent_packets_lost_in_jsonObject);

                    JSONObject total_KBytes_in_jsonObject = new JSONObject();
                    JSONObject total_KBytes_in = new JSONObject();
                    // KBytesReceived is read with getDouble, which throws when the helper returned
                    // its fallback object, and the branch then yields an empty array.
                    JsonUtils.jsonPut(total_KBytes_in,"total_KBytes_in",data.getDouble("KBytesReceived"));
                    JsonUtils.jsonPut(total_KBytes_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_KBytes_in_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(total_KBytes_in_jsonObject,"value",total_KBytes_in);
                    jsonArray.put(total_KBytes_in_jsonObject);

                    JSONObject delta_KBytes_in_jsonObject = new JSONObject();
                    JSONObject delta_KBytes_in = new JSONObject();
                    JsonUtils.jsonPut(delta_KBytes_in,"delta_KBytes_in",data.get("deltaKBytesReceived"));
                    JsonUtils.jsonPut(delta_KBytes_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_KBytes_in_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(delta_KBytes_in_jsonObject,"value",delta_KBytes_in);
                    jsonArray.put(delta_KBytes_in_jsonObject);

                    JSONObject delta_kbs_in_jsonObject = new JSONObject();
                    JSONObject delta_kbs_in = new JSONObject();
                    JsonUtils.jsonPut(delta_kbs_in,"delta_kbs_in",data.get("kbsReceived"));
                    JsonUtils.jsonPut(delta_kbs_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_kbs_in_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(delta_kbs_in_jsonObject,"value",delta_kbs_in);
                    jsonArray.put(delta_kbs_in_jsonObject);

                    JSONObject delta_jitter_ms_in_jsonObject = new JSONObject();
                    JSONObject delta_jitter_ms_in = new JSONObject();
                    // delta_jitter_ms_in carries the latest jitter in ms, or 0.0 for a repeated
                    // entry, rather than a difference between reports.
                    JsonUtils.jsonPut(delta_jitter_ms_in,"delta_jitter_ms_in",jitter);
                    JsonUtils.jsonPut(delta_jitter_ms_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_jitter_ms_in_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(delta_jitter_ms_in_jsonObject,"value",delta_jitter_ms_in);
                    jsonArray.put(delta_jitter_ms_in_jsonObject);

                    JSONObject total_concealment_events_jsonObject = new JSONObject();
                    JSONObject total_concealment_events = new JSONObject();
                    JsonUtils.jsonPut(total_concealment_events,"total_concealment_events",audioData.get("totalConcealmentEvents"));
                    JsonUtils.jsonPut(total_concealment_events_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_concealment_events_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(total_concealment_events_jsonObject,"value",total_concealment_events);
                    jsonArray.put(total_concealment_events_jsonObject);

                    JSONObject delta_concealment_events_jsonObject = new JSONObject();
                    JSONObject delta_concealment_events = new JSONObject();
                    JsonUtils.jsonPut(delta_concealment_events,"delta_concealment_events",audioData.get("deltaConcealmentEvents"));
                    JsonUtils.jsonPut(delta_concealment_events_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_concealment_events_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(delta_concealment_events_jsonObject,"value",delta_concealment_events);
                    jsonArray.put(delta_concealment_events_jsonObject);

                    JSONObject total_inserted_samples_for_decelaration_jsonObject = new JSONObject();
                    JSONObject total_inserted_samples_for_decelaration = new JSONObject();
                    JsonUtils.jsonPut(total_inserted_samples_for_decelaration,"total_inserted_samples_for_decelaration",audioData.get("totalInsertedSamplesForDecelaration"));
                    JsonUtils.jsonPut(total_inserted_samples_for_decelaration_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_inserted_samples_for_decelaration_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(total_inserted_samples_for_decelaration_jsonObject,"value",total_inserted_samples_for_decelaration);
                    jsonArray.put(total_inserted_samples_for_decelaration_jsonObject);

                    JSONObject delta_inserted_samples_for_decelaration_jsonObject = new JSONObject();
                    JSONObject delta_inserted_samples_for_decelaration = new JSONObject();
                    JsonUtils.jsonPut(delta_inserted_samples_for_decelaration,"delta_inserted_samples_for_decelaration",audioData.get("deltaInsertedSamplesForDecelaration"));
                    JsonUtils.jsonPut(delta_inserted_samples_for_decelaration_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_inserted_samples_for_decelaration_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(delta_inserted_samples_for_decelaration_jsonObject,"value",delta_inserted_samples_for_decelaration);
                    jsonArray.put(delta_inserted_samples_for_decelaration_jsonObject);

                    JSONObject total_removed_samples_for_accelaration_jsonObject = new JSONObject();
                    JSONObject total_removed_samples_for_accelaration = new JSONObject();
                    JsonUtils.jsonPut(total_removed_samples_for_accelaration,"total_removed_samples_for_accelaration",audioData.get("totalRemovedSamplesForAccelaration"));
                    JsonUtils.jsonPut(total_removed_samples_for_accelaration_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_removed_samples_for_accelaration_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(total_removed_samples_for_accelaration_jsonObject,"value",total_removed_samples_for_accelaration);
                    jsonArray.put(total_removed_samples_for_accelaration_jsonObject);

                    JSONObject delta_removed_samples_for_accelaration_jsonObject = new JSONObject();
                    JSONObject delta_removed_samples_for_accelaration = new JSONObject();
                    // Reads back the singular deltaRemovedSampleForAccelaration key and emits it
                    // with the plural name.
                    JsonUtils.jsonPut(delta_removed_samples_for_accelaration,"delta_removed_samples_for_accelaration",audioData.get("deltaRemovedSampleForAccelaration"));
                    JsonUtils.jsonPut(delta_removed_samples_for_accelaration_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_removed_samples_for_accelaration_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(delta_removed_samples_for_accelaration_jsonObject,"value",delta_removed_samples_for_accelaration);
                    jsonArray.put(delta_removed_samples_for_accelaration_jsonObject);


                    return jsonArray;

                } else if (bunch.getString(property.getString("MEDIA_TYPE")).equals(DataModels.getValue().getString("VIDEO"))) {

                    extractDecodeTime(bunch, previousSSRCBunch);
                    String trackId;

                    JSONObject packetsData = extractAudioVideoPacketReceived(bunch, DataModels.getValue().getString("VIDEO"), previousSSRCBunch, referenceSSRCBunch);
                    Double jitter = extractLastJitter(bunch, DataModels.getValue().getString("VIDEO"), previousSSRCBunch);
                    // A null codec id is put as it is, and the codec branch later compares codec
                    // entry ids against codec_id_in.
                    String videoInputCodecId = bunch.has(property.getString("CODEC_ID")) ? bunch.getString(property.getString("CODEC_ID")) : null;
                    JSONObject inputVideo = extractVideoSize(bunch);

                    extractNackAndPliCountSentWhenReceiving(bunch, previousSSRCBunch, referenceSSRCBunch);

                    // optString gives "" for a missing trackId, and then no track record is
                    // emitted. The track branch below finds inbound video ssrcs by this stored
                    // trackId.
                    trackId = bunch.optString("trackId");

                    if (!trackId.isEmpty()) {
                        JSONObject track_id_jsonObject = new JSONObject();
                        JSONObject track_id_in = new JSONObject();
                        JsonUtils.jsonPut(track_id_in,"trackId",trackId);

                        JsonUtils.jsonPut(track_id_jsonObject,"ssrc",ssrc);
                        JsonUtils.jsonPut(track_id_jsonObject,"type",videoStatType);
                        JsonUtils.jsonPut(track_id_jsonObject,"value",track_id_in);
                        jsonArray.put(track_id_jsonObject);

                    }

                    JSONObject codec_id_in_jsonObject = new JSONObject();
                    JSONObject codec_id_in = new JSONObject();
                    JsonUtils.jsonPut(codec_id_in,"codec_id_in",videoInputCodecId);
                    JsonUtils.jsonPut(codec_id_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(codec_id_in_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(codec_id_in_jsonObject,"value",codec_id_in);
                    jsonArray.put(codec_id_in_jsonObject);

                    JSONObject total_packets_in_jsonObject = new JSONObject();
                    JSONObject total_packets_in = new JSONObject();
                    JsonUtils.jsonPut(total_packets_in,"total_packets_in",packetsData.get("packetsReceived"));
                    JsonUtils.jsonPut(total_packets_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_packets_in_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(total_packets_in_jsonObject,"value",total_packets_in);
                    jsonArray.put(total_packets_in_jsonObject);

                    JSONObject delta_packets_in_jsonObject = new JSONObject();
                    JSONObject delta_packets_in = new JSONObject();
                    JsonUtils.jsonPut(delta_packets_in,"delta_packets_in",packetsData.get("deltaPacketsReceived"));
                    JsonUtils.jsonPut(delta_packets_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_packets_in_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(delta_packets_in_jsonObject,"value",delta_packets_in);
                    jsonArray.put(delta_packets_in_jsonObject);

                    JSONObject total_packets_lost_in_jsonObject = new JSONObject();
                    JSONObject total_packets_lost_in = new JSONObject();
                    JsonUtils.jsonPut(total_packets_lost_in,"total_packets_lost_in",packetsData.get("packetsLost"));
                    JsonUtils.jsonPut(total_packets_lost_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_packets_lost_in_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(total_packets_lost_in_jsonObject,"value",total_packets_lost_in);
                    jsonArray.put(total_packets_lost_in_jsonObject);

                    JSONObject delta_packets_lost_in_jsonObject = new JSONObject();
                    JSONObject delta_packets_lost_in = new JSONObject();
                    JsonUtils.jsonPut(delta_packets_lost_in,"delta_packets_lost_in",packetsData.get("deltaPacketsLost"));
                    JsonUtils.jsonPut(delta_packets_lost_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_packets_lost_in_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(delta_packets_lost_in_jsonObject,"value",delta_packets_lost_in);
                    jsonArray.put(delta_packets_lost_in_jsonObject);

                    JSONObject percent_packets_lost_in_jsonObject = new JSONObject();
                    JSONObject percent_packets_lost_in = new JSONObject();
                    JsonUtils.jsonPut(percent_packets_lost_in,"percent_packets_lost_in",packetsData.get("percentPacketsLost"));
                    JsonUtils.jsonPut(percent_packets_lost_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(percent_packets_lost_in_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(percent_packets_lost_in_jsonObject,"value",percent_packets_lost_in);
                    jsonArray.put(percent_packets_lost_in_jsonObject);

                    JSONObject total_KBytes_in_jsonObject = new JSONObject();
                    JSONObject total_KBytes_in = new JSONObject();
                    // getDouble on KBytesReceived throws for the fallback shape, exactly as in the
                    // audio branch.
                    JsonUtils.jsonPut(total_KBytes_in,"total_KBytes_in",packetsData.getDouble("KBytesReceived"));
                    JsonUtils.jsonPut(total_KBytes_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_KBytes_in_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(total_KBytes_in_jsonObject,"value",total_KBytes_in);
                    jsonArray.put(total_KBytes_in_jsonObject);

                    JSONObject delta_KBytes_in_jsonObject = new JSONObject();
                    JSONObject delta_KBytes_in = new JSONObject();
                    JsonUtils.jsonPut(delta_KBytes_in,"delta_KBytes_in",packetsData.get("deltaKBytesReceived"));
                    JsonUtils.jsonPut(delta_KBytes_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_KBytes_in_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(delta_KBytes_in_jsonObject,"value",delta_KBytes_in);
                    jsonArray.put(delta_KBytes_in_jsonObject);

                    JSONObject delta_kbs_in_jsonObject = new JSONObject();
                    JSONObject delta_kbs_in = new JSONObject();
                    JsonUtils.jsonPut(delta_kbs_in,"delta_kbs_in",packetsData.get("kbsReceived"));
                    JsonUtils.jsonPut(delta_kbs_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_kbs_in_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(delta_kbs_in_jsonObject,"value",delta_kbs_in);
                    jsonArray.put(delta_kbs_in_jsonObject);

                    JSONObject delta_jitter_ms_in_jsonObject = new JSONObject();
                    JSONObject delta_jitter_ms_in = new JSONObject();
                    JsonUtils.jsonPut(delta_jitter_ms_in,"delta_jitter_ms_in",jitter);
                    JsonUtils.jsonPut(delta_jitter_ms_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_jitter_ms_in_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(delta_jitter_ms_in_jsonObject,"value",delta_jitter_ms_in);
                    jsonArray.put(delta_jitter_ms_in_jsonObject);

                    JSONObject size_in_jsonObject = new JSONObject();
                    JSONObject size_in = new JSONObject();
                    // size_in nests the whole width/height/framerate object, whose values are null
                    // when the frame size is unknown.
                    JsonUtils.jsonPut(size_in,"size_in",inputVideo);
                    JsonUtils.jsonPut(size_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(size_in_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(size_in_jsonObject,"value",size_in);
                    jsonArray.put(size_in_jsonObject);


                    return jsonArray;
                }

            } else if (DataModels.getType().getString("OUTBOUND_RTP").equals(bunch.getString(property.getString("TYPE")))) {
                // Outbound RTP branch: per-ssrc send metrics. Loss and round-trip time for these
                // streams come instead from the remote inbound branch.
                Timber.d(TAG, "analyze() - got stats - " + bunch.getString(property.getString("TYPE")) + "for " + name + "bunch " + bunch);


                String ssrc = bunch.getString(property.getString("SSRC"));
                // The outbound defaults fill in for an ssrc not yet in the previous report.
                JSONObject previousSSRCBunch = getSSRCDataFromBunch(ssrc, previousBunch, DataModels.getDirection().getString("OUTBOUND"));
                if (previousSSRCBunch != null && previousBunch.has("timestamp"))
                    JsonUtils.jsonPut(previousSSRCBunch,"timestamp",previousBunch.getLong("timestamp"));
                JSONObject referenceSSRCBunch = getSSRCDataFromBunch(ssrc, referenceReport, DataModels.getDirection().getString("OUTBOUND"));
                // As in the inbound branch, get requires a timestamp on a non-null reference
                // report.
                if (referenceSSRCBunch != null) {
                    JsonUtils.jsonPut(referenceSSRCBunch,"timestamp", referenceReport.get("timestamp"));
                }
                if (bunch.getString(property.getString("MEDIA_TYPE")).equals(DataModels.getValue().getString("AUDIO"))) {
                    JSONArray jsonArray = new JSONArray();

                    // The codec id defaults to null when the entry has none.
                    String audioOutputCodecId = bunch.has(property.getString("CODEC_ID")) ? bunch.getString(property.getString("CODEC_ID")) : null;

                    JSONObject data = extractAudioVideoPacketSent(bunch, DataModels.getValue().getString("AUDIO"), previousSSRCBunch, referenceSSRCBunch);

                    JSONObject codec_id_out_jsonObject = new JSONObject();
                    JSONObject codec_id_out = new JSONObject();
                    JsonUtils.jsonPut(codec_id_out,"codec_id_out",audioOutputCodecId);
                    JsonUtils.jsonPut(codec_id_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(codec_id_out_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(codec_id_out_jsonObject,"value",codec_id_out);
                    jsonArray.put(codec_id_out_jsonObject);

                    JSONObject total_packets_out_jsonObject = new JSONObject();
                    JSONObject total_packets_out = new JSONObject();
                    // packetsSent exists in both result shapes of the helper, but deltaPacketsSent
                    // and the keys after it exist only in the full result.
                    JsonUtils.jsonPut(total_packets_out,"total_packets_out",data.getDouble("packetsSent"));
                    JsonUtils.jsonPut(total_packets_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_packets_out_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(total_packets_out_jsonObject,"value",total_packets_out);
                    jsonArray.put(total_packets_out_jsonObject);

                    JSONObject delta_packets_out_jsonObject = new JSONObject();
                    JSONObject delta_packets_out = new JSONObject();
                    JsonUtils.jsonPut(delta_packets_out,"delta_packets_out",data.getDouble("deltaPacketsSent"));
                    JsonUtils.jsonPut(delta_packets_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_packets_out_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(delta_packets_out_jsonObject,"value",delta_packets_out);
                    jsonArray.put(delta_packets_out_jsonObject);

                    JSONObject total_KBytes_out_jsonObject = new JSONObject();
                    JSONObject total_KBytes_out = new JSONObject();
                    JsonUtils.jsonPut(total_KBytes_out,"total_KBytes_out",data.getDouble("KBytesSent"));
                    JsonUtils.jsonPut(total_KBytes_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_KBytes_out_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(total_KBytes_out_jsonObject,"value",total_KBytes_out);
                    jsonArray.put(total_KBytes_out_jsonObject);

                    JSONObject delta_KBytes_out_jsonObject = new JSONObject();
                    JSONObject delta_KBytes_out = new JSONObject();
                    JsonUtils.jsonPut(delta_KBytes_out,"delta_KBytes_out",data.getDouble("deltaKBytesSent"));
                    JsonUtils.jsonPut(delta_KBytes_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_KBytes_out_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(delta_KBytes_out_jsonObject,"value",delta_KBytes_out);
                    jsonArray.put(delta_KBytes_out_jsonObject);

                    JSONObject delta_kbs_out_jsonObject = new JSONObject();
                    JSONObject delta_kbs_out = new JSONObject();
                    // The rate is already in kbit/s and is emitted under delta_kbs_out.
                    JsonUtils.jsonPut(delta_kbs_out,"delta_kbs_out",data.getDouble("kbsSent"));
                    JsonUtils.jsonPut(delta_kbs_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_kbs_out_jsonObject,"type",audioStatType);
                    JsonUtils.jsonPut(delta_kbs_out_jsonObject,"value",delta_kbs_out);
                    jsonArray.put(delta_kbs_out_jsonObject);

                    return jsonArray;


                } else if (bunch.getString(property.getString("MEDIA_TYPE")).equals(DataModels.getValue().getString("VIDEO"))) {
                    JSONArray jsonArray = new JSONArray();


                    String videoOutputCodecId = bunch.has(property.getString("CODEC_ID")) ? bunch.getString(property.getString("CODEC_ID")) : null;

                    extractEncodeTime(bunch, previousSSRCBunch);

                    JSONObject outputVideo = extractVideoSize(bunch);

                    // Quality limitation is computed only for outbound video and is emitted as
                    // limitation_out.
                    JSONObject limitationOut = extractQualityLimitation(bunch);

                    extractNackAndPliCountReceivedWhenSending(bunch, previousSSRCBunch, referenceSSRCBunch);

                    // Byte and rate figures are computed after the size and limitation helpers and
                    // are emitted in the same record order as for audio.
                    JSONObject dataSent = extractAudioVideoPacketSent(bunch, DataModels.getValue().getString("VIDEO"), previousSSRCBunch, referenceSSRCBunch);

                    JSONObject codec_id_out_jsonObject = new JSONObject();
                    JSONObject codec_id_out = new JSONObject();
                    JsonUtils.jsonPut(codec_id_out,"codec_id_out",videoOutputCodecId);
                    JsonUtils.jsonPut(codec_id_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(codec_id_out_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(codec_id_out_jsonObject,"value",codec_id_out);
                    jsonArray.put(codec_id_out_jsonObject);

                    JSONObject total_packets_out_jsonObject = new JSONObject();
                    JSONObject total_packets_out = new JSONObject();
                    JsonUtils.jsonPut(total_packets_out,"total_packets_out",dataSent.getDouble("packetsSent"));
                    JsonUtils.jsonPut(total_packets_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_packets_out_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(total_packets_out_jsonObject,"value",total_packets_out);
                    jsonArray.put(total_packets_out_jsonObject);

                    JSONObject delta_packets_out_jsonObject = new JSONObject();
                    JSONObject delta_packets_out = new JSONObject();
                    JsonUtils.jsonPut(delta_packets_out,"delta_packets_out",dataSent.getDouble("deltaPacketsSent"));
                    JsonUtils.jsonPut(delta_packets_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_packets_out_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(delta_packets_out_jsonObject,"value",delta_packets_out);
                    jsonArray.put(delta_packets_out_jsonObject);

                    JSONObject total_KBytes_out_jsonObject = new JSONObject();
                    JSONObject total_KBytes_out = new JSONObject();
                    JsonUtils.jsonPut(total_KBytes_out,"total_KBytes_out",dataSent.getDouble("KBytesSent"));
                    JsonUtils.jsonPut(total_KBytes_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_KBytes_out_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(total_KBytes_out_jsonObject,"value",total_KBytes_out);
                    jsonArray.put(total_KBytes_out_jsonObject);

                    JSONObject delta_KBytes_out_jsonObject = new JSONObject();
                    JSONObject delta_KBytes_out = new JSONObject();
                    JsonUtils.jsonPut(delta_KBytes_out,"delta_KBytes_out",dataSent.getDouble("deltaKBytesSent"));
                    JsonUtils.jsonPut(delta_KBytes_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_KBytes_out_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(delta_KBytes_out_jsonObject,"value",delta_KBytes_out);
                    jsonArray.put(delta_KBytes_out_jsonObject);

                    JSONObject delta_kbs_out_jsonObject = new JSONObject();
                    JSONObject delta_kbs_out = new JSONObject();
                    JsonUtils.jsonPut(delta_kbs_out,"delta_kbs_out",dataSent.getDouble("kbsSent"));
                    JsonUtils.jsonPut(delta_kbs_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_kbs_out_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(delta_kbs_out_jsonObject,"value",delta_kbs_out);
                    jsonArray.put(delta_kbs_out_jsonObject);

                    JSONObject size_out_jsonObject = new JSONObject();
                    JSONObject size_out = new JSONObject();
                    JsonUtils.jsonPut(size_out,"size_out",outputVideo);
                    JsonUtils.jsonPut(size_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(size_out_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(size_out_jsonObject,"value",size_out);
                    jsonArray.put(size_out_jsonObject);

                    JSONObject limitation_out_jsonObject = new JSONObject();
                    JSONObject limitation_out = new JSONObject();
                    // limitation_out nests reason, durations and resolutionChanges as one value.
                    JsonUtils.jsonPut(limitation_out,"limitation_out",limitationOut);
                    JsonUtils.jsonPut(limitation_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(limitation_out_jsonObject,"type",videoStatType);
                    JsonUtils.jsonPut(limitation_out_jsonObject,"value",limitation_out);
                    jsonArray.put(limitation_out_jsonObject);

                    return jsonArray;

                }
            } else if (DataModels.getType().getString("MEDIA_SOURCE").equals(bunch.getString(property.getString("TYPE")))) {
                // Media source entries are logged only and fall through to the empty array.
                Timber.d(TAG, "analyze() - got stats - " + bunch.getString(property.getString("TYPE")) + "for " + name + "bunch " + bunch);


            } else if (DataModels.getType().getString("TRACK").equals(bunch.getString(property.getString("TYPE")))) {
                // Track branch: pause and freeze statistics for an inbound video track. The branch
                // scans the previous report's video slices for one whose trackId equals this
                // entry's id and returns at the first match. Non-video tracks and tracks with no
                // match give the empty array.
                Timber.d(TAG, "analyze() - got stats - " + bunch.getString(property.getString("TYPE")) + "for " + name + "bunch " + bunch);
                if (bunch.getString(property.getString("KIND")).equals(DataModels.getValue().getString("VIDEO"))) {

                    Iterator<String> iterVideo = previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).keys();
                    while (iterVideo.hasNext()) {
                        String ssrc = iterVideo.next();
                        try {
                            JSONObject ssrcVideoBunch = previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).getJSONObject(ssrc);
                            // Only slices marked with direction "inbound" and carrying a trackId
                            // can match.
                            if (ssrcVideoBunch.has("direction") && ssrcVideoBunch.has("trackId") && ssrcVideoBunch.getString("direction").equals("inbound")) {
                                String trackId = ssrcVideoBunch.getString("trackId");
                                if (bunch.getString("id").equals(trackId)) {
                                    JSONArray jsonArray = new JSONArray();
                                    JSONObject pause_count = new JSONObject();
                                    // optDouble without a default returns NaN for a missing key,
                                    // and NaN is replaced by 0.0.
                                    double pauseCount = bunch.optDouble("pauseCount");
                                    JsonUtils.jsonPut(pause_count,"pause_count",Double.isNaN(pauseCount) ? 0.0: pauseCount);
                                    JSONObject pause_count_jsonObject = new JSONObject();
                                    JsonUtils.jsonPut(pause_count_jsonObject,"ssrc",ssrc);
                                    JsonUtils.jsonPut(pause_count_jsonObject,"type",videoStatType);
                                    JsonUtils.jsonPut(pause_count_jsonObject,"value",pause_count);
                                    jsonArray.put(pause_count_jsonObject);

                                    JSONObject total_pauses_duration_jsonObject = new JSONObject();
                                    JSONObject total_pauses_duration = new JSONObject();
                                    // Same NaN-to-0.0 handling. The duration is copied unscaled
                                    // from the entry.
                                    double totalPausesDuration = bunch.optDouble("totalPausesDuration");
                                    JsonUtils.jsonPut(total_pauses_duration,"total_pauses_duration",Double.isNaN(totalPausesDuration) ? 0.0: totalPausesDuration);
                                    JsonUtils.jsonPut(total_pauses_duration_jsonObject,"ssrc",ssrc);
                                    JsonUtils.jsonPut(total_pauses_duration_jsonObject,"type",videoStatType);
                                    JsonUtils.jsonPut(total_pauses_duration_jsonObject,"value",total_pauses_duration);
                                    jsonArray.put(total_pauses_duration_jsonObject);

                                    JSONObject freeze_count_jsonObject = new JSONObject();
                                    JSONObject freeze_count = new JSONObject();
                                    // The freeze count is read like the pause count and tagged
                                    // with the matched ssrc.
                                    double freezeCount = bunch.optDouble("freezeCount");
                                    JsonUtils.jsonPut(freeze_count,"freeze_count",Double.isNaN(freezeCount) ? 0.0: freezeCount);
                                    JsonUtils.jsonPut(freeze_count_jsonObject,"ssrc",ssrc);
                                    JsonUtils.jsonPut(freeze_count_jsonObject,"type",videoStatType);
                                    JsonUtils.jsonPut(freeze_count_jsonObject,"value",freeze_count);
                                    jsonArray.put(freeze_count_jsonObject);

                                    JSONObject total_freezes_duration_jsonObject = new JSONObject();
                                    JSONObject total_freezes_duration = new JSONObject();
                                    // The last of the four records; the array is then returned at
                                    // once, so later ssrcs sharing the trackId are not scanned.
                                    double totalFreezesDuration = bunch.optDouble("totalFreezesDuration");
                                    JsonUtils.jsonPut(total_freezes_duration,"total_freezes_duration",Double.isNaN(totalFreezesDuration) ? 0.0: totalFreezesDuration);
                                    JsonUtils.jsonPut(total_freezes_duration_jsonObject,"ssrc",ssrc);
                                    JsonUtils.jsonPut(total_freezes_duration_jsonObject,"type",videoStatType);
                                    JsonUtils.jsonPut(total_freezes_duration_jsonObject,"value",total_freezes_duration);
                                    jsonArray.put(total_freezes_duration_jsonObject);

                                    return jsonArray;
                                }
                            }
                        } catch (Exception ex) {
                            // Do nothing
                        }
                    }


                }
            } else if (DataModels.getType().getString("CODEC").equals(bunch.getString(property.getString("TYPE")))) {

                // Codec branch: a codec entry is attached to every ssrc whose stored codec_id_in
                // or codec_id_out equals its id. One codec can therefore produce several records
                // across the audio and video loops, all collected in result.
                JSONArray result = new JSONArray();
                // A previous report without an audio map throws here and yields the empty array
                // before the video loop runs.
                Iterator<String> iter = previousBunch.getJSONObject(DataModels.getValue().getString("AUDIO")).keys();
                while (iter.hasNext()) {
                    String ssrc = iter.next();
                    try {
                        JSONObject ssrcAudioBunch = previousBunch.getJSONObject(DataModels.getValue().getString("AUDIO")).getJSONObject(ssrc);
                        String ID = bunch.getString(property.getString("ID"));
                        // optString gives "" for a missing codec id, so slices without one match
                        // only an entry whose id is "".
                        if (ID.equals(ssrcAudioBunch.optString("codec_id_in")) || ID.equals(ssrcAudioBunch.optString("codec_id_out"))) {
                            Timber.d(TAG, "analyze() - got stats - " + bunch.getString(property.getString("TYPE")) + "for " + name + "bunch " + bunch);
                            JSONObject codec = extractAudioCodec(bunch);
                            // Inbound is checked first, so an id that matches both in and out
                            // produces only a codec_in record.
                            if (bunch.getString(property.getString("ID")).equals(ssrcAudioBunch.optString("codec_id_in"))) {
                                JSONObject codec_in_jsonObject = new JSONObject();
                                JSONObject codec_in = new JSONObject();
                                JsonUtils.jsonPut(codec_in,"codec_in",codec);
                                // The record's ssrc comes from the slice's own ssrc field. A slice
                                // without one throws, is logged, and the loop moves on to the next
                                // ssrc.
                                JsonUtils.jsonPut(codec_in_jsonObject,"ssrc",ssrcAudioBunch.get("ssrc"));
                                JsonUtils.jsonPut(codec_in_jsonObject,"type",STAT_TYPE.getString("AUDIO"));
                                JsonUtils.jsonPut(codec_in_jsonObject,"value",codec_in);
                                result.put(codec_in_jsonObject);

                            } else {
                                JSONObject codec_out_jsonObject = new JSONObject();
                                JSONObject codec_out = new JSONObject();
                                JsonUtils.jsonPut(codec_out,"codec_out",codec);
                                JsonUtils.jsonPut(codec_out_jsonObject,"ssrc",ssrcAudioBunch.get("ssrc"));
                                JsonUtils.jsonPut(codec_out_jsonObject,"type",STAT_TYPE.getString("AUDIO"));
                                JsonUtils.jsonPut(codec_out_jsonObject,"value",codec_out);
                                result.put(codec_out_jsonObject);

                            }
                        }
                    } catch (JSONException e) {
                        // The failure is per ssrc, and records already added to result stay.
                        e.printStackTrace();
                    }


                }

                // The video loop uses extractVideoCodec, which keeps only clock rate and mime
                // type.
                Iterator<String> iterVideo = previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).keys();
                while (iterVideo.hasNext()) {
                    String ssrc = iterVideo.next();
                    try {
                        JSONObject ssrcVideoBunch = previousBunch.getJSONObject(DataModels.getValue().getString("VIDEO")).getJSONObject(ssrc);

                        String ID = bunch.getString(property.getString("ID"));
                        if (ID.equals(ssrcVideoBunch.optString("codec_id_in")) || ID.equals(ssrcVideoBunch.optString("codec_id_out"))) {
                            Timber.d(TAG, "analyze() - got stats - " + bunch.getString(property.getString("TYPE")) + "for " + name + "bunch " + bunch);
                            JSONObject codec = extractVideoCodec(bunch);
                            // As for audio, a codec_id_in match takes precedence over
                            // codec_id_out.
                            if (bunch.getString(property.getString("ID")).equals(ssrcVideoBunch.optString("codec_id_in"))) {
                                JSONObject codec_in_jsonObject = new JSONObject();
                                JSONObject codec_in = new JSONObject();
                                JsonUtils.jsonPut(codec_in,"codec_in",codec);
                                JsonUtils.jsonPut(codec_in_jsonObject,"ssrc",ssrcVideoBunch.get("ssrc"));
                                JsonUtils.jsonPut(codec_in_jsonObject,"type",STAT_TYPE.getString("VIDEO"));
                                JsonUtils.jsonPut(codec_in_jsonObject,"value",codec_in);
                                result.put(codec_in_jsonObject);
                            } else {

                                JSONObject codec_out_jsonObject = new JSONObject();
                                JSONObject codec_out = new JSONObject();
                                JsonUtils.jsonPut(codec_out,"codec_out",codec);
                                JsonUtils.jsonPut(codec_out_jsonObject,"ssrc",ssrcVideoBunch.get("ssrc"));
                                JsonUtils.jsonPut(codec_out_jsonObject,"type",STAT_TYPE.getString("VIDEO"));
                                JsonUtils.jsonPut(codec_out_jsonObject,"value",codec_out);
                                result.put(codec_out_jsonObject);

                            }
                        }
                    } catch (JSONException e) {
                        // A failing video slice is skipped without losing earlier records.
                        e.printStackTrace();
                    }


                }


                // Returned even when no ssrc matched, so an unrelated codec gives an empty array
                // here rather than through the final return.
                return result;
            } else if (DataModels.getType().getString("REMOTE_INBOUND_RTP").equals(bunch.getString(property.getString("TYPE")))) {


                // Remote inbound RTP branch: what the remote receiver reports about an outbound
                // stream, namely RTCP round-trip time, jitter and loss.
                Timber.d(TAG, "analyze() - got stats - " + bunch.getString(property.getString("TYPE")) + "for " + name + "bunch " + bunch);

                String ssrc = bunch.getString(property.getString("SSRC"));
                // Uses outbound defaults, since these entries describe sent streams.
                JSONObject previousSSRCBunch = getSSRCDataFromBunch(ssrc, previousBunch, DataModels.getDirection().getString("OUTBOUND"));

                // No timestamps are copied onto these slices. The RTT and jitter helpers compare
                // against the kind object's timestamp_out instead.
                JSONObject referenceSSRCBunch = getSSRCDataFromBunch(ssrc, referenceReport, DataModels.getDirection().getString("OUTBOUND"));

                if (bunch.getString(property.getString("KIND")).equals(DataModels.getValue().getString("AUDIO"))) {
                    JSONArray jsonArray = new JSONArray();

                    // Passes the reference slice before the previous one, matching the helper's
                    // parameter order.
                    JSONObject data = extractRTTBasedOnRTCP(bunch, DataModels.getValue().getString("AUDIO"), referenceSSRCBunch, previousSSRCBunch);
                    Double jitter = extractLastJitter(bunch, DataModels.getValue().getString("AUDIO"), previousSSRCBunch);

                    JSONObject packets = extractAudioVideoPacketLost(bunch, DataModels.getValue().getString("AUDIO"), previousSSRCBunch, referenceSSRCBunch);

                    JSONObject delta_rtt_ms_out_jsonObject = new JSONObject();
                    JSONObject delta_rtt_ms_out = new JSONObject();
                    // The latest RTT in ms, or 0 when no new measurement arrived.
                    JsonUtils.jsonPut(delta_rtt_ms_out,"delta_rtt_ms_out",data.getDouble("rtt"));
                    JsonUtils.jsonPut(delta_rtt_ms_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_rtt_ms_out_jsonObject,"type",STAT_TYPE.getString("AUDIO"));
                    JsonUtils.jsonPut(delta_rtt_ms_out_jsonObject,"value",delta_rtt_ms_out);
                    jsonArray.put(delta_rtt_ms_out_jsonObject);

                    JSONObject delta_jitter_ms_out_jsonObject = new JSONObject();
                    JSONObject delta_jitter_ms_out = new JSONObject();
                    JsonUtils.jsonPut(delta_jitter_ms_out,"delta_jitter_ms_out",jitter);
                    JsonUtils.jsonPut(delta_jitter_ms_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_jitter_ms_out_jsonObject,"type",STAT_TYPE.getString("AUDIO"));
                    JsonUtils.jsonPut(delta_jitter_ms_out_jsonObject,"value",delta_jitter_ms_out);
                    jsonArray.put(delta_jitter_ms_out_jsonObject);

                    JSONObject timestamp_out_jsonObject = new JSONObject();
                    JSONObject timestamp_out = new JSONObject();
                    // The RTT and jitter helpers compare the next entry's timestamp with
                    // timestamp_out in the previous slice's kind object. getLong throws when the
                    // entry has no timestamp, and that empties this branch.
                    JsonUtils.jsonPut(timestamp_out,"timestamp_out",bunch.getLong(property.getString("TIMESTAMP")));
                    JsonUtils.jsonPut(timestamp_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(timestamp_out_jsonObject,"type",STAT_TYPE.getString("AUDIO"));
                    JsonUtils.jsonPut(timestamp_out_jsonObject,"value",timestamp_out);
                    jsonArray.put(timestamp_out_jsonObject);

                    JSONObject total_packets_lost_out_jsonObject = new JSONObject();
                    JSONObject total_packets_lost_out = new JSONObject();
                    // packetsLost is read with getDouble, so a helper failure that left the object
                    // empty throws here.
                    JsonUtils.jsonPut(total_packets_lost_out,"total_packets_lost_out",packets.getDouble("packetsLost"));
                    JsonUtils.jsonPut(total_packets_lost_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_packets_lost_out_jsonObject,"type",STAT_TYPE.getString("AUDIO"));
                    JsonUtils.jsonPut(total_packets_lost_out_jsonObject,"value",total_packets_lost_out);
                    jsonArray.put(total_packets_lost_out_jsonObject);

                    JSONObject delta_packets_lost_out_jsonObject = new JSONObject();
                    JSONObject delta_packets_lost_out = new JSONObject();
                    JsonUtils.jsonPut(delta_packets_lost_out,"delta_packets_lost_out",packets.get("deltaPacketsLost"));
                    JsonUtils.jsonPut(delta_packets_lost_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_packets_lost_out_jsonObject,"type",STAT_TYPE.getString("AUDIO"));
                    JsonUtils.jsonPut(delta_packets_lost_out_jsonObject,"value",delta_packets_lost_out);
                    jsonArray.put(delta_packets_lost_out_jsonObject);

                    JSONObject percent_packets_lost_out_jsonObject = new JSONObject();
                    JSONObject percent_packets_lost_out = new JSONObject();
                    // fractionLost was already scaled to a percentage by the helper, so 0.05
                    // arrives as 5.0.
                    JsonUtils.jsonPut(percent_packets_lost_out,"percent_packets_lost_out",packets.getDouble("fractionLost"));
                    JsonUtils.jsonPut(percent_packets_lost_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(percent_packets_lost_out_jsonObject,"type",STAT_TYPE.getString("AUDIO"));
                    JsonUtils.jsonPut(percent_packets_lost_out_jsonObject,"value",percent_packets_lost_out);
                    jsonArray.put(percent_packets_lost_out_jsonObject);

                    return jsonArray;

                } else if (bunch.getString(property.getString("KIND")).equals(DataModels.getValue().getString("VIDEO"))) {

                    JSONArray jsonArray = new JSONArray();

                    // The video path is identical to audio apart from the kind and stat type
                    // passed to the helpers.
                    JSONObject data = extractRTTBasedOnRTCP(bunch, DataModels.getValue().getString("VIDEO"), referenceSSRCBunch, previousSSRCBunch);
                    Double jitter = extractLastJitter(bunch, DataModels.getValue().getString("VIDEO"), previousSSRCBunch);
                    JSONObject packets = extractAudioVideoPacketLost(bunch, DataModels.getValue().getString("VIDEO"), previousSSRCBunch, referenceSSRCBunch);

                    JSONObject delta_rtt_ms_out_jsonObject = new JSONObject();
                    JSONObject delta_rtt_ms_out = new JSONObject();
                    JsonUtils.jsonPut(delta_rtt_ms_out,"delta_rtt_ms_out",data.getDouble("rtt"));
                    JsonUtils.jsonPut(delta_rtt_ms_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_rtt_ms_out_jsonObject,"type",STAT_TYPE.getString("VIDEO"));
                    JsonUtils.jsonPut(delta_rtt_ms_out_jsonObject,"value",delta_rtt_ms_out);
                    jsonArray.put(delta_rtt_ms_out_jsonObject);

                    JSONObject delta_jitter_ms_out_jsonObject = new JSONObject();
                    JSONObject delta_jitter_ms_out = new JSONObject();
                    JsonUtils.jsonPut(delta_jitter_ms_out,"delta_jitter_ms_out",jitter);
                    JsonUtils.jsonPut(delta_jitter_ms_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_jitter_ms_out_jsonObject,"type",STAT_TYPE.getString("VIDEO"));
                    JsonUtils.jsonPut(delta_jitter_ms_out_jsonObject,"value",delta_jitter_ms_out);
                    jsonArray.put(delta_jitter_ms_out_jsonObject);

                    JSONObject timestamp_out_jsonObject = new JSONObject();
                    JSONObject timestamp_out = new JSONObject();
                    // Records the video entry's timestamp under the kind object's timestamp_out
                    // key for the duplicate check.
                    JsonUtils.jsonPut(timestamp_out,"timestamp_out",bunch.getLong(property.getString("TIMESTAMP")));
                    JsonUtils.jsonPut(timestamp_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(timestamp_out_jsonObject,"type",STAT_TYPE.getString("VIDEO"));
                    JsonUtils.jsonPut(timestamp_out_jsonObject,"value",timestamp_out);
                    jsonArray.put(timestamp_out_jsonObject);

                    JSONObject total_packets_lost_out_jsonObject = new JSONObject();
                    JSONObject total_packets_lost_out = new JSONObject();
                    JsonUtils.jsonPut(total_packets_lost_out,"total_packets_lost_out",packets.getDouble("packetsLost"));
                    JsonUtils.jsonPut(total_packets_lost_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(total_packets_lost_out_jsonObject,"type",STAT_TYPE.getString("VIDEO"));
                    JsonUtils.jsonPut(total_packets_lost_out_jsonObject,"value",total_packets_lost_out);
                    jsonArray.put(total_packets_lost_out_jsonObject);

                    JSONObject delta_packets_lost_out_jsonObject = new JSONObject();
                    JSONObject delta_packets_lost_out = new JSONObject();
                    JsonUtils.jsonPut(delta_packets_lost_out,"delta_packets_lost_out",packets.get("deltaPacketsLost"));
                    JsonUtils.jsonPut(delta_packets_lost_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_packets_lost_out_jsonObject,"type",STAT_TYPE.getString("VIDEO"));
                    JsonUtils.jsonPut(delta_packets_lost_out_jsonObject,"value",delta_packets_lost_out);
                    jsonArray.put(delta_packets_lost_out_jsonObject);

                    JSONObject percent_packets_lost_out_jsonObject = new JSONObject();
                    JSONObject percent_packets_lost_out = new JSONObject();
                    JsonUtils.jsonPut(percent_packets_lost_out,"percent_packets_lost_out",packets.getDouble("fractionLost"));
                    JsonUtils.jsonPut(percent_packets_lost_out_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(percent_packets_lost_out_jsonObject,"type",STAT_TYPE.getString("VIDEO"));
                    JsonUtils.jsonPut(percent_packets_lost_out_jsonObject,"value",percent_packets_lost_out);
                    jsonArray.put(percent_packets_lost_out_jsonObject);

                    // Kinds other than audio and video fall through to the empty array.
                    return jsonArray;
                }


            } else if (DataModels.getType().getString("REMOTE_OUTBOUND_RTP").equals(bunch.getString(property.getString("TYPE")))) {
                // Remote outbound RTP branch: only audio is handled. It emits the RTCP round-trip
                // time as delta_rtt_ms_in along with the entry timestamp; other kinds give the
                // empty array.
                Timber.d(TAG, "analyze() - got stats - " + bunch.getString(property.getString("TYPE")) + "for " + name + "bunch " + bunch);
                String ssrc = bunch.getString(property.getString("SSRC"));
                JSONObject previousSSRCBunch = getSSRCDataFromBunch(ssrc, previousBunch, DataModels.getDirection().getString("OUTBOUND"));
                JSONObject referenceSSRCBunch = getSSRCDataFromBunch(ssrc, referenceReport, DataModels.getDirection().getString("OUTBOUND"));
                if (bunch.getString(property.getString("KIND")).equals(DataModels.getValue().getString("AUDIO"))) {
                    JSONArray jsonArray = new JSONArray();

                    // The RTT helper reads the *_out keys of the previous slice (total_rtt_ms_out,
                    // total_rtt_measure_out, timestamp_out) for this incoming direction too.
                    JSONObject data = extractRTTBasedOnRTCP(bunch, DataModels.getValue().getString("AUDIO"), referenceSSRCBunch, previousSSRCBunch);

                    JSONObject delta_rtt_ms_in_jsonObject = new JSONObject();
                    JSONObject delta_rtt_ms_in = new JSONObject();
                    JsonUtils.jsonPut(delta_rtt_ms_in,"delta_rtt_ms_in",data.get("rtt"));
                    JsonUtils.jsonPut(delta_rtt_ms_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(delta_rtt_ms_in_jsonObject,"type",STAT_TYPE.getString("AUDIO"));
                    JsonUtils.jsonPut(delta_rtt_ms_in_jsonObject,"value",delta_rtt_ms_in);
                    jsonArray.put(delta_rtt_ms_in_jsonObject);

                    JSONObject timestamp_in_jsonObject = new JSONObject();
                    JSONObject timestamp_in = new JSONObject();
                    // Emitted as timestamp_in, while the RTT helper's duplicate check reads
                    // timestamp_out.
                    JsonUtils.jsonPut(timestamp_in,"timestamp_in",bunch.getLong(property.getString("TIMESTAMP")));
                    JsonUtils.jsonPut(timestamp_in_jsonObject,"ssrc",ssrc);
                    JsonUtils.jsonPut(timestamp_in_jsonObject,"type",STAT_TYPE.getString("AUDIO"));
                    JsonUtils.jsonPut(timestamp_in_jsonObject,"value",timestamp_in);
                    jsonArray.put(timestamp_in_jsonObject);

                    return jsonArray;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached by every fall-through case and after any caught JSONException.
        return new JSONArray();
    }
}
