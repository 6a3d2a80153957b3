/*
 * Groups string constants in holders that cannot be instantiated. CodeConstants lists the codes a
 * finishing face screen returns, and the tests read them back from the result intent.
 */
package com.alrodor.identity.platform;

public final class IdentityConst {
    private IdentityConst() {
    }

    /** Error codes the face screen finishes with. */
    public static final class CodeConstants {
        public static final String CODE_ERROR_CAMERA_NO_FOUND = "Z1001";
        public static final String CODE_ERROR_CAMERA_OPEN_ERROR = "Z1002";
        public static final String CODE_ERROR_CAMERA_STREAM_ERROR = "Z1003";
        public static final String CODE_TOYGER_MODEL_LOAD_ERROR = "Z1004";
        public static final String CODE_TOYGER_LIVENESS_ERROR = "Z1005";
        public static final String CODE_INIT_TOYGER_ERROR = "Z1006";

        private CodeConstants() {
        }
    }
}
