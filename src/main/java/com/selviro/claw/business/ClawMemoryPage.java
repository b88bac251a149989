/*
 * Parses one page of a cursor-paginated memory list and rejects pages that break the paging
 * contract. A page with hasMore must carry a new, non-empty cursor and at least one item, and a
 * final page must carry no cursor.
 */
package com.selviro.claw.business;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ClawMemoryPage {

  public final List<JsonObject> items;
  public final String nextCursor;
  public final boolean hasMore;

  private ClawMemoryPage(List<JsonObject> items, String nextCursor, boolean hasMore) {
    this.items = Collections.unmodifiableList(items);
    this.nextCursor = nextCursor;
    this.hasMore = hasMore;
  }

  /**
   * Each contract breach throws IllegalArgumentException; malformed JSON instead fails inside
   * Gson's parsing or casting with its own runtime exception.
   */
  public static ClawMemoryPage parse(String response, String requestCursor) {
    JsonObject page = JsonParser.parseString(response).getAsJsonObject();
    if (!page.has("list") || !page.get("list").isJsonArray() || !page.has("hasMore")
        || !page.get("hasMore").isJsonPrimitive()
        || !page.getAsJsonPrimitive("hasMore").isBoolean()) {
      throw new IllegalArgumentException("Invalid memory page");
    }
    boolean hasMore = page.get("hasMore").getAsBoolean();
    String nextCursor = page.has("nextCursor") && !page.get("nextCursor").isJsonNull()
        ? page.get("nextCursor").getAsString()
        : null;
    // The cursor must differ from requestCursor, so a server answering cursor "a" with hasMore
    // true and nextCursor "a" is rejected rather than being re-requested forever.
    if (hasMore && (nextCursor == null || nextCursor.isEmpty() || nextCursor.equals(requestCursor))) {
      throw new IllegalArgumentException("Cursor did not advance");
    }
    if (!hasMore && nextCursor != null) {
      throw new IllegalArgumentException("Unexpected terminal cursor");
    }
    List<JsonObject> items = new ArrayList<>();
    Set<String> identities = new HashSet<>();
    for (JsonElement element : page.getAsJsonArray("list")) {
      JsonObject memory = element.getAsJsonObject();
      // Every item needs a non-empty memoryId that is unique within this page; a false result from
      // Set.add marks a duplicate.
      if (!memory.has("memoryId") || memory.get("memoryId").isJsonNull()
          || memory.get("memoryId").getAsString().isEmpty()
          || !identities.add(memory.get("memoryId").getAsString())) {
        throw new IllegalArgumentException("Invalid memory identity");
      }
      items.add(memory);
    }
    if (hasMore && items.isEmpty()) throw new IllegalArgumentException("Empty nonterminal page");
    return new ClawMemoryPage(items, nextCursor, hasMore);
  }
}
