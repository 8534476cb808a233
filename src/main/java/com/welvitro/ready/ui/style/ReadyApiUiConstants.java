package com.welvitro.ready.ui.style;

/**
 * Formats that the screens share.
 */
public class ReadyApiUiConstants {
    public static final String DATE_LOCAL_PATTERN = "yyyy-MM-dd";
    public static final String TIME_LOCAL_PATTERN = "HH:mm:ss";
    public static final String TIME_SHORT_LOCAL_PATTERN = "HH:mm";
}
