/*
 * Holds the fixed server URLs the app can load first. Most entries join DBASE_URL with a folder
 * name for one app, so changing DBASE_URL moves all of them together. DFIRST_URL_THECALL_2 and
 * DTEST_URL instead name a separate host directly and do not follow DBASE_URL.
 */
package com.selrodex.choigoya;

public class CConfig {

    //================================================================================
    // First URL Section

    public static final String DBASE_URL 				= "https://app-server.example";
    /**
     * Each of these entries ends with a slash, making it a folder URL rather than a single page.
     */
    public static final String DFIRST_URL_CHOIGOYA 			= DBASE_URL + "/childweb/choigoya_new/";
    public static final String DFIRST_URL_THECALL 			= DBASE_URL + "/childweb/ethecall/";
    public static final String DFIRST_URL_THECALL_2 		= "http://legacy-server.example" + "/childweb/ethecall/";
    public static final String DFIRST_URL_ONECALL 			= DBASE_URL + "/childweb/onecall_new/";
    public static final String DFIRST_URL_CHACALL 			= DBASE_URL + "/childweb/chacall_new/";
    public static final String DFIRST_URL_SSOLSSOL 			= DBASE_URL + "/childweb/ssolssol_new/";
	public static final String DFIRST_URL_JOO 				= DBASE_URL + "/childweb/joo_new/";
	public static final String DFIRST_URL_PROMISE 			= DBASE_URL + "/childweb/promise_new/";
	public static final String DFIRST_URL_JOACALL 			= DBASE_URL + "/childweb/joacall_new/";
	public static final String DFIRST_URL_THEONECALL 		= DBASE_URL + "/childweb/theonecall_new/";
    public static final String DFIRST_URL_GIL   			= DBASE_URL + "/childweb/gil_new/";
    public static final String DFIRST_URL_AHPRO 			= DBASE_URL + "/childweb/eightcall_new/";
	public static final String DFIRST_URL_KIND 				= DBASE_URL + "/childweb/kind/";
	public static final String DFIRST_URL_SKY				= DBASE_URL + "/childweb/sky/";

    public static final String DFIRST_URL_SEONGSIL			= DBASE_URL + "/childweb/seongsil/";
    public static final String DFIRST_URL_OKAY				= DBASE_URL + "/childweb/okay/";
    public static final String DFIRST_URL_MISO				= DBASE_URL + "/childweb/miso/";
    public static final String DFIRST_URL_GIBU				= DBASE_URL + "/childweb/gibu_new/";

	/**
	 * Points to one page rather than a folder, unlike the entries above.
	 */
	public static final String DTEST_URL				    = "http://legacy-server.example/ham/testmain.php";

}
