// Stands in for Glide's AppGlideModule (shrunk name): the base of the app's Glide module; nothing is called on it.
package unnamed;

public abstract class i4 {
}
