package com.zentaria.dallas_core.util.prefs;

import app.prefs.NamedPrefs;

/**
 * Named preference files under the name ChatAdapterTest uses; see {@link NamedPrefs}.
 */
public class PreferenceUtil extends NamedPrefs {

    public PreferenceUtil(String name) {
        super(name);
    }
}
