/*
 * Gson fills these fields from the JSON keys of the same names; ForumSession matches module ids
 * against them, and MainActivity always uses the first module.
 */
package com.wellaren.context;

import java.util.List;

/**
 * The app's configuration, read from the asset app_config.json.
 */
public class AppConfig {

    public Theme theme;
    public List<Module> modules;

    public static class Theme {
        /** "DARK" selects the dark layouts; any other value the light ones. */
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    public static class Module {
        public long id;
        public String forumUrl;
    }
}
