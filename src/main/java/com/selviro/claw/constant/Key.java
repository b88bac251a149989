/*
 * Supplies service credentials and the MS region. Three values come from native methods in the
 * claw_key_jni library, and the rest are looked up by name through KeyManager.getDecryptedKey. The
 * ifly and AST getters come in pairs: one takes an explicit oversea flag, and the other reads
 * SettingsManager.isOversea() on each call and delegates, so a changed setting takes effect on the
 * next call. getAzureApiKey and getAzureRegion pick the same node, either from the stored MS
 * server node or, when that node is AUTO, from the system locale's country. The two must be kept
 * in step so that a key is used with its own region.
 */
package com.selviro.claw.constant;

import com.selviro.claw.manager.KeyManager;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.MultiLanguageUtil;

import java.util.Locale;

/**
 * desc   : 动态获取各服务的 key
 */
public class Key {

    /**
     * This tag is used for the region log line in getAzureRegion.
     */
    private static final String TAG = "Key";

    static {
        // This runs once, when the class is first initialized and before any native method below
        // can be called. If the library cannot be found, System.loadLibrary throws
        // UnsatisfiedLinkError, and later uses of Key then fail with NoClassDefFoundError.
        System.loadLibrary("claw_key_jni");
    }

    /**
     * This is implemented only in the native library loaded above and has no Java fallback.
     */
    public static native String getKeyAppId();

    public static native String getKeyAppSecret();

    public static native String getServiceKey();

    /**
     * The flag selects between a domestic entry name and one ending in _oversea. The result is
     * whatever KeyManager holds under that name.
     */
    public static String getIflyAppId(boolean isInOversea) {
        return KeyManager.getInstance()
                .getDecryptedKey(isInOversea ? "ifly_app_id_oversea" : "ifly_app_id");
    }

    public static String getIflyApiSecret(boolean isInOversea) {
        return KeyManager.getInstance()
                .getDecryptedKey(isInOversea ? "ifly_api_secret_oversea" : "ifly_api_secret");
    }

    public static String getIflyApiKey(boolean isInOversea) {
        return KeyManager.getInstance()
                .getDecryptedKey(isInOversea ? "ifly_api_key_oversea" : "ifly_api_key");
    }

    public static String getIflyRtasrKey(boolean isInOversea) {
        return KeyManager.getInstance()
                .getDecryptedKey(isInOversea ? "ifly_rtasr_key_oversea" : "ifly_rtasr_key");
    }

    public static String getIflyRaasrKey(boolean isInOversea) {
        return KeyManager.getInstance()
                .getDecryptedKey(isInOversea ? "ifly_raasr_key_oversea" : "ifly_raasr_key");
    }

    public static String getASTAppId(boolean isInOversea){
        return KeyManager.getInstance().getDecryptedKey("ifly_ast_app_id_oversea");
    }

    public static String getASTAccessKey(boolean isInOversea){
        return KeyManager.getInstance().getDecryptedKey("ifly_ast_access_key_oversea");
    }

    public static String getASTAccessSecret(boolean isInOversea){
        return KeyManager.getInstance().getDecryptedKey("ifly_ast_access_secret_oversea");
    }

    /**
     * This no-argument form reads the current oversea setting and delegates to the flagged
     * overload. The same pattern repeats for each getter down to getASTAccessSecret.
     */
    public static String getIflyAppId() {
        return getIflyAppId(SettingsManager.getInstance().isOversea());
    }

    public static String getIflyApiSecret() {
        return getIflyApiSecret(SettingsManager.getInstance().isOversea());
    }

    public static String getIflyApiKey() {
        return getIflyApiKey(SettingsManager.getInstance().isOversea());
    }

    public static String getIflyRtasrKey() {
        return getIflyRtasrKey(SettingsManager.getInstance().isOversea());
    }

    public static String getIflyRaasrKey() {
        return getIflyRaasrKey(SettingsManager.getInstance().isOversea());
    }

    public static String getASTAppId() {
        return getASTAppId(SettingsManager.getInstance().isOversea());
    }

