package com.norlevo.third_weixinsdk;

public final class R {

    public static final class string {
        public static final int app_name = 2131689503;
        public static final int errcode_cancel = 2131689520;
        public static final int errcode_deny = 2131689521;
        public static final int errcode_success = 2131689522;
        public static final int errcode_unknown = 2131689523;
        public static final int errcode_unsupported = 2131689524;
    }
}
