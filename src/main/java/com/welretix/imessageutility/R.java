package com.welretix.imessageutility;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int ic_launcher = 0x7f080105;
    public static final int icon = 0x7f08010c;

    private drawable() {}
  }

  public static final class id {
    public static final int center = 0x7f090081;
    public static final int none = 0x7f090122;
    public static final int normal = 0x7f090123;
    public static final int radio = 0x7f09013b;
    public static final int text = 0x7f090183;
    public static final int text2 = 0x7f090184;
    public static final int wrap_content = 0x7f0901cc;

    private id() {}
  }

  public static final class integer {
    public static final int google_play_services_version = 0x7f0a000d;

    private integer() {}
  }

  public static final class string {
    public static final int app_name = 0x7f0e003a;
    public static final int bitmap_upload_fail_wait_retry = 0x7f0e003e;
    public static final int common_google_play_services_unknown_issue = 0x7f0e0053;
    public static final int fcm_fallback_notification_channel_label = 0x7f0e0082;

    public static final int chairman_account = 0x7f0e004a;
    public static final int chairman_nick_name = 0x7f0e004b;
	
	public static final int download_fail = 0x7f0e006e;
	public static final int delete_fail = 0x7f0e0063;
	public static final int database_insert_error = 0x7f0e005e;
	
	public static final int network_error = 0x7f0e00c8;
	public static final int unknown_error = 0x7f0e0119;
	public static final int network_not_connected = 0x7f0e00ca;
	
    private string() {}
  }

  public static final class style {
    public static final int AppBaseTheme = 0x7f0f0009;

    public static final int AppTheme = 0x7f0f000a;

    private style() {}
  }
}
