package com.calroro.maclauncher.model;

/**
 * A setting that the settings search can find: its name and the index of its section, as a
 * string ("0" to "4").
 */
public class SettingsSearchItem {

    public String name;
    public String pos;
}
