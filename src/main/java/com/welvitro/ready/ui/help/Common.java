package com.welvitro.ready.ui.help;

public final class Common {

    private Common() {
    }

    public static final String BASE_URL_PROD = "http://help.product.example";
    public static final String BASE_URL_DEV = "http://help-stage.product.example";
    public static final String BASE_URL_NEXT = "http://next-docs.internal.example";

    /**
     * Selects which base address help uses. GETTING_STARTED is built from it, so pointing this at
     * BASE_URL_DEV or BASE_URL_NEXT moves that page too.
     */
    public static final String ONLINE_HELP = BASE_URL_PROD;

    public static final String GETTING_STARTED = ONLINE_HELP + "/tutorials/start";
    public static final String ALERT_SITE = "http://monitoring-help.example/WebHome";
    public static final String FORUMS = "http://forum.toolsite.example";
    /**
     * COMMUNITY and COMMUNITY_SEARCH_URL hold the same value but are separate constants, so
     * editing one leaves the other unchanged.
     */
    public static final String COMMUNITY = "http://community.vendor.example";
    public static final String COMMUNITY_SEARCH_URL = "http://community.vendor.example";
    public static final String SOAPUI_WEBSITE = "http://www.toolsite.example";
    public static final String SMARTBEAR_WEBSITE = "http://www.vendor.example";
    /**
     * Built by appending a path to SOAPUI_WEBSITE, so it follows any change to that constant.
     */
    public static final String API_TESTING_DOJO = SOAPUI_WEBSITE + "/Dojo/overview.html";

    /**
     * TRIAL_URL and TRIAL_URL_READYAPI share a value, as do TRIAL_URL_SERVICEV and
     * TRIAL_URL_VIRTSERVER; either constant in a pair can be changed without affecting the other.
     */
    public static final String TRIAL_URL =
            "http://vendor.example/product/ready-api/free-trial/";
    public static final String TRIAL_URL_READYAPI =
            "http://vendor.example/product/ready-api/free-trial/";
    public static final String TRIAL_URL_SOAPUI =
            "http://vendor.example/product/ready-api/soapui-ng/free-trial/";
    public static final String TRIAL_URL_LOADUI =
            "http://vendor.example/product/ready-api/loadui/free-trial/";
    public static final String TRIAL_URL_SECURE =
            "http://vendor.example/product/ready-api/secure/free-trial/";
    public static final String TRIAL_URL_SERVICEV =
            "http://vendor.example/product/ready-api/serviceV/free-trial/";
    public static final String TRIAL_URL_VIRTSERVER =
            "http://vendor.example/product/ready-api/serviceV/free-trial/";

    public static final String LICENSE_URL_LOADUI =
            "http://vendor.example/product/ready-api/secure/pricing";
    public static final String LICENSE_URL_SECURE =
            "http://vendor.example/product/ready-api/servicev/pricing";
    public static final String LICENSE_URL_SERVICEV =
            "http://vendor.example/product/ready-api/soapui-ng/pricing";
    public static final String LICENSE_URL_SOAPUI =
            "http://vendor.example/product/ready-api/loadui/pricing";
    /**
     * Each UPGRADE and BUY pair below shares one value, and unlike the LICENSE_URL constants
     * above, these end with a slash.
     */
    public static final String UPGRADE_LICENSE_URL = "http://vendor.example/product/ready-api/soapui-ng/pricing/";
    public static final String BUY_LICENSE_URL = "http://vendor.example/product/ready-api/soapui-ng/pricing/";
    public static final String UPGRADE_SERVICEV_LICENSE_URL = "http://vendor.example/product/ready-api/servicev/pricing/";
    public static final String BUY_SERVICEV_LICENSE_URL = "http://vendor.example/product/ready-api/servicev/pricing/";
    public static final String UPGRADE_LOADUING_LICENSE_URL = "http://vendor.example/product/ready-api/loadui/pricing/";
    public static final String BUY_LOADUING_LICENSE_URL = "http://vendor.example/product/ready-api/loadui/pricing/";


    /**
     * These four write the production help host out in full rather than using ONLINE_HELP, so
     * changing ONLINE_HELP does not move them.
     */
    public static final String MISSING_URL = "http://help.product.example/missing_url";
    public static final String THIRD_PARTY_LICENSE_INFO = "http://help.product.example/about:3rd:start";
    public static final String LICENSE_TROUBLESHOOTING_LINK = "http://help.product.example/about/licenses/troubleshooting/";
    public static final String TRIAL_LICENSE_INSTALLATION_ERROR = "http://help.product.example/about/licenses/activate/trial/";

    public static final String COPYRIGHT = "Example Corp. 2007-";

    public static final String SUPPORT_OVERVIEW = "http://support.vendor.example/message/?prod=Ready-API";
}