    public static String getASTAccessKey() {
        return getASTAccessKey(SettingsManager.getInstance().isOversea());
    }

    public static String getASTAccessSecret() {
        return getASTAccessSecret(SettingsManager.getInstance().isOversea());
    }

    /**
     * This is a single fixed entry, unaffected by the MS server node setting that getAzureApiKey
     * uses.
     */
    public static String getChatGptAzureKey() {
        return KeyManager.getInstance().getDecryptedKey("azure_api_key");
    }

    // get the azure api key for the selected Microsoft server node
    public static String getAzureApiKey() {
        // The node stored in settings takes priority, and the locale's country decides only when
        // the node is SERVER_NODE_MS_AUTO.
        int serverNode = SettingsManager.getInstance().getMsServerNode();
        // The locale is fetched before the node check, but its country is read only in the AUTO
        // branch.
        Locale locale = MultiLanguageUtil.getSysPreferredLocale();
        // Locale.getCountry() returns an upper-case code or an empty string. A locale with no
        // country, such as plain "en", therefore matches no list and falls through to
        // azure_api_key2. For example, country DE is in none of the explicit lists,
        // isEuropeanCountry returns true for it, and the west_eu key is returned.
        if (serverNode == Constant.SERVER_NODE_MS_AUTO) {
            // automatically choose the server node based on locale, get user's locale
            String countryCode = locale.getCountry();
            // East Asia: China, Hong Kong, Macau, Taiwan, Japan, South Korea, North Korea, Mongolia
            // Southeast Asia: Vietnam, Thailand, Indonesia, Singapore, Malaysia, Philippines,
            // India, Australia, New Zealand, Myanmar, Cambodia, Laos, Brunei, Sri Lanka,
            // Bangladesh, Nepal, Pakistan
            // UK: United Kingdom, Ireland
            // Brazil: Brazil
            // USA: USA, Canada, Mexico, Argentina, Chile, Colombia, Peru, Venezuela
            // West Europe: other European countries
            // other countries: USA
            if ("CN".equals(countryCode) || "TW".equals(countryCode) || "HK".equals(countryCode) || "MO".equals(countryCode)
                    || "JP".equals(countryCode) || "KR".equals(countryCode) || "KP".equals(countryCode)
                    || "MN".equals(countryCode)) {
                return KeyManager.getInstance().getDecryptedKey("azure_api_key_east_asia");
            } else if ("VN".equals(countryCode) || "TH".equals(countryCode) || "ID".equals(countryCode)
                    || "SG".equals(countryCode) || "MY".equals(countryCode) || "PH".equals(countryCode)
                    || "IN".equals(countryCode) || "AU".equals(countryCode) || "NZ".equals(countryCode)
                    || "MM".equals(countryCode) || "KH".equals(countryCode) || "LA".equals(countryCode)
                    || "BN".equals(countryCode) || "LK".equals(countryCode) || "BD".equals(countryCode)
                    || "NP".equals(countryCode) || "PK".equals(countryCode)) {
                return KeyManager.getInstance().getDecryptedKey("azure_api_key_southeast_asia");
            } else if ("GB".equals(countryCode) || "IE".equals(countryCode)) {
                return KeyManager.getInstance().getDecryptedKey("azure_api_key_uk_south");
            } else if ("BR".equals(countryCode)) {
                return KeyManager.getInstance().getDecryptedKey("azure_api_key_brazil_south");
            } else if ("US".equals(countryCode) || "CA".equals(countryCode) || "MX".equals(countryCode)
                    || "AR".equals(countryCode) || "CL".equals(countryCode) || "CO".equals(countryCode)
                    || "PE".equals(countryCode) || "VE".equals(countryCode)) {
                // The US and the nearby Americas share the east_us entry, which is also returned
                // for the fixed SERVER_NODE_MS_EAST_US node.
                return KeyManager.getInstance().getDecryptedKey("azure_api_key_east_us");
            } else if (isEuropeanCountry(countryCode)) {
                return KeyManager.getInstance().getDecryptedKey("azure_api_key_west_eu");
            } else {
                // other countries: USA
                return KeyManager.getInstance().getDecryptedKey("azure_api_key2");
            }
        } else if (serverNode == Constant.SERVER_NODE_MS_EAST_US) {
            // Each fixed node maps to the same entry that the AUTO branch uses for that area.
            return KeyManager.getInstance().getDecryptedKey("azure_api_key_east_us");
        } else if (serverNode == Constant.SERVER_NODE_MS_WEST_EU) {
            return KeyManager.getInstance().getDecryptedKey("azure_api_key_west_eu");
        } else if (serverNode == Constant.SERVER_NODE_MS_EAST_ASIA) {
            return KeyManager.getInstance().getDecryptedKey("azure_api_key_east_asia");
        } else if (serverNode == Constant.SERVER_NODE_MS_SOUTHEAST_ASIA) {
            return KeyManager.getInstance().getDecryptedKey("azure_api_key_southeast_asia");
        } else if (serverNode == Constant.SERVER_NODE_MS_BRAZIL_SOUTH) {
            return KeyManager.getInstance().getDecryptedKey("azure_api_key_brazil_south");
        } else if (serverNode == Constant.SERVER_NODE_MS_UK_SOUTH) {
            return KeyManager.getInstance().getDecryptedKey("azure_api_key_uk_south");
        } else {
            // Any node value outside 0 to 6 falls back to azure_api_key2, the same entry used for
            // countries that no AUTO list covers.
            return KeyManager.getInstance().getDecryptedKey("azure_api_key2");
        }
    }

