package com.calroro.maclauncher.model.firebase;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the Remote Config value "appMarket2":
 * {"themesObj": {"adsCount": "5", "baseUrl": "https://…/", "theme": [AppTheme, …]},
 * "lockObj": {… "lock": […]}, "apps": {… "apps": […]}, "games": {… "games": […]}}.
 * A missing list reads as empty.
 */
public class ThemeConfig {
    private ThemesObj themesObj;
    private LockObj lockObj;
    private Apps apps;
    private Games games;

    public ThemesObj getThemesObj() {
        return themesObj;
    }

    public LockObj getLockObj() {
        return lockObj;
    }

    public Apps getApps() {
        return apps;
    }

    public Games getGames() {
        return games;
    }

    /** What every market section has: the number of native ads to mix in and the image folder. */
    public static class Section {
        private String adsCount;
        private String baseUrl;

        public String getAdsCount() {
            return adsCount;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        static List<AppTheme> orEmpty(List<AppTheme> list) {
            return list != null ? list : new ArrayList<AppTheme>();
        }
    }

    public static class ThemesObj extends Section {
        private List<AppTheme> theme;

        public List<AppTheme> getTheme() {
            return orEmpty(theme);
        }
    }

    public static class LockObj extends Section {
        private List<AppTheme> lock;

        public List<AppTheme> getLock() {
            return orEmpty(lock);
        }
    }

    public static class Apps extends Section {
        private List<AppTheme> apps;

        public List<AppTheme> getApps() {
            return orEmpty(apps);
        }
    }

    public static class Games extends Section {
        private List<AppTheme> games;

        public List<AppTheme> getGames() {
            return orEmpty(games);
        }
    }
}
