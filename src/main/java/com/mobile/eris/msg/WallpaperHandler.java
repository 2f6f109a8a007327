/*
 * Manages the chat background. App storage holds a comma-separated list of wallpaper entries, each
 * a three-character source prefix plus a file path, and a separate key for the chosen wallpaper.
 * loadWallpapers asks the server for the group's wallpapers. onPostExecute parses the reply, and
 * storeRemoteWallpapers drops the old server entries and downloads each new one through
 * setAsLocalImage. Each download is cropped to the screen, saved as a JPEG and appended to the
 * list. setChatWindowBackground decodes the chosen file, keeps the drawable and sets it as a
 * window background.
 */
package com.mobile.eris.msg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.WallpaperActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.img.ImagePicker;
import com.mobile.eris.img.ImageScaler;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.model.Wallpaper;
import com.mobile.eris.remote.IRemoteExecutor;

import java.io.File;
import java.io.FileOutputStream;

public class WallpaperHandler implements IRemoteExecutor{

    //deal with remote server connections, local images and also default wallpapers
    public final static String WALL_PAPER_TYPE_DEFAULT = "df_", WALL_PAPER_TYPE_REMOTE_SERVER =
            "rs_", WALL_PAPER_TYPE_LOCAL_STORAGE = "ls_";
    /**
     * Callback run once every download from the latest server reply has been saved; set by
     * loadWallpapers and read in setAsLocalImage's bitmap callback.
     */
    IWallpaperLoader iWallpaperLoader;

    /**
     * Group code sent to the server and appended to every storage key, so the entries here live
     * under one list key and one chosen-wallpaper key.
     */
    public final static String WALL_PAPER_CHAT_BACKGROUND_GROUP_CODE = "ac";
    /**
     * Single shared instance created when the class loads, so imageCount, the loader and the
     * cached drawable are shared by every caller.
     */
    private static WallpaperHandler ourInstance = new WallpaperHandler();
    /**
     * Read once, when the singleton is constructed, and never reassigned here, so it holds
     * whatever ActivityUtil returned at that moment.
     */
    MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
    /**
     * Context for the ImageViewObserver in setAsLocalImage; it is set only by loadWallpapers, so
     * that call has to come before the server reply is handled.
     */
    WallpaperActivity wallpaperActivity;
    /**
     * Number of server wallpapers saved since storeRemoteWallpapers last reset it; compared with
     * the batch size to decide when to call onLoaded.
     */
    int imageCount = 0;

    /**
     * Chosen key whose decoded drawable is held in lastChatBackgroundDrawable, letting
     * setChatWindowBackground skip decoding while the choice is unchanged.
     */
    String  lastChatBackgroundFile;
    BitmapDrawable lastChatBackgroundDrawable;

    public static WallpaperHandler getInstance() {
        return ourInstance;
    }

    public interface IWallpaperLoader{
        public void onLoaded();
    }

