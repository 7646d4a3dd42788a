/*
 * Helpers for building SQL selection strings with ? placeholders, for reading numbers from text,
 * and for reading fields from event description JSON. None of them throws on bad input: text that
 * is not a number becomes 0, and a bad description becomes null, so callers must check for those
 * values.
 */
package cn.jpush.im.android.e;

import android.text.TextUtils;

import cn.jpush.im.android.tasks.JsonModels;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Collection;

public final class JsonUtil {
    public static String toWhereClause(String[] columns) {
        StringBuilder clause = new StringBuilder();
        for (String column : columns) {
            // Each column becomes "name=?", joined by AND with no leading separator; {"uid","gid"}
            // gives "uid=? AND gid=?", and an empty array gives "".
            clause.append(clause.length() == 0 ? "" : " AND ").append(column).append("=?");
        }
        return clause.toString();
    }

    public static String toInClause(String column, Collection<Long> ids) {
        return ids.isEmpty() ? "" : column + " IN (" + TextUtils.join(",", ids) + ")";
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // Null, empty, non-numeric and out-of-range text all end up here and read as 0.
            return 0;
        }
    }

    /** The new nickname in a member's nickname-change description {"nickname":...}, or null. */
    public static String parseNickname(String description) {
        try {
            JsonElement nickname = JsonParser.parseString(description).getAsJsonObject().get("nickname");
            return nickname == null ? null : nickname.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JsonModels.UpdateEntity parseUpdateEntity(String description) {
        return ExtrasSerializer.fromJson(description, JsonModels.UpdateEntity.class);
    }
}
