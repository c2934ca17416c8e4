/*
 * Holds the clock face's shared static state: its pan, scale and offset, the colors of its six
 * parts, and the list of clock face packs with the selected one. The constructor creates the
 * renderer and color vectors, sets the base scale to 0.85 and computes the first transform, so it
 * has to run before the static methods that use them. setPackNames picks the starting selection,
 * reloadPacks builds the pack list from those names and from installed plugin packages, and
 * loadCurrentModel loads the selected pack's model and textures. onSurfaceChanged then fits the
 * scale to the surface, and toClockX/toClockY undo the same transform for touches. Colors, color
 * sources and pack selection are saved to prefs.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import androidx.core.math.MathUtils;

import com.lansavan.digitalclocksbatterysavewallpaper.BaseRenderer;
import com.lansavan.digitalclocksbatterysavewallpaper.LansaVanRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ClockfaceState
{
    public static boolean alarmEnabled        = true;
    /**
     * Size chosen by the user or loaded from prefs; scale is always baseScale times scaleFactor,
     * and setBaseScale and setScaleFactor keep the two in step.
     */
    public static float baseScale = 0f;
    public static boolean glowEnabled      = false;
    public static ColorVector weekColor;
    /**
     * Derived by updateTransform from the pan and the free room; toClockX and toClockY subtract
     * these offsets when mapping touches.
     */
    public static float offsetX;
    public static float offsetY;
    /**
     * Position in [-1, 1] across the free room; jitterPosition clamps to that range, while setPan
     * and loadSettings store whatever value they get.
     */
    public static float panX;
    public static float panY;
    public static boolean inverted = false;
    public static byte secondsArrow = 1;
    public static Renderer renderer = null;
    public static float transparency = 0f;
    public static float scale = 0f;
    /**
     * Fits the model to the surface; onSurfaceChanged sets it to the smaller of the two ratios
     * between the visible half-extent and the model's half-size.
     */
    public static float scaleFactor = 1f;
    public static boolean dateEnabled     = true;
    public static boolean batteryLevelEnabled        = true;
    /**
     * The 12-hour time format.
     */
    public static boolean time12Hours = false;
    /**
     * Pref keys for the six color slots. The same index is used in colorNames, colorValues and
     * colorSources, and a slot's source key is its name with "Source" appended.
     */
    public static final String colorNames [] = new String [] {"Color", "ColorDigits", "ColorDate", "ColorWeek", "ColorAlarm", "ColorBattery"};
    public static int colorValues [] = new int [] {-1, -1, -1, -1, -1, -1};
    /**
     * Source of each slot: 0 makes resolveColor and setColor set the slot's vector to (-0.5, -0.5,
     * -0.5), and any other value applies the slot's colorValues entry.
     */
    public static int colorSources [] = new int [] {0, 0, 0, 0, 0, 0};
    public static ColorVector digitsColor;
    public static ColorVector dateColor;
    public static ColorVector batteryColor;
    public static ColorVector alarmColor;
    /**
     * Raw Vector of ClockfacePack; it stays null until reloadPacks runs, so the pack and model
     * methods need reloadPacks first.
     */
    public static Vector clockfaces = null;
    /**
     * Index into clockfaces. setPackNames computes it from packNames before the list exists, and
     * getSelectedPack resets it to 0 when it is out of range.
     */
    public static int selectedIndex = 0;
    public static String [] packNames = null;
    /**
     * Set to the number of names by setPackNames, then to the size of clockfaces by reloadPacks
     * and after each plugin package is loaded.
     */
    public static int packCount = 1;
    public static boolean needsReload = true;
    public static boolean forceReload = false;

    public int lastIndex = -1;
    public int lastCount = 0;
    public int hitCount = 0;
    public int dragCount = 0;
    public int tapCount = 0;
    public int frameCount = 0;
    public int swipeCount = 0;

    public static void setSecondsArrow (byte secondsArrow)
    {
        ClockfaceState.secondsArrow = secondsArrow;
    }

    public static boolean updateReloadFlag(boolean reload)
    {
        // forceReload overrides the argument, so with it set, updateReloadFlag(false) still
        // returns true.
        ClockfaceState.needsReload = ClockfaceState.forceReload || reload;

        return needsReload;
    }


    public static void setPan (float panX, float panY)
    {
        ClockfaceState.panX = panX;
        ClockfaceState.panY = panY;
    }

    public static void setTransparency (float transparency)
    {
        ClockfaceState.transparency = transparency;
    }

    /**
     * fx and fy are the room left between the visible half-extent and the scaled content. Pan in
     * [-1, 1] slides the content across that room. For example, scaleX 1, scale 0.5 and width
     * factor 1 give fx 0.5, so panX 1 gives offsetX 0.5. renderer must already
     * exist.
     */
    public static void updateTransform ()
    {
        float fx = LansaVanRenderer.scaleX - ClockfaceState.scale * Renderer.halfWidth();
        float fy = LansaVanRenderer.scaleY - ClockfaceState.scale * Renderer.halfHeight();

        ClockfaceState.offsetX = ClockfaceState.panX * fx;
        ClockfaceState.offsetY = ClockfaceState.panY * fy;
        ClockfaceState.renderer.setScale (ClockfaceState.scale, ClockfaceState.scale);
        ClockfaceState.renderer.setOffset (-ClockfaceState.offsetX, -ClockfaceState.offsetY);
    }

    public static void handleTouch (float x, float y)
    {
        // Converts the touch to clock space, undoing both the surface mapping and the transform,
        // before passing it to Renderer.touch.
        Renderer.touch.onTouch(toClockX(x), toClockY(y));
    }

    /**
     * Maps a pixel x to clock space: pixels go to [-1, 1], are multiplied by scaleX, have offsetX
     * subtracted and are divided by scale. With width 1000, scaleX 1, offsetX 0.5 and scale 0.5, x
     * 750 gives 0.5, then 0, then 0, which is the clock's center. Needs a nonzero scale.
     */
    public static float toClockX (float x)
    {
        x = 2f * x / LansaVanRenderer.surfaceWidth - 1f;
        x *= LansaVanRenderer.scaleX;
        x -= ClockfaceState.offsetX;
        x /= ClockfaceState.scale;
        return x;
    }

    /**
     * Works like toClockX, but the negative scaleY flips the axis because pixel y grows downward.
     * With height 1000 and scaleY 1, y 0 gives -1 and then 1 before the offset is applied.
     */
    public static float toClockY (float y)
    {
        y = 2f * y / LansaVanRenderer.surfaceHeight - 1f;
        y *= -LansaVanRenderer.scaleY;
        y -= ClockfaceState.offsetY;
        y /= ClockfaceState.scale;
        return y;
    }

    /**
     * Adds one unlocked, free, unselected pack for each entry under textures/packs in the plugin's
     * assets. Each pack is tagged with the plugin's package so that loadCurrentModel reads its
     * assets from there. A missing package or asset list shows a message and adds nothing. Packs
     * are appended, so calling this twice for the same package adds them twice.
     */
    public static void loadPacksFromPackage (PackageManager packageManager, String packPackage)
    {
        Resources resources = null;
        try {
            resources = packageManager.getResourcesForApplication(packPackage);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(resources == null){
            MessageHub.getInstance().showMessage("Plugin has no resources!", true);
            return;
        }
        String[] list = null;
        try {
            list = resources.getAssets().list("textures/packs");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(list == null){
            MessageHub.getInstance().showMessage("Plugin has no clockfaces!", true);
            return;
        }
        for (String cName: list) {
            resources.getIdentifier(cName, "string", packPackage);
            ClockfacePack cfPack = new ClockfacePack();
            cfPack.name = cName;
            cfPack.selected = false;
            cfPack.unlocked = true;
            cfPack.license = "free";
            cfPack.pluginPackage = packPackage;

            clockfaces.add(cfPack);
        }
        packCount = clockfaces.size();
    }


    /**
     * Linear search using equals. name must not be null; entries in the list may be.
     */
    public static boolean listContains(Object name, ArrayList list)
    {
        for (Object n : list) {
            if (name.equals(n))
                return true;
        }
        return false;
    }

    /**
     * Chooses the asset source from the selected pack: when pluginPackage is the empty string it
     * uses the app's own assets, and otherwise the plugin's. It then clears the renderer and loads
     * both the model at getModelPath and its textures from that same asset source.
     */
    public static void loadCurrentModel()
    {
        AssetManager assetManager = null;
        ClockfacePack pack = getSelectedPack();
        if(!"".equals(pack.pluginPackage)){
            PackageManager packageManager = BaseRenderer.context.getPackageManager();
            Resources resources = null;
            try {
                resources = packageManager.getResourcesForApplication(pack.pluginPackage);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(resources == null){
                MessageHub.getInstance().register(BaseRenderer.context);
                MessageHub.getInstance().showMessage("Plugin has no resources!", true);

                // After reloadPacks the old index may point at a different pack, so default_pack
                // is selected by name before getModelPath reads selectedIndex, and the app's
                // assets are used.
                reloadPacks(LansaVanRenderer.prefs);
                selectPackByName("default_pack");
                assetManager = BaseRenderer.context.getAssets();
            }
            else{
                assetManager = resources.getAssets();
            }
        }
        else {
            assetManager = BaseRenderer.context.getAssets();
        }

        renderer.clear();
        ModelLoader.load(assetManager, getModelPath(), renderer, true);
        renderer.loadTextures(assetManager);

    }


    /**
     * Nudges size and position by small random steps. Math.random() minus 0.5 lies in [-0.5, 0.5),
     * so dividing by 25 moves the base scale by at most 0.02, clamped to [0.1, 1]. Dividing by 7
     * moves each pan by at most about 0.071, clamped to [-1, 1].
     */
    public static void jitterPosition ()
    {
        ClockfaceState.setBaseScale (MathUtils.clamp (ClockfaceState.baseScale + ((float) Math.random () - 0.5f) / 25f, 0.1f, 1f));
        ClockfaceState.setPan (MathUtils.clamp (ClockfaceState.panX + ((float) Math.random () - 0.5f) / 7f, -1f, 1f),
                MathUtils.clamp (ClockfaceState.panY + ((float) Math.random () - 0.5f) / 7f, -1f, 1f));
        ClockfaceState.updateTransform ();
    }


    public final static int getPackCount()
    {
        return ClockfaceState.packCount;
    }

    /**
     * Rebuilds clockfaces from packNames in order, then appends plugin packs. Free names are
     * always unlocked and take their selection from selectedIndex. Full and other names take it
     * from the pref named after the pack, defaulting to whether the index matches. Full packs are
     * unlocked by externalStorageReady alone, and others also by a "has_" pref. setPackNames must
     * have run first.
     */
    public static void reloadPacks(PrefsStore prefsStore)
    {
        // dispose older
        if (null != clockfaces)
        {
            clockfaces.clear();
        }
        clockfaces = null;
        clockfaces = new Vector ();

        for (int i = 0; i < packNames.length; i++)
        {
            // This local shadows the field and does not change inside the loop, so every pack is
            // compared with the same index.
            int selectedIndex = getSelectedIndex();
            boolean selected = i == selectedIndex;
            ClockfacePack newPack = new ClockfacePack();
            newPack.name = packNames [i];
            boolean adopted = false;

            // free packs
            for (String name : KnownPacks.free)
            {
                if (newPack.name.equals (name))
                {
                    newPack.selected = selected;
                    newPack.unlocked = true;
                    newPack.license = "free";

                    clockfaces.add(newPack);
                    adopted = true;
                    break;
                }
            }

            if (!adopted)
            {
                // full version packs
                for (String name : KnownPacks.full)
                {
                    if (newPack.name.equals (name))
                    {
                        newPack.unlocked = LansaVanRenderer.externalStorageReady;
                        newPack.license = "full";
                        newPack.selected = LansaVanRenderer.prefs.getBoolean (newPack.name, selected);

                        clockfaces.add (newPack);
                        adopted = true;
                        break;
                    }
                }

                if (!adopted)
                {
                    // other packs are unlocked by the flag or by a stored "has_" entry
                    if (LansaVanRenderer.externalStorageReady || prefsStore.getBoolean ("has_" + newPack.name, false))
                        newPack.unlocked = true;
                    else
                        newPack.unlocked = false;

                    newPack.selected = prefsStore.getBoolean (newPack.name, selected);
                    clockfaces.add(newPack);
                }
            }
        }

        // Counts only the built-in packs here; loadPacksFromPackage updates the count as plugin
        // packs are added.
        packCount = clockfaces.size();

        ArrayList<String> pluginPackages = new ArrayList<>();
        PackageManager packageManager  = BaseRenderer.context.getPackageManager();
        ArrayList<String> rightPackages = new ArrayList<>();
        // Plugins found through the pack intent action come first. rightPackages remembers them so
        // that the package-name scan below does not add them a second time.
        List<ResolveInfo> matchingActivities = packageManager.queryIntentActivities(
                new Intent("com.lansavan.DIGITAL_CLOCKFACE_PACK"),
                PackageManager.MATCH_ALL
        );
        for (ResolveInfo info : matchingActivities)
        {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo != null)
            {
                String packageName = activityInfo.packageName;
                rightPackages.add(packageName);
                pluginPackages.add(packageName);

            }
        }
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        for (PackageInfo p : installedPackages){
            // Installed packages with this name prefix are also taken even without the intent
            // filter, unless the intent query already found them.
            if(p.packageName.startsWith("com.lansavan.bsclocks.plugins.digital") && !listContains(p.packageName, rightPackages))
                pluginPackages.add(p.packageName);
        }

        for (String p : pluginPackages){
            loadPacksFromPackage(packageManager, p);
        }
    }

    public static int getColor (int index)
    {
        return colorValues [index];
    }

    /**
     * With download set, refreshes the slot's value from prefs, using the current value as the
     * default. It then applies the value to the slot's vector by the source rule. Slot 0 has no
     * vector, so for it only the int is read and returned.
     */
    public static int resolveColor (int index, boolean download)
    {
        if (download)
            colorValues [index] = LansaVanRenderer.prefs.getInt (colorNames [index], colorValues [index]);

        ColorVector colorVector = null;

        switch (index)
        {
            case 1:
                colorVector = digitsColor;
                break;
            case 2:
                colorVector = dateColor;
                break;
            case 3:
                colorVector = weekColor;
                break;
            case 4:
                colorVector = alarmColor;
                break;
            case 5:
                colorVector = batteryColor;
                break;
        }
        if (colorVector != null)
        {
            if (colorSources [index] == 0)
            {
                colorVector.set (-0.5f, -0.5f, -0.5f);
            }
            else
            {
                colorVector.setColor (colorValues [index]);
            }
        }
        return colorValues [index];
    }

    public static int getColorSource (int index)
    {
        return colorSources [index];
    }

    /**
     * With download set, reloads the source from the pref key with "Source" appended. Resolve the
     * source before resolveColor, because resolveColor reads colorSources.
     */
    public static int resolveColorSource (int index, boolean download)
    {
        if (download)
            colorSources [index] = LansaVanRenderer.prefs.getInt (colorNames [index] + "Source", colorSources [index]);

        return colorSources [index];
    }


    public final static int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * Falls back to index 0 when the list has shrunk below selectedIndex; the list must still be
     * nonempty.
     */
    public static ClockfacePack getSelectedPack()
    {
        if(ClockfaceState.selectedIndex >= clockfaces.size()){
            selectedIndex = 0;
        }
        return (ClockfacePack) ClockfaceState.clockfaces.get(ClockfaceState.selectedIndex);
    }

    /**
     * Builds textures/packs/<name>/<name>.obj; for example, default_pack gives
     * textures/packs/default_pack/default_pack.obj. Unlike getSelectedPack, it does not
     * bound-check selectedIndex.
     */
    public static String getModelPath()
    {
        return ("textures/packs/" + ((ClockfacePack) ClockfaceState.clockfaces.get(ClockfaceState.selectedIndex)).name + "/" + ((ClockfacePack) ClockfaceState.clockfaces.get(ClockfaceState.selectedIndex)).name) + ".obj";
    }

    public static boolean isReloadNeeded()
    {
        return needsReload;
    }

    /**
     * The current values serve as defaults, so missing prefs leave the state unchanged. The
     * transform is recomputed at the end because neither setter recomputes it.
     */
    public static void loadSettings()
    {
        PrefsStore prefs = LansaVanRenderer.prefs;
        ClockfaceState.setBaseScale(prefs.getFloat(LansaVanRenderer.prefClocksSizeKey, ClockfaceState.baseScale));
        ClockfaceState.setPan(prefs.getFloat(LansaVanRenderer.prefClockXPositionKey, ClockfaceState.panX),
                prefs.getFloat(LansaVanRenderer.prefClockYPositionKey, ClockfaceState.panY));
        ClockfaceState.updateTransform();
    }

    /**
     * Stores the int in colorValues and in prefs, then refreshes the slot's vector using the
     * slot's current source; for slot 0 only the int changes.
     */
    public static void setColor (int index, int source)
    {
        ColorVector colorVector = null;

        colorValues [index] = source;
        LansaVanRenderer.prefs.putInt (colorNames [index], source);

        switch (index)
        {
            case 1:
                colorVector = digitsColor;
                break;
            case 2:
                colorVector = dateColor;
                break;
            case 3:
                colorVector = weekColor;
                break;
            case 4:
                colorVector = alarmColor;
                break;
            case 5:
                colorVector = batteryColor;
                break;
        }
        if (colorVector != null)
        {
            if (colorSources [index] == 0)
            {
                colorVector.set (-0.5f, -0.5f, -0.5f);
            }
            else
            {
                colorVector.setColor (colorValues [index]);
            }
        }
    }

    /**
     * Only saves the source. The slot's vector keeps its old color until setColor or resolveColor
     * runs for that slot.
     */
    public static void setColorSource (int index, int source)
    {
        colorSources [index] = source;
        LansaVanRenderer.prefs.putInt (colorNames [index] + "Source", source);
    }

    /**
     * Marks only that index as selected and writes every pack's flag to prefs, so the pref for
     * each pack name mirrors the selection. An index out of range leaves all packs unselected, and
     * getSelectedPack later resets it to 0.
     */
    public static void selectPackByIndex(int index)
    {
        selectedIndex = index;

        int size = clockfaces.size();
        for (int i = 0; i < size; i++) {
            ClockfacePack cPack = (ClockfacePack) clockfaces.get(i);
            if (i == selectedIndex) {
                cPack.selected = true;
            } else {
                cPack.selected = false;
            }
            LansaVanRenderer.prefs.putBoolean (cPack.name, cPack.selected);
        }
    }

    /**
     * With no match, every flag is cleared but selectedIndex keeps its value. If names repeat,
     * every match is flagged selected and the last one gets the index.
     */
    public static void selectPackByName(String selectName)
    {
        int size = clockfaces.size();
        for (int i = 0; i < size; i++)
        {
            ClockfacePack cPack = (ClockfacePack) clockfaces.get(i);
            if (cPack.name.equals(selectName))
            {
                selectedIndex = i;
                cPack.selected = true;
            }
            else
            {
                cPack.selected = false;
            }
            LansaVanRenderer.prefs.putBoolean (cPack.name, cPack.selected);
        }
    }

    public static void setInverted (boolean value)
    {
        ClockfaceState.inverted = value;
    }

    public static void setScaleFactor (float f)
    {
        ClockfaceState.scaleFactor = f;
        ClockfaceState.scale = ClockfaceState.baseScale * ClockfaceState.scaleFactor;
    }

    /**
     * Chooses the starting selection before any list exists: first the position of default_pack,
     * then the first name whose pref flag is true overrides it. For names [a, default_pack, b]
     * with b's pref true, the index becomes 2. If neither is found, selectedIndex keeps its
     * earlier value.
     */
    public static void setPackNames(String[] names)
    {
        ClockfaceState.packNames = names;
        ClockfaceState.packCount = names.length;

        for (int i = 0; i < ClockfaceState.packCount; i++)
        {
            if (ClockfaceState.packNames [i].equals ("default_pack"))
            {
                ClockfaceState.selectedIndex = i;
                break;
            }
        }
        for (int i = 0; i < ClockfaceState.packCount; i++)
        {
            if (LansaVanRenderer.prefs.getBoolean (ClockfaceState.packNames [i], false))
            {
                ClockfaceState.selectedIndex = i;
                break;
            }
        }

    }

    /**
     * Selects the first pack from the given plugin, clears all others and saves each flag. Later
     * packs from the same plugin stay unselected, and with no match the index is unchanged.
     */
    public static void selectPackByPlugin(String pluginPackage)
    {
        boolean selected = false;
        int i = 0;

        for (int size = ClockfaceState.clockfaces.size (); i < size; i++)
        {
            ClockfacePack cfPack = (ClockfacePack) ClockfaceState.clockfaces.get(i);
            if (selected) {
                cfPack.selected = false;
            } else if (cfPack.pluginPackage.equals(pluginPackage)) {
                ClockfaceState.selectedIndex = i;
                selected = true;
                cfPack.selected = true;
            } else {
                cfPack.selected = false;
            }
            LansaVanRenderer.prefs.putBoolean(cfPack.name, cfPack.selected);
        }
    }

    /**
     * Keeps scale in step with baseScale; callers still need updateTransform to pass the new scale
     * to the renderer.
     */
    public static void setBaseScale (float modelScale)
    {
        ClockfaceState.baseScale = modelScale;
        ClockfaceState.scale = ClockfaceState.baseScale * ClockfaceState.scaleFactor;
    }

    /**
     * Loads the model, regions and layout first, then reads the renderer's half-size to fit. For
     * example, scaleX 1, scaleY 2, half-width 2 and half-height 1 give min(0.5, 2) = 0.5.
     */
    public void onSurfaceChanged ()
    {
        loadCurrentModel();
        renderer.loadRegions();
        renderer.updateLayout();
        setScaleFactor(Math.min(LansaVanRenderer.scaleX / Renderer.halfWidth(), LansaVanRenderer.scaleY / Renderer.halfHeight()));
        updateTransform();
    }

    /**
     * Calls release on the renderer before each draw.
     */
    public void onDraw(ContextHolder contextHolder)
    {
        renderer.release();
        renderer.draw(contextHolder);
    }

    /**
     * Creates the renderer that updateTransform uses and the five color vectors, each starting at
     * (-0.5, -0.5, -0.5) as a source of 0 would set it. It then centers the pan and sets the base
     * scale to 0.85.
     */
    public ClockfaceState ()
    {
        ClockfaceState.renderer = new Renderer ();
        ClockfaceState.digitsColor = new ColorVector (-0.5f, -0.5f, -0.5f);
        ClockfaceState.dateColor = new ColorVector (-0.5f, -0.5f, -0.5f);
        ClockfaceState.batteryColor = new ColorVector (-0.5f, -0.5f, -0.5f);
        ClockfaceState.weekColor = new ColorVector (-0.5f, -0.5f, -0.5f);
        ClockfaceState.alarmColor = new ColorVector (-0.5f, -0.5f, -0.5f);
        ClockfaceState.transparency = 0f;
        ClockfaceState.inverted = false;
        ClockfaceState.setBaseScale (0.85f);
        ClockfaceState.panX = ClockfaceState.panY = 0f;
        ClockfaceState.updateTransform ();
    }
}
