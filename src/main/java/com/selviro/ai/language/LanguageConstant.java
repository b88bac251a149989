/*
 * Chooses the language lists, voice names, display strings and default codes for each feature by
 * reading three switches from SettingsManager on every call: the Ms translation flag, and the Ifly
 * API flag paired with the oversea flag. When the Ms flag is set, or in most methods when both
 * other flags are set, it draws from MsLanguageConstant; otherwise it draws from
 * IflyLanguageConstant. The Ms flag is always tested first, so it wins when both paths could
 * apply. Several list methods copy an Ms list into a new list and drop a fixed set of BCP 47 tags
 * on the way. It also returns a per-language notice for translated calls and clears the stored
 * language choices kept through SpUtil.
 */
package com.selviro.ai.language;

import android.content.Context;

import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and a log tag, so a changed setting shows up on the next call without
 * any reset.
 */
public class LanguageConstant {
    /**
     * Used only by the debug log in getLanguageSpokesman.
     */
    private static final String TAG = "LanguageConstant";

    /**
     * Only the Ms flag is checked here, so the Ifly API plus oversea combination still gets the
     * Ifly text translation list.
     */
    public static List<LanguageListItem> getTextTransLanguageList() {
        if(SettingsManager.getInstance().isUseMsTranslation()) {
            return MsLanguageConstant.getTextTransLanguageList();
        }
        return IflyLanguageConstant.getTextTransLanguageList();
    }

    public static List<LanguageListItem> getSimulInterpLanguageList() {
        // The three flags are read once at the top, so the branch below works from one snapshot of
        // the settings rather than re-reading them midway.
        boolean useMs_bg = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi_bg = SettingsManager.getInstance().isUseIflyApi();
        boolean oversea_bg = SettingsManager.getInstance().isOversea();
        // The Ms branch starts from the simultaneous interpretation list, while the combination
        // branch below uses the speech-to-text list instead.
        if(useMs_bg) {
            List<LanguageListItem> items = MsLanguageConstant.getSimulInterpLanguageList();
            List<LanguageListItem> filteredItems = new ArrayList<>();
            for(LanguageListItem item : items) {
                Bcp47LanguageTag bcp47LanguageTag = item.getBcp47LanguageTag();
                // An item without a tag keeps this empty string, which matches none of the
                // excluded tags, so such items are always kept.
                String tag = "";
                if (bcp47LanguageTag != null) {
                    tag = bcp47LanguageTag.toTagString();
                }
                // Five tags are dropped; equals is exact and case-sensitive, so only the strings
                // that toTagString returns in exactly this form are excluded.
                if(tag.equals("wuu-CN") || tag.equals("zh-CN-shandong") || tag.equals("zh-CN-sichuan")
                        || tag.equals("as-IN") || tag.equals("or-IN")) {
                    continue;
                }
                filteredItems.add(item);
            }
            // The result is a new list, so MsLanguageConstant's own list is not changed by the
            // filtering.
            return filteredItems;
        } else if(useIflyApi_bg && oversea_bg) {
            // The combination branch returns the speech-to-text list as it is, with none of the
            // tags above removed.
            return MsLanguageConstant.getSttLanguageList();
        }
        // Reached when the Ms flag is off and at least one of the Ifly API or oversea flags is
        // off.
        return IflyLanguageConstant.getRtasrLanguageList();
    }

