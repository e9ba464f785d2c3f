package com.calroro.maclauncher.model.firebase;

/**
 * One entry of a market section in the Remote Config value "appMarket2". Images are file names
 * under the section's baseUrl; the colours are "#RRGGBB" strings.
 */
public class AppTheme {
    public String name;
    public String pkg;
    public String icon;
    public String image;
    public String rating;
    public String downloads;
    public String txtColor;
    public String bgColor;

    public AppTheme() {
    }

    public AppTheme(String name) {
        this.name = name;
    }
}
