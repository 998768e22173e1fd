/*
 * Shows a non-cancelable notice that places the given words between two string resources and
 * colors the words with a ClickableSpan. The only way to close it is the OK button.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

public class SensitiveWordsDialog extends Dialog {
    private Context context;
    private Button okButton;
    private TextView contentText;
    private String words;
    public SensitiveWordsDialog(Context context,String words) {
        super(context,R.style.dialog);
        this.context = context;
        this.words = words;
    }


    private void initViews(){
        okButton = (Button)findViewById(R.id.btn_ok);
        contentText = (TextView)findViewById(R.id.tv_content);
        // The full message is tips1 + words + tips2, and the span is computed against this string.
        String text = context.getResources().getString(R.string.senstive_words_tips1)+words+context.getResources().getString(R.string.senstive_words_tips2);
        SpannableString s = new SpannableString(text);
        String Keyword = words;
        // The span covers the first occurrence of words in the combined text, so a match inside
        // tips1 would be colored instead.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super skips the default link styling, so the words
                // are recolored but not underlined.
                ds.setColor(Color.parseColor("#3e7fe7"));
            }
        };
        //设置关键字部分可以点击
        s.setSpan(clickableSpan, text.indexOf(Keyword),
                text.indexOf(Keyword) + Keyword.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置textview可以相应点击事件，不设置无法响应事件
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        //去除当前TextView 的点击高亮色
        contentText.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        contentText.setText(s);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               SensitiveWordsDialog.this.dismiss();
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensitivewords_tips_dialog);
        setCancelable(false);
        initViews();
    }

    @Override
    public void show() {
        super.show();

    }


}
