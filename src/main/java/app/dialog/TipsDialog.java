/*
 * Countdown notice that closes itself: onCreate shows the starting seconds and schedules a
 * runnable one second later. Each run decrements seconds and either rewrites the text and reposts
 * itself, or, once below 1, sends message 1, on which the handler calls the listener's cancel and
 * dismisses. Starting at 3, the text reads 3, 2, then 1, and the listener fires about three
 * seconds after creation.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.R;

public class TipsDialog extends Dialog {

    private TextView tipsView;

    public interface TimeoutListener {
        void cancel();
    }

    private TimeoutListener listener;
    private int seconds = 30; //启动定时器秒数

    public Runnable myRunable = new Runnable() {
        @Override
        public void run() {
            seconds--;
            if (seconds < 1) {
                handler.removeCallbacks(myRunable);
                // A starting count of 1 or less, including 0 or negatives, still fires after one
                // second.
                handler.sendMessage(handler.obtainMessage(1));
            } else {
                // 每秒更新一次剩余秒数
                tipsView.setText("亲爱的用户您好，讯小通服务器将于【" + seconds + "】秒后进行维护，届时将会强制退出讯小通运行，给您带来的不便，敬请谅解，谢谢！");
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Built with no looper argument, so it binds to the creating thread's looper; the runnable
     * touches tipsView, so that must be the UI thread.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                // Without a listener the dialog is not dismissed, leaving the last countdown text
                // on screen.
                if (listener != null) {
                    listener.cancel();
                    TipsDialog.this.dismiss();

                }
                seconds = 0;
            }
       };
    };

    private void initViews() {
        final LinearLayout root = (LinearLayout) findViewById(R.id.root_view);
        tipsView = (TextView) findViewById(R.id.tv_content);
        Button confirm = (Button) findViewById(R.id.btn_ok);
        tipsView.setText("亲爱的用户您好，讯小通服务器将于【" + seconds + "】秒后进行维护，届时将会强制退出讯小通运行，给您带来的不便，敬请谅解，谢谢！");
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        startCountdown();

    }


    public void startCountdown(){
        handler.postDelayed(myRunable, 1000);
    }



    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    public TipsDialog(Context context,int seconds) {
        super(context, R.style.dialog);
        this.seconds = seconds;

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_tips_dialog);
        this.setCancelable(false);
        initViews();
    }

    public void show() {
        super.show();
    }
}