    public static List<LanguageListItem> getVideoTranslationLanguageList() {
        boolean useMs_bg = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi_bg = SettingsManager.getInstance().isUseIflyApi();
        boolean oversea_bg = SettingsManager.getInstance().isOversea();
        // The server type only matters in the combination branch, where it decides whether two
        // tags are dropped.
        int serverType = SettingsManager.getInstance().getServerType();
        if(useMs_bg) {
            // Like simultaneous interpretation, the Ms branch uses the simultaneous interpretation
            // list, not the speech-to-text list.
            List<LanguageListItem> items = MsLanguageConstant.getSimulInterpLanguageList();
            List<LanguageListItem> filteredItems = new ArrayList<>();
            for(LanguageListItem item : items) {
                Bcp47LanguageTag bcp47LanguageTag = item.getBcp47LanguageTag();
                String tag = "";
                if (bcp47LanguageTag != null) {
                    tag = bcp47LanguageTag.toTagString();
                }
                // Six tags are dropped here: the same five as the other filters plus jv-ID.
                if(tag.equals("wuu-CN") || tag.equals("zh-CN-shandong") || tag.equals("zh-CN-sichuan")
                        || tag.equals("as-IN") || tag.equals("or-IN") || tag.equals("jv-ID")) {
                    continue;
                }
                filteredItems.add(item);
            }
            return filteredItems;
        } else if(useIflyApi_bg && oversea_bg) {
            // Unlike getSimulInterpLanguageList, this combination branch copies the speech-to-text
            // list instead of returning it directly.
            List<LanguageListItem> items = MsLanguageConstant.getSttLanguageList();
            List<LanguageListItem> filteredItems = new ArrayList<>();
            for(LanguageListItem item : items) {
                Bcp47LanguageTag bcp47LanguageTag = item.getBcp47LanguageTag();
                String tag = "";
                if (bcp47LanguageTag != null) {
                    tag = bcp47LanguageTag.toTagString();
                }
                // as-IN and or-IN are dropped only when the server type equals SERVER_TYPE_SG; for
                // any other server type every item is copied, so the result matches the source
                // list.
                if(serverType == Constant.SERVER_TYPE_SG) {
                    if (tag.equals("as-IN") || tag.equals("or-IN")) {
                        continue;
                    }
                }
                filteredItems.add(item);
            }
            return filteredItems;
        }
        // The fallback is the same real-time list that getSimulInterpLanguageList uses.
        return IflyLanguageConstant.getRtasrLanguageList();
    }

    /**
     * Same shape as getRtasrLanguageList and getRecordSummaryLanguageList; the three differ only
     * in which Ifly list the final fallback returns.
     */
    public static List<LanguageListItem> getAsrLanguageList() {
        boolean useMs_bg = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi_bg = SettingsManager.getInstance().isUseIflyApi();
        boolean oversea_bg = SettingsManager.getInstance().isOversea();
        if(useMs_bg) {
            // The Ms branch filters the speech-to-text list with the same five excluded tags.
            List<LanguageListItem> items = MsLanguageConstant.getSttLanguageList();
            List<LanguageListItem> filteredItems = new ArrayList<>();
            for(LanguageListItem item : items) {
                Bcp47LanguageTag bcp47LanguageTag = item.getBcp47LanguageTag();
                String tag = "";
                if (bcp47LanguageTag != null) {
                    tag = bcp47LanguageTag.toTagString();
                }
                if(tag.equals("wuu-CN") || tag.equals("zh-CN-shandong") || tag.equals("zh-CN-sichuan")
                        || tag.equals("as-IN") || tag.equals("or-IN")) {
                    continue;
                }
                filteredItems.add(item);
            }
            return filteredItems;
        } else if(useIflyApi_bg && oversea_bg) {
            // The combination branch returns the speech-to-text list with nothing removed.
            return MsLanguageConstant.getSttLanguageList();
        }
        return IflyLanguageConstant.getAsrLanguageList();
    }

    /**
     * Returns the filtered Ms speech-to-text list, the unfiltered one for the combination, or the
     * Ifly real-time list otherwise.
     */
    public static List<LanguageListItem> getRtasrLanguageList() {
        boolean useMs_bg = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi_bg = SettingsManager.getInstance().isUseIflyApi();
        boolean oversea_bg = SettingsManager.getInstance().isOversea();
        if(useMs_bg) {
            List<LanguageListItem> items = MsLanguageConstant.getSttLanguageList();
            List<LanguageListItem> filteredItems = new ArrayList<>();
            for(LanguageListItem item : items) {
                Bcp47LanguageTag bcp47LanguageTag = item.getBcp47LanguageTag();
                String tag = "";
                if (bcp47LanguageTag != null) {
                    tag = bcp47LanguageTag.toTagString();
                }
                if(tag.equals("wuu-CN") || tag.equals("zh-CN-shandong") || tag.equals("zh-CN-sichuan")
                        || tag.equals("as-IN") || tag.equals("or-IN")) {
                    continue;
                }
                filteredItems.add(item);
            }
            return filteredItems;
        } else if(useIflyApi_bg && oversea_bg) {
            return MsLanguageConstant.getSttLanguageList();
        }
        return IflyLanguageConstant.getRtasrLanguageList();
    }

