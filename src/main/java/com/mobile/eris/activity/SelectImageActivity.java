/*
 * Gets one image from the camera, the gallery or a document browser, chosen by the "selectType"
 * extra ("C", "F" or "E"), and uploads it. Gallery and browser picks are uploaded from
 * onActivityResult. Camera output goes to a temporary cache file and is uploaded from onResume
 * once the result flag is set. Every upload uses request 7; on an okay reply the new file id is
 * appended to the account's children ids. The screen finishes after the reply, and the camera path
 * also finishes right after starting the upload.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import app.storage.ImageLoader;
import app.base2.ActivityStack;
import app.base2.SessionState;
import app.chat.image.FileUploader;
import app.chat.request.ResponseHandler;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;

import com.mobile.eris.model.ProfilePhoto;
import com.mobile.eris.model.ServerResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectImageActivity extends BaseActivity implements ResponseHandler {
	
	public String selectType;
	/**
	 * Set only in camera mode; it points at the file the camera app writes into.
	 */
	public Uri photoUri = null;
	public String uploadType;
	/**
	 * Set when the camera returns RESULT_OK; onResume needs it so the upload only starts after a
	 * photo exists.
	 */
	private boolean photoTaken = false;

	/**
	 * Temporary camera files go into the application context's cache directory.
	 */
	@Override
	public final File getCacheDir() {
		return getApplicationContext().getCacheDir();
	}
	
	@Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
	        super.onActivityResult(requestCode, resultCode, data);
	        
	        // Gallery and file browser results (requests 2 and 3) are uploaded here. Camera output
	        // is uploaded from onResume through photoUri.
	        if (requestCode == 1 && resultCode == RESULT_OK) {
	            // Camera output is not uploaded here; onResume picks it up through photoUri.
	            photoTaken = true;
	        }
	        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
	            Uri selectedImage = data.getData();
	            if (selectedImage != null) {
	                // The picked content URI is resolved to a path, and that file is turned into a
	                // shareable URI before upload.
	                String canonicalPath = AppUtils.getPath(this, selectedImage);
	                uploadImage(FileUploader.toShareableUri(new File(canonicalPath)));
	            }
	        } else if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
	            Uri selectedFile = data.getData();
	            // With multiple selection allowed, the result may come as ClipData with no data
	            // URI; only the first item is used.
	            if (selectedFile == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
	                selectedFile = data.getClipData().getItemAt(0).getUri();
	            }
	            if (selectedFile != null) {
	                String canonicalPath = AppUtils.getPath(this, selectedFile);
	                uploadImage(FileUploader.toShareableUri(new File(canonicalPath)));
	            }
	        }
	       
		} catch (Throwable t) {
			ErrorLogger.instance.log(t, true);
		}
    }	
	
	@Override
	public final void onBackPressed() {
	  	super.onBackPressed();
	  	finish();
	}		

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UpdateUserActivity activity = ActivityStack.findActivityByClass(UpdateUserActivity.class);
		
		try {
            /* Retrieve extras */
            selectType = getIntent().getStringExtra("selectType");
            uploadType = getIntent().getStringExtra("uploadType");
            
            
            if ("C".equals(selectType)) {
            	
                // Names look like "JPEG_<yyyyMMdd_HHmmss>_" plus digits that File.createTempFile
                // appends and ".jpg".
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                
                photoUri = FileUploader.toShareableUri(File.createTempFile(imageFileName, ".jpg", getCacheDir()));
                if (photoUri != null) {
	                Intent takeCam= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                // If no app can handle image capture, nothing is launched and the screen stays
	                // open.
	                if (takeCam.resolveActivity(getPackageManager()) != null) {
	                    takeCam.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
	                    takeCam.putExtra("savedFile", photoUri);
	                    startActivityForResult(takeCam, 1);
	                }
                }
                
            } else if ("F".equals(selectType)) {
                // show gallery picker
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // Gallery picks come back under request code 2; the document browser uses 3.
                startActivityForResult(Intent.createChooser(intent, "Select File"), 2);
            } else if ("E".equals(selectType)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // Multiple selection is allowed, but onActivityResult uploads only one file.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, "File Browser"), 3);
            }

		} catch(Throwable t) {
			ErrorLogger.instance.log(t, true);
			finish();
		}
	}
	
	@Override
	public final void onPostExecute(MainActivity page, int requestCode, ServerResponse response) {
		try {
			
			// A failed upload shows the server message on the page and leaves the children
			// unchanged.
			if (response.isOkay()) {
				switch (requestCode) {
					case 7:
						Long fileId = response.getJson().getJSONObject("data").getLong("fileId");
						Long[] chunks;
						// Existing ids are kept in order and the new id is appended, e.g. children
						// 11 and 12 with fileId 20 give 11, 12, 20.
						ProfilePhoto[] children = SessionState.instance.account.getChildren();
						if (children == null || children.length == 0) {
							chunks = new Long[1];
							chunks[0] = fileId;	
						} else {
							chunks = new Long[children.length + 1];
							for (int i=0; i < children.length; i++) {
								chunks[i] = children[i].getId();
							}
							chunks[children.length] = fileId;	
						}
						SessionState.instance.account.setChildren(AppUtils.convertIds(chunks));
						break;
				default:
					break;
				}
			} else {
				page.showToast(response.getMessage());
			}
		} catch(Throwable t) {
			ErrorLogger.instance.log(t, true);
		} finally {
			// Finishing in finally closes the screen after every reply, whether it was okay,
			// failed or threw.
			finish();
		}
	}
	
	@Override
	public final String onPreExecute(MainActivity page, int requestCode, Object... args) {
		String uri = null;
		return uri;
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// photoUri is set only in camera mode; once the camera has returned a photo, the resume
		// uploads it and closes the screen.
		if (this.photoUri != null && photoTaken) {
            // The upload is sent before finish, so the reply arrives through onPostExecute after
            // this screen starts closing.
            uploadImage(photoUri);
        	finish();
		}
	
	}
	
	/**
	 * Sends the file under the account's booking id with the "uploadType" extra as request 7;
	 * failures are logged, not rethrown.
	 */
	public final void uploadImage(Uri uri) {
		try {
			((ImageLoader) MainActivity.services.requestController).uploadFile(this, 7, String.valueOf(SessionState.instance.account.getBookingId()), uri.toString(), this.uploadType);
		} catch (Throwable t) {
			ErrorLogger.instance.log(t, true);
		}
    } 
	
}
