package com.bytedance.ad.sdk.ad_mediation_sdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorRes;

        static {
            colorRes = 2131034347;
        }

        private color() {
        }
    }
    
    public static final class id {
        public static final int view_7f08027e;
        public static final int view_7f08027f;
        public static final int view_7f080280 = 2131231360;
        public static final int view_7f080281;
        public static final int view_7f080282;
        public static final int view_7f080283;

        static {
            view_7f08027e = 2131231358;
            view_7f08027f = 2131231359;
            view_7f080281 = 2131231361;
            view_7f080282 = 2131231362;
            view_7f080283 = 2131231363;
        }

        private id() {
        }
    }
    
    public static final class string {
        public static final int text_7f0f0021;
        public static final int text_7f0f00e9 = 2131689705;
        public static final int text_7f0f00ea = 2131689706;
        public static final int text_7f0f00eb = 2131689707;
        public static final int text_7f0f00ec = 2131689708;
        public static final int text_7f0f00ed = 2131689709;
        public static final int text_7f0f00ee = 2131689710;
        public static final int text_7f0f00ef = 2131689711;
        public static final int text_7f0f00f0 = 2131689712;
        public static final int text_7f0f00f1 = 2131689713;
        public static final int text_7f0f00f2 = 2131689714;
        public static final int text_7f0f00f3 = 2131689715;
        public static final int text_7f0f00f4 = 2131689716;

        static {
            text_7f0f0021 = 2131689505;
        }

        private string() {
        }
    }
    
}
