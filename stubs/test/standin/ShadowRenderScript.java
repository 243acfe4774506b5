/*
 * Stand-in for the device's RenderScript runtime in the Robolectric runs (registered in
 * robolectric.properties): a context that needs no native driver.
 */
package standin;

import android.content.Context;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(RenderScript.class)
public class ShadowRenderScript {
    @Implementation
    protected static RenderScript create(Context context) {
        return Shadow.newInstanceOf(RenderScript.class);
    }

    @Implementation
    protected void destroy() {
        // the stand-in context holds nothing to free
    }
}
