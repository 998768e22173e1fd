package app.chat.ui;

import org.json.JSONArray;

import rx.functions.Action1;

class NoticeSubscriber implements Action1<JSONArray> {

    private final JoinApplyListener listener;

    NoticeSubscriber(JoinApplyListener listener) {
        this.listener = listener;
    }

    /**
     * Approval is recorded before the group notice is sent. Stripping the brackets turns the
     * one-element array into bare object text, and it also drops any bracket inside a name.
     */
    @Override
    public void call(JSONArray chineseName) {
        listener.fragment.approveGroupJoin(listener.bean);
        listener.fragment.sendGroupNotice(listener.bean, chineseName.toString().replace("[", "").replace("]", ""));

    }
}
