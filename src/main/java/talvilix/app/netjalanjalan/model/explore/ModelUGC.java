/*
 * Mutable holder for a single title string, with a getter and a setter.
 */
package talvilix.app.netjalanjalan.model.explore;

public class ModelUGC {
    String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
