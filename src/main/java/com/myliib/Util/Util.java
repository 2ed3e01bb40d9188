/*
 * Static helpers used across the app: an image folder on external storage, the device's line-1
 * number in national form, a digest of the signing certificate, and reading a stream into text.
 * None of them keeps state. getDebugKeyHash logs failures and returns null, a missing phone number
 * becomes an empty string, and ReadText lets IOException reach its caller.
 */
package com.myliib.Util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Util
{
    public static final String TAG = "Android_Util";

    /**
     * The folder on external storage where an image is saved before it is uploaded.
     */
    public static String GetCameraImageFolder()
    {
        // mkdirs also creates any missing parent folders, and the absolute path is returned either
        // way.
        File folder = new File(Environment.getExternalStorageDirectory(), "CameraUpload");
        if (!folder.exists())
        {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static String GetDevicePhoneNumber(Context context)
    {
        return GetDevicePhoneNumber(context, false);
    }

    /**
     * The line-1 number in national form (+82 becomes 0), hyphenated when isHyphen is set.
     */
    public static String GetDevicePhoneNumber(Context context, boolean isHyphen)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can be null when the SIM reports no number.
        String number = tm.getLine1Number();
        if (number == null)
        {
            return "";
        }

        if (number.startsWith("+82"))
        {
            // Replaces the three-character country prefix with a single 0, so a 13-character
            // number becomes 11 characters: +82 followed by ten digits becomes 0 followed by the
            // same ten digits.
            number = "0" + number.substring(3);
        }

        if (isHyphen)
        {
            // Formatting follows Korean numbering rules, and formatNumber returns null when it
            // cannot format the number.
            return PhoneNumberUtils.formatNumber(number, "KR");
        }
        return number;
    }

    /**
     * Base64 of the SHA-1 of the signing certificate, or null when there is none.
     */
    public static String getDebugKeyHash(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0)
            {
                return null;
            }

            // Only the first signature is hashed; any further signers are ignored.
            Signature signature = info.signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            // NO_WRAP keeps the result on one line: the 20-byte digest becomes 28 Base64
            // characters.
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            Log.e(TAG, "getDebugKeyHash : " + e.toString());
            return null;
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text.
     */
    public static String ReadText(InputStream in) throws IOException
    {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Reads 4096 bytes at a time until read returns -1, and a partial read writes only its n
        // bytes. The stream is left open for the caller to close.
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
        {
            text.write(buffer, 0, n);
        }
        // Decodes once at the end, so a multi-byte character split across two reads is still
        // decoded whole.
        return text.toString("UTF-8");
    }
}
