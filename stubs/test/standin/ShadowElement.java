/*
 * Stand-in for the device's RenderScript runtime in the Robolectric runs: the RGBA element.
 */
package standin;

import android.renderscript.Element;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(Element.class)
public class ShadowElement {
    @Implementation
    protected static Element U8_4(RenderScript renderScript) {
        return Shadow.newInstanceOf(Element.class);
    }
}
