package unnamed;

/**
 * One clockface pack. license is "free", "full" (unlocked by the full version) or anything else
 * (sold alone); pluginPackage is empty for the app's own packs.
 */
public class ClockfacePack {
    public String name = "";
    public boolean selected = false;
    public boolean unlocked = false;
    public String license = "free";
    public String pluginPackage = "";
}
