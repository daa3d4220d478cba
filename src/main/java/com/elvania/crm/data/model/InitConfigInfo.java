package com.elvania.crm.data.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * Start-up configuration from the server; kept as JSON under INIT_CONFIG_INFO, every field as the
 * server sent it.
 */
@JsonAdapter(InitConfigInfo.Json.class)
public class InitConfigInfo {

    private final JsonElement json;

    InitConfigInfo(JsonElement json) {
        this.json = json;
    }

    /** Reads and writes the config as the JSON it came as. */
    static class Json implements JsonSerializer<InitConfigInfo>, JsonDeserializer<InitConfigInfo> {
        @Override
        public InitConfigInfo deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            return new InitConfigInfo(json);
        }

        @Override
        public JsonElement serialize(InitConfigInfo config, Type type, JsonSerializationContext context) {
            return config.json;
        }
    }
}
