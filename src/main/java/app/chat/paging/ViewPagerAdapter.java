/*
 * PagerAdapter over a list of pre-built views in which each page's key object is the view itself.
 * instantiateItem adds the view at that position to the container and returns it, isViewFromObject
 * compares by identity, and destroyItem removes the same view again.
 */
package app.chat.paging;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    public List<View> views; //viewpager对应的view

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // Page count follows the list size, so a null list would throw here.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object ;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position rather than taken from object; the two are the same
        // view here.
        container.removeView(views.get(position)); //移出容器内view
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position)); //添加view进容器
        return views.get(position);
    }
}
