package org.cocos2dx.lib;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int done = 2131886223;
        public static final int go = 2131886250;
        public static final int next = 2131886286;
        public static final int search = 2131886305;
        public static final int send = 2131886307;
    }
}
