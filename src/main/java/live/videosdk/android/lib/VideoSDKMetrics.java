/*
 * Keeps one base config and a list of probes, and builds each probe's settings from that base
 * config plus the config passed per probe. addNewProbe merges both into one JSONObject along with
 * the monitoring object, creates a Probe from it and records it in the list. startAllProbes and
 * stopAllProbes then walk that list in insertion order, and removeExistingProbe stops a probe
 * before taking it out.
 */
package live.videosdk.android.lib;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class VideoSDKMetrics {
  private static String TAG = "VideoSDKMetrics";

  JSONObject config;
  ArrayList<Probe> probes;

  public VideoSDKMetrics(JSONObject params) {
    this.probes = new ArrayList<>();
    // A null or empty params object is replaced by a template whose refreshEvery is 2000 ms, which
    // Probe later uses as its timer period.
    if (params == null || params.length() == 0) {
      JSONObject template = new JSONObject();
      JsonUtils.jsonPut(template, "refreshEvery", 2000);
      JsonUtils.jsonPut(template, "startAfter", 0);
      JsonUtils.jsonPut(template, "stopAfter", -1);
      JsonUtils.jsonPut(template, "verbose", false);
      JsonUtils.jsonPut(template, "peerId", "peerId");
      JsonUtils.jsonPut(template, "meetingId", "meetingId");
      JsonUtils.jsonPut(template, "name", "name");
      this.config = template;
    } else {
      this.config = params;
    }
    Timber.d(TAG, "add state changed listener");
  }

  public ArrayList<Probe> getProbes() {
    return this.probes;
  }

  public Probe addNewProbe(
    MonitorObject monitoringObject,
    JSONObject config
  ) {
    // This check covers only the monitoring object; a null config throws NullPointerException at
    // config.keys().
    if (monitoringObject == null) {
      throw new Error("undefined monitoring object");
    }

    JSONObject params = new JSONObject();

    JsonUtils.jsonPut(params, "monitoringObject", monitoringObject);
    Iterator<String> keys = this.config.keys();

    while (keys.hasNext()) {
      String key = keys.next();
      try {
        JsonUtils.jsonPut(params, key, this.config.get(key));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // The per-probe keys are written after the base config's keys, so they override its defaults.
    keys = config.keys();

    while (keys.hasNext()) {
      String key = keys.next();
      try {
        JsonUtils.jsonPut(params, key, config.get(key));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    Probe probe = new Probe(params);

    this.probes.add(probe);

    Timber.d(TAG, "add new probe");
    return probe;
  }

  public void removeExistingProbe(Probe probe) {
    if (probe == null) {
      throw new Error("undefined probe");
    }

    // The probe is stopped even when it is not in this list, and once stopped its timer cannot be
    // started again.
    probe.stop();

    if(this.probes.contains(probe)) {
      this.probes.remove(probe);
    }
  }


  public void startAllProbes() {
    for (int i = 0; i < this.probes.size(); i++) {
      Probe probe = this.probes.get(i);
      probe.start();
    }
  }

  /**
   * Every probe's timer is cancelled, so a later startAllProbes on the same probes throws instead
   * of restarting them.
   */
  public void stopAllProbes() {
    for (int i = 0; i < this.probes.size(); i++) {
      Probe probe = this.probes.get(i);
      probe.stop();
    }
  }
}
