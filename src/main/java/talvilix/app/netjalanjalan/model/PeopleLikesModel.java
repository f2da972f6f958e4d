/*
 * Mutable bean for a person entry with a numeric id, a name and an image string, each with a plain
 * getter and setter and no validation.
 */
package talvilix.app.netjalanjalan.model;

public class PeopleLikesModel {
    /**
     * Reads as 0 until set, while the two strings read as null.
     */
    int peoplesId;
    String peopleName;
    String peopleImg;

    public void setPeoplesId(int peoplesId) {
        this.peoplesId = peoplesId;
    }

    public int getPeoplesId() {
        return peoplesId;
    }

    public void setPeopleName(String peopleName) {
        this.peopleName = peopleName;
    }

    public String getPeopleName() {
        return peopleName;
    }

    public void setPeopleImg(String peopleImg) {
        this.peopleImg = peopleImg;
    }

    public String getPeopleImg() {
        return peopleImg;
    }
}
