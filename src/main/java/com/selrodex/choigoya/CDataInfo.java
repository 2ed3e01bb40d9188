/*
 * Keeps the app-wide state shared by the web view, the camera and the gallery in one lazily
 * created instance. SIniSave loads and saves the account settings through CPreference. SCameraData
 * carries the upload parameters that the camera and gallery actions read, and turns them into
 * JSON. CallJavaScript_OK and CallJavaScript_Failed pass results on to MainActivity's web view, so
 * MainActivity.Inst and its mWebView must be set before any upload finishes. The media helpers
 * look up image paths through MediaStore, and SaveBitmapToFileCache writes the JPEG that gets
 * uploaded.
 */
package com.selrodex.choigoya;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.myliib.Util.CPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 파일 이름 : CDataInfo.java
 * 기능 : 변수에 대한 접근
 * 관련 : App 공용으로 사용되는 변수 관리한다.
 */
public class CDataInfo {
	
	//================================================================================
	// Sington
	private static CDataInfo 	mInstance;
	/**
	 * Creates the instance on the first call. After releaseInstance, the next call builds a new
	 * one with default fields.
	 */
	public static CDataInfo Inst() 
	{
		if (mInstance == null)
		{
			mInstance = new CDataInfo();
		}
		return mInstance;
	}
	public static void releaseInstance() 
	{
		if (mInstance != null)
		{
			// onDestroy runs before the reference is cleared.
			mInstance.onDestroy();
			mInstance = null;
		}
	}
	//================================================================================
	public final String 	TAG 					= "Android_DataInfo";
	public String 			mFirebaseToken 			= "";
	public String 			mBaseURL; //Web 주소
	public SIniSave			mIniSave 				= new SIniSave(); 		//저장되는 세팅값 저장. 
	public SCameraData 		mCameraData 			= new SCameraData(); 	//카메라 사용할때 필요한 정보.
	public boolean 			mIsFileUploadSuccess;

	//================================================================================
	//**
	//* Android Activity Result Type        
	public final static int DAR_TYPE_NONE 				= 0; 
	public final static int DAR_TYPE_GALLERY 			= 1; //Gallery
	public final static int DAR_TYPE_CAMERA				= 2; //Camera
	/**
	 * Holds one of the DAR_TYPE values. The upload tasks reset it to DAR_TYPE_NONE when they
	 * finish, on success and on failure.
	 */
	public int 				mActivityResultType 		= DAR_TYPE_NONE;

	//================================================================================
	//** 갤러리 or 호출 정보 상태..
	
	public String 			mUpdatePageURL; //페이지 업데이트시..
	
	//================================================================================
	private CDataInfo() 
	{
		mIsFileUploadSuccess = true;
        mBaseURL = "http://legacy-server.example";
	}
	
	//================================================================================
	public void InitSharedPreference(Context context)
	{
		// Recreates mIniSave with default fields if it has been set to null, so the load always
		// has a target; SavePreference does the same before saving.
		if (mIniSave == null)
		{
			mIniSave = new SIniSave();
		}
		
		mIniSave.LoadPreference(context);
	}
	
	//================================================================================
	public void SavePreference(Context context)
	{
		if (mIniSave == null)
		{
			mIniSave = new SIniSave();
		}
		
		mIniSave.SavePreference(context);
	}
	
	
	//================================================================================
	public boolean IsSendFireBaseToken()
	{
		// Reflects the last loaded or assigned value; the value is only stored when SavePreference
		// runs.
		return this.mIniSave.mIsTokenSend;
	}
	
	//================================================================================
	public void CallJavaScript_OK()
	{
		// Throws a NullPointerException if MainActivity.Inst or its web view is not set.
		MainActivity.Inst.mWebView.CallJavaScript_OK();
	}
	
	//================================================================================
	public void CallJavaScript_Failed()
	{
		MainActivity.Inst.mWebView.CallJavaScript_Failed();
	}
	
	//================================================================================
	public String GetImageNameToUri(Context applicationcontext, Uri data)
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		// A null cursor or an empty result throws here.
		Cursor cursor = applicationcontext.getContentResolver().query(data, proj, null, null, null);
		cursor.moveToFirst();
		
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		String imgPath = cursor.getString(column_index);
		cursor.close();

