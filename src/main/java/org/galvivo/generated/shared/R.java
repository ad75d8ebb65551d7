package org.galvivo.generated.shared;

public final class R {
    private R() {}

    public static final class xml {
        public static final int hive_backup_rules = 0x7f110001;
        public static final int hive_network_security_config = 0x7f110002;

        private xml() {}
    }

    public static final class drawable {
        public static final int notify = 0x7f0700c8;

        private drawable() {}
    }
}
