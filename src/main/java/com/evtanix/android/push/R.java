package com.evtanix.android.push;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200a3;
    }
    public static final class id {
        public static final int start=0x7f090000;
        public static final int stop=0x7f090001;
        public static final int bind=0x7f090002;
        public static final int unbind=0x7f090003;
        public static final int addTag=0x7f090004;
        public static final int deltag=0x7f090005;
    }
    public static final class layout {
        public static final int activity_main=0x7f03000a;
    }
    public static final class string {
        public static final int addTag=0x7f080088;
        public static final int app_name=0x7f080075;
        public static final int bind=0x7f080086;
        public static final int delTag=0x7f080089;
        public static final int hello_world=0x7f080083;
        public static final int start=0x7f080084;
        public static final int stop=0x7f080085;
        public static final int unbind=0x7f080087;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b002a;
        /** Application theme.
         */
        public static final int AppTheme=0x7f0b002b;
    }
}
