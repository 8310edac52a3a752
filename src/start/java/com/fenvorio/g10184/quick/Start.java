/*
 * Runs the app's launcher activity under Robolectric and replays a text script, one command per
 * line, printing what changed after each. Activities are kept as a list of controllers whose last
 * entry is the top, and dialogs as an insertion-ordered set whose last entry counts as the one on
 * top. Background tasks are counted through an executor wrapper so settle() can wait for them,
 * then the main looper advances in fake time and report() prints new activities, dialogs, toasts
 * and orientation changes. launch() must run before step(), and the test harness calls launch,
 * step, settle, top and find directly.
 */
package com.fenvorio.g10184.quick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.altaren.base.utils.Helper;
import com.altaren.engine.EngineActivity;
import com.altaren.mate.MateMgr;
import com.quicksdk.User;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app under Robolectric from the manifest's launcher activity, with the CMS
 * stand-in listening, then plays the game script and the player from a file, one step a line, and
 * prints what each step gave. Usage: Start SCRIPT. Tests drive the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The app's background requests not yet answered. */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Controllers in start order; report() appends newly started activities and removes finished
     * ones, so the last entry is always the top.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /**
     * Dialogs seen showing, in the order first seen; report() adds and drops them.
     */
    private final Set<Dialog> open = new LinkedHashSet<>();
    /**
     * How many toasts have already been printed, so each report prints only newer ones.
     */
    private int toasts = 0;
    /**
     * The top activity and its requested orientation at the previous report, used to print only a
     * change on the same activity.
     */
    private Activity shown = null;
    private int orientation = 0;

    public static void main(String[] args) {
        // The path goes through a system property because JUnitCore builds the test class itself,
        // with no way to pass arguments.
        System.setProperty("start.script", args[0]);
        // Started before the tests so the app's requests find the server listening.
        cms.CmsServer.start();
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[start] failed: " + failure.getTrace());
        }
        // Exit status 0 only when every test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Throwable {
        launch();
        // The whole script is read before the first step runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("start.script")), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println();
            System.out.println("> " + line);
            try {
                step(line);
            } catch (IllegalStateException e) {
                System.out.println("[start] " + e.getMessage());
            }
            // Runs even after a failed step, so its effects are still reported.
            settle();
        }
    }

    void launch() {
        // The app's tasks still run on its own executor; they are only counted on the way.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                // Counted before the hand-off, so settle() never sees zero between submission and
                // start of a task.
                requests.incrementAndGet();
                Helper.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            // In finally so a task that throws still lowers the count; otherwise
                            // settle() would wait out its full deadline every pass.
                            requests.decrementAndGet();
                        }
                    }
                });
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity named in the manifest for the app's own package.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("[start] launching " + intent.getComponent().getShortClassName());
        // settle() right after lets the launch's posted work and its requests finish before the
        // first step.
        start(intent);
        settle();
    }

    void step(String line) throws Throwable {
        // A limit of 2 keeps spaces inside the argument, so "link User Manual" gives the command
        // "link" and the argument "User Manual".
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        // Null when no activity is running.
        Activity activity = top();
        // Checked before any command word, so a JSON line is always a script event; processEvent's
        // reply is printed in quotes.
        if (line.startsWith("{")) {
            System.out.println("[start] returned \"" + MateMgr.getInst().processEvent(new JSONObject(line)) + "\"");
        } else if (words[0].equals("back")) {
            // A down then an up event, as a real key press delivers them.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (words[0].equals("agree") || words[0].equals("disagree") || words[0].equals("cancel")) {
            // These three commands tap the view carrying that same tag in the dialog on top.
            tap(words[0]);
        } else if (words[0].equals("login")) {
            ((EditText) find("account")).setText(arg);
            tap("ok");
        } else if (words[0].equals("switch")) {
            // Switches to the named account directly through the SDK's user object, without any
            // dialog.
            User.getInstance().switchAccount(arg);
        } else if (words[0].equals("tap")) {
            tap(arg);
        } else if (words[0].equals("link")) {
            // Fails when no dialog is showing or no link in it has exactly that text.
            if (onTop() == null || !click(onTop(), arg)) {
                // Caught and printed by play(), so the script continues.
                throw new IllegalStateException("no link \"" + arg + "\" in the dialog on top");
            }
        } else if (words[0].equals("home")) {
            // Home, then the app chosen again: the activity on top goes to the background and back.
            ActivityController<? extends Activity> controller = running.get(running.size() - 1);
            controller.pause().stop();
            // Lets the work posted by pause and stop run before the activity comes back.
            settle();
            controller.restart().resume();
        } else if (words[0].equals("paste")) {
            // Only the first item of the primary clip is printed.
            ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            System.out.println("[clipboard] " + (clip == null ? "(empty)" : clip.getItemAt(0).getText()));
        } else if (words[0].equals("relaunch")) {
            // Every running activity is asked to finish; the following settle() lets report()
            // destroy and drop them before the fresh launch.
            for (ActivityController<? extends Activity> controller : running) {
                controller.get().finish();
            }
            settle();
            // Shared preferences survive, so consent given earlier still counts after a relaunch.
            launch();
        } else {
            // Unknown commands are printed, not thrown, and the script goes on.
            System.out.println("[start] unknown step: " + line);
        }
    }

    Activity top() {
        // The last controller's activity, or null once none is running.
        return running.isEmpty() ? null : running.get(running.size() - 1).get();
    }

    private void start(Intent intent) {
        try {
            // The activity class is loaded by the name in the intent's component, so the intent
            // must name one explicitly.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() drives the new activity through create, start and resume before it is added
            // as the new top.
            running.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked, which play() prints like any failed step.
            throw new IllegalStateException(e);
        }
    }

    /** The views of the dialog on top, or null. */
    private View onTop() {
        // The loop leaves dialog at the last element, the most recently opened dialog still known
        // to be open.
        Dialog dialog = null;
        for (Dialog d : open) {
            dialog = d;
        }
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    View find(String tag) {
        View view = onTop() == null ? null : onTop().findViewWithTag(tag);
        // The tag is looked up only in the dialog on top, never in the activity's own views.
        if (view == null) {
            throw new IllegalStateException("no view tagged " + tag + " in the dialog on top");
        }
        return view;
    }

    private void tap(String tag) {
        find(tag).performClick();
    }

    /** Clicks the link (a clickable span) whose text is the given one, in a view or its children. */
    private static boolean click(View view, String link) {
        // Only TextViews whose text is Spanned are searched; a plain String has no spans.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                // The span's covered text must match the whole argument exactly; the first match
                // is clicked and the search stops.
                if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
                    span.onClick(view);
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first over the children, stopping at the first view that took the click.
                if (click(((ViewGroup) view).getChildAt(i), link)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper in 100 ms steps while background requests are under way or something is
     * due within a second, for 20 s of the app's time at the most, printing what shows.
     */
    void settle() {
        Looper main = Looper.getMainLooper();
        // Reports once first, so changes made by the step itself show before any time passes.
        report();
        for (int i = 0; i < 200; i++) {
            // A wall-clock deadline renewed on each pass: up to 20 real seconds of waiting for
            // background tasks before the looper is moved on.
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
            while (requests.get() > 0 && System.nanoTime() < deadline) {
                sleep(20);
            }
            // Advances the paused main looper's clock by 100 ms and runs every task that falls
            // due.
            shadowOf(main).idleFor(Duration.ofMillis(100));
            // Lets the engine's GL thread catch up before report() reads the state.
            flushGLThread();
            report();
            Duration next = shadowOf(main).getNextScheduledTaskTime();
            long now = android.os.SystemClock.uptimeMillis();
            // Stops once no request is pending and the next main-thread task is more than a second
            // off or none is queued; with the clock at 5000 ms a task due at 5800 keeps the loop
            // going, one due at 7000 ends it.
            if (requests.get() == 0
                    && (next.isZero() || next.toMillis() - now > 1000)) {
                return;
            }
        }
    }

    private void flushGLThread() {
        Activity activity = top();
        if (activity instanceof EngineActivity) {
            final CountDownLatch done = new CountDownLatch(1);
            ((EngineActivity) activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            try {
                // The wait's result is ignored, so a busy GL thread only delays settle() by up to
                // 5 s.
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Prints what a person would see change: activities, dialogs, toasts, orientation. */
    private void report() {
        // Iterates over a copy because start() adds and remove() drops controllers during the
        // loop; activities added here are only checked on the next report.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
            Activity activity = controller.get();
            // Taking the intent removes it from the shadow's queue, so each start is launched
            // once; one started activity per activity per report.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                System.out.println("[app] " + activity.getLocalClassName() + " starts "
                        + next.getComponent().getShortClassName());
                start(next);
            }
            if (activity.isFinishing()) {
                System.out.println("[app] " + activity.getLocalClassName() + " finished");
                // A finishing activity is driven down to destroyed and leaves the list, so top()
                // moves to the one below.
                controller.pause().stop().destroy();
                running.remove(controller);
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps every dialog ever shown; open.add returns false for known
            // ones, so each opening is printed once.
            if (dialog.isShowing() && open.add(dialog)) {
                StringBuilder texts = new StringBuilder();
                describe(dialog.getWindow().getDecorView(), texts);
                System.out.println("[dialog] opened:" + texts);
            }
        }
        // A copy again, since closed dialogs are removed during the loop.
        for (Dialog dialog : new ArrayList<>(open)) {
            if (!dialog.isShowing()) {
                open.remove(dialog);
                System.out.println("[dialog] closed: " + dialog.getClass().getSimpleName());
            }
        }
        // Only the latest toast's text is printed, so two toasts in one report show as one line.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        Activity activity = top();
        // Printed only when the same activity is still on top and changed its request; a new top
        // activity's orientation is taken silently.
        if (activity != null && activity == shown && activity.getRequestedOrientation() != orientation) {
            System.out.println("[app] requested orientation " + activity.getRequestedOrientation());
        }
        shown = activity;
        orientation = activity == null ? 0 : activity.getRequestedOrientation();
    }

    private static void describe(View view, StringBuilder out) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field shows its hint instead, which may be null and is then skipped.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null) {
                out.append(" [").append(text).append(']');
            }
        } else if (view instanceof WebView) {
            // For a WebView the last URL it loaded stands in for its text.
            out.append(" [web ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(']');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag the catch cleared.
            Thread.currentThread().interrupt();
        }
    }
}
