/*
 * Supplies credentials and Azure region names to the rest of the app. Almost every getter asks
 * KeyManager for the decrypted value stored under a fixed entry name. The name is chosen from a
 * boolean or from SettingsManager: the Ifly getters switch between domestic and oversea entries,
 * and the two Azure methods pick by the Microsoft server node setting or, when it is 0, by the
 * country of the preferred system locale. A static block loads the native key_jni library, which
 * backs the three native methods.
 */
package com.selviro.ai.constant;

import com.selviro.ai.manager.KeyManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.util.MultiLanguageUtil;

import java.util.Locale;

public class Key {
    static {
        // Runs once when the class is first initialized, before any method here executes; if the
        // library cannot be loaded, initialization fails, so even the pure-Java getters that only
        // use KeyManager become unreachable, not just the native ones.
        System.loadLibrary("key_jni");
    }

    /**
     * true selects the oversea entry name and false the domestic one; the no-argument overloads
     * below pass SettingsManager's isOversea value here.
     */
    public static String getIflyAppId(boolean flag) {
        return KeyManager.getInstance().getDecryptedKey(flag ? "ifly_app_id_oversea_new" : "ifly_app_id");
    }

    public static String getIflyApiSecret(boolean flag) {
        return KeyManager.getInstance().getDecryptedKey(flag ? "ifly_api_secret_oversea_new" : "ifly_api_secret");
    }

    public static String getIflyApiKey(boolean flag) {
        return KeyManager.getInstance().getDecryptedKey(flag ? "ifly_api_key_oversea_new" : "ifly_api_key");
    }

    /**
     * Here and in getIflyRaasrKey the oversea entry names lack the "_new" suffix used by the three
     * getters above, so the names must be kept exactly as written to match KeyManager's stored
     * entries.
     */
    public static String getIflyRtasrKey(boolean flag) {
        return KeyManager.getInstance().getDecryptedKey(flag ? "ifly_rtasr_key_oversea" : "ifly_rtasr_key");
    }

    public static String getIflyRaasrKey(boolean flag) {
        return KeyManager.getInstance().getDecryptedKey(flag ? "ifly_raasr_key_oversea" : "ifly_raasr_key");
    }

    public static String getChatGptAzureKey() {
        return KeyManager.getInstance().getDecryptedKey("azure_api_key");
    }


