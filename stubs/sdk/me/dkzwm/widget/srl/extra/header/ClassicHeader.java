// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl, not served by any registry): the text header ("pull down", "release to refresh", "refreshing", "refresh complete").
package me.dkzwm.widget.srl.extra.header;

import android.content.Context;
import android.util.AttributeSet;

import me.dkzwm.widget.srl.extra.RefreshStateView;

/**
 * Every resource starts at 0 in this stub, so a state whose resource was never set shows an empty
 * title. The library's classic header fills these with its own built-in strings.
 */
public class ClassicHeader extends RefreshStateView {
    private int pullDownRes;
    private int pullDownToRefreshRes;
    private int releaseToRefreshRes;
    private int refreshingRes;
    private int refreshSuccessfulRes;
    private int refreshFailRes;

    public ClassicHeader(Context context) {
        this(context, null);
    }

    public ClassicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullDownRes(int res) {
        pullDownRes = res;
    }

    public void setPullDownToRefreshRes(int res) {
        pullDownToRefreshRes = res;
    }

    public void setReleaseToRefreshRes(int res) {
        releaseToRefreshRes = res;
    }

    public void setRefreshingRes(int res) {
        refreshingRes = res;
    }

    public void setRefreshSuccessfulRes(int res) {
        refreshSuccessfulRes = res;
    }

    public void setRefreshFailRes(int res) {
        refreshFailRes = res;
    }

    @Override
    protected int textFor(int state) {
        switch (state) {
            case STATE_PULLING:
                return pullDownToRefreshRes != 0 ? pullDownToRefreshRes : pullDownRes;
            case STATE_RELEASE_TO_ACT:
                return releaseToRefreshRes;
            case STATE_WORKING:
                return refreshingRes;
            case STATE_COMPLETE:
                return refreshSuccessfulRes;
            case STATE_FAILED:
                return refreshFailRes;
            default:
                return pullDownRes;
        }
    }
}
