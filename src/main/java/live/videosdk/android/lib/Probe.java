/*
 * Runs one Collector on a timer so that stats are gathered repeatedly while the probe is active.
 * The constructor reads the probe's name from the config and builds the collector from that same
 * config. start schedules collectStats at the "refreshEvery" interval, and stop cancels the timer.
 * Listener calls are passed straight to the collector.
 */
package live.videosdk.android.lib;

import java.util.Timer;
import java.util.TimerTask;

import live.videosdk.android.listener.StatsChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Probe {
  private String id;
  private String moduleName;
  private Collector collector;
  private JSONObject config;
  private Timer timer;

  /**
   * If "name" is absent, an Error is thrown, so no probe without a collector is handed out.
   */
  Probe(JSONObject config) {
    this.timer = new Timer();
    try {
      this.id = config.getString("name");
      this.moduleName = this.id;
      this.config = config;
      this.collector = new Collector(this.config, this.id);
    } catch (JSONException e) {
      throw new Error("undefined probe name", e);
    }
  }

  public Object getId() {
    return this.id;
  }

  public void start() {
    Timber.d(this.moduleName, "Probe Started");
    try {
      // The first run happens immediately because the delay is 0, then it repeats every
      // refreshEvery milliseconds; with 2000 the runs fall at 0, 2000, 4000 ms and so on.
      this.timer.scheduleAtFixedRate(
        new TimerTask() {
          @Override
          public void run() {
            collector.collectStats();
          }
        },
        0,
        config.getInt("refreshEvery")
      );
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void stop() {
    // A cancelled java.util.Timer cannot schedule new tasks, so calling start after stop throws
    // IllegalStateException.
    this.timer.cancel();
    Timber.d(this.moduleName, "Probe Stopped");
  }

  public void addStateChangeListener(StatsChangeListener listener) {
    this.collector.addStateChangeListener(listener);
    Timber.tag(this.moduleName).d("add state changed listener");
  }

  public void removeStateChangeListener(StatsChangeListener listener) {
    this.collector.removeStateChangeListener(listener);
  }
}
