package com.galvonex.networksdk;

/**
 * The SDK's resource ids, as named by its exception classes.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class string {
        public static final int file_not_found = R.string.file_not_found;
        public static final int ext_269 = R.string.ext_269;
        public static final int ext_270 = R.string.ext_270;
        public static final int ext_271 = R.string.ext_271;

        private string() {
        }
    }
}