    /**
     * Same three-way choice as getAsrLanguageList, with the Ifly record summary list as the
     * fallback.
     */
    public static List<LanguageListItem> getRecordSummaryLanguageList() {
        boolean useMs_bg = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi_bg = SettingsManager.getInstance().isUseIflyApi();
        boolean oversea_bg = SettingsManager.getInstance().isOversea();
        if(useMs_bg) {
            List<LanguageListItem> items = MsLanguageConstant.getSttLanguageList();
            List<LanguageListItem> filteredItems = new ArrayList<>();
            for(LanguageListItem item : items) {
                Bcp47LanguageTag bcp47LanguageTag = item.getBcp47LanguageTag();
                String tag = "";
                if (bcp47LanguageTag != null) {
                    tag = bcp47LanguageTag.toTagString();
                }
                if(tag.equals("wuu-CN") || tag.equals("zh-CN-shandong") || tag.equals("zh-CN-sichuan")
                        || tag.equals("as-IN") || tag.equals("or-IN")) {
                    continue;
                }
                filteredItems.add(item);
            }
            return filteredItems;
        } else if(useIflyApi_bg && oversea_bg) {
            return MsLanguageConstant.getSttLanguageList();
        }
        return IflyLanguageConstant.getRecordSummaryList();
    }

    /**
     * Only the Ms flag is checked, and its list is returned with no tags removed, so the
     * combination gets the Ifly list here.
     */
    public static List<LanguageListItem> getRaasrLanguageList() {
        if(SettingsManager.getInstance().isUseMsTranslation()) {
            return MsLanguageConstant.getSttLanguageList();
        }
        return IflyLanguageConstant.getRaasrLanguageList();
    }

    public static List<LanguageListItem> getFreeTalkLanguageList() {
        boolean useMs_bg = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi_bg = SettingsManager.getInstance().isUseIflyApi();
        boolean oversea_bg = SettingsManager.getInstance().isOversea();
        // Fetched before the branch, so it is also fetched when the Ifly fallback is taken, where
        // it goes unused.
        List<LanguageListItem> items = MsLanguageConstant.getFreeTalkLanguageList();
        // Shared by both filtering branches; each fills it from the same free-talk source with a
        // different set of excluded tags.
        List<LanguageListItem> filteredItems = new ArrayList<>();
        if(useMs_bg) {
            for(LanguageListItem item : items) {
                Bcp47LanguageTag bcp47LanguageTag = item.getBcp47LanguageTag();
                String tag = "";
                if (bcp47LanguageTag != null) {
                    tag = bcp47LanguageTag.toTagString();
                }
                // The Ms branch drops the usual five tags.
                if(tag.equals("wuu-CN") || tag.equals("zh-CN-shandong") || tag.equals("zh-CN-sichuan")
                        || tag.equals("as-IN") || tag.equals("or-IN")) {
                    continue;
                }
                filteredItems.add(item);
            }
        } else if(useIflyApi_bg && oversea_bg) {
            for(LanguageListItem item : items) {
                Bcp47LanguageTag bcp47LanguageTag = item.getBcp47LanguageTag();
                String tag = "";
                if (bcp47LanguageTag != null) {
                    tag = bcp47LanguageTag.toTagString();
                }
                // The combination branch drops only as-IN and or-IN, whatever the server type,
                // unlike the video translation filter.
                if (tag.equals("as-IN") || tag.equals("or-IN")) {
                    continue;
                }
                filteredItems.add(item);
            }
        } else {
            // Returns directly, so the prepared items and filteredItems are not used on this path.
            return IflyLanguageConstant.getFreeTalkLanguageList();
        }
        return filteredItems;
    }

    /**
     * When the Ms flag is off, the text translation list is returned as the speech synthesis list,
     * and the combination is not checked.
     */
    public static List<LanguageListItem> getTtsLanguageList() {
        if(SettingsManager.getInstance().isUseMsTranslation()) {
            return MsLanguageConstant.getTtsLanguageList();
        }
        return IflyLanguageConstant.getTextTransLanguageList();
    }

    /**
     * Both the Ms flag alone and the Ifly API plus oversea combination route to the Ms voice
     * lookup; every other case goes to the Ifly lookup with the same language code.
     */
    public static String getLanguageSpokesman(String language) {
        boolean useMs_bg = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi_bg = SettingsManager.getInstance().isUseIflyApi();
        boolean oversea_bg = SettingsManager.getInstance().isOversea();
        LogUtil.debug(TAG, "getLanguageSpokesman language = " + language);
        // The same routing test appears in getLanguageStr and the two default-code methods, so the
        // code a caller gets from those defaults is looked up by the same side here.
        if(useMs_bg || (useIflyApi_bg && oversea_bg)) {
            return MsLanguageConstant.getLanguageSpokesman(language);
        }
        return IflyLanguageConstant.getLanguageSpokesman(language);
    }

