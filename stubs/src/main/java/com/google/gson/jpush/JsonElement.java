package com.google.gson.jpush;

/**
 * Stand-in for the messaging library's repackaged Gson tree (com.google.gson.jpush): each element hands on
 * to the served Gson's own element.
 */
public class JsonElement {
    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    public static JsonElement wrap(com.google.gson.JsonElement element) {
        if (element.isJsonObject()) {
            return new JsonObject(element.getAsJsonObject());
        }
        return element.isJsonPrimitive() ? new JsonPrimitive(element.getAsJsonPrimitive()) : new JsonElement(element);
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
