/*
 * Static helpers that each either build one Android platform object from its arguments or write
 * one public field on a passed-in options or editor object. No state is kept between calls, and
 * the methods can be called in any order.
 */
package androidx.tracing;

import android.app.job.JobInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static void preload() {
    }

    public static void setOutConfig(BitmapFactory.Options options, Bitmap.Config config) {
        // outConfig is normally filled in by a decode, so this overwrites whatever the options
        // currently hold.
        options.outConfig = config;
    }

    public static void setInPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        // The decoder reads this field as the color space it should aim for.
        options.inPreferredColorSpace = colorSpace;
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        // The array reference itself is stored, so later edits to the caller's array show through
        // editorInfo.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static void setOutColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        // Like setOutConfig, this writes a field that decoding normally reports back.
        options.outColorSpace = colorSpace;
    }
}
