/*
 * Rewrites a JSON request so that its user identity is the signed user id. user_id is set,
 * overwriting any existing value, and a camelCase userId is removed. A missing id throws
 * IllegalArgumentException, and requestJson must be a JSON object or Gson throws.
 */
package com.selviro.claw.elait;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class ElaitRpcIdentity {
    static String bind(String requestJson, String signedUserId) {
        if (signedUserId == null || signedUserId.isEmpty()) {
            throw new IllegalArgumentException("Missing signed user_id");
        }
        JsonObject request = JsonParser.parseString(requestJson).getAsJsonObject();
        request.addProperty("user_id", signedUserId);
        request.remove("userId");
        return request.toString();
    }
}
