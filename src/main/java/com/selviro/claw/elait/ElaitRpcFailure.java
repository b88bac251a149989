/*
 * Converts RPC failures into ClawBusinessException where it can. ELServerResponse failures carry a
 * JSON body in their message, which is parsed for the code, the result code and the message. Other
 * ELError failures are mapped from their SDK codes. Bodies that cannot be parsed, and failures of
 * any other type, are returned unchanged.
 */
package com.selviro.claw.elait;

import com.calrira.business.ELError;
import com.calrira.business.ELServerResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.selviro.claw.business.ClawBusinessException;

final class ElaitRpcFailure {
    private ElaitRpcFailure() {}

    static Throwable normalize(Throwable failure) {
        if (failure instanceof ELServerResponse) {
            return serverResponse(failure);
        }
        if (failure instanceof ELError) {
            ELError sdkFailure = (ELError) failure;
            // Uses the SDK code, and falls back to the HTTP code when the SDK code is 0.
            int businessCode = sdkFailure.getCode() == 0 ? sdkFailure.getHttpCode() : sdkFailure.getCode();
            return new ClawBusinessException(businessCode, sdkFailure.getErrorCode(),
                    sdkFailure.getMessage(), sdkFailure);
        }
        return failure;
    }

    private static Throwable serverResponse(Throwable failure) {
        String body = failure.getMessage();
        // A null, malformed or non-object body leaves the original failure as is.
        if (body == null) return failure;
        final JsonElement root;
        try {
            root = JsonParser.parseString(body);
        } catch (JsonParseException malformed) {
            return failure;
        }
        if (!root.isJsonObject()) return failure;
        JsonObject object = root.getAsJsonObject();
        // errorCode is preferred, and resultCode is used only when errorCode is missing or blank.
        String resultCode = text(object, "errorCode").trim();
        if (resultCode.isEmpty()) resultCode = text(object, "resultCode").trim();
        // An empty or missing message falls back to the whole response body.
        String message = text(object, "message");
        return new ClawBusinessException(
                errorCode(object),
                resultCode,
                message.isEmpty() ? body : message,
                failure);
    }

    private static int errorCode(JsonObject object) {
        final int businessCode;
        try {
            businessCode = Integer.parseInt(text(object, "code").trim());
        } catch (NumberFormatException malformedCode) {
            return 0;
        }
        // A missing or non-numeric code gives 0, and 200 or 202 become -2 so a success status is
        // not reported as the failure code; for example "404" gives 404.
        return businessCode == 200 || businessCode == 202
                ? -2 : businessCode;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        // Missing, null-valued or non-primitive fields read as an empty string.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }
}