    public static String getLanguageStr(Context context, String language) {
        boolean useMs_bg = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi_bg = SettingsManager.getInstance().isUseIflyApi();
        boolean oversea_bg = SettingsManager.getInstance().isOversea();
        if(useMs_bg || (useIflyApi_bg && oversea_bg)) {
            // The Ms side supplies a string resource id and context.getString resolves it, so
            // context must be non-null and the text follows the context's resources.
            return context.getString(MsLanguageConstant.getLangStrResId(language));
        }
        // The Ifly side resolves the display string itself from the context and the code.
        return IflyLanguageConstant.getLanguageStr(context, language);
    }

    /**
     * Only the Ms flag is checked, so the combination path uses the Ifly lookup against the list
     * passed in.
     */
    public static LanguageListItem getLanguageListItem(String lang, List<LanguageListItem> list) {
        if(SettingsManager.getInstance().isUseMsTranslation()) {
            return MsLanguageConstant.getLanguageListItem(lang, list);
        }
        return IflyLanguageConstant.getLanguageListItem(lang, list);
    }

    /**
     * The Ms-routed side uses the region-qualified tag form and the other side uses a short code;
     * for example, with the Ms flag off, the Ifly API flag on and oversea off, the result is "cn".
     */
    public static String getDefaultChineseLang() {
        boolean useMs_bg = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi_bg = SettingsManager.getInstance().isUseIflyApi();
        boolean oversea_bg = SettingsManager.getInstance().isOversea();
        if(useMs_bg || (useIflyApi_bg && oversea_bg)) {
            return "zh-CN";
        }
        return "cn";
    }

    /**
     * Uses the same routing test as getDefaultChineseLang: "en-US" on the Ms-routed side, "en"
     * otherwise.
     */
    public static String getDefaultEnglishLang() {
        boolean useMs_bg = SettingsManager.getInstance().isUseMsTranslation();
        boolean useIflyApi_bg = SettingsManager.getInstance().isUseIflyApi();
        boolean oversea_bg = SettingsManager.getInstance().isOversea();
        if(useMs_bg || (useIflyApi_bg && oversea_bg)) {
            return "en-US";
        }
        return "en";
    }

    /**
     * With the Ms flag set, the Ms table decides. Otherwise a language counts as supported when
     * the Ifly voice lookup gives a non-empty name, so both null and "" give false. The
     * combination is not checked here.
     */
    public static boolean isTtsSupported(String langCode) {
        if(SettingsManager.getInstance().isUseMsTranslation()) {
            return MsLanguageConstant.isTtsSupported(langCode);
        }
        String spokesman = IflyLanguageConstant.getLanguageSpokesman(langCode);
        return !(spokesman == null || spokesman.isEmpty());
    }

