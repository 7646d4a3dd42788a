package com.google.gson.jpush;

/** Stand-in for the repackaged Gson's JsonObject: hands on to com.google.gson.JsonObject. */
public final class JsonObject extends JsonElement {
    JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    public boolean has(String name) {
        return ((com.google.gson.JsonObject) element).has(name);
    }

    public JsonPrimitive getAsJsonPrimitive(String name) {
        // A missing member gives a wrapper around null here, unlike Gson, which returns null.
        return new JsonPrimitive(((com.google.gson.JsonObject) element).getAsJsonPrimitive(name));
    }
}
