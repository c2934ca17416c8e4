package unnamed;

/**
 * One clockface pack. license is "free", "full" (unlocked by the full version) or, for a pack sold
 * alone, its price text (empty until known); pluginPackage is empty for the app's own packs.
 */
public class ClockfacePack {
    public String name = "";
    public boolean selected = false;
    public boolean unlocked = false;
    public String license = "";
    public String pluginPackage = "";
}
