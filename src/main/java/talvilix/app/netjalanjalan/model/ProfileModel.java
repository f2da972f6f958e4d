package talvilix.app.netjalanjalan.model;

/**
 * The signed-in user's profile as the profile screen reads it; fields are fixed at construction.
 */
public class ProfileModel {
    public final String name;
    public final String email;
    public final String phone;
    public final String urlPhoto;
    public final int video;

    public ProfileModel(String name, String email, String phone, String urlPhoto, int video) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.urlPhoto = urlPhoto;
        this.video = video;
    }
}