		return imgPath;
	}
	
	//================================================================================
	public String GetMediaImagePath(Context context)
	{
        String path = "";

		String[] projection = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATA };

		Uri images_external_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		try
		{
			Cursor cursor = context.getContentResolver().query(images_external_uri, projection, null, null, null);
			// moveToLast takes the final row in the provider's default order, since no sort is
			// given. No rows, or any exception, give an empty string.
			if (cursor != null && cursor.moveToLast())
			{
				 path = cursor.getString(0);
			}
			if (cursor != null)
			{
				cursor.close();
			}
		} 
		catch (Exception e)
		{
			Log.e(TAG, "Exception Path : " + e.toString());
			return "";
		}
		
		return path;
	}

	//================================================
    public byte[] SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) 
    {
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;
        
        try 
        {
            // createNewFile returns false for an existing file, and FileOutputStream then
            // truncates it, so an older file at the path is overwritten.
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            // Quality 100 is the highest JPEG setting. Errors are only logged, and the method
            // returns null either way.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } 
        catch (Exception e) 
        {
        	Log.e(TAG,"Exception bitmap Save1 : " + e.getMessage() + " ... " + e.toString());
        } 
        finally 
        {
            try 
            {
                if (out != null)
                {
                    out.close();
                }
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }
        }

        return null;
    }
	
	//================================================================================
	//** 카메라 및 갤러리  사용할때 필요한 정보. 
	public class SCameraData 
	{
		/**
		 * All fields start as empty strings, so the JSON carries no nulls unless a caller assigns
		 * one.
		 */
		public String sSelectImgNo, sUniqueNo, sUploadPath, sFileName,  sPhoneNumber, sUploadFullPathPHP;
		
		public String ReturnValueMakeJSON() 
		{
			String sJSON = "";

		    try 
		    {
		        // Wraps one object in an array, giving a string of the form
		        // [{"nSelectImg":…,"uploadFilePath":…}] with five keys. A JSONException leaves the
		        // result as an empty string.
		        JSONObject root = new JSONObject();
	
		        root.put("nSelectImg", sSelectImgNo);
		        root.put("mno", sUniqueNo);
		        root.put("tel", sPhoneNumber);
		        root.put("uploadFileName", sFileName);
		        root.put("uploadFilePath", sUploadPath);
		        
		        JSONArray jsonArray = new JSONArray();
	
		        jsonArray.put(root);
	
		        sJSON = jsonArray.toString();
		        
		    } 
		    catch (JSONException e)
		    {
		        e.printStackTrace();
		    }
		    
		    return sJSON;
		}
		
		//success - fail 가 구분이 필요할 때만 사용..
		public String ReturnValueMakeJSON_Success_Fail() 
		{
			String sJSON = "";
		    try 
		    {
		        // Same fields and result shape as ReturnValueMakeJSON; only the insertion order of
		        // tel and mno differs.
		        JSONObject root = new JSONObject();
		        root.put("nSelectImg", sSelectImgNo);
		        root.put("tel", sPhoneNumber);
		        root.put("mno", sUniqueNo);
		        root.put("uploadFileName", sFileName);
		        root.put("uploadFilePath", sUploadPath);

		        JSONArray jsonArray = new JSONArray();
	
		        jsonArray.put(root);
	
		        sJSON = jsonArray.toString();
		    } 
		    catch (JSONException e)
		    {
		        e.printStackTrace();
		    }
		    
		    return sJSON;
		}		 
		
		//--------------------------------------------
		public SCameraData() 
		{
			sSelectImgNo = "";  				//이미지 선택했는지 안했는지 Flag 값
			sUniqueNo = "";						//서버에 값을 전송하기 위한 값 
			
			sUploadPath = "";
			sFileName = "";	
			sPhoneNumber = "";
			sUploadFullPathPHP = "";
		}
	}
	
	//================================================================================
	public class SIniSave 
	{
		public 	String mUserID;  		//유저 아이디
		public 	String mPass;					//유저 비밀번호
		public 	boolean mIsTokenSend;					//파이어베이스 토큰 전송 여부
		public 	boolean mIsAutoLogin;
		public 	String mDeviceTel;
		
		//-------------------------------------------------------------------
		public void LoadPreference(Context c) 
		{
			// Both methods open the same PrefAccount store, so the keys SavePreference writes are
			// the ones read here. Missing keys fall back to empty strings and false.
			CPreference 	pref = new CPreference(c, "PrefAccount");
			
			mUserID = 			pref.getValue("userid", "");
			mPass = 			pref.getValue("pass", "");
			mIsTokenSend = 		pref.getValue("istokensend", false);
			mIsAutoLogin = 		pref.getValue("isautologin", false); 
		}		
		
		//-------------------------------------------------------------------
		public void SavePreference(Context c) 
		{
			CPreference 	pref = new CPreference(c, "PrefAccount");
			
			pref.put("userid", mUserID);
			pref.put("pass", mPass);
			pref.put("istokensend", mIsTokenSend);
			pref.put("isautologin", mIsAutoLogin);
		}
	}// of SIniSave
	
	//================================================================================
	public void onDestroy() {
		
	}
}