    /**
     * Resolves the key on two levels: the server node setting first, then, for node 0, the
     * locale's country code. The branches mirror getAzureRegion so a key and its region come from
     * the same choice; for example, node 0 with country "JP" gives azure_api_key_east_asia here
     * and "eastasia" there.
     */
    public static String getAzureApiKey() {
        String key;

        int node = SettingsManager.getInstance().getMsServerNode();
        // The locale is read even when node is not 0, though only the auto branch uses its
        // country.
        Locale locale = MultiLanguageUtil.getSysPreferredLocale();

        if (node == 0) {
            // 自动选择，根据国家进行匹配
            String country = locale.getCountry();

            // Tests run in order and the first match wins, but the country sets do not overlap and
            // GB and IE are absent from isEuropeanCountry, so reordering does not change the
            // outcome. Example: "DE" fails the first five tests and reaches isEuropeanCountry,
            // which returns true, giving azure_api_key_west_eu.
            if ("CN".equals(country) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ||
                    "JP".equals(country) || "KR".equals(country) || "KP".equals(country) || "MN".equals(country)) {
                key = KeyManager.getInstance().getDecryptedKey("azure_api_key_east_asia");
            } else if ("VN".equals(country) || "TH".equals(country) || "ID".equals(country) || "SG".equals(country) ||
                    "MY".equals(country) || "PH".equals(country) || "IN".equals(country) || "AU".equals(country) ||
                    "NZ".equals(country) || "MM".equals(country) || "KH".equals(country) || "LA".equals(country) ||
                    "BN".equals(country) || "LK".equals(country) || "BD".equals(country) || "NP".equals(country) ||
                    "PK".equals(country)) {
                key = KeyManager.getInstance().getDecryptedKey("azure_api_key_southeast_asia");
            } else if ("GB".equals(country) || "IE".equals(country)) {
                key = KeyManager.getInstance().getDecryptedKey("azure_api_key_uk_south");
            } else if ("BR".equals(country)) {
                key = KeyManager.getInstance().getDecryptedKey("azure_api_key_brazil_south");
            } else if ("US".equals(country) || "CA".equals(country) || "MX".equals(country) || "AR".equals(country) ||
                    "CL".equals(country) || "CO".equals(country) || "PE".equals(country) || "VE".equals(country)) {
                key = KeyManager.getInstance().getDecryptedKey("azure_api_key_east_us");
            } else if (isEuropeanCountry(country)) {
                key = KeyManager.getInstance().getDecryptedKey("azure_api_key_west_eu");
            } else {
                key = KeyManager.getInstance().getDecryptedKey("azure_api_key2");
            }
        } else if (node == 1) {
            // 美国
            key = KeyManager.getInstance().getDecryptedKey("azure_api_key_east_us");
        } else if (node == 2) {
            // 欧洲
            key = KeyManager.getInstance().getDecryptedKey("azure_api_key_west_eu");
        } else if (node == 3) {
            // 东亚
            key = KeyManager.getInstance().getDecryptedKey("azure_api_key_east_asia");
        } else if (node == 4) {
            // 东南亚
            key = KeyManager.getInstance().getDecryptedKey("azure_api_key_southeast_asia");
        } else if (node == 5) {
            // 南美洲
            key = KeyManager.getInstance().getDecryptedKey("azure_api_key_brazil_south");
        } else if (node == 6) {
            // 欧洲（英国）
            key = KeyManager.getInstance().getDecryptedKey("azure_api_key_uk_south");
        } else {
            // Any node outside 0 to 6, such as -1 or 7, uses azure_api_key2, the same entry auto
            // mode uses for unmatched countries.
            key = KeyManager.getInstance().getDecryptedKey("azure_api_key2");
        }

        return key;
    }

    public static String getAzureRegion() {
        // This default stays whenever no branch assigns, so an unmatched country in auto mode or a
        // node outside 0 to 6 yields "eastus2" here, while getAzureApiKey returns azure_api_key2
        // for those same cases.
        String region = "eastus2";

        int node = SettingsManager.getInstance().getMsServerNode();
        Locale locale = MultiLanguageUtil.getSysPreferredLocale();

        if (node == 0) {
            // 自动选择，根据国家进行匹配
            String country = locale.getCountry();

            if ("CN".equals(country) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ||
                    "JP".equals(country) || "KR".equals(country) || "KP".equals(country) || "MN".equals(country)) {
                region = "eastasia";
            } else if ("VN".equals(country) || "TH".equals(country) || "ID".equals(country) || "SG".equals(country) ||
                    "MY".equals(country) || "PH".equals(country) || "IN".equals(country) || "AU".equals(country) ||
                    "NZ".equals(country) || "MM".equals(country) || "KH".equals(country) || "LA".equals(country) ||
                    "BN".equals(country) || "LK".equals(country) || "BD".equals(country) || "NP".equals(country) ||
                    "PK".equals(country)) {
                region = "southeastasia";
            } else if ("GB".equals(country) || "IE".equals(country)) {
                region = "uksouth";
            } else if ("BR".equals(country)) {
                region = "brazilsouth";
            } else if ("US".equals(country) || "CA".equals(country) || "MX".equals(country) || "AR".equals(country) ||
                    "CL".equals(country) || "CO".equals(country) || "PE".equals(country) || "VE".equals(country)) {
                region = "eastus2";
            } else if (isEuropeanCountry(country)) {
                region = "westeurope";
            }
        } else if (node == 1) {
            // 美国
            region = "eastus2";
        } else if (node == 2) {
            // 欧洲
            region = "westeurope";
        } else if (node == 3) {
            // 东亚
            region = "eastasia";
        } else if (node == 4) {
            // 东南亚
            region = "southeastasia";
        } else if (node == 5) {
            // 南美洲
            region = "brazilsouth";
        } else if (node == 6) {
            // 欧洲（英国）
            region = "uksouth";
        }

        return region;
    }

