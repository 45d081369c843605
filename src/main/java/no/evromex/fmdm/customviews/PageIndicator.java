package no.evromex.fmdm.customviews;

import android.support.v4.view.ViewPager;

/**
 * Page indicator that follows a ViewPager and receives its page change callbacks.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     */
    public void setViewPager(ViewPager view);

    /**
     * Same as setViewPager(view), but starts at the given page index.
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     *
     * @param item
     */
    public void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    public void notifyDataSetChanged();

    /**
     * Pressed "page forward"
     * @return boolean true if managed to go to next page, otherwise false
     */
    public boolean pageForward();

    /**
     * Pressed "page back"
     * @return boolean true if managed to go to prev page, otherwise false
     */
    public boolean pageBack();
}
