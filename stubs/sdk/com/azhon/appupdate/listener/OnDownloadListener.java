// Stand-in for the azhon AppUpdate library (com.azhon:appupdate, not served by the registries here):
// the download progress listener, with the members the app calls.
package com.azhon.appupdate.listener;

import java.io.File;

public interface OnDownloadListener {
    void start();

    void downloading(int max, int progress);

    void done(File apk);

    void cancel();

    void error(Exception e);
}
