/*
 * Mutable model for one media entry identified by its Uri, holding size, duration, list position
 * and two independent flags, checked and selected.
 */
package app.media.model;

import android.net.Uri;

public class MediaItem {
    public Uri uri;
    public boolean checked;
    public boolean selected;
    public int size;
    public long duration;
    public int position;

    public MediaItem(Uri uri) {
        this.uri = uri;
    }

    public int getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public Uri getUri() {
        return uri;
    }

    public int getPosition() {
        return position;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Flips only selected and leaves checked unchanged; checked has no setter here, so callers
     * change it through the public field.
     */
    public void toggleSelected() {
        selected = !selected;
    }
}