    /**
     * A switch on a String throws NullPointerException for a null lang. Matching is exact, so tag
     * forms other than "zh-CN", such as "de-DE" or "en-US", fall through to the English default.
     */
    public static String getCallTransVoiceTipStr(String lang) {
        switch (lang) {
            // Three spellings of Chinese share one notice, covering both the short code and the
            // tag form that getDefaultChineseLang can return.
            case "cn":
            case "zh":
            case "zh-CN":
                return "您好，本次通话使用通话翻译应用进行，您听到的声音为语音合成的声音。";
            // The two Cantonese codes share one notice.
            case "cn_cantonese":
            case "yue":
                return "您好，本次通话使用通话翻译应用进行，您听到嘅声音系语音合成嘅声音。";
            case "de":
                return "Hallo, dieser Anruf wurde mit einer Gesprächsübersetzungsanwendung durchgeführt, und die Stimme, die Sie gehört haben, war synthetisiert.";
            case "es":
                return "Hola, esta llamada se realizó utilizando una aplicación de traducción de llamadas, y la voz que escuchó fue sintetizada.";
            case "fr":
                return "Bonjour, cet appel a été réalisé en utilisant une application de traduction d'appels, et la voix que vous avez entendue était synthétisée.";
            case "ja":
                return "こんにちは、この通話は通話翻訳アプリを使用して行われており、お聞きいただいた音声は合成音声です。";
            case "ko":
                return "안녕하세요, 이 통화는 통화 번역 애플리케이션을 사용하여 진행되었으며, 들으신 음성은 합성된 음성입니다.";
            case "ru":
                return "Здравствуйте, этот звонок был проведен с использованием приложения для перевода звонков, и услышанный вами голос был синтезирован.";
            case "uk":
                return "Доброго дня, цей дзвінок було проведено за допомогою додатка для перекладу дзвінків, і голос, який ви чули, було синтезовано.";
            case "it":
                return "Ciao, questa chiamata è stata condotta utilizzando un'applicazione di traduzione delle chiamate e la voce che hai sentito era sintetizzata.";
            case "pt":
                return "Olá, esta chamada foi realizada usando um aplicativo de tradução de chamadas e a voz que você ouviu foi sintetizada.";
            // Several cases below hold their text as Unicode escapes; they are still plain string
            // literals selected by exact code match.
            case "ar":
                return "\u0645\u0631\u062d\u0628\u064b\u0627\u060c \u062a\u0645 \u0625\u062c\u0631\u0627\u0621 \u0647\u0630\u0647 \u0627\u0644\u0645\u0643\u0627\u0644\u0645\u0629 \u0628\u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u062a\u0637\u0628\u064a\u0642 \u062a\u0631\u062c\u0645\u0629 \u0627\u0644\u0645\u0643\u0627\u0644\u0645\u0627\u062a\u060c \u0648\u0627\u0644\u0635\u0648\u062a \u0627\u0644\u0630\u064a \u0633\u0645\u0639\u062a\u0647 \u0643\u0627\u0646 \u0635\u0648\u062a\u064b\u0627 \u0645\u064f\u0631\u0643\u064e\u0651\u0628\u064b\u0627.";
            case "tr":
                return "Merhaba, bu çağrı bir çağrı çeviri uygulaması kullanılarak gerçekleştirildi ve duyduğunuz ses sentezlendi.";
            case "vi":
                return "Xin ch\u00e0o, cu\u1ed9c g\u1ecdi n\u00e0y \u0111\u01b0\u1ee3c th\u1ef1c hi\u1ec7n b\u1eb1ng \u1ee9ng d\u1ee5ng d\u1ecbch cu\u1ed9c g\u1ecdi v\u00e0 gi\u1ecdng n\u00f3i b\u1ea1n nghe th\u1ea5y l\u00e0 gi\u1ecdng n\u00f3i t\u1ed5ng h\u1ee3p.";
            case "th":
                return "\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e35\u0e04\u0e23\u0e31\u0e1a \u0e01\u0e32\u0e23\u0e2a\u0e19\u0e17\u0e19\u0e32\u0e19\u0e35\u0e49\u0e14\u0e33\u0e40\u0e19\u0e34\u0e19\u0e01\u0e32\u0e23\u0e42\u0e14\u0e22\u0e43\u0e0a\u0e49\u0e41\u0e2d\u0e1b\u0e41\u0e1b\u0e25\u0e20\u0e32\u0e29\u0e32\u0e43\u0e19\u0e01\u0e32\u0e23\u0e42\u0e17\u0e23 \u0e41\u0e25\u0e30\u0e40\u0e2a\u0e35\u0e22\u0e07\u0e17\u0e35\u0e48\u0e04\u0e38\u0e13\u0e44\u0e14\u0e49\u0e22\u0e34\u0e19\u0e40\u0e1b\u0e47\u0e19\u0e40\u0e2a\u0e35\u0e22\u0e07\u0e2a\u0e31\u0e07\u0e40\u0e04\u0e23\u0e32\u0e30\u0e2b\u0e4c";
            case "bn":
                return "\u09b9\u09cd\u09af\u09be\u09b2\u09cb, \u098f\u0987 \u0995\u09b2\u099f\u09bf \u098f\u0995\u099f\u09bf \u0995\u09b2 \u0985\u09a8\u09c1\u09ac\u09be\u09a6 \u0985\u09cd\u09af\u09be\u09aa\u09cd\u09b2\u09bf\u0995\u09c7\u09b6\u09a8 \u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0 \u0995\u09b0\u09c7 \u09aa\u09b0\u09bf\u099a\u09be\u09b2\u09bf\u09a4 \u09b9\u09af\u09bc\u09c7\u099b\u09c7, \u098f\u09ac\u0982 \u0986\u09aa\u09a8\u09bf \u09af\u09c7 \u09ad\u09af\u09bc\u09c7\u09b8 \u09b6\u09c1\u09a8\u09c7\u099b\u09c7\u09a8 \u09a4\u09be \u09b8\u09bf\u09a8\u09cd\u09a5\u09c7\u09b8\u09be\u0987\u099c\u09a1 \u099b\u09bf\u09b2\u0964";
            case "pl":
                return "Dzień dobry, ta rozmowa została przeprowadzona przy użyciu aplikacji do tłumaczenia rozmów, a głos, który usłyszałeś, był zsyntetyzowany.";
            case "nl":
                return "Hallo, dit gesprek werd gevoerd met een callvertaal-applicatie en de stem die u hoorde was gesynthetiseerd.";
            case "ro":
                return "Bun\u0103 ziua, acest apel a fost efectuat folosind o aplica\u021bie de traducere a apelurilor, iar vocea pe care a\u021bi auzit-o a fost sintetizat\u0103.";
            case "el":
                return "\u0393\u03b5\u03b9\u03b1 \u03c3\u03b1\u03c2, \u03b1\u03c5\u03c4\u03ae \u03b7 \u03ba\u03bb\u03ae\u03c3\u03b7 \u03c0\u03c1\u03b1\u03b3\u03bc\u03b1\u03c4\u03bf\u03c0\u03bf\u03b9\u03ae\u03b8\u03b7\u03ba\u03b5 \u03c7\u03c1\u03b7\u03c3\u03b9\u03bc\u03bf\u03c0\u03bf\u03b9\u03ce\u03bd\u03c4\u03b1\u03c2 \u03bc\u03b9\u03b1 \u03b5\u03c6\u03b1\u03c1\u03bc\u03bf\u03b3\u03ae \u03bc\u03b5\u03c4\u03ac\u03c6\u03c1\u03b1\u03c3\u03b7\u03c2 \u03ba\u03bb\u03ae\u03c3\u03b5\u03c9\u03bd \u03ba\u03b1\u03b9 \u03b7 \u03c6\u03c9\u03bd\u03ae \u03c0\u03bf\u03c5 \u03b1\u03ba\u03bf\u03cd\u03c3\u03b1\u03c4\u03b5 \u03ae\u03c4\u03b1\u03bd \u03c3\u03c5\u03bd\u03c4\u03b5\u03b8\u03b5\u03b9\u03bc\u03ad\u03bd\u03b7.";
            case "sw":
                return "Halo, simu hii ilifanyika kwa kutumia programu ya kutafsiri simu, na sauti uliyoisikia ilitengenezwa.";
            case "sv":
                return "Hej, detta samtal genomfördes med en samtalsöversättningsapplikation och rösten du hörde var syntetiserad.";
            case "ta":
                return "\u0bb5\u0ba3\u0b95\u0bcd\u0b95\u0bae\u0bcd, \u0b87\u0ba8\u0bcd\u0ba4 \u0b85\u0bb4\u0bc8\u0baa\u0bcd\u0baa\u0bc1 \u0b92\u0bb0\u0bc1 \u0b85\u0bb4\u0bc8\u0baa\u0bcd\u0baa\u0bc1 \u0bae\u0bca\u0bb4\u0bbf\u0baa\u0bc6\u0baf\u0bb0\u0bcd\u0baa\u0bcd\u0baa\u0bc1 \u0baa\u0baf\u0ba9\u0bcd\u0baa\u0bbe\u0b9f\u0bcd\u0b9f\u0bc8\u0baa\u0bcd \u0baa\u0baf\u0ba9\u0bcd\u0baa\u0b9f\u0bc1\u0ba4\u0bcd\u0ba4\u0bbf \u0ba8\u0b9f\u0ba4\u0bcd\u0ba4\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1, \u0ba8\u0bc0\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0b95\u0bc7\u0b9f\u0bcd\u0b9f \u0b95\u0bc1\u0bb0\u0bb2\u0bcd \u0ba4\u0bca\u0b95\u0bc1\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1.";
            case "hi":
                return "\u0928\u092e\u0938\u094d\u0924\u0947, \u092f\u0939 \u0915\u0949\u0932 \u090f\u0915 \u0915\u0949\u0932 \u0905\u0928\u0941\u0935\u093e\u0926 \u090f\u092a\u094d\u0932\u093f\u0915\u0947\u0936\u0928 \u0915\u093e \u0909\u092a\u092f\u094b\u0917 \u0915\u0930\u0915\u0947 \u0906\u092f\u094b\u091c\u093f\u0924 \u0915\u0940 \u0917\u0908 \u0925\u0940, \u0914\u0930 \u0906\u092a\u0928\u0947 \u091c\u094b \u0906\u0935\u093e\u091c \u0938\u0941\u0928\u0940 \u0935\u0939 \u0938\u0902\u0936\u094d\u0932\u0947\u0937\u093f\u0924 \u0925\u0940\u0964";
            case "id":
                return "Halo, panggilan ini dilakukan menggunakan aplikasi terjemahan panggilan, dan suara yang Anda dengar adalah suara sintesis.";
            case "fa":
                return "\u0633\u0644\u0627\u0645\u060c \u0627\u06cc\u0646 \u062a\u0645\u0627\u0633 \u0628\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u06cc\u06a9 \u0628\u0631\u0646\u0627\u0645\u0647 \u062a\u0631\u062c\u0645\u0647 \u062a\u0645\u0627\u0633 \u0627\u0646\u062c\u0627\u0645 \u0634\u062f \u0648 \u0635\u062f\u0627\u06cc\u06cc \u06a9\u0647 \u0634\u0646\u06cc\u062f\u06cc\u062f\u5408\u6210 \u0634\u062f\u0647 \u0628\u0648\u062f.";
            case "cs":
                return "Dobrý den, tento hovor byl proveden pomocí aplikace pro překlad hovorů a hlas, který jste slyšeli, byl syntetizován.";
            case "bg":
                return "Здравейте, това обаждане беше проведено с приложение за превод на обаждания и гласът, който чухте, беше синтезиран.";
            case "ms":
                return "Halo, panggilan ini dijalankan menggunakan aplikasi terjemahan panggilan, dan suara yang anda dengar adalah suara terhasil.";
            case "ur":
                return "\u06c1\u06cc\u0644\u0648\u060c \u06cc\u06c1 \u06a9\u0627\u0644 \u0627\u06cc\u06a9 \u06a9\u0627\u0644 \u0679\u0631\u0627\u0646\u0633\u0644\u06cc\u0634\u0646 \u0627\u06cc\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u06a9\u0627 \u0627\u0633\u062a\u0639\u0645\u0627\u0644 \u06a9\u0631\u062a\u06d2 \u06c1\u0648\u0626\u06d2 \u06a9\u06cc \u06af\u0626\u06cc \u062a\u06be\u06cc\u060c \u0627\u0648\u0631 \u0622\u067e \u0646\u06d2 \u062c\u0648 \u0622\u0648\u0627\u0632 \u0633\u0646\u06cc \u062a\u06be\u06cc \u0648\u06c1 \u0633\u0646\u062a\u06be\u06cc\u0633\u0627\u0626\u0632\u0688 \u062a\u06be\u06cc\u06d4";
            // Any code not listed above, including English codes, gets this English notice.
            default:
                return "Hello, this call was conducted using a call translation application, and the voice you heard was synthesized.";
        }
    }

