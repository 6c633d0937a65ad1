// Stand-in for the Pgyer feedback service: the title colours of its feedback dialog.
package com.pgyersdk.views;

public class PgyerDialog {
    private static String titleBackgroundColor = "#3F51B5";
    private static String titleTextColor = "#FFFFFF";

    public static void setDialogTitleBackgroundColor(String color) {
        titleBackgroundColor = color;
    }

    public static void setDialogTitleTextColor(String color) {
        titleTextColor = color;
    }

    public static String getDialogTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public static String getDialogTitleTextColor() {
        return titleTextColor;
    }
}
