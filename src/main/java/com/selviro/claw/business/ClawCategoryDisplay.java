/*
 * Picks a display label for a category, preferring a non-blank custom name for the custom code,
 * then the server label, the cached label, the code, and finally a fixed default.
 */
package com.selviro.claw.business;

public final class ClawCategoryDisplay {

  private ClawCategoryDisplay() {}

  public static String label(String code, String customName, String serverLabel, String cachedLabel) {
    if ("custom".equals(code) && present(customName)) return customName;
    if (present(serverLabel)) return serverLabel;
    if (present(cachedLabel)) return cachedLabel;
    if (present(code)) return code;
    return "自定义";
  }

  private static boolean present(String value) {
    return value != null && !value.trim().isEmpty();
  }
}