    /**
     * Clears the stored input and output language for six features as pairs of keys, twelve
     * removals in all, so later reads find no stored value.
     */
    public static void removeLanguageCache() {
        // When SpUtil is not initialized the method returns without removing anything, so calling
        // it early does nothing and does not throw.
        if(!SpUtil.getInstance().isInit())
            return;
        SpUtil.getInstance().remove(SpConstant.MT_LANG_IN);
        SpUtil.getInstance().remove(SpConstant.MT_LANG_OUT);
        SpUtil.getInstance().remove(SpConstant.CT_LANG_IN);
        SpUtil.getInstance().remove(SpConstant.CT_LANG_OUT);
        SpUtil.getInstance().remove(SpConstant.VT_LANG_IN);
        SpUtil.getInstance().remove(SpConstant.VT_LANG_OUT);
        SpUtil.getInstance().remove(SpConstant.SI_LANG_IN);
        SpUtil.getInstance().remove(SpConstant.SI_LANG_OUT);
        SpUtil.getInstance().remove(SpConstant.FT_LANG_IN);
        SpUtil.getInstance().remove(SpConstant.FT_LANG_OUT);
        SpUtil.getInstance().remove(SpConstant.CAT_LANG_IN);
        SpUtil.getInstance().remove(SpConstant.CAT_LANG_OUT);
    }
}
