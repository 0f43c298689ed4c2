/*
 * Builds the app's runtime in the order Android uses at launch. A MusicService is created first
 * and registered as the answer to bindService, then MainActivity is set up from a launcher intent,
 * so the activity's bind succeeds at once. The static helpers simulate user input and then advance
 * the paused main looper, so each gesture's posted work has run before a test asserts.
 */
package wdtc.com.app.equalizer;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import equalizer.eq.bassbooster.volume.pro.R;
import unnamed.BassEqualizerFragment;
import wdtc.com.app.equalizer.activity.MainActivity;
import wdtc.com.app.equalizer.service.MusicService;

import static org.robolectric.Shadows.shadowOf;

/** Does what Android does for the start: creates MusicService for its bind, then MainActivity. */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<MusicService> service;
    public ActivityController<MainActivity> activity;

    public Host start() {
        service = createService();
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Lets the work that the activity and service post during startup run before the caller
        // sees the host.
        idle(500);
        return this;
    }

    /** Creates a MusicService and answers MainActivity's bind with its binder. */
    public ServiceController<MusicService> createService() {
        Intent intent = new Intent(app, MusicService.class);
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class, intent).create();
        // Any bindService to this component now receives the binder of this very service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), controller.get().onBind(intent));
        return controller;
    }

    public MusicService.LocalBinder binder() {
        // Casts whatever onBind returns, relying on the service handing out the same LocalBinder
        // whatever intent it is given.
        return (MusicService.LocalBinder) service.get().onBind(null);
    }

    public BassEqualizerFragment fragment() {
        return activity.get().fragment;
    }

    public static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then, including
        // delayed posts such as hide timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The user's finger goes down and up on the bar at the place of progress. */
    public static void drag(SeekBar bar, int progress) {
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Maps progress to an x inside the padded track: with a width of 300 and a max of 30,
        // progress 20 lands 200 px right of the left padding. The bar then rounds that point
        // itself, so the result is near the target rather than exact.
        float x = bar.getPaddingLeft() + width * progress / (float) bar.getMax();
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    public static void click(View view) {
        view.performClick();
        idle(300);
    }

    /** The text that the service's notification shows. */
    public static String notificationText(MusicService service) {
        // Needs the service to have posted a foreground notification; inflates its RemoteViews and
        // reads the notification_context text.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View view = notification.contentView.apply(service, new FrameLayout(service));
        return ((TextView) view.findViewById(R.id.notification_context)).getText().toString();
    }
}
