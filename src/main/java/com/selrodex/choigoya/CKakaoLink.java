package com.selrodex.choigoya;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Shares a message with the link to the app's web folder through KakaoTalk, which takes it as a
 * plain text share.
 */
public class CKakaoLink
{
    public static final String  KAKAO_PACKAGE   = "com.kakao.talk";

    public static void DoKakaoLink(Context context, String name, String msg, String folder)
    {
        // The link is DBASE_URL, then "/childweb/", the folder and a trailing slash.
        String sLink = CConfig.DBASE_URL + "/childweb/" + folder + "/";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(KAKAO_PACKAGE);
        // The text is the message, a blank line, the name, and then the link.
        intent.putExtra(Intent.EXTRA_TEXT, msg + "\n\n" + name + "\n" + sLink);

        // setPackage limits the lookup to KakaoTalk, so null means no KakaoTalk activity takes
        // text/plain. Without this check, startActivity would throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null)
        {
            Toast.makeText(context, "카카오톡이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(intent);
    }
}
