package com.zentaria.dallas_core.util.storage;

import com.zentaria.dallas_core.app.AppContants;

/**
 * Paths on the external storage: the storage root ({@link AppContants#getLocalHost_dirPath()})
 * and the dir of downloaded app updates under it.
 */
public class ExternalStorage extends AppContants {

    public static final String UpdateApp_dirpath = SYS_CONF.LocalHost_dirpath + "/update/";
}
