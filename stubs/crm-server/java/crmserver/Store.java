/*
 * Parses a JSON object into in-memory tables (its array members) and other values. Lookups,
 * filters and deletes compare a field's primitive value as a string. Any table name asked for is
 * created empty, and an inserted row without an id gets one above the largest numeric id.
 */
package crmserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The CRM records in memory: tables (lists of JSON objects) plus any other top-level members of the data file. */
public class Store {
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, JsonElement> others = new LinkedHashMap<>();

    public Store(String dataJson) {
        JsonObject root = new JsonParser().parse(dataJson).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = table(e.getKey());
                for (JsonElement r : e.getValue().getAsJsonArray()) rows.add(r.getAsJsonObject());
            } else {
                others.put(e.getKey(), e.getValue());
            }
        }
    }

    public List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) tables.put(name, t = new ArrayList<>());
        return t;
    }

    /** A top-level member of the data file that is not a table (e.g. "initConfigInfo"), or null. */
    public JsonElement other(String name) {
        return others.get(name);
    }

    public JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) if (matches(row, field, value)) return row;
        return null;
    }

    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) if (matches(row, field, value)) out.add(row);
        return out;
    }

    public long nextId(String table) {
        long max = 0;
        for (JsonObject row : table(table)) {
            JsonElement id = row.get("id");
            if (id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber()) max = Math.max(max, id.getAsLong());
        }
        return max + 1;
    }

    public JsonObject insert(String table, JsonObject row) {
        if (!row.has("id") || row.get("id").isJsonNull()) row.addProperty("id", nextId(table));
        table(table).add(row);
        return row;
    }

    /** Deletes all rows whose field equals value; true if any went. */
    public boolean delete(String table, String field, String value) {
        boolean any = false;
        for (Iterator<JsonObject> it = table(table).iterator(); it.hasNext(); ) {
            if (matches(it.next(), field, value)) {
                it.remove();
                any = true;
            }
        }
        return any;
    }

    private static boolean matches(JsonObject row, String field, String value) {
        JsonElement v = row.get(field);
        return v != null && v.isJsonPrimitive() && v.getAsString().equals(value);
    }
}
