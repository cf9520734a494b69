package com.welrotix.ttsproject;

/** Application-specific resources (ids, layouts, strings, etc.). */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f050021;
    public static int click_txt_color = 0x7f05002f;
    public static int white = 0x7f05024e;
  }

  public static final class dimen {
    private dimen() {}

    public static int fab_margin = 0x7f060092;
  }

  public static final class drawable {
    private drawable() {}

    public static int close1 = 0x7f07005f;
    public static int close2 = 0x7f070060;
    public static int ic_back_arrow = 0x7f070066;
    public static int ic_launcher = 0x7f070069;
    public static int launch = 0x7f070071;
  }

  public static final class id {
    private id() {}

    public static int FirstFragment = 0x7f080005;
    public static int SecondFragment = 0x7f08000d;
    public static int action_FirstFragment_to_SecondFragment = 0x7f080035;
    public static int action_SecondFragment_to_FirstFragment = 0x7f080036;
    /** “Agree” button in the policy dialog. */
    public static int agreeBtn = 0x7f08004b;
    public static int image_id = 0x7f0800dc;
    /** WebView that shows policy content. */
    public static int launch_WebView = 0x7f0800e7;
    /** Back button in the launch web page header. */
    public static int launch_backBtn = 0x7f0800e8;
    /** Root container for the policy web view layout. */
    public static int launch_con_node = 0x7f0800e9;
    /** Exit button in the launch web page header. */
    public static int launch_exitBtn = 0x7f0800ea;
    public static int launch_title = 0x7f0800eb;
    public static int launch_title_bar = 0x7f0800ec;
    public static int nav_graph = 0x7f080131;
    /** “Do not agree” button in the policy dialog. */
    public static int notAgreeBtn = 0x7f080142;
    public static int userArgTv = 0x7f0801dd;
    public static int web_view = 0x7f0801e7;
  }

  public static final class layout {
    private layout() {}

    public static int activity_launch = 0x7f0b001c;
    public static int activity_main = 0x7f0b001d;
    public static int dialog_privacy = 0x7f0b002e;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;
    public static int launch = 0x7f0c0001;
  }

  public static final class navigation {
    private navigation() {}

    public static int nav_graph = 0x7f0d0000;
  }

  public static final class string {
    private string() {}

    public static int action_settings = 0x7f0f001b;
    public static int app_name = 0x7f0f0020;
    public static int back = 0x7f0f0022;
    public static int close = 0x7f0f002a;
    public static int first_fragment_label = 0x7f0f002f;
    public static int next = 0x7f0f0086;
    public static int previous = 0x7f0f008c;
    public static int second_fragment_label = 0x7f0f008e;
    public static int title_activity_launch = 0x7f0f0090;
    /** URL of the privacy policy. */
    public static int url_private = 0x7f0f0091;
    /** URL of the service agreement. */
    public static int url_service = 0x7f0f0092;
    public static int user_content = 0x7f0f0093;
    public static int user_content_top = 0x7f0f0094;
    /** Display name of the privacy policy document. */
    public static int user_private = 0x7f0f0095;
    /** Display name of the service agreement document. */
    public static int user_service = 0x7f0f0096;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_TTSProject = 0x7f100073;
    public static int Theme_TTSProject = 0x7f10023e;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f120000;
    public static int data_extraction_rules = 0x7f120001;
    public static int tencent_file_paths = 0x7f120007;
  }
}
