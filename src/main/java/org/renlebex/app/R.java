package org.renlebex.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int dnvm_gold = 0x7f03000f;

    public static int dnvm_maroon = 0x7f030010;

    public static int ic_launcher_background = 0x7f030011;

    public static int white = 0x7f030016;
  }

  public static final class drawable {
    private drawable() {}

    public static int dnvm_launcher_foreground = 0x7f050013;

    public static int dnvm_logo = 0x7f050014;

    public static int ic_launcher_background = 0x7f05001d;

    public static int ic_launcher_foreground = 0x7f05001e;

    public static int ic_notification = 0x7f05001f;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f090000;

    public static int ic_launcher_round = 0x7f090001;
  }

  public static final class string {
    private string() {}

    public static int gcm_defaultSenderId = 0x7f0b0020;

    public static int google_api_key = 0x7f0b0021;

    public static int google_app_id = 0x7f0b0022;

    public static int google_crash_reporting_api_key = 0x7f0b0023;

    public static int google_storage_bucket = 0x7f0b0024;

    public static int project_id = 0x7f0b0062;
  }

  public static final class style {
    private style() {}

    public static int Theme_DNVM = 0x7f0c000a;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 0x7f0e0000;
  }
}
