/*
 * Builds and drives the broadcast face panel. loadFaceModels fills the mask or filter page map
 * from bundled assets, enum filter names and cached face models. showPages binds one map to the
 * pager adapter and the page dots. onFaceSelected turns a tap into a select-or-deselect of the
 * matching selection and then calls the broadcast controller. mergeFaceModels regroups the shown
 * map when new models arrive. The asset sets, filter lists and tabs depend on whether the host
 * app's package name equals one fixed string and on the activity's RTMP mode.
 */
package app.broadcast;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSpinnerAdapter;
import com.mobile.eris.custom.CustomViewPager;
import com.mobile.eris.model.MediaItem2;
import com.mobile.eris.model.MediaItemList;
import com.seu.magicfilter.utils.MagicFilterType;

import app.util3.AppUtils;
import app.sticker.CameraHolder;
import app.sticker.StickerRenderer;
import app.call.CacheFileManager;
import app.util.AppGlobals.AppContainer;
import app.util.AppHelper;
import app.util.DataCacheManager;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;
import app.facefilter.FaceFilterManager;
import app.facefilter.FaceItem;
import app.facefilter.FilterType;
import app.base2.SessionState;
import app.effect.EffectType;
import tooltip.BannerPlacement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Panel for picking face stickers, face swaps and camera filters during a broadcast. Mask and
 * filter content are two maps from page index to a list of at most eight FaceItem entries.
 * The pager adapter shows whichever map was passed to showPages last.
 */
public final class FacePanel {
    /**
     * Set once the upload tooltip has been shown, so loadFaceModels shows it at most once per
     * panel instance.
     */
    public boolean tipShown;
    /**
     * True after loadFaceModels is asked for masks and false after it is asked for filters; it
     * drives spinner selection and tab visibility.
     */
    public boolean isFaceMode;
    /**
     * Name of the selected code 1 item; onFaceSelected compares each tap against this and the next
     * two fields to decide whether the tap deselects.
     */
    public String selectedEffect;
    public String selectedFaceModel;
    public String selectedMagicFilter;
    public Spinner toolSpinner;
    public HashMap maskPages;
    public HashMap filterPages;
    public FacemaskPagerAdapter adapter;
    public View rootView;
    public View filterTabView;
    public View faceTabView;
    public View faceModelView;
    public LiveVideoBroadcastActivity activity;
    public View resetView;
    public CustomViewPager viewPager;
    /**
     * Recomputed from the adapter each time the dots are rebuilt.
     */
    public int pageCount;
    public ImageView[] dots;
    public ViewGroup contentView;
    public FaceItem selectedFace;
    public LinearLayout dotsContainer;

    // Asset names are expected as "<prefix>/<index>_..."; they are added in index order.
    public static void collectFaceAssets(String[] list, ArrayList dest, String prefix, String suffix) {
        // Only indexes from 0 up to list.length - 1 are tried, and each index scans the whole
        // list, so the output is grouped by index whatever the input order. The trailing
        // underscore keeps "faceswap/1_" from matching "faceswap/10_a.png".
        int i;
        for (i = 0; i < list.length; i++) {
            for (String item : list) {
                if (item.startsWith(prefix + "/" + i + "_") && !item.contains("_connected") && (suffix == null || item.contains(suffix))) {
                    dest.add(item);
                }
            }
        }
    }

    /**
     * Video media ('V') becomes a code 3 item whose name is the cached video file and whose label
     * is the cached .jpg beside it. Any other media becomes a code 2 item pointing at the .jpg.
     * Both pass false as the last constructor argument, whereas asset-backed items pass true.
     */
    public static FaceItem toFaceItem(MediaItem2 item) {
        int model = 0;
        if ('V' == item.getMediaType()) {
            model = 1;
        }
        if (model != 0) {
            String videoPath = CacheFileManager.getFile("media_type_face_model", item.getId().toString(), CacheFileManager.mediaExtension).getAbsolutePath();
            FaceItem session = new FaceItem(3, videoPath, false);
            session.label = CacheFileManager.getFile("media_type_face_model", item.getId().toString(), ".jpg").getAbsolutePath();
            session.sessionId = item.getId();
            return session;
        } else {
            String imagePath = CacheFileManager.getFile("media_type_face_model", item.getId().toString(), ".jpg").getAbsolutePath();
            FaceItem session = new FaceItem(2, imagePath, false);
            session.sessionId = item.getId();
            return session;
        }
    }

