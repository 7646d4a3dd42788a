package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The backend stand-in's data: tables of JSON rows, each loaded on first use from the seed file
 * `seed/<table>.json` on the classpath (an empty table when there is none), then changed in memory.
 */
public class Db {
    private final Map<String, JSONArray> tables = new HashMap<>();

    public synchronized JSONArray table(String name) {
        return tables.computeIfAbsent(name, n -> {
            try (InputStream in = Db.class.getResourceAsStream("/seed/" + n + ".json")) {
                return in == null ? new JSONArray() : JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The rows whose fields equal the given values (pairs of field name and value). */
    public List<JSONObject> where(String table, Object... pairs) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < table(table).size(); i++) {
            JSONObject row = table(table).getJSONObject(i);
            boolean match = true;
            for (int p = 0; p < pairs.length; p += 2) {
                match &= Objects.equals(String.valueOf(row.get(pairs[p])), String.valueOf(pairs[p + 1]));
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    public JSONObject find(String table, Object... pairs) {
        List<JSONObject> rows = where(table, pairs);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row with the next numeric id (as a string), and answers it. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        int max = 0;
        for (int i = 0; i < table(table).size(); i++) {
            max = Math.max(max, Integer.parseInt(table(table).getJSONObject(i).getString("id")));
        }
        row.put("id", String.valueOf(max + 1));
        table(table).add(row);
        return row;
    }
}
