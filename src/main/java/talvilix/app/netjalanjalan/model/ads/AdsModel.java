package talvilix.app.netjalanjalan.model.ads;

/**
 * Mutable holder for one listed ad; ids and isDeleted default to 0, title and url to null.
 */
public class AdsModel {
    int adsId;
    int providerId;
    String title;
    String url;
    int isDeleted;

    public void setAdsId(int adsId) {
        this.adsId = adsId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
}