    /**
     * Requires page key 0 to exist and hold at least one item, because the first item's code
     * decides the adapter's view set.
     */
    public final void showPages(HashMap map) {
        HashMap pages = map;
        // The adapter is built once and reused; later calls only swap its item map.
        if (adapter == null) {
            FacemaskPagerAdapter newAdapter = new FacemaskPagerAdapter();
            newAdapter.inflater = null;
            newAdapter.normalViews = new HashMap();
            newAdapter.alternateViews = new HashMap();
            newAdapter.pendingRefresh = false;
            newAdapter.activity = (MainActivity) AppContainer.getInstance().mainActivity;
            newAdapter.selectionHandler = this;
            LiveVideoBroadcastActivity broadcastActivity = activity;
            newAdapter.broadcastActivity = broadcastActivity;
            newAdapter.inflater = (LayoutInflater) broadcastActivity.getSystemService("layout_inflater");
            newAdapter.actionBarHeight = UiUtils.dpToPx(broadcastActivity, 16);
            adapter = newAdapter;
        }
        FacemaskPagerAdapter pagerAdapter = adapter;
        pagerAdapter.items = pages;
        // Code 4 marks filter items, so a filter map switches the adapter to its alternate views.
        pagerAdapter.useAlternate = ((FaceItem) ((List) pages.get(Integer.valueOf(0))).get(0)).code == 4;
        // Setting the adapter again before notifying forces the pager to rebuild its pages for the
        // new map, and the pager is then moved back to the first page.
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        pageCount = pages.keySet().size();
        updateDots();
        viewPager.setCurrentItem(0);
    }