    // get azure region, the same as above
    public static String getAzureRegion() {
        // This follows the same node and country rules as getAzureApiKey but returns a region name
        // instead of a key. A change to the lists in one method must be made in the other as well.
        int serverNode = SettingsManager.getInstance().getMsServerNode();
        Locale locale = MultiLanguageUtil.getSysPreferredLocale();
        String region;
        if (serverNode == Constant.SERVER_NODE_MS_AUTO) {
            // automatically choose the server node based on locale, get user's locale
            String countryCode = locale.getCountry();
            // East Asia: China, Hong Kong, Macau, Taiwan, Japan, South Korea, North Korea, Mongolia
            // Southeast Asia: Vietnam, Thailand, Indonesia, Singapore, Malaysia, Philippines,
            // India, Australia, New Zealand, Myanmar, Cambodia, Laos, Brunei, Sri Lanka,
            // Bangladesh, Nepal, Pakistan
            // UK: United Kingdom, Ireland
            // Brazil: Brazil
            // USA: USA, Canada, Mexico, Argentina, Chile, Colombia, Peru, Venezuela
            // West Europe: other European countries
            // other countries: USA
            if ("CN".equals(countryCode) || "TW".equals(countryCode) || "HK".equals(countryCode) || "MO".equals(countryCode)
                    || "JP".equals(countryCode) || "KR".equals(countryCode) || "KP".equals(countryCode) || "MN".equals(countryCode)) {
                region = "eastasia";
            } else if ("VN".equals(countryCode) || "TH".equals(countryCode) || "ID".equals(countryCode)
                    || "SG".equals(countryCode) || "MY".equals(countryCode) || "PH".equals(countryCode)
                    || "IN".equals(countryCode) || "AU".equals(countryCode) || "NZ".equals(countryCode)
                    || "MM".equals(countryCode) || "KH".equals(countryCode) || "LA".equals(countryCode)
                    || "BN".equals(countryCode) || "LK".equals(countryCode) || "BD".equals(countryCode)
                    || "NP".equals(countryCode) || "PK".equals(countryCode)) {
                region = "southeastasia";
            } else if ("GB".equals(countryCode) || "IE".equals(countryCode)) {
                region = "uksouth";
            } else if ("BR".equals(countryCode)) {
                region = "brazilsouth";
            } else if ("US".equals(countryCode) || "CA".equals(countryCode) || "MX".equals(countryCode)
                    || "AR".equals(countryCode) || "CL".equals(countryCode) || "CO".equals(countryCode)
                    || "PE".equals(countryCode) || "VE".equals(countryCode)) {
                // eastus2 serves the Americas list, the fixed EAST_US node and every fallback, so
                // a country code of ZA, or an empty one, also gives eastus2.
                region = "eastus2";
            } else if (isEuropeanCountry(countryCode)) {
                region = "westeurope";
            } else {
                // other countries: USA
                region = "eastus2";
            }
        } else if (serverNode == Constant.SERVER_NODE_MS_EAST_US) {
            region = "eastus2";
        } else if (serverNode == Constant.SERVER_NODE_MS_WEST_EU) {
            region = "westeurope";
        } else if (serverNode == Constant.SERVER_NODE_MS_EAST_ASIA) {
            region = "eastasia";
        } else if (serverNode == Constant.SERVER_NODE_MS_SOUTHEAST_ASIA) {
            region = "southeastasia";
        } else if (serverNode == Constant.SERVER_NODE_MS_BRAZIL_SOUTH) {
            region = "brazilsouth";
        } else if (serverNode == Constant.SERVER_NODE_MS_UK_SOUTH) {
            region = "uksouth";
        } else {
            // Unknown node values, such as 7, also resolve to eastus2.
            region = "eastus2";
        }
        // The chosen region is logged on every call, including when it comes from a fixed node.
        LogUtil.info(TAG, "Azure region: " + region);
        return region;
    }

