package com.calroro.maclauncher.model;

import java.util.List;

/**
 * The searchable settings, read with Gson from {"settings_search":[{"name":...,"pos":...},...]}.
 */
public class SettingsSearchResult {

    public List<SettingsSearchItem> settings_search;
}