    /**
     * Shows the chosen map, then rebuilds the tool spinner and the tab visibility from isFaceMode
     * and the package check.
     */
    public final void setupToolSwitch(boolean filterMode) {
        if (!filterMode) {
            showPages(maskPages);
        } else {
            showPages(filterPages);
        }
        View spinnerView = toolSpinner;
        // A spinner from an earlier call is tagged and moved to index 0 for face mode or 1 for
        // filter mode before the reference is replaced by a fresh lookup.
        if (spinnerView != null) {
            spinnerView.setTag("auto-selection");
            spinnerView = toolSpinner;
            int selection = 1;
            if (isFaceMode) {
                selection = 0;
            }
            ((Spinner) spinnerView).setSelection(selection);
        }
        View panelView = rootView;
        final Spinner spinner = (Spinner) panelView.findViewById(R.id.broadcast_face_tool_switch);
        toolSpinner = spinner;
        final LinearLayout switchLayout = (LinearLayout) panelView.findViewById(R.id.broadcast_face_switch_layout);
        boolean isEris = "com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().mainActivity).getPackageName());
        LiveVideoBroadcastActivity broadcastActivity = activity;
        // With the fixed package name in RTMP mode only the stickers entry is offered; in every
        // other case both stickers and filters are offered. The icons array below follows the same
        // rule, so the two arrays stay the same length.
        final String[] items = isEris
                ? broadcastActivity.isRtmpMode ? new String[]{UiUtils.getString(R.string.broadcast_face_stickers)}
                : new String[]{UiUtils.getString(R.string.broadcast_face_stickers), UiUtils.getString(R.string.broadcast_face_filters)}
                : new String[]{UiUtils.getString(R.string.broadcast_face_stickers), UiUtils.getString(R.string.broadcast_face_filters)};
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));
        final int[] icons = "com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().mainActivity).getPackageName())
                ? broadcastActivity.isRtmpMode ? new int[]{R.drawable.icon_face_mask}
                : new int[]{R.drawable.icon_face_mask, R.drawable.icon_face_filters}
                : new int[]{R.drawable.icon_face_mask, R.drawable.icon_face_filters};
        CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(broadcastActivity, icons, items, 1);
        spinnerAdapter.textColor = R.color.white;
        spinnerAdapter.iconTint = R.color.nearWhite;
        spinnerAdapter.textSize = 14;
        spinner.setPopupBackgroundDrawable(spinner.getContext().getDrawable(R.drawable.rounded_background_level3));
        spinner.setAdapter(spinnerAdapter);
        spinner.setTag("auto-selection");
        boolean flag = isFaceMode;
        // XOR with 1 maps face mode to index 0 and filter mode to index 1.
        spinner.setSelection(1 ^ (flag ? 1 : 0));

        switchLayout.setOnClickListener(new FaceMaskToolClickListener(this, 3));
        // With a single spinner entry there is nothing to switch to, so the arrow is hidden.
        if ("com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().mainActivity).getPackageName()) && broadcastActivity.isRtmpMode) {
            panelView.findViewById(R.id.broadcast_face_tool_switch_arrow).setVisibility(View.GONE);
        }

        // 0 and 8 are View.VISIBLE and View.GONE. The filter tab shows in face mode or under
        // another package name. The face tab is always gone under the fixed package name and shows
        // only in face mode otherwise. For example, the fixed package in face mode shows the
        // filter tab and hides the face tab.
        int filterVisibility;
        if (isFaceMode || "com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().mainActivity).getPackageName()) == false) {
            filterVisibility = 0;
        } else {
            filterVisibility = 8;
        }
        filterTabView.setVisibility(filterVisibility);
        if ("com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().mainActivity).getPackageName())) {
            filterVisibility = 8;
        } else {
            if (isFaceMode) {
                filterVisibility = 0;
            } else {
                filterVisibility = 8;
            }
        }
        faceTabView.setVisibility(filterVisibility);
        faceModelView.setVisibility(View.GONE);
        resetView.setVisibility(View.GONE);
    }

    /**
     * Prefixes each listed name with its folder, so "3_x.png" in "facemask" becomes
     * "facemask/3_x.png", the form collectFaceAssets matches on. The array returned by the asset
     * manager is rewritten in place.
     */
    public final String[] listAssetPaths(String folder) throws IOException {
        String[] paths = activity.getAssets().list(folder);
        for (int i = 0; i < paths.length; i++) {
            paths[i] = folder + "/" + paths[i];
        }
        return paths;
    }

    public final void loadFaceModels(boolean filterMode) {
        try {
            // The mode flag is stored before anything else, because setupToolSwitch reads it on
            // every path.
            isFaceMode = !filterMode;
            contentView.setVisibility(View.VISIBLE);
            HashMap faceMaskPages = maskPages;
            HashMap localFilterPages = filterPages;
            // A map filled by an earlier call is reused as it is, so assets and cached models are
            // only read while the requested map is still empty.
            if (filterMode && localFilterPages.size() > 0) {
                setupToolSwitch(true);
            } else if (!filterMode && faceMaskPages.size() > 0) {
                setupToolSwitch(false);
            } else {
                int switchIndex;
                String[] items;
                if (!filterMode && !tipShown) {
                    View uploadButton = rootView.findViewById(R.id.broadcast_face_tool_upload);
                    AppHelper.showTooltipAltStyle(uploadButton, UiUtils.getString(R.string.faceswap_select_model_info), BannerPlacement.TOP);
                    tipShown = true;
                }

                // Masks come from the "facemask" folder alone under the fixed package name; other
                // packages list "faceswap" assets first and then "facemask" assets.
                if (!filterMode) {
                    if ("com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().mainActivity).getPackageName())) {
                        String[] faceMasks = listAssetPaths("facemask");
                        items = faceMasks;
                    } else {
                        String[] faceSwaps = listAssetPaths("faceswap");
                        String[] faceMasks = listAssetPaths("facemask");
                        items = new String[faceSwaps.length + faceMasks.length];
                        System.arraycopy(faceSwaps, 0, items, 0, faceSwaps.length);
                        System.arraycopy(faceMasks, 0, items, faceSwaps.length, faceMasks.length);
                    }
                } else {
                    int count;
                    if ("com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().mainActivity).getPackageName())) {
                        items = new String[MagicFilterType.values().length];
                        count = 0;
                        for (MagicFilterType filter : MagicFilterType.values()) {
                            items[count++] = filter.name();
                        }
                    } else {
                        // Filter names starting with "VNN_" are left out of the list for other
                        // packages.
                        ArrayList<String> filters = new ArrayList<String>();
                        for (FilterType filter : FilterType.values()) {
                            if (!filter.name().startsWith("VNN_")) {
                                filters.add(filter.name());
                            }
                        }
                        items = filters.toArray(new String[0]);
                    }
                }

                if (items.length > 0) {
                    ArrayList<String> filteredItems = new ArrayList<String>();
                    // Face swaps matching the user's gender suffix come first ("_f" for a gender
                    // of "F", otherwise "_m"), then the other gender, then masks in index order.
                    if (!filterMode) {
                        String gender = SessionState.DEFAULT.account.getGender();
                        boolean isFemale = "F".equals(gender);
                        if (!"com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().mainActivity).getPackageName())) {
                            if (isFemale) {
                                collectFaceAssets(items, filteredItems, "faceswap", "_f");
                                collectFaceAssets(items, filteredItems, "faceswap", "_m");
                            } else {
                                collectFaceAssets(items, filteredItems, "faceswap", "_m");
                                collectFaceAssets(items, filteredItems, "faceswap", "_f");
                            }
                        }
                        collectFaceAssets(items, filteredItems, "facemask", null);
                    } else if ("com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().mainActivity).getPackageName())) {
                        // Any name found anywhere in this comma-joined list is dropped, because
                        // the test is a substring check on the whole string.
                        String excluded = "GRAPHIC,FAIRYTALE,SKINWHITEN,SWEETS,CRAYON,HUDSON,LOCKUP,LOMO,CONTRAST,BRIGHTNESS,EXPOSURE,HUE,SATURATION,SHARPEN,IMAGE_ADJUST,AMARO,BRANNAN,BROOKLYN,EARLYBIRD,FREUD,HEFE,INKWELL,KEVIN,N1977,NASHVILLE,PIXAR,RISE,SIERRA,SUTRO,TOASTER2,VALENCIA,WALDEN,XPROII";
                        for (int i = 0; i < items.length; i++) {
                            if (!excluded.contains(items[i])) {
                                filteredItems.add(items[i]);
                            }
                        }
                    } else {
                        for (int i = 0; i < items.length; i++) {
                            filteredItems.add(items[i]);
                        }
                    }

                    // Each page holds eight entries; cached face models come first.
                    switchIndex = 0;
                    // entryCount runs across both loops, so assets continue filling the last page
                    // of cached models. For example, 10 cached models fill page 0 with 8 and page
                    // 1 with 2; the next 6 assets complete page 1, and the 7th starts page 2.
                    int entryCount = 0;
                    List currentList = null;
                    String giphyKey = null;
                    // Cached face models are looked up only for masks, so filter pages hold asset
                    // items alone.
                    if (!filterMode) {
                        giphyKey = AppUtils.buildSessionId("media_type_face_model");
                    }
                    MediaItemList giphyList = null;
                    if (!filterMode) {
                        giphyList = DataCacheManager.getInstance().getGiphyList(giphyKey);
                    }

                    MediaItem2[] poolItems = null;
                    if (giphyList != null) {
                        List<?> listItems = giphyList.getItems();
                        if (listItems != null && listItems.size() > 0) {
                            List<?> listItems2 = giphyList.getItems();
                            if (listItems2 != null) {
                                MediaItem2[] mediaItems = new MediaItem2[listItems2.size()];
                                for (int i = 0; i < listItems2.size(); i++) {
                                    mediaItems[i] = (MediaItem2) listItems2.get(i);
                                }
                                poolItems = mediaItems;
                            }
                        }
                    }

                    if (poolItems != null && poolItems.length > 0) {
                        for (int assetIndex = 0; assetIndex < poolItems.length; assetIndex++) {
                            MediaItem2 poolItem = poolItems[assetIndex];
                            if (entryCount % 8 == 0) {
                                currentList = new ArrayList<FaceItem>();
                                // Cached models always go into the mask map, which is the only map
                                // this loop can reach.
                                maskPages.put(switchIndex, currentList);
                                switchIndex++;
                            }
                            FaceItem session = toFaceItem(poolItem);
                            currentList.add(session);
                            entryCount++;
                        }
                    }

                    for (String assetName : filteredItems) {
                        if (entryCount % 8 == 0) {
                            currentList = new ArrayList<FaceItem>();
                            if (!filterMode) {
                                maskPages.put(switchIndex, currentList);
                            } else {
                                filterPages.put(switchIndex, currentList);
                            }
                            switchIndex++;
                        }
                        boolean isPng = assetName.contains(".png");
                        // Filters get code 4, "facemask/" assets code 1, other .png assets code 2
                        // and the remaining assets code 3.
                        int code = filterMode ? 4 : (assetName.contains("facemask/") ? 1 : (isPng ? 2 : 3));
                        FaceItem session = new FaceItem(code, assetName, true);
                        if (code == 3) {
                            // The cached thumbnail is looked up by the text between the first "/"
                            // and the first ".", so "faceswap/2_a_m.mp4" uses "2_a_m.jpg" from the
                            // face model cache.
                            String baseName = assetName.substring(assetName.indexOf("/") + 1, assetName.indexOf("."));
                            String mediaRoot = "media_type_face_model";
                            String mediaId = baseName.toString();
                            String thumbnailPath = CacheFileManager.getFile(mediaRoot, mediaId, ".jpg").getAbsolutePath();
                            session.label = thumbnailPath;
                        }
                        currentList.add(session);
                        entryCount++;
                    }
                }

                // Runs even when no items were found, so the panel still rebuilds its switch in
                // the requested mode.
                setupToolSwitch(filterMode);
            }
        } catch (Exception ex) {
            ErrorReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * The reset control appears and selectedFace is kept only for an inactive code 2 or 3 item,
     * while the face model control appears for any code 2 or 3 item.
     */
    public final void updateSelection(FaceItem session) {
        resetView.setVisibility(View.GONE);
        faceModelView.setVisibility(View.GONE);
        selectedFace = null;
        if (!session.active) {
            int code = session.code;
            if (code == 2 || code == 3) {
                selectedFace = session;
                resetView.setVisibility(View.VISIBLE);
            }
        }
        int visibility = session.code;
        if (visibility == 2 || visibility == 3) {
            faceModelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works on whichever map the adapter currently shows, so showPages must have run first. New
     * models are placed first and only items flagged active are kept from the old pages. The map
     * is then cleared and regrouped eight per page. For example, 3 new models and 9 kept items
     * give page 0 with 8 items and page 1 with 4.
     */
    public final void mergeFaceModels(MediaItem2[] mediaItems) {
        HashMap pages = adapter.items;
        ArrayList localList = new ArrayList();
        ArrayList remainder = new ArrayList();
        if (mediaItems != null && mediaItems.length > 0) {
            int i = 0;
            while (i < mediaItems.length) {
                FaceItem self = toFaceItem(mediaItems[i]);
                localList.add(self);
                i++;
            }
        }
        for (Object entry : pages.values()) {
            List list = (List) entry;
            Iterator iterator = list.listIterator();
            while (iterator.hasNext()) {
                FaceItem item = (FaceItem) iterator.next();
                if (item.active) {
                    remainder.add(item);
                } else {
                    // Inactive items are removed from their page lists as the pages are scanned.
                    iterator.remove();
                }
            }
        }
        ArrayList merged = new ArrayList();
        if (localList.size() > 0) {
            merged.addAll(localList);
        }
        merged.addAll(remainder);
        // The same map object is cleared and refilled, so the field that owns it sees the new
        // pages.
        pages.clear();
        List currentList = null;
        int page = 0;
        int entrySize = 0;
        for (FaceItem item : (ArrayList<FaceItem>) merged) {
            if (entrySize % 8 == 0) {
                currentList = new ArrayList();
                pages.put(page, currentList);
                page++;
            }
            currentList.add(item);
            entrySize++;
        }
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        pageCount = pages.keySet().size();
        updateDots();
    }

    /**
     * Mode 0 toggles the renderer's output between 1 and 0, mode 1 forces 1 and mode 2 forces 0;
     * any other value leaves the renderer unchanged. When the output drops to 0, the camera holder
     * is set to mode 0 only if neither face swapping nor a mask is active. The broadcast effect is
     * then added or removed to match the output.
     */
    public final void applyCartoonMode(int mode) {
        LiveVideoBroadcastActivity broadcastActivity = activity;
        BroadcastPanel controller = broadcastActivity.broadcastController;
        if (controller.cameraHolder == null) {
            // The camera holder is created on demand; if it is still null, only the effect sync is
            // skipped.
            controller.ensureCameraHolder();
        }
        CameraHolder cameraHolder = controller.cameraHolder;
        if (cameraHolder != null) {
            try {
                cameraHolder.prepare();
                StickerRenderer renderer = cameraHolder.stickerRenderer;
                if (mode == 0) {
                    if (renderer.outputMode != 1) {
                        renderer.outputMode = 1;
                    } else {
                        renderer.outputMode = 0;
                        if (!renderer.faceSwapping && !renderer.maskActive) {
                            cameraHolder.setMode(0);
                        }
                    }
                } else if (mode == 1) {
                    renderer.outputMode = 1;
                } else if (mode == 2) {
                    renderer.outputMode = 0;
                    if (!renderer.faceSwapping && !renderer.maskActive) {
                        cameraHolder.setMode(0);
                    }
                }
            } catch (Exception exception) {
                ErrorReporter.instance.reportSafely(exception, true);
            }
        }
        // The session's effect list is updated only while the live source is active, and it
        // follows the renderer state after the change above.
        if (cameraHolder != null && broadcastActivity.isLiveSourceActive()) {
            boolean hasCartoon = cameraHolder.stickerRenderer.outputMode == 1;
            EffectType effect = EffectType.EFFECT;
            if (hasCartoon) {
                broadcastActivity.getSessionHandle().addEffect(effect);
            } else {
                broadcastActivity.getSessionHandle().removeEffect(effect);
            }
        }
    }

    public final void onFaceSelected(FaceItem session) {
        int selectedIndex;
        // Tapping the name of any current selection counts as a deselect. The adapter's static
        // index for that item type is saved and then reset to -1, and the view under the saved
        // index loses its background.
        boolean isXOR = session.name.equals(selectedEffect) || session.name.equals(selectedFaceModel) || session.name.equals(selectedMagicFilter);
        String selectedName = session.name;
        if (isXOR) {
            FacemaskPagerAdapter facemaskAdapter = adapter;
            int code = session.code;
            boolean isAlternate = code == 4;
            if (isAlternate) {
                selectedIndex = FacemaskPagerAdapter.selectedAlternateIndex;
                FacemaskPagerAdapter.selectedAlternateIndex = -1;
            } else if (code == 1) {
                selectedIndex = FacemaskPagerAdapter.selectedIndex;
                FacemaskPagerAdapter.selectedIndex = -1;
            } else {
                selectedIndex = FacemaskPagerAdapter.secondSelectedIndex;
                FacemaskPagerAdapter.secondSelectedIndex = -1;
            }
            HashMap views = isAlternate ? facemaskAdapter.alternateViews : facemaskAdapter.normalViews;
            int key = selectedIndex;
            View existingView = (View) views.get(key);
            if (existingView != null) {
                existingView.setBackgroundDrawable(null);
            }
            if (session.code == 4) {
                selectedMagicFilter = null;
            } else if (session.code == 1) {
                selectedEffect = null;
            } else if (session.code == 3 || session.code == 2) {
                selectedFaceModel = null;
            }
        } else if (session.code == 4) {
            selectedMagicFilter = selectedName;
        } else if (session.code == 1) {
            selectedEffect = selectedName;
        } else if (session.code == 3 || session.code == 2) {
            selectedFaceModel = selectedName;
        }

        LiveVideoBroadcastActivity broadcastActivity = activity;
        if (session.code == 4) {
            // A first tap on "CARTOON" toggles the cartoon output through mode 0, and a second tap
            // forces it off through mode 2. Any other filter clears face effects, sharing UI and
            // drawings before switching the camera filter.
            if (isXOR || !"CARTOON".equals(selectedName)) {
                if ("CARTOON".equals(selectedName)) {
                    applyCartoonMode(2);
                    return;
                }
                broadcastActivity.broadcastController.resetFaceEffectMode();
                broadcastActivity.broadcastController.getFaceMaskSettings().dismissSharingUi();
                broadcastActivity.broadcastController.clearDrawing();
                LiveBroadcaster broadcaster = broadcastActivity.getActiveService().serviceHelper;
                // valueOf needs the exact constant name and throws for any other name.
                MagicFilterType filterType = MagicFilterType.valueOf(selectedName);
                if (filterType != null) {
                    broadcaster.publisher.switchCameraFilter(filterType, null);
                    return;
                }
                return;
            }
            applyCartoonMode(0);
            return;
        }

        if (session.code == 1) {
            // isXOR is passed through so the controller can tell a deselect from a new selection.
            broadcastActivity.broadcastController.applyFaceEffect(session.name, null, null, isXOR);
        } else {
            broadcastActivity.broadcastController.applyFaceSwap(session.name, isXOR);
        }
    }

    public final void updateDots() {
        // With 8 or fewer items in total there is a single page, so the container is cleared and
        // no dots are drawn. For example, 9 items make 2 pages and 2 dots, with the first dot
        // shown as selected.
        pageCount = adapter.getCount();
        dots = new ImageView[pageCount];
        dotsContainer.removeAllViews();
        FacemaskPagerAdapter mpAdapter = adapter;
        int totalItems = 0;
        if (mpAdapter.items == null || mpAdapter.items.size() == 0) {
            totalItems = 0;
        } else {
            HashMap items = mpAdapter.items;
            Iterator iterator = items.entrySet().iterator();
            totalItems = 0;
            while (iterator.hasNext()) {
                List items2 = (List) adapter.items.get(((Map.Entry) iterator.next()).getKey());
                totalItems += items2.size();
            }
        }
        if (totalItems <= 8) {
            return;
        }
        for (int i = 0; i < pageCount; i++) {
            dots[i] = new ImageView(activity);
            dots[i].setImageDrawable(activity.getDrawable(R.drawable.noneselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            dotsContainer.addView(dots[i], params);
        }
        dots[0].setImageDrawable(activity.getDrawable(R.drawable.selecteditem_dot));
    }

    /**
     * Finds the alternate view tagged with the cartoon filter. Only while the cartoon output is on
     * does it clear that segment and force the output off through mode 2.
     */
    public final void resetCartoonFilter() {
        for (View view : adapter.alternateViews.values()) {
            FilterType filterType = FilterType.CARTOON;
            if (filterType.equals(view.getTag(R.layout.broadcast_filter_segment))) {
                LiveVideoBroadcastActivity controller = activity;
                CameraHolder cameraHolder = controller.broadcastController.cameraHolder;
                if (cameraHolder != null && cameraHolder.stickerRenderer.outputMode == 1) {
                    FaceFilterManager.getInstance();
                    FaceFilterManager.setSegmentSelected(controller, view, filterType, false);
                    applyCartoonMode(2);
                }
            }
        }
    }
}
