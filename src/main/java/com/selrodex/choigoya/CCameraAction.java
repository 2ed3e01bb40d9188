/*
 * Takes a photo with the device camera app, has a crop app cut it to a square, and uploads it for
 * the page in the web view. StartAction picks the capture path by API level. Both paths keep the
 * photo's Uri in mImageFileUri and its file: path in mCurrentPhotoPath. onActivityResult, which
 * MainActivity must call, chains the capture to the crop and the crop to a background
 * SFileUploadTask; that task calls UploadFile and reports OK or failure to the page through
 * CDataInfo. mContext must be the MainActivity, since every launch casts it to that type.
 */
package com.selrodex.choigoya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.myliib.Util.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CCameraAction {
	public static final String	TAG 					= "Android_Camera";

	//================================================================================
	// 변수 
	public Context				mContext				= null;
	public String				PACKAGE_NAME			= "";
	
	boolean  mIsUseCamera2 = false;
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult, so the
     * capture step can be told from the crop step.
     */
    private static final int PICK_FROM_CAMERA 	= 1;	//Part 1 사진을 찍었다면 Part 3번의 결과일 때 
    private static final int CROP_FROM_CAMERA 	= 3;	//Part 3 사진을 crop 한 경우이다.. 
    /**
     * Uri of the photo file. The camera writes to it, and the crop step both reads it and
     * overwrites it, so it holds the cropped image by the time the upload starts.
     */
    private Uri 			mImageFileUri 		= null;
	
    /**
     * Folder where UploadFile writes the re-encoded JPEG before the upload; StartAction sets it.
     */
    public String 			CACHE_FOLDER 		= null;
    /**
     * Cropped image, decoded at reduced size. While it is null, UploadFile does nothing and
     * returns an empty string.
     */
    private Bitmap 			profileBitmap;
    /**
     * Upload file name taken from the shared camera data. It must resolve inside CACHE_FOLDER, or
     * the upload is refused.
     */
    private String 			mImgFileName;
    /**
     * Absolute path of the captured photo with a file: prefix. UploadFile strips the prefix to
     * delete the photo after the upload.
     */
    String mCurrentPhotoPath;


    //================================================================================
    // Initialize
    public void StartAction()
	{
    	// StartAction must run before the result callbacks, because it fills in the file name and
    	// cache folder that UploadFile uses.
    	mImgFileName = CDataInfo.Inst().mCameraData.sFileName;
    	
        CACHE_FOLDER = Util.GetCameraImageFolder();        
        PACKAGE_NAME =  mContext.getString(R.string.packagename);


		// From API 24, a file: Uri handed to another app raises an exception, so newer devices
		// share the photo through the FileProvider path instead.
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N)
		{
			DoCamera3();
		}
		else
		{
			DoCamera2();
		}
		
        Log.d(TAG, "CameraAcion.Initialize  .. updatepage = " + CDataInfo.Inst().mUpdatePageURL );    		
	}
    
    //================================================================================
    private void DoCamera3()
	{
    	mIsUseCamera2 = true;
    	
		try
		{
			Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    // If no camera app resolves the intent, nothing is launched and the page gets no
		    // callback.
		    if (intentCamera.resolveActivity(mContext.getPackageManager()) != null)
			{
		        // Create the File where the photo should go
		        File photoFile = createImageFile();
		        // The authority must match a provider declared for PACKAGE_NAME + ".provider";
		        // otherwise getUriForFile throws and the catch below logs it and tells the page.
		        mImageFileUri = FileProvider.getUriForFile(mContext,
		        						   PACKAGE_NAME +  ".provider",
		                                   photoFile);
		        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageFileUri) ;
		        ((MainActivity)mContext).startActivityForResult(intentCamera, PICK_FROM_CAMERA) ;
			}
            
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "exception 7 " + e.getMessage() + "... " + e.toString());
			e.printStackTrace();			
			CDataInfo.Inst().CallJavaScript_Failed();
		}
	}
    
    //================================================================================
	public void  DoCamera2()
	{
		mIsUseCamera2 = true;

        File oldFile;

        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE) ;
        
		mImgFileName = CDataInfo.Inst().mCameraData.sFileName;

        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        oldFile = new File(dcimDir, mImgFileName) ;
        // Checking the name against DCIM stops a name such as ../x.jpg from placing the photo
        // outside that folder. On a bad name the method returns without any page callback.
        if (!isInFolder(dcimDir, oldFile))
        {
        	Log.e(TAG, "Invalid image file name : " + mImgFileName);
        	return;
        }
        mImageFileUri = Uri.fromFile(oldFile);

        // This path is set here as well as in createImageFile, so UploadFile can delete the photo
        // on this path too.
        String oldPath = "file:" + oldFile.getAbsolutePath();
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageFileUri);
	    mCurrentPhotoPath = oldPath;

		((MainActivity)mContext).startActivityForResult(intentCamera, PICK_FROM_CAMERA) ;
	}

	//================================================================================
	private static boolean isInFolder(File folder, File file)
	{
		// Canonical paths resolve .. and links before the prefix test. The added separator keeps a
		// sibling such as DCIM2 from passing as DCIM. For example, folder /x/DCIM and file
		// /x/DCIM/../a.jpg give /x/a.jpg, which does not start with /x/DCIM/, so the result is
		// false. Any I/O error also gives false.
		try
		{
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator))
			{
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	//================================================================================
	private File createImageFile() throws IOException 
	{
		File image = null;

		// Create an image file name
	    String timeStamp 	= 	new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // The name is JP, then a 15-character yyyyMMdd_HHmmss stamp, then an underscore.
	    // createTempFile adds random digits and .jpg, so two shots taken in the same second still
	    // get different files.
	    String imageFileName = 	"JP" + timeStamp + "_";
	    
	    //외부 스토리지 이미지 경로.
	    File storageDir 	= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	    storageDir = new File(storageDir, "Camera");
	    
	    // mkdir creates only the Camera folder itself, so DCIM must already exist.
	    if ( !storageDir.exists() ) 
	    {
	    	storageDir.mkdir();
	    }
	    
	    try 
	    {
	    	image = File.createTempFile(
	    			imageFileName,  /* prefix */
	    			".jpg",         /* suffix */
	    			storageDir      /* directory */
	    	);
	    	
		} 
	    catch (Exception e) 
	    {
			// On failure the method returns null and leaves mCurrentPhotoPath as it was.
			Log.e(TAG, "Exception : " + e.toString());
			return null;
		}
	    
	    // Save a file: path for use with ACTION_VIEW intents
	    mCurrentPhotoPath = "file:" + image.getAbsolutePath();
	    
	    return image;
	}

	//================================================================================
	public void onActivityResult(int reqCode, int resultCode, Intent data) 
	{
		Log.d(TAG,"onActivityResult reqCode = " + reqCode);
		Log.d(TAG,"onActivityResult resultCode = " + resultCode);
		
	    // A cancelled capture or crop returns here without calling back to the page.
	    if (resultCode != Activity.RESULT_OK)
	    {
	        return;
	    }

	    switch (reqCode ) 
	    {
	    	case PICK_FROM_CAMERA:
	    	{
	    		// The crop activity is told to write back to the same mImageFileUri, so the
	    		// CROP_FROM_CAMERA step reads the cropped image from there.
	    		Intent intent = new Intent("com.android.camera.action.CROP");

	    		intent.setDataAndType(mImageFileUri, "image/*");
	    		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageFileUri);

	    		// aspectX and aspectY of 1 ask the crop app for a square selection.
	    		intent.putExtra("aspectX", 1);
	    		intent.putExtra("aspectY", 1);
	    		intent.putExtra("scale", true);
	    		// The grant names a package directly, on top of the intent flags below. That
	    		// package can then read and write the Uri even when it is not the app the intent
	    		// resolves to.
	    		mContext.grantUriPermission("com.android.camera", mImageFileUri,
	    				Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
	    				Intent.FLAG_GRANT_READ_URI_PERMISSION); 

	    		// 크롭 화면에 읽기/쓰기 권한 부여
	    		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	    		
	    		((MainActivity)mContext).startActivityForResult(intent, CROP_FROM_CAMERA);
	    		
	    		break;
	    	}

	    	case CROP_FROM_CAMERA:
	    	{
	    		try 
	    		{
					//sdcard 에 파일이 있음.. 
					//이미지 파일 읽어서 Bitmap 을 가져옴..
	    			// 일단 크롭된 이미지의 정보를 가져온다.
	    			AssetFileDescriptor afd = mContext.getContentResolver().openAssetFileDescriptor(mImageFileUri, "r");

	    			BitmapFactory.Options options = new BitmapFactory.Options();
	    			// inSampleSize 4 keeps every fourth pixel in each direction, so a 4000x3000
	    			// crop becomes 1000x750, a sixteenth of the memory.
	    			options.inSampleSize = 4;

	    			// Decode bitmap with inSampleSize set
	    			profileBitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);
	    			afd.close();
	    			
    				// The upload does network I/O, which Android does not allow on the main
    				// thread, so it runs in an AsyncTask; the page hears the outcome in
    				// onPostExecute.
    				SFileUploadTask task = new SFileUploadTask();
    				task.execute("");
	    			
	    		}
				catch (IOException e) 
				{
					// Only IOException is caught. If decoding yields null, the task still runs,
					// and UploadFile returns an empty string, which reports failure.
					e.printStackTrace();
					CDataInfo.Inst().CallJavaScript_Failed();
				}
	    		
	    		break;
	    	}
	    }
	}

	//================================================================================
	public static int getBitmapOfWidth( String fileName )
	{
	    try 
	    {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // inJustDecodeBounds reads only the header, so no pixels are allocated. outWidth is -1
	        // when the file cannot be decoded, and 0 is returned only when an exception escapes.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(fileName, options);
	        return options.outWidth;
	    } 
	    catch(Exception e) 
	    {
	        return 0;
	    }
	}
 
	//================================================================================
	public static int getBitmapOfHeight( String fileName )
	{
	    try 
	    {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // Same header-only read as getBitmapOfWidth, returning outHeight instead.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(fileName, options);
	        return options.outHeight;
	    } 
	    catch(Exception e) 
	    {
	        return 0;
	    }
	}

	//================================================================================
	private BitmapFactory.Options getBitmapSize(File imageFile)
	{
	    // Returns the options object itself, which carries outWidth, outHeight and outMimeType
	    // from a header-only decode.
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

	    return options;
	}

	//================================================================================
	public String UploadFile()
	{
        // 3 이미지 올린다.. 
		if (profileBitmap != null)
		{
			String resultMessage = "";
			String sUploadFilePath = "";
			
			// The containment check rejects names such as ../x.jpg before anything is written to
			// the cache folder.
			if (mImgFileName == null || !isInFolder(new File(CACHE_FOLDER + "/"), new File(CACHE_FOLDER + "/" + mImgFileName)))
			{
				Log.i(TAG,"Invalid image file name : " + mImgFileName);
				return "";
			}
			
			String sPhoneNumber = Util.GetDevicePhoneNumber(mContext);
			// The phone number is stored in the shared camera data before the JSON is built, so
			// ReturnValueMakeJSON sends it as tel.
			CDataInfo.Inst().mCameraData.sPhoneNumber = sPhoneNumber;
			
			// Writes the downsampled bitmap as a JPEG at the cache path. The upload reads this
			// file, not the cropped photo.
			CDataInfo.Inst().SaveBitmapToFileCache(profileBitmap, CACHE_FOLDER + "/" + mImgFileName);
			
			try
			{
				sUploadFilePath = CACHE_FOLDER + "/" + mImgFileName;
				// Both deletions happen only after HttpFileUpload returns. If it throws, the catch
				// returns an empty string and both files stay on disk.
				resultMessage = CImageUpload.HttpFileUpload( CDataInfo.Inst().mCameraData.sUploadFullPathPHP, 
					                          					sUploadFilePath, 
					                          					CDataInfo.Inst().mCameraData.ReturnValueMakeJSON());
				//사용한 사진 원본 삭제. mImageFileUri may be a provider Uri, so the file: path is used.
				File filedel = new File(mCurrentPhotoPath.substring("file:".length()));
				if (filedel.exists()){
					filedel.delete();	
				}							

				//캐시 파일 삭제.
				File fileDel2 = new File(CACHE_FOLDER + "/" + mImgFileName);
				if (fileDel2.exists())
				{
					fileDel2.delete();
				}						
			} 
			catch (Exception e)
			{
				Log.i(TAG,"Exception DoFileUpload :" + e.getMessage());					
				return "";
			}
				
			return resultMessage;                
		}
		
		return "";
	}

	//================================================================================
	public class SFileUploadTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params) 
		{
			return UploadFile();
		}
	 
		@Override
		protected void onPostExecute(String result) 
		{
			String sMsg = "";
			// Only the first two characters count, so any reply that begins with OK is a success.
			// An empty string from UploadFile leaves sMsg empty and reports failure.
			if (result.length() >= 2)
			{
				sMsg = result.substring(0, 2);
			}
			
			Log.i(TAG,"Upload Result = " + sMsg);
			
			if (sMsg.compareTo("OK")==0)
			{
				CDataInfo.Inst().CallJavaScript_OK();
			}
			else
			{
				CDataInfo.Inst().CallJavaScript_Failed();
			}
			
			CDataInfo.Inst().mActivityResultType = CDataInfo.DAR_TYPE_NONE;
			
		}
	}

	
	//================================================================================
	public CCameraAction(Context mContext) 
	{
		this.mContext = mContext;
		
	}
	
	
}
