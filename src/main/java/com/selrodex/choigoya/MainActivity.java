/*
 * Hosts the app's web page in a WebView and links it to device features. Startup runs only after
 * the permission check passes: the grant callback builds the WebView, hides the intro image and
 * starts preferences and messaging. The page sends numbered requests as CEventWeb events, which
 * are dispatched to handlers for GPS, camera, gallery, calls, SMS, login, toasts and version
 * checks. Results go back to the page as one-element JSON arrays through CallJavaScriptAction or
 * CallGlobalJavaScriptAction, using the same code number as the request. Login, token and camera
 * state is shared through the CDataInfo singleton, and session cookies are cleared on launch and
 * on exit.
 */
package com.selrodex.choigoya;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selrodex.choigoya.Event.CEventRegionName;
import com.selrodex.choigoya.Event.CEventToken;
import com.selrodex.choigoya.Event.CEventWeb;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.myliib.Util.CActionTimeCheck;
import com.myliib.Util.CCookieSync;
import com.myliib.Util.CVersionCheck;
import com.myliib.Util.DefaultApplication;
import com.myliib.Util.Util;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Log tag used by every Log call in this class except the cookie diagnostics, which use their
     * own tags.
     */
    public static final String TAG = "Android_Main";

    /**
     * Folder name handed to CKakaoLink.DoKakaoLink by OnWebEvent_Kakao.
     */
    public static final String      DKAKAO_FOLDER	= "choigoya_new";

    /**
     * First page loaded into the WebView and one of the two root pages where the back key opens
     * the exit dialog instead of navigating back.
     */
    public static final String      DFIRST_CHECK_URL = "https://webapp.example/childweb/main/";
    public static final String      DFIRST_URL = "https://webapp.example/childweb/main/";
    /**
     * Second root URL checked by onKeyDown; a back press on either root URL asks to exit.
     */
    public static final String      DFIRST_CHECK_URL2 = "https://webapp.example/childweb/main/";

    /**
     * Set to the current activity in onCreate so code outside this class can reach it; it is never
     * cleared here.
     */
    public static MainActivity      Inst = null;

    /**
     * Null until the first permission grant runs CreateWebview; the event handlers and token code
     * dereference it without a null check.
     */
    public CSimpleWebView           mWebView;
    /**
     * Shared point: SetLocationGPS fills it on a GPS request, and the CEventRegionName handler
     * later reads it to build the reply.
     */
    public MyGPSInfo.SDPoint        mGpsInfo = new MyGPSInfo.SDPoint();

    /**
     * Starts true so that the first permission grant runs the one-time setup; the grant callback
     * then clears it, so a later re-check does not rebuild the WebView.
     */
    public boolean                  mIsFirstAutoLogin = false;
    public boolean                  mIsFirstInitialize = true;

    /**
     * Created lazily on the first gallery or camera request and reused afterwards, so
     * onActivityResult can route results to the same instance.
     */
    public CGalleryAction           mGallery = null;
    public CCameraAction            mCamera = null;

    /**
     * Created in Initialize; a version request arriving before then would find it null.
     */
    public CVersionCheck            mVersionCheck = null;

    static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    //-- Intro
    public ImageView    mImgIntro ;
    /**
     * mIntroCount counts calls to Initialize_IntroEnd; the intro image hides only once the count
     * has passed 1.
     */
    public boolean      mIsIntroEnd = false ;
    public int          mIntroCount = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The Start/End pair with the same label brackets the create work so its duration can be
        // measured.
        long clockStart = CActionTimeCheck.Start("Main Create");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Session cookies are removed on every launch, so each start begins without a previous web
        // session.
        clearSessionsAndAppExit();

        MainActivity.Inst = this ;

        // Everything that needs permissions waits for the grant callback, so only the intro image
        // is set up directly here.
        CheckPermission() ;

        Initialize_IntroStart() ;
        mIsFirstInitialize = true;

        CheckNotificationCall();

        CActionTimeCheck.End(clockStart, "Main Create");

        // Diagnostic only: logs whether a cookie is still present for the host after the session
        // clear, without printing its value.
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie("http://cookie-host.example");

        Log.e("cookie1",(cookieStr==null)?"null":"set");
    }

    protected void CreateWebview()
    {
        // Wraps the layout's WebView and hands it the first URL; the cookie sync is then attached
        // to the same view, and CCookieSync is started and stopped in onResume and onPause.
        mWebView = new CSimpleWebView(this) ;
        WebView wd = findViewById(R.id.mainWebView) ;
        mWebView.CreateWebView( wd, DFIRST_CHECK_URL);

        // cookie를 동기화 한다.
        CCookieSync.CreateInstance(this,wd);

        ProgressBar progressBar = findViewById(R.id.webProgressBar) ;
        mWebView.InitProgressBar(progressBar);
    }

    /**
     * Only detects a launch from a notification tap through the "isnotistart" extra, which
     * defaults to false; the only action is a log line.
     */
    public void CheckNotificationCall()
    {
        //푸쉬에서 왔을때 처리
        if(getIntent()!=null)
        {
            boolean isNotiCall = getIntent().getBooleanExtra("isnotistart", false);
            if (isNotiCall)
            {
                Log.d(TAG, "푸쉬를 클릭해서 들어왔습니다..( notification ).!!");
            }
        }
    }


    @Override
    protected void onResume()
    {
        // Cookie syncing runs only while the activity is in the foreground and is stopped again in
        // onPause.
        CCookieSync.StartSync();
        super.onResume();
    }


    /**
     * Shows the intro image as soon as the layout is set, covering the screen until the permission
     * grant schedules it to hide.
     */
    public void Initialize_IntroStart()
    {
        mImgIntro = findViewById(R.id.imgIntro) ;
        mImgIntro.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the image only on the third call and later: counts 0 and 1 just increment, and at
     * count 2 the image goes GONE.
     */
    public void Initialize_IntroEnd()
    {
        if( mIntroCount > 1 )
        {
            if( mImgIntro != null )
                mImgIntro.setVisibility(View.GONE);
        }
        mIntroCount += 1 ;
    }

    /**
     * Hides the intro image 1500 ms after the call. The handler is created without a looper
     * argument, so it posts to the calling thread's looper, which is the main thread in the grant
     * callback.
     */
    public void Initialize_IntroEnd2()
    {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
            if( mImgIntro != null )
                mImgIntro.setVisibility(View.GONE);
        }
        }, 1500);
    }

    /**
     * Called after CreateWebview, so a CEventToken produced by the token request finds mWebView
     * ready. The order is preferences, Firebase init and token request, messaging service, then
     * the version checker.
     */
    public void Initialize()
    {
        InitSharedPreference();

        FirebaseApp.initializeApp(this);
        // The token comes back later as a CEventToken, handled in onMessageEvent(CEventToken).
        CMyFirebaseMessagingService.GetFirebaseToken();

        StartFireBaseService() ;

        CookieManager.getInstance();

        mVersionCheck = new CVersionCheck();
        Initialize_Test();
    }

    public void Initialize_Test()
    {
        // Logs the signing key hash computed by Util.getDebugKeyHash for this app.
        Log.e("KeyHash", " Key Hash = " + Util.getDebugKeyHash(this));
    }

    public void InitSharedPreference()
    {
        CDataInfo.Inst().InitSharedPreference(this);
    }





    //---------------------------------------------------------------------//
    // Permission setting , startup
    //---------------------------------------------------------------------//
    public void CheckPermission()
    {
        // Requests the six permissions together and reports through mPermissionListener; the
        // denied path can call this method again from its dialog.
        TedPermission tedPermission = new TedPermission();
        tedPermission.with(this)
                .setPermissionListener(mPermissionListener)
                .setRationaleMessage("배달 및 콜 택시를 이용하기 위해 이 기기의 전화번호와 위치정보를 사용합니다. 승인이 되지 않으면 이 앱을 이용할수 없습니다.")
                .setPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE)
                .check();
    }

    /**
     * Grant and denial are the only two exits from the permission check, and the app does not
     * initialize until the grant path runs.
     */
    PermissionListener mPermissionListener = new PermissionListener()
    {
        @Override
        public void onPermissionGranted()
        {
            // The guard lets a repeated grant, for example after re-checking from the denial
            // dialog, pass without running setup twice.
            if( mIsFirstInitialize == true )
            {
                mIsFirstInitialize = false ;
                // Application-level setup runs before the WebView and messaging are built.
                DefaultApplication.Inst().Initialize(MainActivity.this);
                Initialize_IntroEnd2();
                CreateWebview();
                Initialize();
            }
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions)
        {
            // Shows which permissions were refused, then offers a dialog to either check again or
            // close every activity in the task.
            Toast.makeText(MainActivity.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();

            String appName = getString( R.string.app_name);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,R.style.MyAlertDialogStyle);
            builder.setMessage(appName + "를 실행하기 위해서는 모든 권한 허용이 필요합니다");
            builder.setPositiveButton("권한설정",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    CheckPermission();
                }
            }).setNegativeButton("종료",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // finishAffinity closes this activity and all those below it in the same task.
                    ActivityCompat.finishAffinity(MainActivity.this);
                }
            });
            builder.show();
        }
    };





    //---------------------------------------------------------------------//
    // Custom Event
    //---------------------------------------------------------------------//
    @Override
    public void onStart()
    {
        super.onStart();
        // Events are received only between onStart and onStop; anything posted while the activity
        // is stopped is not delivered here. ThreadMode.MAIN on the handlers delivers them on the
        // UI thread, which WebView calls need.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    //-----------------------------------------------------------------//
    // version event
    //-----------------------------------------------------------------//
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CVersionCheck.CEventVersion event)
    {
        // Reply to a version request (web code 10); DoCheck in OnWebEvent_VersionInfo starts the
        // check and this event carries the current and store versions back, for example
        // [{"infoVersion":"1.0","storeVersion":"1.1"}].
        String sJson = MakeToJson_Version(event.sCurVersion, event.sStoreVersion);
        mWebView.CallGlobalJavaScriptAction(10, sJson);
    }

    //-----------------------------------------------------------------//
    // call gps
    //-----------------------------------------------------------------//
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CEventRegionName event)
    {
        // Completes a GPS request (web code 2) with the point that SetLocationGPS stored in
        // mGpsInfo plus the region names carried by the event.
        String sJson = MakeToJson_GPS(mGpsInfo.latitude, mGpsInfo.longitude, mGpsInfo.address, event.mNames );
        mWebView.CallJavaScriptAction(2, sJson);
    }

    //-----------------------------------------------------------------//
    // FireBase Token
    //-----------------------------------------------------------------//
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CEventToken event)
    {
        // The token is stored even when it is null; the log records only whether one arrived.
        CDataInfo.Inst().mFirebaseToken = event.mToken;

        Log.e( TAG, (event.mToken == null) ? "null" : "token received" );

        // The token is pushed to the page only once; after the flag is set and saved, later token
        // events only update the stored value.
        if( CDataInfo.Inst().IsSendFireBaseToken() == false )
        {
            mWebView.CallJavaScriptAction(4, MakeToJson_Token(CDataInfo.Inst().mFirebaseToken));
            CDataInfo.Inst().mIniSave.mIsTokenSend = true;
            CDataInfo.Inst().mIniSave.SavePreference(this);
        }
    }

    //-----------------------------------------------------------------//
    // web event
    //-----------------------------------------------------------------//
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CEventWeb event)
    {
        // Codes without a case are ignored. Most handlers reply to the page under the same code,
        // for example code 2 is answered by CallJavaScriptAction(2, ...).
        switch( event.mType )
        {
            case 2:
                OnWebEvent_GPS();
            break ;

            case 5:
                OnWebEvent_Camera(event);
            break ;

            case 6:
                OnWebEvent_Gallery(event);
            break ;

            case 7:
                OnWebEvent_Call(event);
            break ;

            case 4:
                OnWebEvent_FBToken();
            break ;

            case 8:
                OnWebEvent_AutoLogin(event);
            break ;

            case 9:
                OnWebEvent_AutoLoginSave(event);
            break ;

            case 10:
                OnWebEvent_VersionInfo(event);
            break ;

            case 11:
                OnWebEvent_ToastMsg(event);
            break ;

            case 12:
                OnWebEvent_Login(event);
                break ;

            case 13:
                OnWebEvent_SMS(event);
                break ;

            case 14:
                OnWebEvent_Kakao(event);
                break ;
        }
    }


    /**
     * Sends manual-login data (autologin 0) through the global action channel with code 12, then
     * marks the token as sent and persists that.
     */
    public void OnWebEvent_Login(CEventWeb event)
    {
        String sJson = MakeToJson_Login(false);
        mWebView.CallGlobalJavaScriptAction(12, sJson);
        CDataInfo.Inst().mIniSave.mIsTokenSend = true;
        CDataInfo.Inst().mIniSave.SavePreference(this);
    }

    /**
     * The reply does not come from here: SetLocationGPS fills mGpsInfo, and the CEventRegionName
     * handler sends the JSON.
     */
    public void OnWebEvent_GPS()
    {
        SetLocationGPS(mGpsInfo);
    }

    public void OnWebEvent_Camera(CEventWeb event)
    {
        // The camera parameters must be copied into CDataInfo before the action starts, because
        // the action runs with no other input.
        ParseJson_Camera(event.mData) ;
        StartCameraAction() ;
    }

    public void OnWebEvent_Gallery(CEventWeb event)
    {
        // The gallery request carries the same JSON fields as the camera request, so the same
        // parser is used.
        ParseJson_Camera(event.mData) ;
        StartCameraGalleryAction() ;
    }

    public void OnWebEvent_Call(CEventWeb event)
    {
        // An unparsable or null payload yields an empty number, and the dialog still appears with
        // it.
        final String sNumber = ParseJson_Call(event.mData);
        final String sTel = "tel:" + sNumber + "    ";

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));
        builder.setMessage(sNumber + "\n전화를 거시겠습니까?").setCancelable(true)
                .setPositiveButton("통화",  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // ACTION_CALL dials immediately without opening the dialer, which
                                // is why CALL_PHONE is among the requested permissions.
                                Intent tt = new Intent(Intent.ACTION_CALL , Uri.parse(sTel));
                                startActivity(tt);
                            }
                        })
                .setNegativeButton("취소",  new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });

        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the stored token on request with code 4 and sets the sent flag; unlike the token event
     * handler, this path does not save the preference.
     */
    public void OnWebEvent_FBToken()
    {
        if( CDataInfo.Inst().mFirebaseToken != "" )
        {
            String sJson = MakeToJson_Token(CDataInfo.Inst().mFirebaseToken);
            mWebView.CallJavaScriptAction(4, sJson);
            CDataInfo.Inst().mIniSave.mIsTokenSend = true;
        }
    }

    public void OnWebEvent_AutoLogin(CEventWeb event)
    {
        // Like OnWebEvent_Login but with autologin set to 1 and replying through
        // CallJavaScriptAction with code 8.
        String sJson = MakeToJson_Login(true) ;
        mWebView.CallJavaScriptAction(8, sJson);
        CDataInfo.Inst().mIniSave.mIsTokenSend = true;
        CDataInfo.Inst().mIniSave.SavePreference(this);
    }

    public void OnWebEvent_AutoLoginSave(CEventWeb event)
    {
        // Stores credentials the page chooses to save; nothing is sent back.
        ParseJson_Login(event.mData) ;
    }

    public void OnWebEvent_VersionInfo(CEventWeb event)
    {
        // Only starts the check; the result arrives later as a CEventVersion.
        mVersionCheck.DoCheck(this);
    }

    public void OnWebEvent_ToastMsg(CEventWeb event)
    {
        // A missing or bad payload gives an empty message, and an empty toast is still shown.
        String sMsg = ParseJson_ToastMsg(event.mData) ;
        Toast.makeText(getApplicationContext(), sMsg , Toast.LENGTH_LONG).show();
    }

    public void OnWebEvent_SMS(CEventWeb event)
    {
        // Opens the messaging app addressed to the parsed number with an empty body, so the user
        // writes and sends the message.
        String sPhone = ParseJson_SMS(event.mData);
        Uri uri = Uri.parse("smsto:" + sPhone + "     ");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", "");
        startActivity(it);
    }

    public void OnWebEvent_Kakao(CEventWeb event)
    {
        String sMsg = ParseJson_Kakao(event.mData);
        String sName = "";

        // Joins the app name's lines without separators, so a name resource "A\nB" becomes "AB".
        String[] name = getString(R.string.app_name).split("\n");
        for (int i = 0; i < name.length; i++) {
            sName += name[i];
        }

        CKakaoLink.DoKakaoLink(this, sName, sMsg, DKAKAO_FOLDER);
    }

    //-----------------------------------------------------------------//
    //  Parser ...
    //-----------------------------------------------------------------//
    //  login data
    //-----------------------------------------------------------------//
    public String MakeToJson_Login( boolean isAutoLogin )
    {
        // Builds the login payload and also changes saved state. The auto-login flag and device
        // number are always updated; when no user ID is stored, the device number becomes both ID
        // and password and is saved. The result is for example
        // [{"autologin":1,"tel":...,"password":...,"device_tel":...,"token":...}], or "" on a JSON
        // error.
        CDataInfo.Inst().mIniSave.mIsAutoLogin = isAutoLogin ;
        CDataInfo.Inst().mIniSave.mDeviceTel = Util.GetDevicePhoneNumber(this,false);
        String sToken = CDataInfo.Inst().mFirebaseToken ;

        if( CDataInfo.Inst().mIniSave.mUserID.compareTo("") == 0 )
        {
            CDataInfo.Inst().mIniSave.mUserID = Util.GetDevicePhoneNumber(this, false);
            CDataInfo.Inst().mIniSave.mPass = CDataInfo.Inst().mIniSave.mUserID;
            CDataInfo.Inst().mIniSave.SavePreference(this);
        }

        try
        {
            JSONArray jArray = new JSONArray();
            JSONObject json = new JSONObject();

            json.put("autologin",(isAutoLogin == true )?1:0 );
            json.put("tel", CDataInfo.Inst().mIniSave.mUserID );
            json.put("password",CDataInfo.Inst().mIniSave.mPass);

            json.put("device_tel",CDataInfo.Inst().mIniSave.mDeviceTel);
            json.put("token", sToken );

            jArray.put(json);
            return jArray.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Wraps one object in an array. Two names "A" and "B" give totCount 2 and items
     * [{"0":"A"},{"1":"B"}], each keyed by its index; with an empty list, totCount is 0 and the
     * items key is left out.
     */
    public String MakeToJson_GPS(double dGPS_X, double dGPS_Y, String sAddress, ArrayList<String> listaddr )
    {
        JSONArray jArray = new JSONArray();
        try
        {
            JSONObject json = new JSONObject();
            json.put("gps_x", dGPS_X);
            json.put("gps_y",dGPS_Y);
            json.put("address",sAddress);

            int totCount = listaddr.size();
            json.put("totCount",totCount);

            if( listaddr.size() != 0 )
            {
                JSONArray jItems = new JSONArray();
                for( int i = 0 ; i < listaddr.size() ; i++ )
                {
                    JSONObject jTemp = new JSONObject();
                    jTemp.put( Integer.toString(i), listaddr.get(i) );
                    jItems.put(jTemp);
                }
                json.put("items",jItems);
            }

            jArray.put(json);
            return jArray.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns [{"token":...}], or "" if building fails.
     */
    public String MakeToJson_Token( String sToken )
    {

        try
        {
            JSONArray jArray = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("token", sToken);
            jArray.put(json);
            return jArray.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return "";
    }

    public String MakeToJson_Version(String curVer, String storeVer)
    {
        try
        {
            JSONArray jArray = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("infoVersion", curVer);
            json.put("storeVersion", storeVer);
            jArray.put(json);
            return jArray.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each array element overwrites the stored ID, password and flag and saves them, so the last
     * element wins. An autologin of "0" turns auto-login off and any other string turns it on; a
     * missing key stops the loop at that element.
     */
    public void ParseJson_Login( String data )
    {
        if( data == null)
        {
            Log.e(TAG, "Login data = null ....!!!" );
            return ;
        }

        try
        {
            JSONArray array = new JSONArray(data);

            for (int i = 0; i < array.length(); i++)
            {
                JSONObject jsonObject = array.getJSONObject(i);
                String code = jsonObject.getString("autologin");
                String tel = jsonObject.getString("tel");
                String pass = jsonObject.getString("password");

                CDataInfo.Inst().mIniSave.mUserID = tel ;
                CDataInfo.Inst().mIniSave.mPass = pass ;
                CDataInfo.Inst().mIniSave.mIsAutoLogin = ("0".equals(code))?false:true ;
                CDataInfo.Inst().SavePreference(this);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * All five keys are read before any field is assigned, so an element missing a key leaves the
     * earlier camera data untouched. With several elements, the last complete one wins.
     */
    public void ParseJson_Camera( String data )
    {
        if( data == null)
        {
            Log.e(TAG, "Camera data = null ....!!!" );
            return ;
        }

        try
        {
            JSONArray array = new JSONArray(data);

            for (int i = 0; i < array.length(); i++)
            {
                JSONObject jsonObject = array.getJSONObject(i);
                String nSelectImg = jsonObject.getString("nSelectImg");
                String mno = jsonObject.getString("mno");
                String upPath = jsonObject.getString("uploadFilePath");
                String upFileName = jsonObject.getString("uploadFileName");
                String upFullPath = jsonObject.getString("uploadFullPathName");

                CDataInfo.Inst().mCameraData.sSelectImgNo = nSelectImg ;
                CDataInfo.Inst().mCameraData.sUniqueNo = mno ;
                CDataInfo.Inst().mCameraData.sUploadPath = upPath ;
                CDataInfo.Inst().mCameraData.sFileName = upFileName ;
                CDataInfo.Inst().mCameraData.sUploadFullPathPHP = upFullPath ;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "tel" of the last array element; null data or any parse or missing-key error
     * gives "".
     */
    public String ParseJson_Call( String data )
    {
        if( data == null)
        {
            Log.e(TAG, "Call data = null ....!!!" );
            return "" ;
        }

        String sTel = "" ;
        try
        {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject jsonObject = array.getJSONObject(i);
                sTel = jsonObject.getString("tel");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return "";
        }
        return sTel ;
    }


    /**
     * Same pattern as ParseJson_Call, reading "msg"; the last element wins and any error gives "".
     */
    public String ParseJson_ToastMsg( String data )
    {
        if( data == null)
        {
            Log.e(TAG, "ToastMsg data = null ....!!!" );
            return "" ;
        }

        String sMsg = "" ;
        try
        {
            JSONArray jArray = new JSONArray(data);
            for( int i = 0 ; i < jArray.length() ; i++)
            {
                JSONObject jsonObject = jArray.getJSONObject(i);
                sMsg = jsonObject.getString("msg");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return "";
        }
        return sMsg;
    }

    /**
     * Reads "tel" from the last element for the SMS address; null data or an error gives "".
     */
    public String ParseJson_SMS( String data )
    {
        if( data == null)
        {
            Log.e(TAG, "SNS data = null ....!!!" );
            return "";
        }

        String sTel = "";
        try
        {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject jsonObject = array.getJSONObject(i);
                sTel = jsonObject.getString("tel");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return "";
        }
        return sTel ;
    }

    /**
     * Reads the "msg" text to share from the last element; any error gives "".
     */
    public String ParseJson_Kakao( String data )
    {
        if( data == null)
        {
            Log.e(TAG, "Kakao data = null ....!!!" );
            return "";
        }

        String sMsg = "";
        try
        {
            JSONArray jArray = new JSONArray(data);
            for( int i = 0 ; i < jArray.length() ; i++)
            {
                JSONObject jsonObject = jArray.getJSONObject(i);
                sMsg = jsonObject.getString("msg");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return "";
        }
        return sMsg;
    }

    /**
     * Teardown runs in order: WebView cache, shared data, messaging service, event subscription,
     * session cookies, then every activity in the task is closed.
     */
    public void AppExit()
    {
        Log.i(TAG, "Call Logout" );

        if( mWebView != null )
            mWebView.ClearWebViewCache();

        CDataInfo.releaseInstance();
        StopFireBaseService();
        EventBus.getDefault().unregister(this);

        clearSessionsAndAppExit();

        ActivityCompat.finishAffinity(this);
    }


    /**
     * Despite the name, this only removes session cookies and logs whether a cookie exists before
     * and after; it does not exit, and onCreate also calls it.
     */
    public void clearSessionsAndAppExit()
    {
        CookieManager cookieManager = CookieManager.getInstance();

        String cookieStr = cookieManager.getCookie("http://cookie-host.example");
        Log.e("cookie2",(cookieStr==null)?"null":"set");

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // On API 21 and up the removal is asynchronous, so the "cookie3" log below may still
            // report the cookie as set; older versions remove it synchronously.
            cookieManager.removeSessionCookies(
                new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        Log.d("", "## 롤리팝 이상 버전의 removeSessionCookie() 호출 후");
                    }
                }
            );
        }
        else
        {
            cookieManager.removeSessionCookie();
        }


        cookieStr = cookieManager.getCookie("http://cookie-host.example");
        Log.e("cookie3",(cookieStr==null)?"null":"set");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Pairs with StartSync in onResume so syncing stops while the activity is not in front.
        CCookieSync.StopSync();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed here. The WebView goes back one page unless it is on one of the
        // two root URLs or has no history, in which case the exit dialog is shown.
        if((keyCode == KeyEvent.KEYCODE_BACK))
        {
            if (mWebView != null && mWebView.mWebView.canGoBack())
            {
                String sUrl = mWebView.mWebView.getUrl() ;
                Log.d(TAG, "GoBack keydown..." + mWebView.mWebView.getUrl());
                if( sUrl.compareTo(DFIRST_CHECK_URL) == 0  || sUrl.compareTo(DFIRST_CHECK_URL2) == 0 ) {
                    ShowDialog_AppExit() ;
                }
                else
                {
                    mWebView.mWebView.goBack();
                }
            }
            else
            {
                ShowDialog_AppExit() ;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void ShowDialog_AppExit()
    {
        // The current URL is included in the log only when the WebView exists.
        Log.d(TAG, "call ShowDialog_AppExit..." + ((mWebView == null) ? "" : mWebView.mWebView.getUrl()));

        final String title = getString(R.string.app_exit);
        final String msg = getString(R.string.is_exit_app);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));
        builder.setTitle(title);

        // Not cancelable, so the dialog closes only through one of its two buttons; "종료" runs
        // AppExit.
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton("종료",  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AppExit();

                            }
                        })
                .setNegativeButton("취소",  new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });

        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    //---------------------------------------------------------------------//
    // Photo camera  , gallary
    //---------------------------------------------------------------------//
    public void StartCameraAction()
    {
        // The result type is recorded before starting, because onActivityResult uses it to decide
        // which helper gets the result.
        CDataInfo.Inst().mActivityResultType = CDataInfo.DAR_TYPE_CAMERA;
        if( mCamera == null )
            mCamera = new CCameraAction(this) ;
        mCamera.StartAction();
    }

    public void StartCameraGalleryAction()
    {
        CDataInfo.Inst().mActivityResultType = CDataInfo.DAR_TYPE_GALLERY;
        if( mGallery == null ) mGallery = new CGalleryAction(this) ;
        mGallery.StartAction();
    }

    @Override
    protected void onActivityResult( int requestCode , int resultCode , Intent data )
    {
        // Results go to the helper matching the last started action, and only if that helper
        // exists; other results are dropped, and super is not called.
        if( CDataInfo.Inst().mActivityResultType == CDataInfo.DAR_TYPE_GALLERY && mGallery != null )
        {
            mGallery.onActivityResult(requestCode,resultCode,data);
        }
        else if( CDataInfo.Inst().mActivityResultType == CDataInfo.DAR_TYPE_CAMERA && mCamera != null )
        {
            mCamera.onActivityResult(requestCode,resultCode,data);
        }
    }

    //---------------------------------------------------------------------//
    // GPS
    //---------------------------------------------------------------------//
    public MyGPSInfo.SDPoint SetLocationGPS( MyGPSInfo.SDPoint pt)
    {
        // Fills and returns the caller's point. With a fix, latitude and longitude are updated;
        // without one, a settings prompt is shown and the old coordinates stay. The address lookup
        // and the nearby search run in both cases.
        MyGPSInfo gpsInfo = new MyGPSInfo(this);
        gpsInfo.StartGPS(false);
        if (gpsInfo.IsGetLocation())
        {
            pt.latitude = gpsInfo.getLatitude();
            pt.longitude = gpsInfo.getLongitude();
            gpsInfo.StopGPS();
        }
        else
        {
            gpsInfo.showSettingsAlert();
            gpsInfo.StopGPS();
        }
        pt.address = gpsInfo.GetAddressFromLocation();
        gpsInfo.FindSearchNearFromLocation();

        return pt;
    }



    //---------------------------------------------------------------------//
    // Option
    //---------------------------------------------------------------------//
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        Log.d(TAG, "onPrepareOptionsMenu - 옵션메뉴가 화면에 보여질때 마다 호출됨");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "onOptionsItemSelected - 메뉴항목을 클릭했을 때 호출됨");

        // The exit item opens the confirmation dialog; the selection is still passed on to super.
        if( item.getItemId() == R.id.menu_exit )
        {
            ShowDialog_AppExit() ;
        }

        return super.onOptionsItemSelected(item);
    }



    //---------------------------------------------------------------------//
    //  progress bar
    //---------------------------------------------------------------------//
    public void Initialize_Indicator()
    {
    }

    public void StartAniLoadingBar()
    {
    }

    public void StopAniLoadingBar()
    {
    }

    public void StartIndicatorAnimation()
    {
    }

    public void StopIndicatorAnimation()
    {
    }


    //---------------------------------------------------------------------//
    // firebase service
    //---------------------------------------------------------------------//
    public void StartFireBaseService()
    {
        // Starts the messaging service and enables automatic token generation;
        // StopFireBaseService, called from AppExit, stops the same service.
        Intent intent = new Intent(getApplicationContext(), CMyFirebaseMessagingService.class);
        startService(intent);

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    public void StopFireBaseService()
    {
        Intent intent = new Intent(getApplicationContext(), CMyFirebaseMessagingService.class);
        stopService(intent);
    }

}
