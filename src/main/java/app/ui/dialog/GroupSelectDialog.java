package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zentaria.dallas_mo.message.bean.ContactsGroupSettingItemItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * "Move to group": lists the contact groups of the group-setting list (its header rows, whose
 * group id ends in "pbrep") and reports the chosen group's name and header id.
 */
public class GroupSelectDialog {

    public interface GroupSelectListener {
        void onGroupSelected(String groupName, String groupId);
    }

    private final AlertDialog dialog;

    public GroupSelectDialog(Context context, List<ContactsGroupSettingItemItemBean> items, int position,
                             final GroupSelectListener listener) {
        final List<ContactsGroupSettingItemItemBean> groups = new ArrayList<>();
        for (ContactsGroupSettingItemItemBean item : items) {
            if (item.getGroupId() != null && item.getGroupId().endsWith("pbrep")) {
                groups.add(item);
            }
        }
        String[] names = new String[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            names[i] = groups.get(i).getNickname();
        }
        dialog = new AlertDialog.Builder(context)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onGroupSelected(groups.get(which).getNickname(), groups.get(which).getGroupId());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
