/*
 * Public-field holder for a Facebook ID, name, email and gender.
 */
package talvilix.app.netjalanjalan.model;

public class User {
    public String facebookID;
    public String name;
    public String email;
    public String gender;
}
