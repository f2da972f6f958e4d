package talvilix.app.netjalanjalan.model.response;

/**
 * The signed-in user as read from a sign-in reply; every field is a String, null until set.
 */
public class SignInResponseModel {
    String token;
    String id;
    String name;
    String email;

    public void setToken(String token) {
        this.token = token;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
