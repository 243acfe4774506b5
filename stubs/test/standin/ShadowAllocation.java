/*
 * Stand-in for the device's RenderScript runtime in the Robolectric runs: an allocation is the
 * bitmap it was made from.
 */
package standin;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(Allocation.class)
public class ShadowAllocation {
    public Bitmap bitmap;

    @Implementation
    protected static Allocation createFromBitmap(RenderScript renderScript, Bitmap bitmap) {
        Allocation allocation = Shadow.newInstanceOf(Allocation.class);
        ((ShadowAllocation) Shadow.extract(allocation)).bitmap = bitmap;
        return allocation;
    }

    @Implementation
    protected void copyTo(Bitmap target) {
        if (target != bitmap) {
            // Unlike RenderScript, no size or format check is made here, and a larger target gets
            // only its top-left area written.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            target.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }
}
