/*
 * Holds a country code and region, both set only through the constructor and exposed by read-only
 * getters.
 */
package jp.obnotia.vamp;

/**
 * 国コードと地域を保持する位置情報クラスです。
 */
public class VAMPLocation {

	/**
	 * 国コードを保持します。
	 */
	private String countryCode = "99";
    /**
     * 地域を保持します。
     */
	private String region;

    /**
     * 国コードと地域を指定して位置情報を生成します。
     */
	public VAMPLocation(String countryCode, String region) {
		// Overwrites the default country code with the argument, even when that argument is null.
		this.countryCode = countryCode;
		this.region = region;
	}
	
	/**
	 * VAMPLocationのインスタンスが保持するcountryCodeを返します。<br>
	 */
	public String getCountryCode() {
        return countryCode;
    }


	/**
	 * VAMPLocationのインスタンスが保持するregionを返します。<br>
	 */
	public String getRegion() {
        return region;
    }

}
