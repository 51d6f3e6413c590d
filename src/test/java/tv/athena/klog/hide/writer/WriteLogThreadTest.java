package tv.athena.klog.hide.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import tv.athena.klog.api.LogLevel;
import tv.athena.klog.hide.util.BundleMessage;

/** The log kit's writer: FileWriter queues, WriteLogThread hands each record to the log file. */
public class WriteLogThreadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final WriteLogThread writer = new WriteLogThread(FileWriter.INSTANCE.getMessageQueue());

    private void command(int kind, int index, int timeMillis, String logDir) {
        BundleMessage m = BundleMessage.Companion.obtain();
        m.setLevel(kind);
        m.setIndex(index);
        m.setTimeMillis(timeMillis);
        m.setMethodName(logDir);
        m.setFileName("klog");
        FileWriter.INSTANCE.postMessage(m);
    }

    private void drain() {
        BundleMessage m;
        while ((m = FileWriter.INSTANCE.getMessageQueue().poll()) != null) writer.handleMessage(m);
    }

    @Test
    public void linesBelowTheLevelAreDroppedAndAFullFileMakesANewOne() throws Exception {
        File dir = tmp.newFolder("logs");
        command(6, 0, 0, "");                                   // console output off
        command(1, LogLevel.INSTANCE.getLEVEL_INFO(), 0, dir.getPath()); // open at INFO
        FileWriter.INSTANCE.postLog(LogLevel.INSTANCE.getLEVEL_DEBUG(), 1, "T", 2, 2, "debug-line");
        FileWriter.INSTANCE.postLog(LogLevel.INSTANCE.getLEVEL_INFO(), 1, "T", 2, 2, "info-line");
        command(2, 0, 0, "");                                   // flush
        drain();

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("I/T: info-line"));
        assertFalse(text, text.contains("debug-line"));

        command(5, 0, 200, "");                                 // 200 bytes per file
        for (int i = 0; i < 6; i++) {
            FileWriter.INSTANCE.postLog(LogLevel.INSTANCE.getLEVEL_WARN(), 1, "T", 2, 2, "warn-line-" + i);
        }
        command(2, 0, 0, "");
        drain();
        files = dir.listFiles();
        assertTrue("the size limit began no new file: " + Arrays.toString(files), files.length > 1);
        for (File f : files) assertTrue(f + " is over the limit", f.length() <= 200);
        command(3, 0, 0, "");                                   // close
        drain();
    }
}
