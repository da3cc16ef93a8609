/*
 * Checks under Robolectric that the static helpers imported from
 * Trace$$ExternalSyntheticApiModelOutline0 build platform objects from their arguments and write
 * the platform fields they name. assertSame is used throughout, so each helper must pass the very
 * object through, not an equal one.
 */
package androidx.tracing;

import static androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Region;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutlineTest {

    @Test
    public void wrapsPlatformConstructorsAndFields() {
        assertSame(Uri.EMPTY, createTriggerContentUri(Uri.EMPTY, 1).getUri());
        // The pid is the second argument, 7, not the uid, 8.
        assertEquals(7, createRemoteUserInfo("p", 7, 8).getPid());
        Region region = new Region();
        // A one-entry map gives a touch delegate info whose only region, at index 0, is the given
        // one.
        assertSame(region, createTouchDelegateInfo(Collections.singletonMap(region,
                new View(RuntimeEnvironment.getApplication()))).getRegionAt(0));
        BitmapFactory.Options options = new BitmapFactory.Options();
        ColorSpace space = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        // Each setter writes the BitmapFactory.Options field of the same name, and the three
        // checks below read those fields back.
        setOutConfig(options, Bitmap.Config.RGB_565);
        setInPreferredColorSpace(options, space);
        setOutColorSpace(options, space);
        assertSame(Bitmap.Config.RGB_565, options.outConfig);
        assertSame(space, options.inPreferredColorSpace);
        assertSame(space, options.outColorSpace);
        EditorInfo editorInfo = new EditorInfo();
        // Even an empty array must come back as the same instance.
        String[] types = {};
        setContentMimeTypes(editorInfo, types);
        assertSame(types, editorInfo.contentMimeTypes);
    }
}
