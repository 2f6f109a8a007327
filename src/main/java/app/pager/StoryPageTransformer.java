package app.pager;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Turns the story pages like the faces of a cube as they are swiped sideways.
 */
public final class StoryPageTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setCameraDistance(page.getWidth() * 20f);
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(position >= -1f && position <= 1f ? 45f * position : 0f);
    }
}
