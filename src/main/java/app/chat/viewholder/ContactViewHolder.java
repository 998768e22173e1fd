/*
 * Holds the check image, avatar and name views of one contact row, found once in the constructor.
 * Each getter returns the same object as its public field.
 */
package app.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.R;

public class ContactViewHolder extends RecyclerView.ViewHolder {
    public ImageView checkBox;
    public ImageView avatar;
    public TextView nameText;

    public ContactViewHolder(View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.contact_check);
        avatar = itemView.findViewById(R.id.img_avatar);
        nameText = itemView.findViewById(R.id.tv_name);
    }

    /**
     * checkBox is an ImageView, so any checked look comes from the image set on it, not from a
     * checkable widget.
     */
    public ImageView getCheckBox() {
        return checkBox;
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public TextView getNameText() {
        return nameText;
    }
}
