package cn.uc.paysdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import cn.uc.paysdk.framework.common.SdkBuildConfig;
import cn.uc.paysdk.framework.log.LogContext;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.framework.log.report.LogFileUtil;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;

/** The SDK's log lines go to its log files and are uploaded; a crash is written as a record. */
@RunWith(RobolectricTestRunner.class)
public class LogJobTest {

    @Rule
    public final GameHost host = new GameHost();

    @Before
    public void setUp() throws Exception {
        // a device with free storage (Robolectric's StatFs reports none), so logs go to files
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
    }

    private static List<File> logFiles() {
        List<File> list = new ArrayList<File>();
        LogContext context = Logger.getLogContext();
        for (String folder : new String[] { context.getExternalLogFolder(), context.getInternalLogFolder() }) {
            File[] files = folder == null ? null : new File(folder).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                list.add(files[i]);
            }
        }
        return list;
    }

    /** The decoded records left in the log files. */
    private static List<String> fileRecords() throws Exception {
        List<String> records = new ArrayList<String>();
        for (File file : logFiles()) {
            JSONArray logs = LogFileUtil.readLogs(new FileInputStream(file));
            for (int j = 0; j < logs.length(); j++) {
                records.add(LogContext.codec.decode(logs.getString(j)));
            }
        }
        return records;
    }

    /**
     * The entries of the uploads; from files only: those of uploads with several entries (the
     * network appender sends one at a time).
     */
    private List<String> uploaded(boolean fromFilesOnly) {
        List<String> entries = new ArrayList<String>();
        for (String body : host.gateway.getLogUploads()) {
            JSONArray data;
            try {
                data = new JSONArray(new JSONObject(body).getString("data"));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
            for (int i = 0; (data.length() > 1 || !fromFilesOnly) && i < data.length(); i++) {
                entries.add(String.valueOf(data.opt(i)));
            }
        }
        return entries;
    }

    /** Whether one of the list's strings contains all the texts. */
    private static boolean anyContains(List<String> list, String... texts) {
        for (String s : list) {
            boolean all = true;
            for (String text : texts) {
                all &= s.contains(text);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initAndPayLinesReachTheLogFilesAndTheLogPath() throws Exception {
        for (File file : logFiles()) {
            file.delete();
        }
        final String gameId = GameHost.newGameId();
        assertTrue(host.init(gameId).success);
        host.openCashier(GameHost.order(gameId, "o-" + gameId, "6.00", "gems"));
        // the init mark is sent at once; the auth result (init) and the order (pay) go through a file
        assertTrue(GameHost.await(() -> anyContains(uploaded(false), "\"code\":\"init\"", "\"gameid\":\"" + gameId + "\"")));
        assertTrue(GameHost.await(() -> {
            try {
                List<String> fromFiles = uploaded(true);
                List<String> logged = fileRecords();
                logged.addAll(fromFiles);
                return !fromFiles.isEmpty() && anyContains(logged, "orderId=o-" + gameId)
                        && anyContains(logged, "Auth_Core", "\"rs=Succ\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    /** Uploads the log file on the upload thread, after the uploads queued there before it. */
    private static void upload(File file) throws Exception {
        FutureTask<Boolean> task = new FutureTask<Boolean>(() -> LogFileUtil.uploadLogFile(file.getPath(), true));
        LogContext.networkExecutor.execute(task);
        task.get();
    }

    @Test
    public void aLogFileIsDeletedOnlyWhenItsOwnUploadSucceeded() throws Exception {
        assertTrue(host.init(GameHost.newGameId()).success);
        File dir = new File(Logger.getLogContext().getInternalLogFolder());
        File sent = new File(dir, "sent");
        File kept = new File(dir, "kept");
        LogFileUtil.writeLog(sent.getPath(), LogContext.codec.encode("{\"msg\":\"one\"}"));
        upload(sent);
        assertFalse(sent.exists());
        // the log server has no such path: this upload fails
        SdkBuildConfig.LOG_API_URL = host.gateway.getLogUrl().replace("logv3", "gone");
        LogFileUtil.writeLog(kept.getPath(), LogContext.codec.encode("{\"msg\":\"two\"}"));
        upload(kept);
        assertTrue(kept.exists());
    }

    @Test
    public void anUncaughtExceptionIsWrittenAsACrashRecordAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            assertTrue(host.init(GameHost.newGameId()).success);
            final IllegalStateException crash = new IllegalStateException("crash-" + System.nanoTime());
            // thrown by a task on the SDK's own background threads
            BackgroundExecutor.execute(() -> {
                throw crash;
            });
            assertTrue(GameHost.await(() -> handedOn[0] != null));
            assertSame(crash, handedOn[0]);
            assertTrue(GameHost.await(() -> anyContains(uploaded(false), "\"JAVA_\"", "\"level\":6", crash.getMessage())));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
