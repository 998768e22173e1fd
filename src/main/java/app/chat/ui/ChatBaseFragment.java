package app.chat.ui;

import com.zentaria.dallas_mo.message.BaseMsgFragment;
import com.zentaria.dallas_mo.message.bean.QuestionItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screens' base under its app name: the same class as BaseMsgFragment. defaultFilter holds
 * the server's IsAppShare setting ("1" when sharing to other apps is allowed); MessageFragment sets it.
 * teamIdeaUrl (FeedbackUrl) and questionList (List2) are the team chat's feedback page and quick
 * questions from the same home setting (MessageFragment sets them).
 */
public abstract class ChatBaseFragment extends BaseMsgFragment {
    public static String defaultFilter = "0";
    public static String teamIdeaUrl;
    public static List<QuestionItemBean> questionList = new ArrayList<QuestionItemBean>();
}
