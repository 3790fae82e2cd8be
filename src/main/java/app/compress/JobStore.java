/*
 * Stores two lists of JSON objects, sources and history, each as one object per line in its own
 * file under the app's files folder. Every change reads the whole file, edits the list in memory
 * and writes the file again. All public methods are synchronized on the store, so these
 * read-modify-write steps don't interleave within one instance.
 */
package app.compress;

import android.content.Context;

import app.debug.MediaUtilsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

/** Keeps the imported sources and the finished outputs (history) as JSON lines in the files folder. */
public final class JobStore {

    public final File sourcesFile;
    public final File historyFile;

    public JobStore(Context context) {
        this.sourcesFile = new File(context.getFilesDir(), "sources.jsonl");
        this.historyFile = new File(context.getFilesDir(), "history.jsonl");
    }

    public synchronized List<JSONObject> sources() throws Exception {
        return read(sourcesFile);
    }

    public synchronized List<JSONObject> history() throws Exception {
        return read(historyFile);
    }

    public synchronized JSONObject getSource(String id) throws Exception {
        return find(read(sourcesFile), id);
    }

    /** The history entry with this id, or null. */
    public synchronized JSONObject getEntry(String id) {
        // An unreadable file or a malformed line gives null here instead of an exception.
        try {
            return find(read(historyFile), id);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void saveSource(JSONObject source) throws Exception {
        put(sourcesFile, source);
    }

    /** Adds a history entry, replacing one with the same id. */
    public synchronized void save(JSONObject entry) throws Exception {
        put(historyFile, entry);
    }

    public synchronized void delete(String id) throws Exception {
        List<JSONObject> entries = read(historyFile);
        CollectionsKt.removeAll(entries, new JobIdMatcher(new JSONObject().put("id", id), 1));
        write(historyFile, entries);
    }

    /**
     * Any entry with the same id is removed first and the new one appended, so a replaced entry
     * moves to the end of the file.
     */
    private static void put(File file, JSONObject entry) throws Exception {
        List<JSONObject> entries = read(file);
        CollectionsKt.removeAll(entries, new JobIdMatcher(entry, 0));
        entries.add(entry);
        write(file, entries);
    }

    private static JSONObject find(List<JSONObject> entries, String id) throws Exception {
        return (JSONObject) CollectionsKt.firstOrNull(entries, new JobIdMatcher(new JSONObject().put("id", id), 0));
    }

    private static List<JSONObject> read(File file) throws Exception {
        ArrayList<JSONObject> entries = new ArrayList<>();
        // A file that doesn't exist yet reads as an empty list.
        if (!file.isFile()) return entries;
        for (Object line : MediaUtilsKt.readLines(file)) {
            // Blank lines are skipped, and a malformed line throws and fails the whole read.
            if (!((String) line).trim().isEmpty()) entries.add(new JSONObject((String) line));
        }
        return entries;
    }

    private static void write(File file, List<JSONObject> entries) throws Exception {
        StringBuilder text = new StringBuilder();
        // org.json writes each object without line breaks and escapes newlines inside strings, so
        // every entry stays on exactly one line.
        for (JSONObject entry : entries) text.append(entry).append('\n');
        file.getParentFile().mkdirs();
        MediaUtilsKt.writeText(file, text.toString());
    }
}
