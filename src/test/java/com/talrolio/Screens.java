package com.talrolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test support: runs the main looper while background requests finish, follows started screens, prints what a screen shows. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper for about ms milliseconds of wall time, letting background threads post back. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server stand-in refuses action ("10003") until the returned Runnable puts its own handler back. */
    public static Runnable refuse(String action) throws Exception {
        return intercept(action, r -> server.StubServer.fail("10003", 1, "服务器需要休息一下"));
    }

    /** answer sees each request of action first; where it gives null the server stand-in answers as before. Until the returned Runnable runs. */
    @SuppressWarnings("unchecked")
    public static Runnable intercept(String action, java.util.function.Function<server.StubServer.Req, Object> answer) throws Exception {
        Field field = server.StubServer.class.getDeclaredField("actions");
        field.setAccessible(true);
        Map<String, server.StubServer.Handler> actions = (Map<String, server.StubServer.Handler>) field.get(null);
        server.StubServer.Handler real = actions.get(action);
        server.StubServer.on(action, r -> {
            Object given = answer.apply(r);
            return given != null ? given : real.handle(r);
        });
        return () -> actions.put(action, real);
    }

    /** A drop-down open over a list: the dimmer under it is a see-through dark colour and the drop-down solid, so its rows read. */
    public static void assertDrawnOver(View dimmer, View dropDown) {
        int dim = ((ColorDrawable) dimmer.getBackground()).getColor();
        if (Color.alpha(dim) == 0 || Color.alpha(dim) == 255 || Color.red(dim) > 127
                || Color.alpha(((ColorDrawable) dropDown.getBackground()).getColor()) != 255) {
            throw new AssertionError("drop-down drawn see-through over the list");
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            settle(50);
        }
    }

    /** Creates, starts and resumes the screen the given Intent names. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next Intent the app started, or null. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the app to start a screen (an answer it acts on may still be on its way), then returns its Intent. */
    public static Intent awaitStarted() {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** Opens the screen named by a started Intent. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent started) throws ClassNotFoundException {
        return open((Class<Activity>) Class.forName(started.getComponent().getClassName()), started);
    }

    /** The visible texts of a screen, one per line. */
    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
