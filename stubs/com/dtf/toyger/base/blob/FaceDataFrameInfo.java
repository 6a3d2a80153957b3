// Stands in for the native face algorithm's frame info; only its action cache is used.
package com.dtf.toyger.base.blob;

public class FaceDataFrameInfo {
    public static String info_cache_bak = "";
}
