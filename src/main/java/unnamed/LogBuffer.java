/*
 * A single process-wide instance records each added string as a NamedTimestamp in a list that
 * grows without limit and keeps insertion order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory buffer of log entries
 */
public class LogBuffer {
    private static LogBuffer instance = new LogBuffer();
    List<NamedTimestamp> entries = new ArrayList<>();

    private LogBuffer() {
    }

    public static LogBuffer getInstance() {
        return instance;
    }

    public void addEntry(String entry) {
        entries.add(new NamedTimestamp(entry));
    }
}
