/*
 * Lets the user pick an image from the gallery, has a crop app cut a square copy into the cache
 * folder, and uploads it for the page in the web view. StartAction reads the file name and cache
 * folder, then opens the picker. MainActivity must pass the picker and crop results to
 * onActivityResult, which chains the pick to the crop and the crop to a background
 * SFileUploadTask. That task calls UploadFile and reports OK or failure through CDataInfo.
 * mImageFileUri first holds the picked image and is then replaced by the crop's output Uri.
 */
package com.selrodex.choigoya;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.myliib.Util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class CGalleryAction {
	public final String				TAG 					= "Android_Gallery";
	boolean  mIsUseCamera2 = false;
    /**
     * Request codes matched in onActivityResult; the crop code differs from the pick code so the
     * two results can be told apart.
     */
    private static final int PICK_FROM_ALBUM 	= 1;

	public String 			CACHE_FOLDER 		= null;
    
    /**
     * Holds the picked image's Uri at first. After the pick step it holds the FileProvider Uri of
     * the crop output, which the CROP_FROM_ALBUM step decodes.
     */
    private Uri 			mImageFileUri 		= null;

	private String 			mImgFileName;

	private static final int CROP_FROM_ALBUM 	= 2; //Part 2 사진을 crop 한 경우이다.. 
    
    //================================================================================
	public Context			mContext;
	
    private Bitmap 			profileBitmap;
    
	//================================================================================

	public void StartAction()
	{
        mImgFileName = CDataInfo.Inst().mCameraData.sFileName;
        
        CACHE_FOLDER = Util.GetCameraImageFolder();
        
        // 1. 갤러리에서 이미지를 가져온다. 
        ShowGalleryPictures();
	}
	
	//================================================================================
	public void ShowGalleryPictures()
	{
    	mIsUseCamera2 = true;
    	
        Intent i = new Intent();

        // From API 19 the picker uses ACTION_PICK on the external images table. Older devices use
        // ACTION_GET_CONTENT with no data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        	i.setAction(Intent.ACTION_PICK);
        	i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        else
        {
        	i.setAction(Intent.ACTION_GET_CONTENT);
        }
        
        // setDataAndType keeps the data set above while adding the type, where setType alone would
        // clear the data. On the older path the data stays null.
        i.setDataAndType(i.getData(), "vnd.android.cursor.dir/image");

        ((MainActivity) mContext).startActivityForResult(i, PICK_FROM_ALBUM);		
	}

	//================================================================================
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// The null-Intent check comes first, so any result delivered without an Intent returns
    	// false before the result code is read. This includes a crop result, which then never
    	// reaches the decode step.
    	if (data == null)
    	{
    		return false;
    	}
    	
    	Log.d(TAG,"onActivityResult reqCode = " + requestCode);
		Log.d(TAG,"onActivityResult resultCode = " + resultCode);
		
        //If the selection didn't happen
        if (resultCode != Activity.RESULT_OK) 
        {
            return false;
        }

        // Request codes other than the two below still lead to a return value of true.
        switch (requestCode) 
        {
	        case PICK_FROM_ALBUM: 
	        {	        	
	            //This call back result is when the image is picked up from the gallery.
	        	mImageFileUri = data.getData();

	            // The crop input is the picked Uri; the output Uri is set further down.
	            Intent intent = new Intent("com.android.camera.action.CROP");
	    		intent.setDataAndType(mImageFileUri, "image/*");

	    		intent.putExtra("aspectX", 1);
	    		intent.putExtra("aspectY", 1);
	    		intent.putExtra("scale", true);
	    		mContext.grantUriPermission("com.android.camera", mImageFileUri,
	    				Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
	    				Intent.FLAG_GRANT_READ_URI_PERMISSION); 

	    		// 크롭 화면에 읽기/쓰기 권한 부여
	    		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

	    		// The crop is written to the cache file that UploadFile overwrites, uploads and
	    		// deletes, and CROP_FROM_ALBUM reads it from there; the picked image stays as it is.
	    		mImageFileUri = FileProvider.getUriForFile(mContext, mContext.getString(R.string.packagename) + ".provider",
	    				new File(CACHE_FOLDER, new File(mImgFileName).getName()));
	    		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageFileUri);
	    		// Intent grant flags also cover Uris in ClipData. Listing the output Uri there
	    		// lets the crop app write to it as well as read the input.
	    		intent.setClipData(ClipData.newRawUri("", mImageFileUri));
	    		
	    		((MainActivity) mContext).startActivityForResult(intent, CROP_FROM_ALBUM);
	    		
	            break;
	        }
	        case CROP_FROM_ALBUM:
	        {
				try 
				{	    				
					// 일단 크롭된 이미지의 정보를 가져온다.
					AssetFileDescriptor afd = mContext.getContentResolver().openAssetFileDescriptor(mImageFileUri, "r");
					
					BitmapFactory.Options options = new BitmapFactory.Options();
	    			// Keeps a quarter of the width and height, so a 1200x1200 crop decodes as
	    			// 300x300.
	    			options.inSampleSize = 4;

	    			profileBitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);
	    			afd.close();
	    			
    				// The upload runs off the main thread, and the page hears the outcome in
    				// onPostExecute.
    				SFileUploadTask task = new SFileUploadTask();
    				task.execute("");
    				
				} 
				catch (IOException e)
				{
					e.printStackTrace();
					CDataInfo.Inst().CallJavaScript_Failed();
				}
					
	            break;
	        }				
        }

        return true;
    }
    
    //================================================================================
	public String UploadFile()
	{
        // 3 이미지 올린다.. 
		if (profileBitmap != null)
		{
			String resultMessage = "";
			String sUploadFilePath = "";
			
			// Rejects names that resolve outside CACHE_FOLDER, such as ../a.jpg, before anything
			// is written.
			if (mImgFileName == null || !isInFolder(new File(CACHE_FOLDER + "/"), new File(CACHE_FOLDER + "/" + mImgFileName)))
			{
				Log.i(TAG,"Invalid image file name : " + mImgFileName);
				return "";
			}
			
			String sPhoneNumber = Util.GetDevicePhoneNumber(mContext);
			CDataInfo.Inst().mCameraData.sPhoneNumber = sPhoneNumber;
			
			// When the name has no folder part, this is the same file the crop wrote, so the crop
			// output is replaced by the downsampled JPEG.
			CDataInfo.Inst().SaveBitmapToFileCache(profileBitmap, CACHE_FOLDER + "/" + mImgFileName);
			
			try
			{
				sUploadFilePath = CACHE_FOLDER + "/" + mImgFileName;
				resultMessage = CImageUpload.HttpFileUpload( CDataInfo.Inst().mCameraData.sUploadFullPathPHP, 
					                          					sUploadFilePath, 
					                          					CDataInfo.Inst().mCameraData.ReturnValueMakeJSON());
				//캐시 파일 삭제.
				File fileDel2 = new File(CACHE_FOLDER + "/" + mImgFileName);
				// The cache copy is deleted only after HttpFileUpload returns. An exception
				// returns an empty string and leaves the file in place.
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
	private static boolean isInFolder(File folder, File file)
	{
		// Same containment test as in CCameraAction: it compares canonical paths and adds a
		// trailing separator, so a sibling such as cache2 does not pass as cache.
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
			// Success needs a reply that begins with OK. An empty result from UploadFile leaves
			// sMsg empty and reports failure.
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
    public byte[] ConvertBitmapToJPEGBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 0 gives the smallest, lowest-quality JPEG, unlike the 100 used by
        // bitmapToByteArray.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 0, stream);
        return stream.toByteArray();
    }
	
	//================================================================================
	// Convert byte[] to Bitmap
	public static Bitmap byteArrayToBitmap(byte[] data) 
	{
		// Returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
	
	//================================================================================
	// Convert bitmap to byte[]
	public static byte[] bitmapToByteArray(Bitmap bitmap) 
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}	
	
	//================================================================================
	public CGalleryAction(Context mContext) {
		super();
		this.mContext = mContext;
	}	
	
}
