package app.broadcast;

import androidx.viewpager.widget.ViewPager;

/** Keeps the dots under the face mask pages on the page shown. */
public final class DotPageListener implements ViewPager.OnPageChangeListener {
    public final FacePanel panel;

    public DotPageListener(FacePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        panel.updateDots();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
