package kd.bos.eye.api.mq;

import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * Small helpers of the MQ monitor tests: the mq.server setting of a broker, the topics of a reply,
 * temp-dir removal.
 */
final class MqTestSupport {

    private MqTestSupport() {
    }

    /** Points mq.server at a broker on 127.0.0.1; extra is more Properties lines. */
    static void useServer(String type, int port, String vhost, String extra) {
        // This is Properties text with one key=value per line. extra is appended after vhost and
        // may be empty.
        System.setProperty("mq.server", "type=" + type + "\nhost=127.0.0.1\nport=" + port + "\nvhost=" + vhost + "\n" + extra);
    }

    static Set<String> topics(JSONArray items) {
        Set<String> topics = new TreeSet<>();
        items.forEach(item -> topics.add(((com.alibaba.fastjson.JSONObject) item).getString("topic")));
        return topics;
    }

    static void deleteTree(Path dir) throws IOException {
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order deletes files before their directories. A false from File.delete is
            // ignored, so leftovers stay silently.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
