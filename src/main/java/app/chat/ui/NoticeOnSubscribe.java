/*
 * Runs when JoinApplyListener's delayed chain is subscribed. It first messages the applicant
 * through sendVoiceMessage, then emits a one-element JSONArray of name fields and completes.
 */
package app.chat.ui;

import org.json.JSONArray;
import org.json.JSONObject;

import app.prefs.AppPrefs;

import rx.Observable;
import rx.Subscriber;

class NoticeOnSubscribe implements Observable.OnSubscribe<JSONArray> {
    private final JoinApplyListener listener;

    NoticeOnSubscribe(JoinApplyListener listener) {
        this.listener = listener;
    }

    @Override
    public void call(Subscriber<? super JSONArray> subscriber) {
        listener.fragment.sendVoiceMessage(listener.bean);
        try {
            JSONArray contacts = new JSONArray();
            JSONObject contact = new JSONObject();
            // Each value is "1,", then the current user's name in double quotes, a comma and the
            // applicant's name; for A and B this gives 1,"A",B.
            contact.put("ChineseName", "1,\"" + AppPrefs.getChineseName() + "\"," + listener.bean.getUserChineseName());
            contact.put("EmpName", "1,\"" + AppPrefs.getEmpName() + "\"," + listener.bean.getUserScChineseName());
            contact.put("EnName", "1,\"" + AppPrefs.getEnName() + "\"," + listener.bean.getUserEnName());
            contacts.put(contact);
            subscriber.onNext(contacts);
            subscriber.onCompleted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
