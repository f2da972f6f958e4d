/*
 * Sign-in response shape that inherits status, message, hp and result from RootResponseModel and
 * adds a list of member records. Every member field is a public string, including numeric-looking
 * ones such as following, follower and videos.
 */
package talvilix.app.netjalanjalan.model;

import java.util.ArrayList;

public class SignInResponseModel extends RootResponseModel {
    /**
     * Null when nothing has assigned it.
     */
    public ArrayList<MemberModel> item;

    public static class MemberModel {
        public String id;
        public String image_user;
        public String name;
        public String status;
        public String activate;
        public String verified;
        public String email;
        public String gender;
        public String birthday;
        public String phone;
        public String have_phone;
        public String address;
        public String country;
        public String province;
        public String city;
        public String postal_code;
        public String following;
        public String follower;
        public String videos;
        public String join_since;
        public String token;
    }
}
