package com.mpaas.control;

public final class R {
  private R() {
  }
  public static final class string {
    private string() {
    }
    public static int license_tip_illegal = 0x7f1203b7;
    public static int license_tip_illegal_overdue = 0x7f1203b8;
    public static int license_tip_illegal_properties = 0x7f1203b9;
    public static int license_tip_illegal_success = 0x7f1203ba;
    public static int license_tip_illegal_trial = 0x7f1203bb;
    public static int license_tip_illegal_version = 0x7f1203bc;
  }
}
