package pl.wp.android.tools;

public final class R {
    public static final class drawable {
        public static final int border = 0x7f020076;
        public static final int share_icon_facebook = 0x7f020277;
    }

    public static final class layout {
        public static final int cell_complex = 0x7f040031;
        public static final int cell_simpletext = 0x7f04005c;
        public static final int cell_swipe_default = 0x7f04005e;
        public static final int fragment_advert_common_banner = 0x7f040089;
        public static final int simple_icon_list_item = 0x7f0400cd;
    }

    public static final class dimen {
        public static final int default_advertise_height = 0x7f0a00a1;
    }

    public static final class string {
        public static final int app_name = 0x7f0900fd;
        public static final int wpshare_dialog_title = 0x7f09010b;
        public static final int wpshare_error_dialog_close = 0x7f09010c;
        public static final int wpshare_error_dialog_title = 0x7f09010d;
        public static final int wpshare_error_msg_login_failed = 0x7f09010e;
        public static final int wpshare_item_email = 0x7f09010f;
        public static final int wpshare_item_facebook = 0x7f090110;
        public static final int wpshare_item_sms = 0x7f090111;
    }

    public static final class id {
        public static final int cell_advert_common_id = 0x7f100011;
        public static final int cell_banner_admob = 0x7f100191;
        public static final int cell_banner_sas = 0x7f100192;
        public static final int cell_checkbox;
        public static final int cell_image;
        public static final int cell_imagebutton;
        public static final int cell_progressbar;
        public static final int cell_swipe = 0x7f100159;
        public static final int cell_text;
        public static final int list_item_icon = 0x7f100246;
        public static final int list_item_text = 0x7f100247;

        static {
            cell_checkbox = 0x7f100101;
            cell_image = 0x7f1000fc;
            cell_imagebutton = 0x7f100103;
            cell_progressbar = 0x7f100104;
            cell_text = 0x7f100102;
        }
    }
}
