package app.chat.ui;

import org.json.JSONArray;

import rx.functions.Action1;

class NoticeSubscriber implements Action1<JSONArray> {

    private final JoinApplyListener listener;

    NoticeSubscriber(JoinApplyListener listener) {
        this.listener = listener;
    }

    /**
     * Approval is recorded before the group notice is sent. The notice is the text of the
     * array's one object, so a bracket inside a name stays.
     */
    @Override
    public void call(JSONArray nameFields) {
        listener.fragment.approveGroupJoin(listener.bean);
        listener.fragment.sendGroupNotice(listener.bean, nameFields.optJSONObject(0).toString());

    }
}
