/*
 * Persists crash events as UTF-8 JSON files inside per-session directories and lists the stored
 * report files. writeEvent serialises an event, writes it under a name built from a per-instance
 * counter, then trims that session's event files to the settings' maxEvents. listSortedFiles and
 * listSessionIds read directories held by FileStore; readFile, writeFile and deleteFiles are
 * static helpers for whole-file text I/O.
 */
package app.crashreport;

import comparators.FileComparator;

import crashdata.CrashEvent;

import android.util.Log;

import app.firebase.identity.ReportSink;

import crashjson.CrashEventSerializer;

import crashsettings.SettingsProvider;

import text.StringFormatter;

import settingsdata.SessionSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public final class CrashEventStore {

    public static final int MAX_EVENTS = 15;
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    public static final CrashEventSerializer SERIALIZER = new CrashEventSerializer();
    public static final FileComparator FILE_ORDER = new FileComparator(3);
    public static final EventFileFilter FILE_FILTER = new EventFileFilter(0);
    public final FileStore fileStore;
    /**
     * AtomicInteger gives each event written through this instance a distinct number across
     * threads; it starts at 0 for each new instance.
     */
    public final AtomicInteger eventCounter = new AtomicInteger(0);
    public final SettingsProvider sessionSettings;
    public final ReportSink reporter;


    public static void deleteFiles(List<File> files) {
        for (File file : files) {
            // The boolean result of delete is ignored, so a file that cannot be deleted stays in
            // place without notice.
            file.delete();
        }
    }

    public static String readFile(File file) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try (FileInputStream input = new FileInputStream(file)) {
            while (true) {
                int len = input.read(buffer);
                // read returns -1 at end of stream; a return of 0 also ends the loop.
                if (len <= 0) break;
                stream.write(buffer, 0, len);
            }
        }
        // Bytes are decoded only after the whole file is read, so a multi-byte character split
        // across two 8192-byte chunks still decodes correctly.
        return new String(stream.toByteArray(), UTF8_CHARSET);
    }

    public static void writeFile(File file, String content) throws IOException {
        // FileOutputStream truncates an existing file; try-with-resources closes the writer, which
        // flushes it.
        try (OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(file), UTF8_CHARSET)) {
            writer.write(content);
        }
    }

    public CrashEventStore(FileStore store, SettingsProvider settings, ReportSink sink) {
        this.fileStore = store;
        this.sessionSettings = settings;
        this.reporter = sink;
    }

    public ArrayList<File> listSortedFiles() {
        ArrayList<File> all = new ArrayList<>();

        all.addAll(FileStore.toList(((File) fileStore.activeDir).listFiles()));
        all.addAll(FileStore.toList(((File) fileStore.closedDir).listFiles()));

        // Active and closed files are sorted together; native files are sorted on their own and
        // appended after, so they come last whatever their sort key.
        Collections.sort(all, FILE_ORDER);

        List<File> nativeFiles = FileStore.toList(((File) fileStore.nativeDir).listFiles());
        Collections.sort(nativeFiles, FILE_ORDER);
        all.addAll(nativeFiles);

        return all;
    }

    public NavigableSet listSessionIds() {
        // Names are sorted in ascending String order and then viewed in reverse, so "b" precedes
        // "a"; the result is a view backed by the TreeSet.
        return new TreeSet<>(FileStore.toList(((File) fileStore.sessionsDir).list())).descendingSet();
    }

    public void writeEvent(CrashEvent event, String sessionId, boolean high) {
        FileStore store = fileStore;
        SettingsProvider provider = sessionSettings;
        SessionSettings settings = provider.getSettings().sessionSettings;

        String json = CrashEventSerializer.JSON.encode(event);

        // The first event gets 0, so the parts handed to StringFormatter.concat are "event",
        // "0000000000" and, when high is set, "_"; counter 42 is padded to "0000000042".
        int counter = eventCounter.getAndIncrement();
        String fileName = StringFormatter.concat(
                "event",
                String.format(Locale.US, "%010d", counter),
                high ? "_" : ""
        );

        try {
            File eventFile = store.sessionFile(sessionId, fileName);
            writeFile(eventFile, json);
        } catch (IOException ex) {
            Log.w("FirebaseCrashlytics", "Could not persist event for session " + sessionId, ex);
        }

        File dir = new File((File) store.sessionsDir, sessionId);
        dir.mkdirs();

        EventFileFilter eventFilter = new EventFileFilter(1);
        List<File> files = FileStore.toList(dir.listFiles(eventFilter));
        Collections.sort(files, new FileComparator(4));

        // Drop the oldest event files beyond the per-session limit
        int count = files.size();
        // Example: with 10 event files and maxEvents 8, the first two in FileComparator(4) order
        // are removed and the loop stops at 8; at or below the limit nothing is removed.
        for (File f : files) {
            if (count <= settings.maxEvents) break;
            FileStore.removeFile(f);
            count--;
        }
    }
}
