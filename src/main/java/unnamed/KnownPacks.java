package unnamed;

/**
 * The app's own pack names by license. data is a hidden key that LansaVanRenderer reassembles from
 * its parts; this build holds a neutral placeholder of the needed length.
 */
public class KnownPacks {
    public static final String[] free = {"default_pack"};
    public static final String[] full = {"neon_pack"};
    public static final String data =
            "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
}
