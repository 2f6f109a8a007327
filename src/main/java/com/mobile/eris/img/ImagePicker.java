/*
 * Lets the user pick or capture photos, uploads them, and records the returned file ids for the
 * current user. getPickImageIntent stores the upload kind in instance fields and builds a chooser
 * that joins gallery and camera intents, one copy for each app that can handle them. When the
 * activity result arrives, loadImages calls getImagePaths, which turns the returned URIs into a
 * "|"-terminated path list, and uploadFile sends that list with this object as the callback.
 * onPostExecute then reads the same flags to decide which photo list each returned id joins. The
 * flags, uploadType and tmpFile therefore must stay unchanged on one instance from picking until
 * the upload result returns.
 */
package com.mobile.eris.img;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.ActivityRequests;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.media.MediaCapturer;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.FileUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker  implements IRemoteExecutor
{
	/**
	 * Shared instance; ImageScaler creates its temp files through it, so its tmpFile is replaced
	 * by each of those calls.
	 */
	static ImagePicker instance =new ImagePicker();
	ImageLoader imageLoader;
	/**
	 * Most recent temp file; getImagePaths compares the result against it to detect a camera
	 * capture.
	 */
	File tmpFile;
	/**
	 * Sent with the upload; set by getPickImageIntent or uploadLocationBitmap.
	 */
	String uploadType;
	boolean isVerificationPhoto;
	boolean isAttachment;
	boolean isGroupPhoto;
	private static final String TEMP_IMAGE_NAME = "tempImage";
	ListAdapter listAdapter;
	public static ImagePicker getInstance() {
		return instance;
	}
	
	/**
	 * Receives each uploaded file id for attachment, verification and group uploads, but not for
	 * profile photos.
	 */
	public static interface ImageLoader{
		 public void imageLoaded(Long id);
	}
	
	public ImagePicker(){
		
	}
	public ImagePicker(ImageLoader imageLoader) {
		this.imageLoader=imageLoader;
	}

	public ImagePicker(ListAdapter adapter) {
		this(adapter,null);
	}
	
	public ImagePicker(ListAdapter listAdapter,ImageLoader imageLoader){
		this.listAdapter=listAdapter;
		this.imageLoader=imageLoader;
	}
	private static Uri getFileUri(File file) {
		try {
			return Uri.fromFile(file);
		} catch (Exception e) {
			return Uri.parse(file.getAbsolutePath());
		}
	} 

	public static Uri getUriFromFile(File file) {
		Uri uri=null;
		try {
			Context ctx= ActivityStateManager.getInstance().getCurrentActivity().getApplicationContext(); 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ctx!=null && file!=null) {
				String packageName = ctx.getApplicationContext().getPackageName();
				
				uri=FileProvider.getUriForFile(ctx,
						packageName+".provider",file);	
			}
			else{
				uri=getFileUri(file);
			}
			String path=AppUtils.getFilePath(ctx, uri);
			if(path!=null){
				File o=new File(path);
				if(o.exists()){
					return uri;
				}
			}
			return getFileUri(file);
		} catch (Exception e) {
			return getFileUri(file);
		}


	} 

	private void setStrictMode() { 
		try {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}

	/**
	 * Flags take precedence in order: attachment, then verification, then group, else profile.
	 * Both photo flags are reset first so values from an earlier pick do not carry over.
	 */
	public Intent getPickImageIntent(boolean isAttachment,boolean returnCaptureIntent,boolean isVerificationPhoto,boolean isGroupPhoto) throws Exception {
		setStrictMode();
		Context ctx= ActivityStateManager.getInstance().getCurrentActivity().getApplicationContext(); 
		this.isAttachment=isAttachment;
		this.isVerificationPhoto=false;
		this.isGroupPhoto=false;
		if(isAttachment){
			uploadType="fileSendUploaderForMsg";
		}		
		else if(isVerificationPhoto){
			uploadType="verificationPhoto";
			this.isVerificationPhoto=isVerificationPhoto;
		}
		else if(isGroupPhoto){
			uploadType="groupPhoto";
			this.isGroupPhoto=isGroupPhoto;
		}
		else{
			uploadType="profilePhoto";
		}
		
		
		Intent intent = null;
		List<Intent> allIntents = new ArrayList();
		Intent galleryIntent = new Intent("android.intent.action.GET_CONTENT");
		galleryIntent.addCategory("android.intent.category.OPENABLE");
		galleryIntent.setType("image/*");
		// Verification photos are limited to a single image.
		if(!isVerificationPhoto){ 
			galleryIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
		}
		Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		captureIntent.putExtra("return-data", true);
		// Creating the temp file also sets tmpFile, which getImagePaths later uses to recognise
		// the capture result.
		Uri tmpUri=getUriFromFile(createTempFile(ctx)) ;
		captureIntent.putExtra("output",tmpUri );
		allIntents = addIntentsToList(ctx, allIntents, galleryIntent);
		allIntents = addIntentsToList(ctx, allIntents, captureIntent);
		if (allIntents.size() > 0) {
			// The last entry becomes the chooser's main intent and the rest are shown beside it.
			// For example, two gallery apps plus one camera app make the camera intent main, with
			// the two gallery intents as extras. If no app resolves, intent stays null.
			intent = Intent.createChooser(allIntents.remove(allIntents.size() - 1), ctx.getString(R.string.photo_choose));
			intent.putExtra("android.intent.extra.INITIAL_INTENTS", allIntents.toArray(new Parcelable[allIntents.size()]));
		}
		// The capture intent returned here is the untargeted one, but it still carries the temp
		// output URI.
		if(returnCaptureIntent){
			return captureIntent;
		}
		else{
			return intent;
		}
		
	}

	/**
	 * Adds to the passed list in place and returns that same list.
	 */
	private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
		for (ResolveInfo resInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
			String packageName = resInfo.activityInfo.packageName;
			Intent targetedIntent = new Intent(intent);
			targetedIntent.setPackage(packageName);
			list.add(targetedIntent);
		}
		return list;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG into a new temp file, switches to attachment mode,
	 * and uploads that single path. The trailing "|" matches the format produced by getImagePaths.
	 */
	public void uploadLocationBitmap(Bitmap selectedBitmap) {
		FileOutputStream out = null;
		try {
			File tempFile=createTempFile(ActivityStateManager.getInstance().getCurrentActivity());
			out = new FileOutputStream(tempFile);
			selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			uploadType="fileSendUploaderForMsg";
			isAttachment=true;
			uploadFile(tempFile.getAbsolutePath()+"|");
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * files is a "|"-terminated path list. It is uploaded under the current user's id with this as
	 * the callback, so the result arrives in onPostExecute.
	 */
	private void uploadFile(final String files) {
		final MainActivity mainActivity=ActivityUtil.getInstance().getMainActivity();
		try {
			mainActivity.getDelegator().getClient().uploadFile(ImagePicker.this, RemoteActionTypes.PHOTO_UPLOAD_FOR_PROFILE,String.valueOf(UserData.getInstance().getUser().getId()),files,uploadType);
		} catch (Throwable t) {
			ExceptionHandler.getInstance().handle(t);
		}
	}
	
	/**
	 * Tries sources in order and stops at the first that yields URIs: the capture temp file (data
	 * is null, or data's URI contains tmpFile's path), clip data from a multi-select, the single
	 * data URI, then the EXTRA_STREAM list. Each URI becomes its resolved path followed by "|", so
	 * two images give "/a.jpg|/b.jpg|". Returns null when nothing is found.
	 */
	public String getImagePaths(Context context, Intent data) {
		List<Uri> uris=new ArrayList();
		boolean captured = false;
		if (tmpFile != null && data == null) {
			captured = true;
		} else if (tmpFile != null && data.getData() != null && data.getData().toString().contains(tmpFile.toString())) {
			captured = true;
		}
		if (captured) {
			uris.add(getUriFromFile(tmpFile));
		}
		if(uris.size()==0){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if(data!=null && data.getClipData()!=null){
					int size=	data.getClipData().getItemCount();
					if(size>0){
						for(int i=0;i<data.getClipData().getItemCount();i++){
							if(!StringUtil.isEmpty(data.getClipData().getItemAt(i).getUri())){
								uris.add(data.getClipData().getItemAt(i).getUri());	
							}
						}

					}
				}
			}
		}
		if(uris.size()==0){
			if(data!=null  && !StringUtil.isEmpty(data.getData())){
				uris.add(data.getData());	
			}
		}
		if(uris.size()==0){
			if(data!=null){
				ArrayList<Parcelable> doneApps = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if(doneApps!=null && doneApps.size()>0){
					for (Parcelable app : doneApps) {
						uris.add((Uri) app);	
					}
				}
			}
		}
		if(uris.size()>0){
			StringBuilder paths=new StringBuilder();
			for (Uri uri : uris) {
				if(uri!=null){
					String path=AppUtils.getFilePath(context,uri);
					if(StringUtil.isEmpty(path)){
						// An unresolved URI is still uploaded as its string form, after a toast is
						// shown.
						ActivityStateManager.getInstance().getCurrentActivity().showToast("Path problem : "+uri);
						path=uri.toString();
					}
					paths.append(path+"|");
				}
			}
			return paths.toString();
		}
		return null;
	}
	/**
	 * Only a RESULT_OK result for PICK_IMAGE_MULTIPLE triggers an upload; every other result is
	 * ignored.
	 */
	public void loadImages(int requestCode, int resultCode,
			Intent data) throws Exception {
		Context ctx= ActivityStateManager.getInstance().getCurrentActivity().getApplicationContext(); 
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ActivityRequests.PICK_IMAGE_MULTIPLE:
					String files=getImagePaths(ctx,data) ;	
					if(files!=null){	
						uploadFile(files);
					}				
					break;
	
			}
		}
	}

	public File createTempFile() throws Exception {	
		return createTempFile(ActivityUtil.getInstance().getMainActivity().getApplicationContext()); 
	}

	/**
	 * Creates a uniquely named file in the cache directory. If that fails, it returns a fixed name
	 * in the media directory; that file is not created here, and the same name is reused on each
	 * failure.
	 */
	public static File getTempFile(Context context) throws Exception {	
		File file=null;
		try{
			file=File.createTempFile(TEMP_IMAGE_NAME, null, context.getCacheDir());
		}
		catch(Exception ex){
			file= new File(MediaCapturer.getMediaDirectory(), TEMP_IMAGE_NAME);
		}
		return file;
	}
	public File createTempFile(Context context) throws Exception {	
		tmpFile=getTempFile(context);
		return tmpFile;
	}

	/**
	 * Prepends id, so [5,7] plus 9 gives [9,5,7]. With a null or empty array it returns just [id]
	 * and also sets that id as the profile photo.
	 */
	private Long[] addFileIdToArray(Long[] fileIds, Long id) {
		
		Long[] newfileData = null;
		if(fileIds!=null && fileIds.length!=0){
			newfileData=new Long[fileIds.length+1];
			newfileData[0]=id;
			 for( int i=1;i<newfileData.length;i++)
		      {
				 newfileData[i] = fileIds[i-1];
		      }
		}
		else{
			newfileData=new Long[]{id};
			UserData.getInstance().getUser().setProfilePhotoId(id);
		}
		return newfileData;
		
	}
	
	@Override
	public void onPostExecute(MainActivity caller, int actionType,RemoteResult result) throws Exception {
		try {
		if (actionType == RemoteActionTypes.PHOTO_UPLOAD_FOR_PROFILE) {
			String[] ids=null;
			if (result != null && result.getJson() != null && result.getJson().get("fileIds") != null && result.getJson().get("fileIds").toString().length()>0) {
				ids=result.getJson().get("fileIds").toString().split("\\|");
			}
			if(ids!=null && ids.length>0){
				for (String string : ids) {
					Long fileId=Long.parseLong(string);
					if(this.isAttachment){
						UserData.getInstance().getUser().setAttachmentPhotos(FileUtil.addToFileDataArray(UserData.getInstance().getUser().getAttachmentPhotos(),fileId));
						if(imageLoader!=null){
							imageLoader.imageLoaded(fileId);
						}
					}
					else if(isVerificationPhoto || isGroupPhoto){
						if(imageLoader!=null){
							imageLoader.imageLoaded(fileId);
						}
					}
					else{
						UserData.getInstance().getUser().setProfilePhotos(FileUtil.addToFileDataArray(UserData.getInstance().getUser().getProfilePhotos(),fileId));
					}
				}
				// The adapter reloads the list that matches the upload; profile uploads also
				// rebuild the navigation view.
				if(listAdapter!=null){
					if(this.isAttachment){
						listAdapter.reload(UserData.getInstance().getUser().getAttachmentPhotos());
					}
					else{
						listAdapter.reload(UserData.getInstance().getUser().getProfilePhotos());
						ActivityUtil.getInstance().getMainActivity().loadNavigationView();
					}		
				}
			}
			else if (result != null && !StringUtil.isEmpty(result.getMsg())) {
				caller.showToast("Photo upload failed please try again:"+result.getMsg());
			} 
			else{
				// The first input parameter is appended as the files detail when present.
				String extra="";
				if(result!=null && result.getInputParams()!=null && result.getInputParams().length>0){
					extra=", files:"+result.getInputParams()[0];
				}
				caller.showToast(StringUtil.getString(R.string.photo_choose_failed)+extra);
			}
		}
		}
		 catch (Throwable t) {
			ExceptionHandler.getInstance().handle(t);
		}
	}

	/**
	 * Nothing is prepared before the upload.
	 */
	@Override
	public String onPreExecute(MainActivity caller, int actionType,
			Object... params) throws Exception {
		return null;
	}
}
