package kd.bos.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in support, not a platform class: reads the host state that the platform would know from
 * the JSON file named by -Dstub.env. The file is read again on every call, so a change to it is
 * seen at once. No file gives an empty object.
 */
public final class StubEnv {

    private StubEnv() {
    }

    public static JSONObject get() {
        String file = System.getProperty("stub.env");
        if (file == null || file.isEmpty()) {
            return new JSONObject();
        }
        Path path = Paths.get(file);
        if (!Files.exists(path)) {
            return new JSONObject();
        }
        try {
            JSONObject env = JSON.parseObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
            return env == null ? new JSONObject() : env;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read host file " + file, e);
        }
    }

    /** One part of the host file, an empty object when it is missing. */
    public static JSONObject section(String name) {
        JSONObject part = get().getJSONObject(name);
        return part == null ? new JSONObject() : part;
    }

    /** One list of the host file, an empty list when it is missing. */
    public static JSONArray list(String name) {
        JSONArray part = get().getJSONArray(name);
        return part == null ? new JSONArray() : part;
    }
}