    /**
     * These getters read fixed-name entries and have no oversea or node variant.
     */
    public static String getLicenseApiSecret() {
        return KeyManager.getInstance().getDecryptedKey("ys_license_api_secret");
    }

    public static String getIflySolTenantId() {
        return KeyManager.getInstance().getDecryptedKey("ifly_sol_tenant_id");
    }

    public static String getIflySolApiKey() {
        return KeyManager.getInstance().getDecryptedKey("ifly_sol_api_key");
    }

    public static String getUsagePayApiKey() {
        return KeyManager.getInstance().getDecryptedKey("usage_pay_api_key");
    }

    /**
     * Returns true only for the two-letter codes listed. The AUTO branches call this after all the
     * explicit lists, so a code matched earlier never reaches it.
     */
    private static boolean isEuropeanCountry(String countryCode) {
        // This guards the switch, because switching on a null String throws NullPointerException.
        // An empty code also returns false.
        if (countryCode == null || countryCode.isEmpty()) {
            return false;
        }
        // The match is case-sensitive, so "de" returns false while "DE" returns true.
        switch (countryCode) {
            case "AL": // Albania
            case "AM": // Armenia
            case "AT": // Austria
            case "AZ": // Azerbaijan
            case "BA": // Bosnia and Herzegovina
            case "BE": // Belgium
            case "BG": // Bulgaria
            case "BY": // Belarus
            case "CH": // Switzerland
            case "CY": // Cyprus
            case "CZ": // Czech Republic
            case "DE": // Germany
            case "DK": // Denmark
            case "EE": // Estonia
            case "ES": // Spain
            case "FI": // Finland
            case "FR": // France
            case "GE": // Georgia
            case "GR": // Greece
            case "HR": // Croatia
            case "HU": // Hungary
            case "IS": // Iceland
            case "IT": // Italy
            case "LT": // Lithuania
            case "LU": // Luxembourg
            case "LV": // Latvia
            case "MD": // Moldova
            case "ME": // Montenegro
            case "MK": // North Macedonia
            case "MT": // Malta
            case "NL": // Netherlands
            case "NO": // Norway
            case "PL": // Poland
            case "PT": // Portugal
            case "RO": // Romania
            case "RS": // Serbia
            case "RU": // Russia
            case "SE": // Sweden
            case "SI": // Slovenia
            case "SK": // Slovakia
            case "TR": // Turkey
            case "UA": // Ukraine
            case "XK": // Kosovo
                return true;
            default:
                return false;
        }
    }
}
