/*
 * Periodic tick source for the QoS heartbeat, driven by a Handler bound to the Looper of the
 * thread that builds it. start arms a tick one period out, and each tick queues the next one
 * before calling the listener with a rising count. pause saves the time left so the next start
 * resumes from it. With a period of zero or less, start and pause do nothing.
 */
package com.garlavo.android.tracking.qos;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.garlavo.android.tracking.device.TrackingLog;

class QosTimer {
  public interface TickListener {
    void onTick(int count);
  }

  private static final String TAG = "QoS_Timer";

  private static final int STATE_NONE = 0;
  private static final int STATE_RUNNING = 1;
  private static final int STATE_PAUSED = 2;
  private static final int STATE_FINISHED = 3;

  private final TickListener listener;
  private final TimerHandler handler;

  private long period;
  private int state = STATE_NONE;

  private int tickCount = 0;
  /**
   * Absolute uptime in ms of the next tick while running, the remaining delay while paused, and -1
   * before the first start.
   */
  private long nextTickTime = -1;

  public QosTimer(TickListener listener, long seconds) {
    this.listener = listener;
    handler = new TimerHandler();
    setPeriod(seconds);
  }

  public void start() {
    scheduleNext(period);
  }

  private void scheduleNext(long next) {
    if (hasPeriod()) {
      if (state == STATE_NONE || state == STATE_FINISHED) {
        state = STATE_RUNNING;
        nextTickTime = SystemClock.uptimeMillis() + period;
        handler.scheduleTick(next);

        TrackingLog.v(TAG, "Timer be started! period: " + period + " ms");
      } else {
        resume();
      }
    }
  }

  public void pause() {
    if (hasPeriod() && nextTickTime > 0) {
      state = STATE_PAUSED;
      nextTickTime -= SystemClock.uptimeMillis();
      // Less than a second left counts as due: 500 ms left becomes 0, so resume ticks at once.
      if (nextTickTime < 0 || nextTickTime < 1000) {
        nextTickTime = 0;
      }
      handler.cancelTick();

      TrackingLog.v(TAG, "Timer pause.");
    }
  }

  // Values up to 1000 are taken as seconds, larger ones as milliseconds.
  public void setPeriod(long second) {
    if (second <= 0) {
      TrackingLog.e(TAG, "period time is less or equal 0!");
    }

    this.period = second > 1000 ? second : second * 1000;
  }

  public boolean isRunning() {
    // PAUSED counts as running, so this stays true between pause and the next start.
    return hasPeriod() && state != STATE_NONE && state != STATE_FINISHED;
  }

  private void resume() {
    if (hasPeriod() && nextTickTime >= 0) {
      state = STATE_RUNNING;
      handler.scheduleTick(nextTickTime);

      TrackingLog.v(TAG, "Timer resume ,next timer will be " + nextTickTime + " ms later.");
    }
  }

  private boolean hasPeriod() {
    return period > 0;
  }

  @SuppressLint("HandlerLeak")
  private class TimerHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      // The next tick is queued before the listener runs, so the cadence goes on whatever onTick
      // does.
      sendEmptyMessageDelayed(1, period);
      nextTickTime = SystemClock.uptimeMillis() + period;

      if (isRunning()) {
        listener.onTick(tickCount++);
      } else {
        TrackingLog.v(TAG, "Timer exit.");
      }
    }

    public void scheduleTick(long next) {
      // Removing first keeps at most one tick pending.
      removePending();
      sendEmptyMessageDelayed(1, next);
    }

    public void cancelTick() {
      removePending();
    }

    // Drops any pending tick message.
    private void removePending() {
      removeMessages(1);
    }
  }
}
