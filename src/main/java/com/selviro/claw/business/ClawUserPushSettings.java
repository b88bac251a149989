/*
 * Fetches or updates the account's server push flag through a business RPC. The work is posted to
 * the main looper, and the business and auth generations captured at call time are checked again
 * before the request and on the response. A result belonging to an old session is therefore
 * reported as an error. updatingGeneration, read and written only inside those posts, lets one
 * update run per business generation at a time.
 */
package com.selviro.claw.business;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.auth.ClawAuthManager;

import java.util.Objects;

/** Reads and updates the account's server push setting. */
public final class ClawUserPushSettings {

  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  private static Long updatingGeneration;

  private ClawUserPushSettings() {}

  public interface Callback {
    void complete(Boolean enabled, Throwable error);
  }

  /** Fetches the setting when {@code requestedState} is null, otherwise updates it. */
  public static void configure(Boolean requestedState, Callback callback) {
    // The callback is required because every outcome, including each failure, is reported through
    // it.
    Objects.requireNonNull(callback, "Callback is required");
    long businessGeneration = ClawBusinessManager.getGeneration();
    ClawAuthManager auth = ClawAuthManager.getInstance();
    long accountGeneration = auth.getGeneration();
    MAIN.post(() -> {
      if (businessGeneration != ClawBusinessManager.getGeneration()
          || !auth.isCurrent(accountGeneration)) {
        callback.complete(null, new ClawBusinessException("Business session changed"));
        return;
      }
      if (!auth.hasAccount()) {
        callback.complete(null, new ClawBusinessException("Sign in before configuring server push"));
        return;
      }
      JsonObject request = new JsonObject();
      String facade;
      if (requestedState == null) {
        facade = "rpcFetchNotificationsPushSetting";
      } else {
        // A second update in the same business generation fails at once instead of racing the
        // first; fetches are not limited.
        if (Objects.equals(updatingGeneration, businessGeneration)) {
          callback.complete(null, new ClawBusinessException("Server push configuration update is in progress"));
          return;
        }
        updatingGeneration = businessGeneration;
        JsonObject body = new JsonObject();
        body.addProperty("pushEnabled", requestedState);
        request.add("_requestBody", body);
        facade = "rpcUpdateNotificationsPushSetting";
      }
      ClawBusinessManager.rpc(
          facade,
          request.toString(),
          (response, error) -> MAIN.post(() -> {
            // The in-flight marker is cleared before the session check, but only while it still
            // holds this call's generation, so a late reply cannot clear a newer update's slot.
            if (requestedState != null
                && Objects.equals(updatingGeneration, businessGeneration)) {
              updatingGeneration = null;
            }
            if (businessGeneration != ClawBusinessManager.getGeneration()
                || !auth.isCurrent(accountGeneration)) {
              callback.complete(null, new ClawBusinessException("Business session changed"));
              return;
            }
            if (error != null) {
              callback.complete(null, error);
              return;
            }
            boolean enabled;
            try {
              JsonElement value = JsonParser.parseString(response).getAsJsonObject().get("pushEnabled");
              if (value == null || !value.isJsonPrimitive()
                  || !value.getAsJsonPrimitive().isBoolean()) {
                throw new ClawBusinessException("Invalid server push configuration response");
              }
              enabled = value.getAsBoolean();
              // An update succeeds only if the server echoes the requested value; requesting true
              // and receiving false reports an error.
              if (requestedState != null && requestedState != enabled) {
                throw new ClawBusinessException(
                    "Server did not confirm the requested push configuration");
              }
            } catch (ClawBusinessException | RuntimeException malformed) {
              callback.complete(null, malformed);
              return;
            }
            callback.complete(enabled, null);
          }));
    });
  }
}