    /**
     * Starts the async LOAD_WALL_PAPERS call; onPreExecute builds its URL from the group code and
     * onPostExecute receives the result. A failure while starting goes to ExceptionHandler instead
     * of being thrown.
     */
    public void loadWallpapers(IWallpaperLoader iWallpaperLoader,WallpaperActivity wallpaperActivity){
        try{
            this.wallpaperActivity = wallpaperActivity;
            this.iWallpaperLoader = iWallpaperLoader;
            mainActivity.getDelegator().getClient().startAsyncRemoteCall(this,
                    RemoteActionTypes.LOAD_WALL_PAPERS, WALL_PAPER_CHAT_BACKGROUND_GROUP_CODE);
        }catch(Throwable e){
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Only values with one of the three known prefixes are decoded; any other value leaves the
     * view untouched. A null value throws inside the try and is passed to ExceptionHandler.
     */
    public void loadWallPaperChatBackground(ImageView mainChatParent, String value){
        try{
            if(value.startsWith(WALL_PAPER_TYPE_DEFAULT) || value.startsWith(WALL_PAPER_TYPE_LOCAL_STORAGE)
                    || value.startsWith(WALL_PAPER_TYPE_REMOTE_SERVER)){
                // substring(3) strips the three-character prefix, so ls_/x/a.jpg is read from
                // /x/a.jpg; a file that fails to decode gives the view a null bitmap.
                mainChatParent.setImageBitmap(BitmapFactory.decodeFile(value.substring(3)));
            }
        }catch(Exception e){
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Scales and center-crops through the client's image utility, reading the screen size afresh
     * on every call.
     */
    private Bitmap toCroppedBitmap(Bitmap bitmapSrc)throws Exception{
        Point screenSize = ScreenUtil.getScreenSize(mainActivity.getApplicationContext());
        int width = screenSize.x;
        int height = screenSize.y;

        // the larger screen side is used as the target width
        int size = height < width ? width : height;
        // On a 1080x1920 screen, size is 1920 and width is 1080, so this call is
        // scaleCenterCrop(bitmap, 1920, 1080); the last argument is the screen width whichever
        // side is larger.
        return this.mainActivity.getDelegator().getClient().getImageUtil()
                    .scaleCenterCrop(bitmapSrc,size,width);
    }

    /**
     * Decodes the file, with options when they are given, then rotates it through ImageScaler
     * using the same file name and, if scale is true, crops it with toCroppedBitmap. Returns null
     * when decoding fails; exceptions from rotating or cropping reach the caller.
     */
    public Bitmap getScaledCroppedBitmap(String fileName, BitmapFactory.Options options, boolean scale)throws Exception{
        Bitmap bitmap = null;
        if(options != null){
            bitmap = BitmapFactory.decodeFile(fileName,options);
        }else{
            bitmap = BitmapFactory.decodeFile(fileName);
        }

        if(bitmap != null){
            bitmap = ImageScaler.getInstance().rotateBitmap(bitmap,fileName);
            if(scale){
                bitmap = toCroppedBitmap(bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Writes a screen-cropped JPEG copy of a local image to a new temp file and returns its
     * absolute path, or null when the source cannot be decoded.
     */
    public String getNewLocalImageUrl(String fileName)throws Exception{
        Bitmap bitmap = getScaledCroppedBitmap(fileName, null, true);

        if(bitmap != null){
            File saveFile = ImagePicker.getInstance().createTempFile();
            FileOutputStream out = new FileOutputStream(saveFile);
            try{
                if(bitmap != null){
                    // Quality 100 is the highest JPEG setting; the path is evaluated before the
                    // finally block closes the stream, which is closed even if compress throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,out);
                    return  saveFile.getAbsolutePath();
                }
            }finally{
                out.close();
            }
        }

        return null;
    }

    /**
     * Downloads one server wallpaper; when its bitmap arrives it is cropped, saved as a JPEG temp
     * file and appended to the stored list as an rs_ entry. size is the batch length: with three
     * wallpapers, onLoaded fires on the third completed callback, and only if a loader is
     * registered. A callback that throws goes to ExceptionHandler and does not count toward size.
     */
    public void setAsLocalImage(final int size,String imageUrl){
        try{
            // No separator is added, so an imageUrl of /w/1.jpg becomes the base URL followed by
            // /img/w/1.jpg.
            String absoluteImageUrl = CommonUtil.getBaseUrl() + "/img" + imageUrl;
            ImageViewObserver imageViewObserver = new ImageViewObserver(this.wallpaperActivity);
            imageViewObserver.setImageChangeListener(new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap in) {
                    try{
                        Bitmap bitmap = toCroppedBitmap(in);
                        File saveFile = ImagePicker.getInstance().createTempFile();
                        FileOutputStream out = new FileOutputStream(saveFile);
                        try{
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100,out);
                        }finally{
                            out.close();
                        }
                        // Server wallpapers get the rs_ prefix, which storeRemoteWallpapers uses
                        // to find and drop them on the next reload.
                        String currentWallPaper = WALL_PAPER_TYPE_REMOTE_SERVER+saveFile.getAbsolutePath();

                        // add this wall paper to the stored list
                        String wallpapers = mainActivity.getDelegator().getAppStorage().get(
                                AppStorageTypes.WALL_PAPER_ITEMS_PREFIX + WALL_PAPER_CHAT_BACKGROUND_GROUP_CODE);
                        // Every entry is followed by a comma, so appending keeps the format:
                        // rs_/p1, plus rs_/p2 gives rs_/p1,rs_/p2, .
                        String passWallpapers = null;
                        if(wallpapers != null){
                            passWallpapers = wallpapers + currentWallPaper + ",";
                        }else{
                            passWallpapers = currentWallPaper + ",";
                        }
                        mainActivity.getDelegator().getAppStorage().putAsync(
                                AppStorageTypes.WALL_PAPER_ITEMS_PREFIX
                                        +WallpaperHandler.WALL_PAPER_CHAT_BACKGROUND_GROUP_CODE, passWallpapers);
                        imageCount++;
                        if(imageCount >= size && iWallpaperLoader != null){
                            iWallpaperLoader.onLoaded();
                        }
                    }catch(Throwable e){
                        ExceptionHandler.getInstance().handle(e);
                    }
                }
            });
            this.mainActivity.getDelegator().getClient().downloadImage(absoluteImageUrl,
                    imageViewObserver,"loadAsBitmap");
        }catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Puts a gallery image at the front of the stored list with the ls_ prefix, then re-appends
     * each existing entry with its comma. Example: stored rs_/b, and path /a give ls_/a,rs_/b, .
     * The path is stored as given; the file is neither copied nor cropped here.
     */
    public void storeGalleryWallpapers(String nativefilePath)throws Exception{
        String wallpapers = mainActivity.getDelegator().getAppStorage().get(
                AppStorageTypes.WALL_PAPER_ITEMS_PREFIX+WallpaperHandler.WALL_PAPER_CHAT_BACKGROUND_GROUP_CODE);
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(WallpaperHandler.WALL_PAPER_TYPE_LOCAL_STORAGE + nativefilePath+",");
        if(wallpapers != null){
            String[] files = wallpapers.split(",");
            for(String item : files){
                stringBuilder.append(item+",");
            }
        }
        mainActivity.getDelegator().getAppStorage().putAsync(
                AppStorageTypes.WALL_PAPER_ITEMS_PREFIX
                    +WALL_PAPER_CHAT_BACKGROUND_GROUP_CODE, stringBuilder.toString());
    }

    /**
     * Resets imageCount and rewrites the list so that only entries without the rs_ prefix remain.
     * It then starts one download per wallpaper, using the array length as the batch size.
     * Example: ls_/a,rs_/b, becomes ls_/a, and the download callbacks append the new rs_ entries.
     * A null array only clears the old server entries.
     */
    public void storeRemoteWallpapers(Wallpaper[] wallpapers)throws Exception{
        imageCount = 0;
        //first remove all existing remote wallpapers
        String currentWallPapers = mainActivity.getDelegator().getAppStorage().get(
                AppStorageTypes.WALL_PAPER_ITEMS_PREFIX+WallpaperHandler.WALL_PAPER_CHAT_BACKGROUND_GROUP_CODE);
        StringBuilder builder = new StringBuilder();

        if(currentWallPapers != null){
            String[] files = currentWallPapers.split(",");
            for(String item : files){
                if(!item.startsWith(WALL_PAPER_TYPE_REMOTE_SERVER)){
                    builder.append(item+",");
                }
            }
        }

        mainActivity.getDelegator().getAppStorage().putAsync(
                AppStorageTypes.WALL_PAPER_ITEMS_PREFIX
                        +WallpaperHandler.WALL_PAPER_CHAT_BACKGROUND_GROUP_CODE, builder.toString());

        if(wallpapers != null){
            for(Wallpaper wallpaper : wallpapers){
                setAsLocalImage(wallpapers.length, wallpaper.getImageUrl());
            }
        }
    }

    /**
     * Stores a df_ key; setChatWindowBackground decodes only rs_ and ls_ keys, so this leads to
     * the R.drawable.chat_background resource.
     */
    public void setDefaultWallPaper(){
    setAsWallPaper("df_chat_background.png");
    }

    /**
     * Records the chosen key that setChatWindowBackground reads back; the wallpaper list is not
     * changed.
     */
    public void setAsWallPaper(String key){
        mainActivity.getDelegator().getAppStorage().putAsync(
                AppStorageTypes.DEFAULT_WALL_PAPER_PREFIX + WALL_PAPER_CHAT_BACKGROUND_GROUP_CODE, key);
    }

    /**
     * Deletes every occurrence of the entry followed by its comma, so removing rs_/b from
     * ls_/a,rs_/b, leaves ls_/a, . Nothing is written when no list is stored, and the image file
     * is not deleted here.
     */
    public void remove(String fileName){
        String wallpapers = mainActivity.getDelegator().getAppStorage().get(
                AppStorageTypes.WALL_PAPER_ITEMS_PREFIX+WallpaperHandler.WALL_PAPER_CHAT_BACKGROUND_GROUP_CODE);
        if(wallpapers != null){
            wallpapers = wallpapers.replace(fileName+",","");
            mainActivity.getDelegator().getAppStorage().putAsync(
                    AppStorageTypes.WALL_PAPER_ITEMS_PREFIX
                            +WallpaperHandler.WALL_PAPER_CHAT_BACKGROUND_GROUP_CODE, wallpapers);
        }
    }

    /**
     * Drops the whole list key; the chosen-wallpaper key is kept.
     */
    public void removeAll(){
        mainActivity.getDelegator().getAppStorage().remove(AppStorageTypes.WALL_PAPER_ITEMS_PREFIX
                + WallpaperHandler.WALL_PAPER_CHAT_BACKGROUND_GROUP_CODE);
    }

    /**
     * rs_ and ls_ keys are decoded from their path, narrowed to the screen width, padded and
     * cached as a drawable. Any other key, a missing key or storage, or a failed decode with no
     * cached drawable falls back to R.drawable.chat_background.
     */
    public void setChatWindowBackground(BaseActivity baseActivity){
        if(this.mainActivity != null && this.mainActivity.getDelegator() != null
                && this.mainActivity.getDelegator().getAppStorage() != null){
            String currentWallPaper = this.mainActivity.getDelegator().getAppStorage().get(
                    AppStorageTypes.DEFAULT_WALL_PAPER_PREFIX + WallpaperHandler.WALL_PAPER_CHAT_BACKGROUND_GROUP_CODE);
            if(currentWallPaper != null && (currentWallPaper.startsWith(WALL_PAPER_TYPE_REMOTE_SERVER)
                    || currentWallPaper.startsWith(WALL_PAPER_TYPE_LOCAL_STORAGE))){
                // Decoding runs only when the key differs from the last one, so repeated calls
                // with the same wallpaper reuse the cached drawable across activities.
                if(lastChatBackgroundFile == null || !lastChatBackgroundFile.equals(currentWallPaper)){
                    lastChatBackgroundFile = currentWallPaper;
                    Bitmap bitmap = BitmapFactory.decodeFile(currentWallPaper.substring(3));
                    if(bitmap != null){
                        Point point = ScreenUtil.getScreenSize(this.mainActivity.getApplicationContext());
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        // Wide images are cut, not resized. With a 1080x1920 screen and a
                        // 2160x3000 bitmap, ratio is 0.5 and newHeight is 1500, so the top-left
                        // 1080x1500 region is kept. newHeight is capped at the screen height, and
                        // images no wider than the screen pass through unchanged.
                        if(width > point.x){
                            float ratio =  (float) point.x/width;
                            int newHeight = (int) (ratio * height);
                            if(newHeight > point.y){
                                newHeight = point.y;
                            }
                            bitmap = Bitmap.createBitmap(bitmap,0,0, point.x, newHeight);
                        }

                        // Both padding amounts are converted to pixels through ScreenUtil.getPixel
                        // before addPadding builds the final bitmap.
                        Bitmap src = this.mainActivity.getDelegator().getClient().getImageUtil().addPadding(
                                bitmap,ScreenUtil.getPixel(this.mainActivity.getApplicationContext(),40),
                                ScreenUtil.getPixel(this.mainActivity.getApplicationContext(),80));
                        lastChatBackgroundDrawable = new BitmapDrawable(baseActivity.getResources(),src);
                    }
                }

                if(lastChatBackgroundDrawable != null){
                    baseActivity.getWindow().setBackgroundDrawable(lastChatBackgroundDrawable);
                    return;
                }
            }
        }
        baseActivity.getWindow().setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.chat_background));
    }

    /**
     * For LOAD_WALL_PAPERS the URL is a string resource plus the group code passed as params[0];
     * any other request code yields null.
     */
    @Override
    public String onPreExecute(MainActivity mainActivity, int requestCode, Object... params)throws Exception {
        if(RemoteActionTypes.LOAD_WALL_PAPERS == requestCode){
            return StringUtil.getString(R.string.server_sticker_loadwallpapers)+"?groupCode="+params[0];
        }
        return null;
    }

    @Override
    public void onPostExecute(MainActivity mainActivity, int requestCode, final RemoteResult remoteResult)throws Exception {
        // Null or unsuccessful results are ignored, and onLoaded is not called for them.
        if(remoteResult != null && remoteResult.isSuccessful()){
            if(RemoteActionTypes.LOAD_WALL_PAPERS == requestCode){
                // Shows progress on whichever activity is current, then parses and stores on that
                // activity's UI thread; the bar is not hidden in this method.
                BaseActivity baseActivity = ActivityStateManager.getInstance().getCurrentActivity();
                baseActivity.showProgressBar();
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Wallpaper[] wallpapers = JSONToModel.getInstance().toWallpapers(remoteResult.getJson());
                            storeRemoteWallpapers(wallpapers);
                        }catch(Exception ex){
                            ExceptionHandler.getInstance().handle(ex);
                        }
                    }
                });
            }
        }
    }
}
