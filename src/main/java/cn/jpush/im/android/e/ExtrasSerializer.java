package cn.jpush.im.android.e;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.google.gson.jpush.JsonElement;

import java.lang.reflect.Type;

/** Turns the client's records to JSON and back. */
public final class ExtrasSerializer {
    private static final String TAG = "ExtrasSerializer";
    /**
     * Fields typed as this package's JsonElement, or a subtype of it, are built by wrapping the
     * tree Gson already parsed instead of by reflection over their fields.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(JsonElement.class, new JsonDeserializer<JsonElement>() {
                @Override
                public JsonElement deserialize(com.google.gson.JsonElement json, Type type,
                        JsonDeserializationContext context) {
                    return JsonElement.wrap(json);
                }
            }).create();

    public static String serialize(Object value) {
        return GSON.toJson(value);
    }

    /** The object a JSON text holds, or null when there is none or the text is no such JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.warn(TAG, "not a " + type.getSimpleName() + ": " + json);
            return null;
        }
    }
}
