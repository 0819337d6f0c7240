package apiserver;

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
import java.util.UUID;

/**
 * The API replacement's data: named collections of JSON rows, seeded from JSON files on the
 * classpath beside this class (each file an object of collection name to rows), plus the live
 * tokens, the SMS codes it has sent and the uploaded files.
 */
public class Store {

    private final Map<String, JSONArray> collections = new HashMap<>();
    /** token to user_id; a login replaces the user's previous token, which then is stale. */
    public final Map<String, String> tokens = new HashMap<>();
    /** phone to the last code sent to it (the SMS gateway's part). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** file name to content, served under /files/. */
    public final Map<String, byte[]> files = new HashMap<>();

    /** Adds the collections of a seed file in this package, e.g. "user.json". */
    public void load(String resource) {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            JSONObject seed = JSON.parseObject(new String(ApiServer.readAll(in), StandardCharsets.UTF_8));
            for (String name : seed.keySet()) {
                list(name).addAll(seed.getJSONArray(name));
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("seed " + resource, e);
        }
    }

    public JSONArray list(String name) {
        JSONArray rows = collections.get(name);
        if (rows == null) {
            rows = new JSONArray();
            collections.put(name, rows);
        }
        return rows;
    }

    /** Rows whose key has the given value (compared as text). */
    public List<JSONObject> where(String name, String key, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < list(name).size(); i++) {
            JSONObject row = list(name).getJSONObject(i);
            if (String.valueOf(value).equals(row.getString(key))) {
                found.add(row);
            }
        }
        return found;
    }

    public JSONObject find(String name, String key, Object value) {
        List<JSONObject> found = where(name, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds a row with the next numeric id under idKey and returns it. */
    public JSONObject insert(String name, String idKey, JSONObject row) {
        long max = 0;
        for (int i = 0; i < list(name).size(); i++) {
            max = Math.max(max, list(name).getJSONObject(i).getLongValue(idKey));
        }
        row.put(idKey, String.valueOf(max + 1));
        list(name).add(row);
        return row;
    }

    /** The rows after the one whose idKey is lastId (all from the start when lastId is empty). */
    public static List<JSONObject> page(List<JSONObject> rows, String idKey, String lastId, int size) {
        int from = 0;
        if (lastId != null && !lastId.isEmpty() && !lastId.equals("0")) {
            for (int i = 0; i < rows.size(); i++) {
                if (lastId.equals(rows.get(i).getString(idKey))) {
                    from = i + 1;
                }
            }
        }
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    public JSONObject userByToken(String token) {
        String userId = tokens.get(token);
        return userId == null ? null : find("users", "user_id", userId);
    }

    /** A new token for the user; the user's earlier tokens become stale. */
    public String issueToken(JSONObject user) {
        tokens.values().remove(user.getString("user_id"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("user_id"));
        return token;
    }
}
