package com.pelvotia.gamelib;

/*
 * AUTO-GENERATED FILE.  DO NOT MODIFY.
 *
 */
public final class R {
    public static final class drawable {
        /* The resource ID of the notification icon background. */
        public static final int notify_panel_notification_icon_bg=0x7f020001;
    }
    
    public static final class id {
        public static final int appIcon=0x7f070008;
        public static final int description=0x7f07000e;
        public static final int notificationLayout=0x7f070007;
        public static final int parentLayout=0x7f070000;
        public static final int progressAsFraction=0x7f070002;
        public static final int progressAsPercentage=0x7f070003;
        public static final int progress_bar=0x7f07000d;
        public static final int progress_bar_frame=0x7f07000c;
        public static final int progress_text=0x7f070009;
        public static final int skipText=0x7f070005;
        public static final int statusText=0x7f070001;
        public static final int subtitlesText=0x7f070006;
        public static final int time_remaining=0x7f07000b;
        public static final int title=0x7f07000a;
        public static final int videoView=0x7f070004;
    }
    
    public static final class layout {
        public static final int downloader_layout=0x7f030000;
        public static final int full_screen_video_layout=0x7f030001;
        public static final int status_bar_ongoing_event_progress_bar=0x7f030002;
        public static final int watermark_layout=0x7f030003;
    }
    
    public static final class raw {
        public static final int amazon_gc_prototype=0x7f040000;
    }
    
    public static final class string {
        public static final int app_name=0x7f060018;
        public static final int app_name_full=0x7f060019;
        public static final int billing_not_supported_message=0x7f06001b;
        public static final int billing_not_supported_title=0x7f06001a;
        public static final int billing_validation_failed_title=0x7f06001e;
        public static final int cancel_text=0x7f06002d;
        public static final int cannot_connect_message=0x7f06001d;
        public static final int cannot_connect_title=0x7f06001c;
        public static final int check_out_game=0x7f06002e;
        public static final int download_dialog_info=0x7f060033;
        public static final int download_text=0x7f06002c;
        public static final int exit_dialog_text=0x7f060031;
        public static final int exit_dialog_title_text=0x7f060032;
        public static final int game_experience=0x7f06002f;
        public static final int help_url=0x7f06001f;
        public static final int kilobytes_per_second=0x7f060014;
        public static final int learn_more=0x7f060020;
        public static final int menu_settings=0x7f060030;
        public static final int no_email_clients=0x7f060034;
        public static final int no_freespace_dialog_text=0x7f060035;
        public static final int no_freespace_dialog_title_text=0x7f060036;
        public static final int notification_download_complete=0x7f060000;
        public static final int notification_download_failed=0x7f060001;
        public static final int restarting_app=0x7f060037;
        public static final int screen_type=0x7f060017;
        public static final int state_completed=0x7f060007;
        public static final int state_connecting=0x7f060005;
        public static final int state_downloading=0x7f060006;
        public static final int state_failed=0x7f060013;
        public static final int state_failed_cancelled=0x7f060012;
        public static final int state_failed_fetching_url=0x7f060010;
        public static final int state_failed_sdcard_full=0x7f060011;
        public static final int state_failed_unlicensed=0x7f06000f;
        public static final int state_fetching_url=0x7f060004;
        public static final int state_idle=0x7f060003;
        public static final int state_paused_by_request=0x7f06000a;
        public static final int state_paused_network_setup_failure=0x7f060009;
        public static final int state_paused_network_unavailable=0x7f060008;
        public static final int state_paused_roaming=0x7f06000d;
        public static final int state_paused_sdcard_unavailable=0x7f06000e;
        public static final int state_paused_wifi_disabled=0x7f06000c;
        public static final int state_paused_wifi_unavailable=0x7f06000b;
        public static final int state_unknown=0x7f060002;
        public static final int text_button_cancel=0x7f06002a;
        public static final int text_button_cancel_verify=0x7f06002b;
        public static final int text_button_pause=0x7f060028;
        public static final int text_button_resume=0x7f060029;
        public static final int text_button_resume_cellular=0x7f060023;
        public static final int text_button_wifi_settings=0x7f060024;
        public static final int text_paused_cellular=0x7f060021;
        public static final int text_paused_cellular_2=0x7f060022;
        public static final int text_validation_complete=0x7f060026;
        public static final int text_validation_failed=0x7f060027;
        public static final int text_verifying_download=0x7f060025;
        public static final int time_remaining=0x7f060015;
        public static final int time_remaining_notification=0x7f060016;
    }
    
    public static final class style {
        public static final int ButtonBackground=0x7f050005;
        public static final int GCAlert=0x7f050001;
        public static final int GCOverlay=0x7f050000;
        public static final int NoAnimationFullScreen=0x7f050007;
        public static final int NotificationText=0x7f050002;
        public static final int NotificationTextSecondary=0x7f050006;
        public static final int NotificationTextShadow=0x7f050003;
        public static final int NotificationTitle=0x7f050004;
    }
}
