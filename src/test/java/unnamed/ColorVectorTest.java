/*
 * Checks that ColorVector unpacks a packed colour int into channels from 0 to 1, and that multiply
 * composes two transforms, with its flag choosing their order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorVectorTest {

    @Test
    public void colourFromAnIntAndTransformsMultiplyInOrder() {
        ColorVector color = new ColorVector();
        // Each channel byte is divided by 255: 0x33 = 51 gives 0.2, 0x66 = 102 gives 0.4 and 0x99
        // = 153 gives 0.6.
        color.setColor(0xFF336699);
        assertEquals(0.2f, color.getX(), 1e-5f);
        assertEquals(0.4f, color.getY(), 1e-5f);
        assertEquals(0.6f, color.getZ(), 1e-5f);

        ColorVector transform = new ColorVector();
        transform.setTranslation(1.0f, 2.0f, 3.0f);
        ColorVector offset = new ColorVector();
        offset.setTranslation(0.5f, -0.5f);
        // The two-argument translation leaves z at 0, so composing adds the offsets to give 1.5,
        // 1.5 and 3.0.
        transform.multiply(offset, false);
        assertEquals(1.5f, transform.getX(), 1e-5f);
        assertEquals(1.5f, transform.getY(), 1e-5f);
        assertEquals(3.0f, transform.getZ(), 1e-5f);

        // A doubling applied after the transform doubles its translation too.
        ColorVector doubling = new ColorVector();
        doubling.matrix[0] = 2.0f;
        // Only matrix[0], the x scale, is set, so x becomes 1.5 * 2 = 3.0 while y keeps 1.5.
        transform.multiply(doubling, true);
        assertEquals(3.0f, transform.getX(), 1e-5f);
        assertEquals(1.5f, transform.getY(), 1e-5f);
    }
}
