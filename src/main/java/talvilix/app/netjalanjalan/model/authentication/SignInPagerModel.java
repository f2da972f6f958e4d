/*
 * Mutable holder for a single title string, with a getter and a setter.
 */
package talvilix.app.netjalanjalan.model.authentication;

public class SignInPagerModel {
    String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
