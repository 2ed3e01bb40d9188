package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for TedPermission (not served here). check() answers from the main looper after it
 * returns: granted when every permission is held; otherwise it shows the rationale, asks Android
 * for the missing permissions through a headless fragment and answers granted, or denied with the
 * permissions still denied.
 */
public class TedPermission {
    private Activity mActivity;
    private PermissionListener mListener;
    private String mRationaleMessage;
    private String[] mPermissions = new String[0];

    public TedPermission with(Activity activity) {
        mActivity = activity;
        return this;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    public TedPermission setRationaleMessage(String rationaleMessage) {
        mRationaleMessage = rationaleMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void check() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> denied = deniedPermissions();
                if (denied.isEmpty()) {
                    mListener.onPermissionGranted();
                    return;
                }
                new AlertDialog.Builder(mActivity).setMessage(mRationaleMessage)
                        .setPositiveButton(android.R.string.ok, null).show();
                RequestFragment fragment = new RequestFragment();
                fragment.mOwner = TedPermission.this;
                mActivity.getFragmentManager().beginTransaction().add(fragment, "TedPermission").commitNow();
                fragment.requestPermissions(denied.toArray(new String[0]), 1);
            }
        });
    }

    private ArrayList<String> deniedPermissions() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void answer() {
        ArrayList<String> denied = deniedPermissions();
        if (denied.isEmpty()) {
            mListener.onPermissionGranted();
        } else {
            mListener.onPermissionDenied(denied);
        }
    }

    /** Receives Android's answer to the request; removes itself once it has answered. */
    public static class RequestFragment extends Fragment {
        TedPermission mOwner;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commit();
            if (mOwner != null) {
                mOwner.answer();
            }
        }
    }
}
