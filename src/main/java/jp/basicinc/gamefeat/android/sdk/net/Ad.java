package jp.basicinc.gamefeat.android.sdk.net;

/**
 * One ad as a wall link names it: the advertised package, the ad id, the design and the button.
 */
public class Ad {
    private final String id;
    private final String adId;
    private final String designId;
    private final String btnId;

    public Ad(String id, String adId, String designId, String btnId) {
        this.id = id;
        this.adId = adId;
        this.designId = designId;
        this.btnId = btnId;
    }

    public String getId() {
        return id;
    }

    public String getAdId() {
        return adId;
    }

    public String getDesignId() {
        return designId;
    }

    public String getBtnId() {
        return btnId;
    }
}
