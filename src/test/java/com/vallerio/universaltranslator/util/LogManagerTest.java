package com.vallerio.universaltranslator.util;

import static com.vallerio.universaltranslator.Stubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.vallerio.universaltranslator.MainActivity;
import com.vallerio.universaltranslator.Stubs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private File logFile;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        logFile = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName() + "/log/log.txt");
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void savesTheAppLogToLogTxt() throws Exception {
        Log.d("UT.LogManagerTest", "saved line");
        LogManager.getInstance().saveLogFile();
        waitFor(() -> read(logFile).contains("UT.LogManagerTest: saved line"));
    }

    @Test
    public void sendsTheLogToTheServerUnderItsName() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        Log.d("UT.LogManagerTest", "sent line");
        Process server = Stubs.startLogServer(folder.getRoot());
        try {
            LogManager.getInstance().sendLogToServer(activity);
            waitFor(() -> folder.getRoot().list().length == 1);
            File stored = folder.getRoot().listFiles()[0];
            assertTrue(stored.getName().matches("napoligoal_undefined_a1b2-[0-9a-f-]{36}"));
            waitFor(() -> read(stored).contains("UT.LogManagerTest: sent line"));
            assertEquals(read(logFile), read(stored));
            assertFalse(new HTTPConnection().uploadFile("https://logs.example/other", "text/plain", "x", logFile.getPath()));
        } finally {
            server.destroy();
        }
    }
}
