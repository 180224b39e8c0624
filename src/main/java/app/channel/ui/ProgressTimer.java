package app.channel.ui;

import android.os.CountDownTimer;

import com.telbeto.edusports.views.LKTextProgressBar;

/**
 * Countdown whose ticks post a ProgressTickRunnable on the host's handler. The bar, the tick limit
 * and the tick count are kept here for that runnable.
 */
class ProgressTimer extends CountDownTimer {
  final ItemProgressOwner host;
  final LKTextProgressBar progressBar;
  final int maxTicks;
  int ticks = 0;

  ProgressTimer(ItemProgressOwner offTimelineFragment, long l, long l2,
      LKTextProgressBar lKTextProgressBar, int i) {
    // l is the total duration in ms and l2 the tick interval, as CountDownTimer expects.
    super(l, l2);
    this.host = offTimelineFragment;
    this.progressBar = lKTextProgressBar;
    this.maxTicks = i;
  }

  @Override
  public void onTick(long l) {
    // Counted before posting, so the runnable sees this tick included.
    ++this.ticks;
    this.host.handler.post(new ProgressTickRunnable(this));
  }

  @Override
  public void onFinish() {
  }
}
