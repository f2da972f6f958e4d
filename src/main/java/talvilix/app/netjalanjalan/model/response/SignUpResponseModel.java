package talvilix.app.netjalanjalan.model.response;

/**
 * The new user as read from a registration reply; every field is a String, null until set.
 */
public class SignUpResponseModel {
    String id;
    String name;
    String email;
    String phone;
    String image_user;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setImage_user(String image_user) {
        this.image_user = image_user;
    }
}
