package jp.obnotia.vamp;

/**
 * 位置情報を受け取るためのリスナーです。
 */

public interface VAMPGetLocationListener  {

	/**
	 * 位置情報の取得時に呼び出されます。
	 * 
	 * @param location 取得した位置情報
	 */
	void onLocation(VAMPLocation location);
	
}
