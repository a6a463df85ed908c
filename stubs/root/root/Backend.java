// Stand-in for the server behind the backend library `root` (gomobile), which can't be had here.
// Its data lives in one folder, named by the system property "root.data" or the environment
// variable ROOT_DATA, else <app files>/root: config.json is the config it serves; feedback,
// reports and diagnostic reports are appended there, one JSON object a line.
package root;

import android.app.ActivityThread;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;

final class Backend {
    private Backend() {}

    static File dir() {
        String path = System.getProperty("root.data");
        if (path == null) path = System.getenv("ROOT_DATA");
        File dir = path != null ? new File(path) : new File(ActivityThread.currentApplication().getFilesDir(), "root");
        dir.mkdirs();
        return dir;
    }

    static File file(String name) {
        return new File(dir(), name);
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static synchronized void append(String name, String line) throws IOException {
        try (Writer writer = new FileWriter(file(name), StandardCharsets.UTF_8, true)) {
            writer.write(line);
            writer.write('\n');
        }
    }

    static String now() {
        return Instant.now().toString();
    }
}
