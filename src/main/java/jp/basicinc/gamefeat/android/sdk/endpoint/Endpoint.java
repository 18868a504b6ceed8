/*
 * Fixed set of request targets, each pairing a base URL with an optional result limit held as a
 * string.
 */
package jp.basicinc.gamefeat.android.sdk.endpoint;

public enum Endpoint {
    DEFAULT("https://www.gamefeat.net/api/v1/requestAds/", null),
    RANKING("https://www.gamefeat.net/api/v1/requestAdsRanking/", "10");


    private String url;

    /**
     * Null for DEFAULT, so callers of getLimit must handle a missing limit.
     */
    private String limit;

    Endpoint(String url, String limit) {
        this.url = url;
        this.limit = limit;
    }

    public String getUrl() {
        return url;
    }

    public String getLimit() {
        return limit;
    }
}
