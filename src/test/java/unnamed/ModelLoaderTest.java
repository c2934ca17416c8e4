/*
 * Loads the OBJ model of each of three packs through ModelLoader into a SkinBase, checks that
 * every name in REGIONS is found and that RegionCache reports the expected sizes, then loads the
 * pack's texture. A hand-written model and a missing file then check that bad lines and a failed
 * load are logged under the ModelLoader tag and skipped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class ModelLoaderTest {
    private static final String[] REGIONS = {"clockface", "am_pm_gen", "am", "pm", "week_gen", "week", "battery",
            "bat_lvl_gen", "bat_lvl", "alarm", "md", "h1", "h2", "dt1", "m1", "m2", "dt2", "s1", "s2", "mon1",
            "mon2", "date_del", "day1", "day2"};

    @Test
    public void everyPackGivesTheRegionsAndStepsRendererReads() {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        for (String pack : new String[] {"default_pack", "neon_pack", "retro_pack"}) {
            SkinBase skin = new SkinBase();
            assertTrue(ModelLoader.load(assets, "textures/packs/" + pack + "/" + pack + ".obj", skin, true));
            for (String name : REGIONS) {
                assertTrue(pack + " " + name, skin.findRegionIndex(name, true) > -1);
            }
            // setIndex picks the region that getRegion and getAlternate report until it is called
            // again.
            RegionCache cache = new RegionCache(skin);
            cache.setIndex(skin.findRegionIndex("clockface", true));
            assertEquals(2.0f, cache.getRegion().getWidth(), 1e-5f);
            assertEquals(1.4f, cache.getRegion().getHeight(), 1e-5f);
            // A digit or weekday steps along u by its cell's height: the cells are square, ten in a row.
            for (String name : new String[] {"h1", "week"}) {
                cache.setIndex(skin.findRegionIndex(name, true));
                assertEquals(0.1f, cache.getAlternate().getHeight(), 1e-5f);
                assertEquals(0.1f, cache.getAlternate().getWidth(), 1e-5f);
            }
            // The index is still on week after the loop, and its region is as wide as it is tall.
            assertEquals(cache.getRegion().getWidth(), cache.getRegion().getHeight(), 1e-5f);
            // The level is cut from u = 0 and drawn from the origin to the generator's corner.
            cache.setIndex(skin.findRegionIndex("bat_lvl", true));
            assertEquals(0.0f, cache.getAlternate().getDrawWidth(), 1e-5f);
            assertEquals(0.0f, cache.getRegion().getDrawWidth(), 1e-5f);
            cache.setIndex(skin.findRegionIndex("bat_lvl_gen", true));
            assertEquals(0.25f, cache.getRegion().getDrawWidth(), 1e-5f);
            skin.loadTextures(assets);
            assertEquals(1.0f, skin.texture.getAspectRatio(), 1e-5f);
            assertTrue(skin.texture.isLoaded());
        }
    }

    @Test
    public void badLinesAndMissingFilesAreReportedAndSkipped() throws Exception {
        SkinBase skin = new SkinBase();
        // "v x" cannot be parsed and is logged, and "f 1/1 2/1 9/1" names a vertex that does not
        // exist and is logged too. The skipped line takes no number, so "v 1 1 0" is vertex 3 for
        // the last face.
        ModelLoader.read(new BufferedReader(new StringReader(
                "g a\nv 0 0 0\nv 1 0 0\nv x\nvt 0 0\nf 1/1 2/1 9/1\nv 1 1 0\nf 1/1 2/1 3/1\n")), skin, false);
        assertEquals(0, skin.findRegionIndex("a", true));
        RegionCache cache = new RegionCache(skin);
        cache.setIndex(0);
        // Height 1.0 is the y span, from 0 to 1, of vertices 1 to 3.
        assertEquals(1.0f, cache.getRegion().getHeight(), 1e-5f);
        // The log list grows across the test: two entries here, and a third once the missing pack
        // fails below.
        assertEquals(2, ShadowLog.getLogsForTag("ModelLoader").size());

        SkinBase missing = new SkinBase();
        assertFalse(ModelLoader.load(RuntimeEnvironment.getApplication().getAssets(), "textures/packs/none/none.obj", missing, true));
        // The failed load left no regions, so clockface gives -1.
        assertEquals(-1, missing.findRegionIndex("clockface", true));
        assertEquals(3, ShadowLog.getLogsForTag("ModelLoader").size());
    }
}
