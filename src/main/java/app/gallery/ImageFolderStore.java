/*
 * Process-wide holder of the latest gallery folder list, stored by one caller and read back by the
 * picker screens through the single instance.
 */
package app.gallery;

import com.zentaria.dallas_core.ui.imagepicker.bean.ImageFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the gallery folders the ImageFolderLoader found last, for the picker screens.
 */
public class ImageFolderStore {
    private static final ImageFolderStore INSTANCE = new ImageFolderStore();
    private List<ImageFolder> folders = new ArrayList<>();

    public static ImageFolderStore getInstance() {
        return INSTANCE;
    }

    public synchronized void setFolders(List<ImageFolder> folders) {
        // Null is stored as an empty list, so getFolders never returns null; other lists are kept
        // by reference, not copied.
        this.folders = folders == null ? new ArrayList<ImageFolder>() : folders;
    }

    public synchronized List<ImageFolder> getFolders() {
        return folders;
    }
}