    public static String getLicenseApiSecret() {
        String secret = KeyManager.getInstance().getDecryptedKey("ys_license_api_secret");
        return secret;
    }

    /**
     * 获取讯飞企业租户ID
     * 
     *
     * @return 讯飞企业租户ID
     */
    public static String getIflySolTenantId() {
        return KeyManager.getInstance().getDecryptedKey("ifly_sol_tenant_id");
    }

    /**
     * 获取SOL平台的API Key
     * 
     *
     * @return SOL平台API Key
     */
    public static String getIflySolApiKey() {
        return KeyManager.getInstance().getDecryptedKey("ifly_sol_api_key");
    }


    /**
     * The isOversea parameter is not read: both true and false return the entry named
     * ifly_ast_app_id_oversea, and the same holds for the AST access key and secret getters below.
     */
    public static String getASTAppId(boolean isOversea) {
        return KeyManager.getInstance().getDecryptedKey("ifly_ast_app_id_oversea");
    }

    public static String getASTAccessKey(boolean isOversea) {
        return KeyManager.getInstance().getDecryptedKey("ifly_ast_access_key_oversea");
    }

    public static String getASTAccessSecret(boolean isOversea) {
        return KeyManager.getInstance().getDecryptedKey("ifly_ast_access_secret_oversea");
    }

    /**
     * The no-argument overloads read isOversea from SettingsManager on every call and cache
     * nothing, so a change to that setting applies from the next call.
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

    /**
     * isOversea is still read here, but the overload it calls returns the oversea AST entry for
     * either value.
     */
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
     * Implemented in the key_jni library loaded by the static block; unlike the other getters,
     * these do not go through KeyManager.
     */
    public static native String getKeyAppId();

    public static native String getKeyAppSecret();

    public static native String getServiceKey();

    /**
     * 获取使用的支付API密钥
     * 
     *
     * @return 支付API密钥
     */
    public static String getUsagePayApiKey() {
        return KeyManager.getInstance().getDecryptedKey("usage_pay_api_key");
    }

    /**
     * 判断是否为欧洲国家
     *
     * @param countryCode 国家代码
     * @return 如果是欧洲国家返回true，否则返回false
     */
    private static boolean isEuropeanCountry(String countryCode) {
        // Guards the switch below, which throws NullPointerException on a null string; null and ""
        // both count as not European.
        if (countryCode == null || countryCode.isEmpty()) {
            return false;
        }

        // Matching is exact and case-sensitive, so "de" returns false while "DE" returns true; the
        // cases use two-letter uppercase region codes, the form Locale.getCountry returns.
        switch (countryCode) {
            case "DE": // 德国
            case "FR": // 法国
            case "IT": // 意大利
            case "ES": // 西班牙
            case "PT": // 葡萄牙
            case "BE": // 比利时
            case "NL": // 荷兰
            case "CH": // 瑞士
            case "AT": // 奥地利
            case "DK": // 丹麦
            case "SE": // 瑞典
            case "NO": // 挪威
            case "FI": // 芬兰
            case "IS": // 冰岛
            case "GR": // 希腊
            case "PL": // 波兰
            case "CZ": // 捷克
            case "SK": // 斯洛伐克
            case "HU": // 匈牙利
            case "RO": // 罗马尼亚
            case "BG": // 保加利亚
            case "HR": // 克罗地亚
            case "RS": // 塞尔维亚
            case "SI": // 斯洛文尼亚
            case "LT": // 立陶宛
            case "LV": // 拉脱维亚
            case "EE": // 爱沙尼亚
            case "LU": // 卢森堡
            case "MT": // 马耳他
            case "CY": // 塞浦路斯
            case "AL": // 阿尔巴尼亚
            case "MK": // 北马其顿
            case "BA": // 波斯尼亚和黑塞哥维那
            case "ME": // 黑山
            case "XK": // 科索沃
            case "MD": // 摩尔多瓦
            case "UA": // 乌克兰
            case "BY": // 白俄罗斯
            case "RU": // 俄罗斯
            case "TR": // 土耳其
            case "AM": // 亚美尼亚
            case "GE": // 格鲁吉亚
            case "AZ": // 阿塞拜疆
                return true;
            default:
                return false;
        }
    }
}
