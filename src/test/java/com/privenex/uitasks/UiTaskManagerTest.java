/*
 * Drives the UiTaskManager singleton with one ForceStopTask: execute is expected to open the app
 * details screen for the package, and a window the task cannot read makes it fail. The listener
 * puts two entries per final report on a queue, and the test thread polls that queue with a
 * timeout.
 */
package com.privenex.uitasks;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.privenex.appkiller.AppTestCase;
import com.privenex.uitasks.forcestop.ForceStopTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class UiTaskManagerTest extends AppTestCase {
    /**
     * A capacity of 4 holds two reports of two entries each; add throws IllegalStateException if a
     * fifth entry arrives before the test polls.
     */
    final BlockingQueue<Object> mEnds = new ArrayBlockingQueue<>(4);
    final UiTaskManager.TaskListener mListener = new UiTaskManager.TaskListener() {
        // Per-task progress is ignored; only the final report is checked.
        @Override
        public void onTaskCompleted(String id, float progress, boolean success) {
        }

        @Override
        public void onTasksCompleted(boolean success, List failedTasks) {
            // Two entries per report, success first and then the failed list, so the test's polls
            // must take them in that order.
            mEnds.add(success);
            mEnds.add(failedTasks);
        }
    };

    /** A window that the task cannot read: its stage fails. */
    static void unreadableWindow(UiTaskManager manager) {
        // No source node is set on this event, so the task gets no tree to search.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName("com.android.settings.SubSettings");
        event.setPackageName("com.android.settings");
        manager.onAccessibilityEvent(event);
    }

    String openedAppInfo() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // screen that was started. For data such as package:com.example.mail, the scheme-specific
        // part is com.example.mail.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        return intent.getData().getSchemeSpecificPart();
    }

    @Test
    public void failedSingleTaskIsReportedAndRunsAgain() throws Exception {
        ForceStopTask task = new ForceStopTask("com.example.mail");
        UiTaskManager.i().execute(task, null, mListener);
        assertEquals("com.example.mail", openedAppInfo());

        unreadableWindow(UiTaskManager.i());
        // poll waits up to 5 seconds and gives null on timeout, which fails the comparison with
        // false.
        assertEquals(false, mEnds.poll(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList(task), mEnds.poll(5, TimeUnit.SECONDS));

        // the manager stops right after it reports
        for (int i = 0; i < 500 && UiTaskManager.i().isRunning(); i++) {
            // Up to 500 rounds of 10 ms, about 5 seconds, leaving early once isRunning is false;
            // only then is the same task executed again.
            Thread.sleep(10);
        }
        // The same task object is run a second time and must open the details screen again.
        UiTaskManager.i().execute(task, null, mListener);
        assertEquals("com.example.mail", openedAppInfo());
    }

    @Test
    public void releasedManagerIsReplacedByAWorkingOne() throws Exception {
        // After release, i() is expected to hand back a manager that still runs tasks and reports
        // their end.
        UiTaskManager.i().release();

        UiTaskManager.i().execute(new ForceStopTask("com.example.mail"), null, mListener);
        unreadableWindow(UiTaskManager.i());
        // Only the first entry, the success flag, is taken: any report within 5 seconds passes.
        assertNotNull(mEnds.poll(5, TimeUnit.SECONDS));
    }
}
