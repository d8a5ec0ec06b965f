package jp.rc.socialconnector;

public final class R {

    private R() {
    }

    public static final class xml {

        private xml() {
        }

        public static final int filepaths = 2132082689;

        public static final int network_security_config = 2132082691;
    }
}
