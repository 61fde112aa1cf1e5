/**
 * Implemented by screens that redraw or reload their contents on request.
 */
public interface Refreshable {
    void refresh();
}
