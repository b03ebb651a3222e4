/*
 * Test entry point that starts the stub server, then plays the app through twice from its welcome
 * screen, printing each as a first and a later launch. Each launch follows at most five screens.
 * For each one it prints the texts, advances the main looper and gives background work time to
 * post back, then opens whatever screen was started. When nothing was started, it pages through
 * and taps a guide screen, or picks a city list's first entry, before giving up.
 */
package com.talrolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrolio.activity.CitySelectActivity;
import com.talrolio.activity.SplashActivity;
import com.talrolio.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: runs the server stand-in and the app from its launcher screen under Robolectric, follows each screen the
 * app opens and prints what it shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        server.StubServer.start();
        System.out.println("== first launch");
        launch();
        System.out.println("== later launch");
        launch();
    }

    private static void launch() throws Exception {
        Activity screen = Screens.open(WelcomeActivity.class, new Intent());
        for (int step = 0; step < 5 && screen != null; step++) {
            show(screen);
            // idleFor advances the paused main looper's clock, so messages posted with a delay of
            // up to four seconds run; settle then gives real threads wall time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Screens.settle(1500);
            Intent next = Screens.nextStarted();
            // A screen that waits for user input starts nothing by itself, so the test supplies
            // the swipe or tap and then checks again.
            if (next == null && screen instanceof SplashActivity && turnPages(screen)) next = Screens.nextStarted();
            if (next == null && screen instanceof CitySelectActivity && pickFirst(screen)) next = Screens.nextStarted();
            if (next == null) break;
            screen = Screens.follow(next);
        }
    }

    /** Pages through a guide as a user swipes it and taps its last page; false when the screen has no pager. */
    private static boolean turnPages(Activity screen) {
        ViewPager pager = find(screen.getWindow().getDecorView(), ViewPager.class);
        if (pager == null || pager.getAdapter() == null) return false;
        int pages = pager.getAdapter().getCount();
        for (int page = 0; page < pages; page++) {
            pager.setCurrentItem(page);
            Screens.settle(200);
            System.out.println("(guide page " + (page + 1) + " of " + pages + ")");
        }
        // Taps the first view, in depth-first child order, that has a click listener; the result
        // is false when there is none or the click is not handled.
        View page = tappable(pager);
        return page != null && page.performClick();
    }

    /** Taps the first entry of the screen's list, as a user picks a city. */
    private static boolean pickFirst(Activity screen) {
        ListView list = find(screen.getWindow().getDecorView(), ListView.class);
        if (list == null || list.getCount() == 0) return false;
        System.out.println("(picks the first city)");
        // Clicks position 0 through the list so its item click listener runs; the result is false
        // when the list has none.
        return list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
    }

    private static View tappable(View view) {
        if (view.hasOnClickListeners()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tappable(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first search that returns the first view of the type, the root itself included, or
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void show(Activity screen) {
        // Waits three seconds of wall time first, so answers to requests the screen sent on start
        // are shown.
        Screens.settle(3000);
        System.out.println("-- " + screen.getClass().getSimpleName());
        System.out.print(Screens.text(screen));
    }
}
