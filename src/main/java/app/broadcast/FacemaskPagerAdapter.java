/*
 * Builds the pages of a horizontally paged grid of face-mask, media and face-filter choices for
 * the broadcast activity, and keeps a yellow selection border on the chosen entries. The ViewPager
 * calls instantiateItem, which asks createPage for two rows of up to four cells each from that
 * page's item list. Each cell is recorded under an id in one of two view maps, chosen by
 * useAlternate. highlightSelected then reads the static selection indices, borders the matching
 * cells and reports their items to selectionHandler. The kind of cell built depends on each item's
 * code and, for code 4, on the main activity's package name.
 */
package app.broadcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import app.call.CacheFileManager;
import app.call.ClickDispatcher;
import app.util.AppGlobals.AppContainer;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;
import app.facefilter.FaceFilterManager;
import app.facefilter.FaceItem;
import app.facefilter.FaceFilterPanel;
import app.facefilter.FilterSlider;
import app.facefilter.FilterType;
import app.base2.PrefsManager;
import helpers.ValueUtils;
import app.ui.ActionClickListener2;
import app.ui.ClickActionListener;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public final class FacemaskPagerAdapter extends PagerAdapter {
    public int actionBarHeight;
    public LiveVideoBroadcastActivity broadcastActivity;
    public MainActivity activity;
    /**
     * Receives the FaceItem of each bordered cell from highlightSelected. It is dereferenced
     * whenever a selected cell is found in normalViews, so it has to be set before a normal-mode
     * selection exists.
     */
    public FacePanel selectionHandler;
    /**
     * Maps a page index to that page's items. Keys are expected to run from 0 to getCount() - 1,
     * because createPage looks up the list by pager position. A missing key leaves pageItems null,
     * which throws, and instantiateItem catches it. Only the first eight items of a list are
     * shown.
     */
    public HashMap<Integer, List<FaceItem>> items;

    /**
     * Holds cell views keyed by pageIndex * 8 + index. Cells built while useAlternate is false go
     * here and the others go into alternateViews. highlightSelected looks a selection up in the
     * map that matches its mode.
     */
    public HashMap<Integer, View> normalViews;
    public HashMap<Integer, View> alternateViews;
    public LayoutInflater inflater;
    /**
     * Chooses the map that new cells are registered in, and it is the mode that createPage passes
     * to highlightSelected after each row.
     */
    public boolean useAlternate;
    public boolean pendingRefresh;

    /**
     * These selections are static, so they are shared by all adapter instances and outlive a
     * rebuilt adapter. The value -1 matches no key, because every cell id is at least 0 for
     * non-negative pages. clearBackgrounds(true) resets all three to -1.
     */
    public static int selectedIndex = -1;
    public static int secondSelectedIndex = -1;
    public static int selectedAlternateIndex = -1;

    /**
     * The page count is the number of keys, which equals items.size(); a null or empty map gives
     * no pages.
     */
    @Override
    public final int getCount() {
        if (this.items != null && this.items.size() != 0)
            return this.items.keySet().size();

        return 0;
    }

    @Override
    public final boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page layout itself as the key object, so identity is the
        // match test.
        return arg0 == arg1;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Each page stacks two rows: row 1 shows list positions 0 to 3 and row 2 shows positions 4
        // to 7.
        try {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LinearLayout view = new LinearLayout(this.broadcastActivity);
            view.setLayoutParams(params);
            view.setOrientation(LinearLayout.VERTICAL);
            View row1 = createPage(position, 1, container);
            View row2 = createPage(position, 2, container);

            view.addView(row1);
            // Top padding on the second row leaves a gap of the action bar height between the two
            // rows.
            row2.setPadding(0, this.actionBarHeight, 0, 0);
            view.addView(row2);
            // The page adds itself to the container, as PagerAdapter expects from instantiateItem.
            container.addView(view);
            return view;
        } catch (Throwable ex) {
            ErrorReporter.instance.reportSafely(ex, true);
        }

        return null;
    }

    @Override
    public final void destroyItem(ViewGroup collection, int position, Object view) {
        // Only the page layout is removed from the container; its cells are not removed from the
        // view maps.
        if (collection != null)
            collection.removeView((View) view);
    }

    /**
     * Builds one horizontal row for rowIndex 1 or 2 of a page. Row r covers list positions from (r
     * - 1) * 4 up to, but not including, r * 4. For example, row 2 covers positions 4 to 7.
     */
    public final LinearLayout createPage(int pageIndex, int rowIndex, ViewGroup root) throws java.io.IOException {
        int startIndex = (rowIndex - 1) * 4;
        int endIndex = rowIndex * 4;
        LinearLayout row = new LinearLayout(this.broadcastActivity);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);
        row.setGravity(Gravity.CENTER);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 4, with weight 1 per cell, keeps every slot at a quarter of the width
        // even in a short row.
        row.setWeightSum(endIndex - startIndex);

        List<FaceItem> pageItems = items.get(pageIndex);
        for (int index = startIndex; index < endIndex; index++) {
            // A short list ends the row early. For example, a page of 6 items fills row 2 with
            // positions 4 and 5 only.
            if (index >= pageItems.size())
                break;
            FaceItem item = pageItems.get(index);
            View cell = null;
            int pagerItemId = item.code;
            // Code 4 entries become filter cells; every other code becomes an image cell from the
            // pager item layout.
            if (pagerItemId == 4) {
                // Outside the package named here, the item name must be a FilterType constant and
                // gets a fully wired filter control. Inside that package, the cell is only a text
                // label, and DispatchClickListener further down handles its clicks.
                if (!"com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().mainActivity).getPackageName())) {
                    // Burada sadece enum tipindeki filtreler var
                    // onların kendi clasını açıyoruz...
                    FaceFilterManager faceFilterManager = FaceFilterManager.getInstance();
                    // valueOf throws IllegalArgumentException for a name that is not a constant,
                    // which aborts the whole page through the catch in instantiateItem.
                    FilterType ft = FilterType.valueOf(item.name);
                    FilterType ftLocal;
                    FaceFilterPanel panel;
                    ArrayList<FilterSlider> sliders;

                    if (ft.equals(FilterType.BEAUTY)) {
                        ftLocal = FilterType.BEAUTY;
                        panel = new FaceFilterPanel(this.broadcastActivity, FilterType.BEAUTY, null);
                        sliders = new ArrayList<>();
                        FilterSlider whitening = new FilterSlider();
                        whitening.maxValue = 10;
                        // Each slider reads its stored value by filter type and key, passing the
                        // same fallback as its defaultProgress. Here whitening falls back to 0 and
                        // alpha to 5, both out of 10.
                        whitening.progress = PrefsManager.getInstance().filterStore.getFilterValue(ftLocal, 7, 0);
                        whitening.defaultProgress = 0;
                        whitening.key = 7;
                        whitening.titleRes = R.string.ff_filter_property_white;
                        FilterSlider alpha = new FilterSlider();
                        alpha.maxValue = 10;
                        alpha.defaultProgress = 5;
                        alpha.progress = PrefsManager.getInstance().filterStore.getFilterValue(ftLocal, 5, 5);
                        alpha.key = 5;
                        alpha.titleRes = R.string.ff_filter_property_alpha;
                        sliders.add(whitening);
                        sliders.add(alpha);
                        panel.titleRes = R.string.ff_beauty_filter_title;
                        // The effect switch is on only when the stored string is exactly "true";
                        // any other value leaves it off.
                        panel.effectEnabled = "true".equals(PrefsManager.getInstance().filterStore.manager.prefs.getString("FF_BEAUTYEFFECTS"));
                        panel.iconRes = R.drawable.icon_face_filter_beauty;
                        panel.sliders = sliders;
                        // createView is called only after the title, icon and sliders have been
                        // assigned.
                        cell = panel.createView();
                    } else if (ft.equals(FilterType.RESHAPE)) {
                        ftLocal = FilterType.RESHAPE;
                        panel = new FaceFilterPanel(this.broadcastActivity, FilterType.RESHAPE, null);
                        // Reshape keeps two sliders: face slim under key 2, with fallback 3 out of
                        // 30, and eye zoom under key 3, with fallback 2 out of 40.
                        FilterSlider thinFace = new FilterSlider();
                        thinFace.maxValue = 30;
                        thinFace.step = 40;
                        thinFace.progress = PrefsManager.getInstance().filterStore.getFilterValue(ftLocal, 2, 3);
                        thinFace.defaultProgress = 3;
                        thinFace.key = 2;
                        thinFace.titleRes = R.string.ff_filter_property_faceslim;
                        FilterSlider eyeZoom = new FilterSlider();
                        eyeZoom.maxValue = 40;
                        eyeZoom.progress = PrefsManager.getInstance().filterStore.getFilterValue(ftLocal, 3, 2);
                        eyeZoom.defaultProgress = 2;
                        eyeZoom.key = 3;
                        eyeZoom.titleRes = R.string.ff_filter_property_eyezoom;
                        sliders = new ArrayList<>();
                        sliders.add(thinFace);
                        sliders.add(eyeZoom);
                        panel.titleRes = R.string.ff_reshape_filter_title;
                        panel.iconRes = R.drawable.icon_face_filter_reshape;
                        panel.sliders = sliders;
                        cell = panel.createView();
                    } else if (ft.equals(FilterType.LIPSTICK)) {
                        ftLocal = FilterType.LIPSTICK;
                        panel = new FaceFilterPanel(this.broadcastActivity, FilterType.LIPSTICK, null);
                        // Lipstick and blusher both use key 1 for blend level, but values are
                        // stored per filter type. They therefore keep separate values, with
                        // fallbacks of 5 and 8 out of 40.
                        FilterSlider blendLevel = new FilterSlider();
                        blendLevel.maxValue = 40;
                        blendLevel.progress = PrefsManager.getInstance().filterStore.getFilterValue(ftLocal, 1, 5);
                        blendLevel.defaultProgress = 5;
                        blendLevel.key = 1;
                        blendLevel.titleRes = R.string.ff_filter_property_blendlevel;
                        sliders = new ArrayList<>();
                        sliders.add(blendLevel);
                        panel.titleRes = R.string.ff_reshape_filter_lipstick;
                        panel.iconRes = R.drawable.icon_face_filter_lipstick;
                        panel.sliders = sliders;
                        cell = panel.createView();
                    } else if (ft.equals(FilterType.BLUSHER)) {
                        ftLocal = FilterType.BLUSHER;
                        panel = new FaceFilterPanel(this.broadcastActivity, FilterType.BLUSHER, null);
                        FilterSlider blendLevel = new FilterSlider();
                        blendLevel.maxValue = 40;
                        blendLevel.progress = PrefsManager.getInstance().filterStore.getFilterValue(ftLocal, 1, 8);
                        blendLevel.defaultProgress = 8;
                        blendLevel.key = 1;
                        blendLevel.titleRes = R.string.ff_filter_property_blendlevel;
                        sliders = new ArrayList<>();
                        sliders.add(blendLevel);
                        panel.titleRes = R.string.ff_reshape_filter_blusher;
                        panel.iconRes = R.drawable.icon_face_filter_blusher;
                        panel.sliders = sliders;
                        cell = panel.createView();

                    } else if (ft.equals(FilterType.CARTOON)) {
                        ftLocal = FilterType.CARTOON;
                        // Cartoon uses the simpler segment layout with a title and icon instead of
                        // a slider panel, and a ClickDispatcher handles its clicks.
                        cell = this.broadcastActivity
                                .getViewFromLayout(R.layout.broadcast_filter_segment, null);
                        TextView title = cell.findViewById(R.id.broadcast_face_filter_title);
                        title.setText(UiUtils.getString(R.string.ff_reshape_filter_cartoon));
                        ImageView icon = cell.findViewById(R.id.broadcast_face_filter_icon);
                        icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_face_filter_cartoon));
                        cell.setOnClickListener(new ClickDispatcher(faceFilterManager, this.broadcastActivity, cell));
                        // A segment is drawn as selected when its type is in
                        // FaceFilterPanel.shownFilters, so the state carries over when the page is
                        // rebuilt.
                        boolean isSelected = FaceFilterPanel.shownFilters.contains(ftLocal);
                        FaceFilterManager.setSegmentSelected(this.broadcastActivity, cell, ftLocal, isSelected);
                        // The filter type is kept under the segment layout id as a tag key, next
                        // to the item stored later under the pager item layout id.
                        cell.setTag(R.layout.broadcast_filter_segment, ftLocal);

                    } else if (ft.name().startsWith("PIXPARK_")) {
                        View image = this.broadcastActivity
                                .getViewFromLayout(R.layout.broadcast_filter_segment, null);

                        TextView title = image.findViewById(R.id.broadcast_face_filter_title);
                        ImageView icon = image.findViewById(R.id.broadcast_face_filter_icon);

                        // The gift icon is a fallback that each listed PIXPARK_ type replaces. A
                        // PIXPARK_ type not listed below keeps it, along with the layout's default
                        // title.
                        icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_gift_face));

                        if (ft.equals(FilterType.PIXPARK_COLOR_TOON)) {
                            title.setText(UiUtils.getString(R.string.pixpark_toon_filter_title));
                            icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_face_filter_disney));

                        } else if (ft.equals(FilterType.PIXPARK_COLOR_SKETCH)) {
                            title.setText(UiUtils.getString(R.string.pixpark_sketch_filter_title));
                            icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_integrated_cartoon));

                        } else if (ft.equals(FilterType.PIXPARK_COLOR_SPHERE)) {
                            title.setText(UiUtils.getString(R.string.pixpark_sphere_filter_title));
                            icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_filter_sphere));

                        } else if (ft.equals(FilterType.PIXPARK_COLOR_EMBOSS)) {
                            title.setText(UiUtils.getString(R.string.pixpark_emboss_filter_title));
                            icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_filter_emboss));
                        } else if (ft.equals(FilterType.PIXPARK_COLOR_PIXELATION)) {
                            title.setText(UiUtils.getString(R.string.pixpark_pixelation_filter_title));
                            icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_filter_pixelation));
                        } else if (ft.equals(FilterType.PIXPARK_COLOR_INVERT)) {
                            title.setText(UiUtils.getString(R.string.pixpark_invert_filter_title));
                            icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_filter_invert));
                        } else if (ft.equals(FilterType.PIXPARK_COLOR_SOBEL)) {
                            title.setText(UiUtils.getString(R.string.pixpark_sobel_filter_title));
                            icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_filter_sobel));
                            // Only the Sobel icon is tinted, with the aluminum color drawn over
                            // its pixels in SRC_ATOP mode.
                            icon.setColorFilter(ContextCompat.getColor(this.broadcastActivity,
                                    R.color.aluminum), android.graphics.PorterDuff.Mode.SRC_ATOP);

                        }

                        // A FaceFilterPanel bound to this segment is handed to the click listener
                        // and also stored under the title id tag, so the panel can be reached from
                        // the view.
                        FaceFilterPanel onClickListener = new FaceFilterPanel(
                                this.broadcastActivity, ft, image);
                        image.setOnClickListener(new ClickActionListener(
                                faceFilterManager,
                                this.broadcastActivity, ft, image, onClickListener));
                        image.setTag(R.id.broadcast_face_filter_title, onClickListener);

                        boolean isFilterSelected = FaceFilterPanel.shownFilters.contains(ft);
                        FaceFilterManager.setSegmentSelected(this.broadcastActivity,
                                image, ft, isFilterSelected);
                        cell = image;

                    } else
                    if (ft.equals(FilterType.VNN_DISNEY_FACE) ||
                            ft.equals(FilterType.VNN_3DGAME_FACE) ||
                            ft.equals(FilterType.VNN_COMIC) ||
                            ft.equals(FilterType.VNN_CARTOON) ||
                            ft.equals(FilterType.VNN_HAIR_SEG)) {

                        // The five VNN types share the segment layout and differ only in title and
                        // icon. ActionClickListener2 handles their clicks, and the type is tagged
                        // as for the cartoon segment.
                        cell = this.broadcastActivity.getViewFromLayout(R.layout.broadcast_filter_segment, null);
                        TextView title = cell.findViewById(R.id.broadcast_face_filter_title);
                        ImageView icon = cell.findViewById(R.id.broadcast_face_filter_icon);
                        icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_gift_face));

                        if (ft.equals(FilterType.VNN_DISNEY_FACE)) {
                            title.setText(UiUtils.getString(R.string.ff_disney_filter_title));
                            icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_face_filter_disney));

                        } else if (ft.equals(FilterType.VNN_3DGAME_FACE)) {
                            title.setText(UiUtils.getString(R.string.ff_3dface_filter_title));
                            icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_face_filter_3dface));

                        } else if (ft.equals(FilterType.VNN_CARTOON)) {
                            title.setText(UiUtils.getString(R.string.ff_parodi_filter_title));
                            icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_face_filter_parodi));

                        } else if (ft.equals(FilterType.VNN_COMIC)) {
                            title.setText(UiUtils.getString(R.string.ff_comic_filter_title));
                            icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_face_filter_comic));

                        } else if (ft.equals(FilterType.VNN_HAIR_SEG)) {
                            title.setText(UiUtils.getString(R.string.ff_hair_filter_title));
                            icon.setImageDrawable(this.broadcastActivity.getDrawable(R.drawable.icon_face_filter_hair));
                        }

                        ActionClickListener2 listener = new ActionClickListener2(faceFilterManager, this.broadcastActivity, cell, ft);
                        cell.setOnClickListener(listener);

                        boolean isFilterSelected = FaceFilterPanel.shownFilters.contains(ft);
                        FaceFilterManager.setSegmentSelected(this.broadcastActivity, cell, ft, isFilterSelected);
                        cell.setTag(R.layout.broadcast_filter_segment, ft);

                    } else {
                        // Any other filter type gets a blank placeholder View, which still takes a
                        // cell slot, an id and a map entry.
                        cell = new View(this.broadcastActivity);
                    }
                } else {
                    // Inside the package, a code 4 entry shows just its raw name.
                    cell = this.inflater.inflate(R.layout.broadcast_facemask_pager_filter_item, root, false);
                    TextView t = cell.findViewById(R.id.broadcast_face_filter_name);
                    t.setText(item.name);
                }
            } else {
                View view = this.inflater.inflate(R.layout.broadcast_facemask_pager_item, root, false);
                ImageView image = (GifImageView) view.findViewById(R.id.broadcast_facemask_image);

                // An active item's name is turned into an asset URI; otherwise the name is used as
                // a path exactly as given.
                String imgPath = item.name;
                if (item.active) {
                    imgPath = ValueUtils.concatPair("file:///android_asset/", item.name);
                }

                // Codes 2 and 3 are decoded here directly; every other code goes to the shared
                // image loader with the URI or path.
                if (pagerItemId != 2 && pagerItemId != 3) {
                    ((ImageLoader) ((app.storage.ImageLoader) this.activity.appController.imageHandler).imageLoader)
                            .loadWithOptions(imgPath, image, "loadAsBitmap");
                } else {
                    Bitmap myBitmap = null;
                    if (pagerItemId == 3) {
                        // For code 3, label holds the path of a thumbnail file. The thumbnail is
                        // created from the video at imgPath only when that file is missing, so
                        // later page builds reuse it. The play overlay is then made visible.
                        File file = new File(item.label);
                        if (!file.exists())
                            CacheFileManager.createVideoThumbnail(this.broadcastActivity, new File(imgPath), file);

                        myBitmap = BitmapFactory.decodeFile(item.label);
                        View video = view.findViewById(R.id.broadcast_facemask_video_play);
                        video.setVisibility(View.VISIBLE);

                    } else if (item.active) {
                        // An active code 2 item is read from the assets by its bare name, not by
                        // the URI.
                        myBitmap = ImageLoader.getInstance().loadAssetBitmap(this.broadcastActivity, item.name);
                    } else
                        myBitmap = BitmapFactory.decodeFile(imgPath);

                    // A null decode leaves the layout's default image. Otherwise the bitmap is
                    // scaled to 100 dp wide and shown as a rounded drawable with 20f.
                    if (myBitmap != null) {
                        myBitmap = ImageLoader.getInstance().scaleToWidth(myBitmap, UiUtils.dpToPx(this.broadcastActivity, 100));
                        image.setImageDrawable(ImageLoader.getInstance().roundedDrawable(this.broadcastActivity, myBitmap, 20f));
                    }
                }
                cell = view;
            }
            // Each page gets a block of eight ids. For example, page 2, position 5 gives 2 * 8 + 5
            // = 21. The id becomes the string tag, while the item itself is tagged under the pager
            // item layout id for highlightSelected.
            int itemId = pageIndex * 8 + index;
            cell.setTag(String.valueOf(itemId));
            cell.setTag(R.layout.broadcast_facemask_pager_item, item);

            // The cell goes into the map of the current mode. An id already present is
            // overwritten, so rebuilding a page replaces its old views.
            if (this.useAlternate) {
                this.alternateViews.put(itemId, cell);
            } else {
                this.normalViews.put(itemId, cell);
            }

            // Codes 1 to 3, and code 4 inside the named package, get a DispatchClickListener.
            // Filter cells built outside that package keep the listeners set above, and any other
            // code gets none here.
            if (pagerItemId == 1
                    || pagerItemId == 2
                    || pagerItemId == 3
                    || (pagerItemId == 4 &&
                    "com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().mainActivity).getPackageName()))) {

                cell.setOnClickListener(new DispatchClickListener(this, item, 3));
            }

            // Each cell sits centred in a FrameLayout of weight 1, so with the row's weight sum of
            // 4 every slot is a quarter of the row wide.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            FrameLayout gap = new FrameLayout(this.broadcastActivity);
            gap.setLayoutParams(params);

            FrameLayout.LayoutParams insideParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            insideParams.gravity = Gravity.CENTER;
            cell.setLayoutParams(insideParams);
            gap.addView(cell);
            row.addView(gap);
        }

        // The border is reapplied after each row, so a selected cell gets it as soon as it exists;
        // one page build runs this twice.
        highlightSelected(this.useAlternate);
        return row;
    }

    /**
     * Removes the border from every tracked cell in both modes. With fullClear, the three
     * selection indices also return to -1; otherwise they stay for the next highlightSelected.
     */
    public final void clearBackgrounds(boolean fullClear) {
        for (View view : this.alternateViews.values()) {
            view.setBackgroundDrawable(null);
        }
        for (View view : this.normalViews.values()) {
            view.setBackgroundDrawable(null);
        }
        if (fullClear) {
            selectedIndex = -1;
            secondSelectedIndex = -1;
            selectedAlternateIndex = -1;
        }
    }

    /**
     * First clears every border, then borders the selection of the given mode: alternate mode uses
     * one index and normal mode uses two. In normal mode, each cell found also sends its tagged
     * FaceItem to selectionHandler, selectedIndex first and secondSelectedIndex second. An index
     * whose cell is not built yet is skipped.
     */
    public final void highlightSelected(boolean alternate) {
        clearBackgrounds(false);

        Context context = this.broadcastActivity;

        if (alternate) {
            View view = this.alternateViews.get(selectedAlternateIndex);
            if (view != null) {
                view.setBackgroundDrawable(context.getDrawable(R.drawable.view_border_yellow));
            }
        } else {
            View view = this.normalViews.get(selectedIndex);
            FacePanel panel = this.selectionHandler;
            if (view != null) {
                view.setBackgroundDrawable(context.getDrawable(R.drawable.view_border_yellow));
                panel.updateSelection((FaceItem) view.getTag(R.layout.broadcast_facemask_pager_item));
            }
            view = this.normalViews.get(secondSelectedIndex);
            if (view != null) {
                view.setBackgroundDrawable(context.getDrawable(R.drawable.view_border_yellow));
                panel.updateSelection((FaceItem) view.getTag(R.layout.broadcast_facemask_pager_item));
            }
        }
    }
}
