/*
 * Tests VideoSDKMetrics end to end, with real polling: the default config for null or empty
 * params, per-probe config merged over the base, polling of every probe until stopAllProbes,
 * removal of a probe, and delivery to listeners. The tests wait on the polling thread with latches
 * and blocking queues, and use short sleeps to confirm that polling has stopped. The base config
 * polls every 20, so the latches fill well inside their five-second waits.
 */
package live.videosdk.android.lib;

import static live.videosdk.android.lib.TestStats.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import live.videosdk.android.listener.StatsChangeListener;

import org.json.JSONObject;
import org.junit.Test;

public class VideoSDKMetricsTest {
  private static JSONObject base(String name) {
    return json("name", name, "meetingId", "m-base", "peerId", "p-base", "refreshEvery", 20);
  }

  /**
   * The first sleep lets a poll already under way finish; after that, the count must not change
   * over 150 ms, many times the 20 refresh interval.
   */
  private static void assertPollingStopped(AtomicInteger polls) throws InterruptedException {
    Thread.sleep(50);
    int stopped = polls.get();
    Thread.sleep(150);
    assertEquals(stopped, polls.get());
  }

  @Test
  public void nullOrEmptyParamsGiveTheDefaultConfig() throws Exception {
    // With empty params, the probe id falls back to "name"; a monitor that returns null is
    // accepted.
    assertEquals("name", new VideoSDKMetrics(new JSONObject())
        .addNewProbe(() -> null, new JSONObject()).getId());

    VideoSDKMetrics metrics = new VideoSDKMetrics(null);
    AtomicInteger polls = new AtomicInteger();
    Probe probe =
        metrics.addNewProbe(() -> TestStats.poll(polls.incrementAndGet()), new JSONObject());
    BlockingQueue<JSONObject> stats = new LinkedBlockingQueue<>();
    probe.addStateChangeListener(stats::add);
    metrics.startAllProbes();
    JSONObject stat = stats.poll(5, TimeUnit.SECONDS);
    // The 300 ms wait after the first stat leaves no room for a second poll under the default
    // interval, which the assertion below relies on.
    Thread.sleep(300);
    metrics.stopAllProbes();

    assertEquals("the second poll is 2000 ms away", 1, polls.get());
    // With null params, meetingId, peerId and name each default to their own key name.
    assertEquals("meetingId", stat.getString("meetingId"));
    assertEquals("peerId", stat.getString("peerId"));
    assertEquals("name", stat.getString("name"));
  }

  @Test
  public void addNewProbeMergesItsConfigOverTheBaseConfig() throws Exception {
    VideoSDKMetrics metrics = new VideoSDKMetrics(base("base"));
    Probe probe = metrics.addNewProbe(
        () -> TestStats.poll(1), json("name", "audio-probe", "peerId", "p-1"));
    BlockingQueue<JSONObject> stats = new LinkedBlockingQueue<>();
    probe.addStateChangeListener(stats::add);
    metrics.startAllProbes();
    JSONObject stat = stats.poll(5, TimeUnit.SECONDS);
    metrics.stopAllProbes();

    // The probe's name and peerId override the base, while meetingId still comes from the base
    // config.
    assertEquals("audio-probe", probe.getId());
    assertEquals(Collections.singletonList(probe), metrics.getProbes());
    assertEquals("audio-probe", stat.getString("name"));
    assertEquals("p-1", stat.getString("peerId"));
    assertEquals("m-base", stat.getString("meetingId"));
    // A null monitor throws java.lang.Error, not an Exception, so the test must catch Error.
    Error error = assertThrows(Error.class, () -> metrics.addNewProbe(null, new JSONObject()));
    assertEquals("undefined monitoring object", error.getMessage());
  }

  @Test
  public void startAllProbesPollsEachMonitorUntilStopAllProbes() throws Exception {
    VideoSDKMetrics metrics = new VideoSDKMetrics(base("base"));
    AtomicInteger polls = new AtomicInteger();
    CountDownLatch first = new CountDownLatch(3);
    CountDownLatch second = new CountDownLatch(3);
    // Monitors that return null are still polled; each latch counts only its own probe, so both
    // probes must be polled three times.
    metrics.addNewProbe(() -> { polls.incrementAndGet(); first.countDown(); return null; },
        json("name", "first"));
    metrics.addNewProbe(() -> { polls.incrementAndGet(); second.countDown(); return null; },
        json("name", "second"));
    metrics.startAllProbes();

    assertTrue(first.await(5, TimeUnit.SECONDS));
    assertTrue(second.await(5, TimeUnit.SECONDS));
    metrics.stopAllProbes();
    assertPollingStopped(polls);
  }

  @Test
  public void removeExistingProbeStopsItAndTakesItOut() throws Exception {
    VideoSDKMetrics metrics = new VideoSDKMetrics(base("base"));
    AtomicInteger polls = new AtomicInteger();
    CountDownLatch polled = new CountDownLatch(1);
    Probe probe = metrics.addNewProbe(
        () -> { polls.incrementAndGet(); polled.countDown(); return null; }, new JSONObject());
    metrics.startAllProbes();
    assertTrue(polled.await(5, TimeUnit.SECONDS));

    // Removal both stops the probe's polling and takes it off the list.
    metrics.removeExistingProbe(probe);
    assertTrue(metrics.getProbes().isEmpty());
    assertPollingStopped(polls);
    Error error = assertThrows(Error.class, () -> metrics.removeExistingProbe(null));
    assertEquals("undefined probe", error.getMessage());
  }

  @Test
  public void listenersGetOneStatPerPollThatHasStatsUntilRemoved() throws Exception {
    VideoSDKMetrics metrics = new VideoSDKMetrics(base("probe"));
    List<JSONObject> stats = new CopyOnWriteArrayList<>();
    StatsChangeListener listener = stats::add;
    CountDownLatch fivePolls = new CountDownLatch(5);
    AtomicInteger polls = new AtomicInteger();
    Probe[] probe = new Probe[1];
    // The probe is held in a one-element array so the lambda can reach it once addNewProbe has
    // returned.
    probe[0] = metrics.addNewProbe(() -> {
      int n = polls.incrementAndGet();
      // Removed on the polling thread, between two polls, so that no walk of the list is under way.
      if (n == 4) probe[0].removeStateChangeListener(listener);
      fivePolls.countDown();
      // Poll 2 returns null, to show that an empty poll gives no stat.
      return n == 2 ? null : TestStats.poll(n);
    }, new JSONObject());
    probe[0].addStateChangeListener(listener);
    metrics.startAllProbes();
    assertTrue(fivePolls.await(5, TimeUnit.SECONDS));
    metrics.stopAllProbes();

    // Polls 1 and 3: poll 2 had no stats, and polls 4 and 5 came after the removal.
    assertEquals(2, stats.size());
    // Index 1 holds poll 3's stat, and TestStats.poll(3) gives freezeCount 3 for track T2.
    JSONObject stat = stats.get(1);
    assertEquals("m-base", stat.getString("meetingId"));
    assertEquals("p-base", stat.getString("peerId"));
    assertEquals("probe", stat.getString("name"));
    assertEquals(1, stat.getJSONArray("audio").length());
    assertEquals(3.0, stat.getJSONArray("video").getJSONObject(0).getDouble("freezeCount"), 0);
  }
}
