package com.google.gson.jpush;

/** Stand-in for the repackaged Gson's JsonPrimitive: hands on to com.google.gson.JsonPrimitive. */
public final class JsonPrimitive extends JsonElement {
    JsonPrimitive(com.google.gson.JsonPrimitive primitive) {
        super(primitive);
    }

    public long getAsLong() {
        return element.getAsLong();
    }
}
