package ssh.project.metrorex;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int left_in=0x7f040000;
        public static final int left_out=0x7f040001;
        public static final int right_in=0x7f040002;
        public static final int right_out=0x7f040003;
        public static final int scale_in=0x7f040004;
        public static final int scale_out=0x7f040005;
        public static final int translate_text=0x7f040006;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f050002;
        public static final int padding_medium=0x7f050001;
        public static final int padding_small=0x7f050000;
    }
    public static final class drawable {
        public static final int application_image=0x7f020000;
        public static final int arrow=0x7f020001;
        public static final int change_white=0x7f020002;
        public static final int checkmark=0x7f020003;
        public static final int chnage_black=0x7f020004;
        public static final int directions_black=0x7f020005;
        public static final int directions_white=0x7f020006;
        public static final int finish_flag=0x7f020007;
        public static final int harta_metrou=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int location=0x7f02000a;
        public static final int location_blue=0x7f02000b;
        public static final int location_green=0x7f02000c;
        public static final int location_orange=0x7f02000d;
        public static final int location_red=0x7f02000e;
        public static final int location_settings_black=0x7f02000f;
        public static final int location_settings_white=0x7f020010;
        public static final int logo_metrorex=0x7f020011;
        public static final int logo_ssh=0x7f020012;
        public static final int logo_tourpipe=0x7f020013;
        public static final int pin_blue=0x7f020014;
        public static final int pin_green=0x7f020015;
        public static final int pin_orange=0x7f020016;
        public static final int pin_red=0x7f020017;
        public static final int rabbit_black=0x7f020018;
        public static final int rabbit_white=0x7f020019;
        public static final int settings=0x7f02001a;
        public static final int snail_black=0x7f02001b;
        public static final int snail_white=0x7f02001c;
        public static final int time_black=0x7f02001d;
        public static final int time_white=0x7f02001e;
        public static final int two_way_black=0x7f02001f;
        public static final int two_way_white=0x7f020020;
        public static final int white=0x7f020021;
    }
    public static final class id {
        public static final int WebView=0x7f080000;
        public static final int atHour=0x7f08002d;
        public static final int content_layout=0x7f080029;
        public static final int current_time=0x7f080023;
        public static final int direction=0x7f08002b;
        public static final int directions_layout=0x7f080001;
        public static final int footer_layout=0x7f080030;
        public static final int galleryLayout=0x7f08001e;
        public static final int header_layout=0x7f080022;
        public static final int imgDirections=0x7f080015;
        public static final int imgLocation=0x7f080016;
        public static final int imgLogo1=0x7f080018;
        public static final int imgLogo2=0x7f080019;
        public static final int imgLogo3=0x7f08001b;
        public static final int imgOrientation=0x7f08003a;
        public static final int imgPath=0x7f08001c;
        public static final int imgPin1=0x7f080004;
        public static final int imgPin2=0x7f080006;
        public static final int imgPin3=0x7f080008;
        public static final int imgPin4=0x7f08000a;
        public static final int imgSettings=0x7f080013;
        public static final int imgTwoWay=0x7f080014;
        public static final int img_settings_layout=0x7f080012;
        public static final int info=0x7f080031;
        public static final int legend_layout=0x7f080002;
        public static final int lines_layout=0x7f080034;
        public static final int listPath=0x7f08000e;
        public static final int listProgram=0x7f080020;
        public static final int logo_layout=0x7f080017;
        public static final int main_settings_layout=0x7f080010;
        public static final int path_layout=0x7f08000c;
        public static final int peron=0x7f080028;
        public static final int settings_layout=0x7f08000f;
        public static final int settings_list=0x7f080011;
        public static final int station=0x7f080026;
        public static final int station_dest=0x7f08002c;
        public static final int station_dest_layout=0x7f08002a;
        public static final int station_layout=0x7f080025;
        public static final int time=0x7f08002f;
        public static final int txtDistance=0x7f080039;
        public static final int txtInfo=0x7f08001f;
        public static final int txtInfo1=0x7f08001d;
        public static final int txtLegend=0x7f080003;
        public static final int txtLogo=0x7f08001a;
        public static final int txtM1=0x7f080035;
        public static final int txtM2=0x7f080036;
        public static final int txtM3=0x7f080037;
        public static final int txtM4=0x7f080038;
        public static final int txtPath=0x7f08000d;
        public static final int txtPin1=0x7f080005;
        public static final int txtPin2=0x7f080007;
        public static final int txtPin3=0x7f080009;
        public static final int txtPin4=0x7f08000b;
        public static final int txtSettingsTitle=0x7f080021;
        public static final int txtStationTime=0x7f080033;
        public static final int txtStationTitle=0x7f080032;
        public static final int verticalLine=0x7f08002e;
        public static final int verticalLineHeader=0x7f080027;
        public static final int verticalLineTime=0x7f080024;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int child_item=0x7f030001;
        public static final int gallery_info=0x7f030002;
        public static final int group_item=0x7f030003;
        public static final int program_layout=0x7f030004;
        public static final int select_station_item=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AnimationPopupLeft=0x7f070002;
        public static final int AnimationPopupRight=0x7f070001;
        public static final int AnimationPopupScale=0x7f070003;
        public static final int AppTheme=0x7f070000;
    }
}
