/*
 * Base class for the app tests: it starts one CMS server per test class, resets the MateMgr
 * singleton before each test and records every line printed to standard output. Tests then drive
 * the app through a Start instance with launch, play and event, and check results through
 * printed() and topDialog().
 */
package com.fenvorio.g10184.quick;

import android.app.Dialog;

import com.altaren.base.utils.Helper;
import com.altaren.mate.MateMgr;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cms.CmsServer;

/**
 * Drives the app as the start does, with the CMS stand-in listening, and keeps what the stand-ins
 * print: calls into the script ([lua]), the SDK's ([quicksdk]) and the engine's ([engine]).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    /**
     * One server shared by all tests of a class, started before the first and stopped after the
     * last.
     */
    protected static CmsServer cms;
    protected final List<String> printed = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The thread that printed each line, added together with the line so both lists stay aligned.
     */
    protected final List<Thread> printers = Collections.synchronizedList(new ArrayList<Thread>());
    /**
     * JUnit builds a fresh instance per test, so each test gets its own Start with empty activity
     * and dialog tracking.
     */
    protected Start player = new Start();
    private PrintStream stdout;

    @BeforeClass
    public static void startCms() {
        cms = CmsServer.start();
    }

    @AfterClass
    public static void stopCms() {
        cms.stop();
    }

    /** MateMgr is one per process: each test starts from a fresh one. */
    @Before
    public void setUp() throws Exception {
        // The constructor is private, so reflection builds a fresh instance to copy state from.
        Constructor<MateMgr> make = MateMgr.class.getDeclaredConstructor();
        make.setAccessible(true);
        MateMgr fresh = make.newInstance();
        // Every instance field of the singleton takes the fresh object's value, so getInst() keeps
        // returning the same object but with fresh state; static fields keep their values.
        for (Field field : MateMgr.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(MateMgr.getInst(), field.get(fresh));
            }
        }
        stdout = System.out;
        // Only println(String) is recorded; the line still reaches the real output.
        System.setOut(new PrintStream(stdout, true) {
            @Override
            public void println(String line) {
                synchronized (printed) {
                    printed.add(line);
                    printers.add(Thread.currentThread());
                }
                super.println(line);
            }
        });
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        // Undoes the SDK flags some tests set, since those objects outlive a test.
        QuickSDK.getInstance().setShowExitDialog(false);
        Payment.getInstance().setPaid(false);
    }

    /** Launches from the launcher, consent given on an earlier launch or not. */
    protected MainActivity launch(boolean agreed) {
        if (agreed) {
            // Set before launching so the consent dialog is skipped.
            Helper.setSharedPrefs(RuntimeEnvironment.getApplication(), "privace_agreed", "1");
        }
        player.launch();
        return main();
    }

    protected MainActivity main() {
        return (MainActivity) player.top();
    }

    protected void play(String... lines) throws Throwable {
        for (String line : lines) {
            player.step(line);
            // Unlike Start's own loop, an IllegalStateException from a step is not caught here and
            // fails the test.
            player.settle();
        }
    }

    /** A script event from its key and its fields. */
    protected static String event(String key, Object... fields) throws Exception {
        JSONObject event = new JSONObject().put("key", key);
        for (int i = 0; i < fields.length; i += 2) {
            // Fields come in name, value pairs; an odd count runs past the array and throws.
            event.put((String) fields[i], fields[i + 1]);
        }
        return event.toString();
    }

    /** The lines the stand-ins printed that start with a prefix, such as "[lua] lua_onNativeEvent". */
    protected List<String> printed(String prefix) {
        List<String> lines = new ArrayList<>();
        // A synchronized list still needs its lock held while iterating over it.
        synchronized (printed) {
            for (String line : printed) {
                if (line.startsWith(prefix)) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    protected static Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so null comes back once it is dismissed even if an
        // older dialog is still showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
