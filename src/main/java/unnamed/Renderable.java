package unnamed;

/** Something the scene draws once a frame. */
public interface Renderable {
    void onDrawFrame(ContextHolder contextHolder);
}
