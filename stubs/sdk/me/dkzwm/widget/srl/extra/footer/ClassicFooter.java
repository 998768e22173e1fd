// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl, not served by any registry): the text footer ("pull up", "release to load", "loading", "load complete/failed").
package me.dkzwm.widget.srl.extra.footer;

import android.content.Context;
import android.util.AttributeSet;

import me.dkzwm.widget.srl.extra.RefreshStateView;

/**
 * Every resource starts at 0 here, so an unset state shows an empty title. The library's classic
 * footer starts with its own built-in texts.
 */
public class ClassicFooter extends RefreshStateView {
    private int pullUpRes;
    private int pullUpToLoadRes;
    private int loadingRes;
    private int loadSuccessfulRes;
    private int loadFailRes;

    public ClassicFooter(Context context) {
        this(context, null);
    }

    public ClassicFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullUpRes(int res) {
        pullUpRes = res;
    }

    public void setPullUpToLoadRes(int res) {
        pullUpToLoadRes = res;
    }

    public void setLoadingRes(int res) {
        loadingRes = res;
    }

    public void setLoadSuccessfulRes(int res) {
        loadSuccessfulRes = res;
    }

    public void setLoadFailRes(int res) {
        loadFailRes = res;
    }

    @Override
    protected int textFor(int state) {
        switch (state) {
            case STATE_RELEASE_TO_ACT:
                return pullUpToLoadRes != 0 ? pullUpToLoadRes : pullUpRes;
            case STATE_WORKING:
                return loadingRes;
            case STATE_COMPLETE:
                return loadSuccessfulRes;
            case STATE_FAILED:
                return loadFailRes;
            default:
                return pullUpRes;
        }
    }
}
