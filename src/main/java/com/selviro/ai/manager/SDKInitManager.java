/*
 * Starts the SparkChain and AIKit speech SDKs on one background thread, using the license from
 * AuthManager as the device id and the oversea setting to pick the region. initSDK does nothing
 * while another run is in progress. It reuses the current setup when license and region match the
 * last run; otherwise it tears down the old SDK state and starts both again, then posts the
 * callback to the main thread. AIKit reports its auth result later through coreListener, which
 * starts wake-word detection through IVWManager. Bundled assets are copied into app files before
 * AIKit starts.
 */
package com.selviro.ai.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iflytek.aikit.core.AiHelper;
import com.iflytek.aikit.core.BaseLibrary;
import com.iflytek.aikit.core.CoreListener;
import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.SparkChainConfig;
import com.iflytek.sparkchain.core.common.ApiType;
import com.selviro.ai.constant.Key;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK的初始化相关 切换用户账号需要reInit
 */
public class SDKInitManager {

    private static final String TAG = "SDKInitManager";
    /**
     * A single worker thread makes init runs execute one after another, so SDK init and teardown
     * calls never overlap.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private Context appContext;
    // 判断是否初始化完成(AI_KIT sparkChain)
    private boolean isAIKitInit;
    private boolean isSparkChainInit;
    /**
     * Static and volatile so isSDKInit can read it from any thread after the worker writes it.
     */
    private static volatile boolean isSDKInit;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Together with lastUid, this records the region of the last run; the next initSDK call
     * compares against it to decide whether to reinitialize.
     */
    private boolean isOverseaLastInit;
    private String lastUid;

    /**
     * Volatile because the caller thread sets it and the worker thread clears it.
     */
    private volatile boolean isInInit;

    private SDKInitManager() {
    }

    private static final class Singleton {
        private static final SDKInitManager instance = new SDKInitManager();
    }

    public static SDKInitManager getInstance() {
        return Singleton.instance;
    }

    // AIKit 状态监听，授权成功后初始化语音唤醒
    private final CoreListener coreListener = (type, code) -> {

        Log.i(TAG, "core listener code:" + code);
        // Runs asynchronously after initEntry. On AUTH with code 0 it starts wake-word init, which
        // is why initSDK must come first. It also replaces the isAIKitInit value set in
        // initAiKitSDK with the real auth outcome.
        switch (type) {
            // 授权结果 0为授权成功
            case AUTH:
                if (code == 0) {
                    LogUtil.debug(TAG, "SDK\u6388\u6743\u6210\u529f");
                    IVWManager.getInstance().initIVW();
                    isAIKitInit = true;
                } else {
                    LogUtil.error(TAG, "SDK\u6388\u6743\u5931\u8d25\uff0c\u6388\u6743\u7801\u4e3a:" + code);
                    isAIKitInit = false;
                }
                break;
            // http认证结果
            case HTTP:
                LogUtil.debug(TAG, "SDK\u72b6\u6001\uff1aHTTP\u8ba4\u8bc1\u7ed3\u679c" + code);
                break;
            default:
                LogUtil.debug(TAG, "SDK\u72b6\u6001\uff1a\u5176\u4ed6\u9519\u8bef" + code);
                break;
        }
    };

    /*该函数调用先于语音唤醒init函数*/
    public synchronized void initSDK(ISDKInitCallback callback) {

        // The context is resolved on the caller thread before any background work needs it.
        if (appContext == null) {
            appContext = ContextUtil.getAppContext();
        }
        // The lock only covers this quick check-and-set; the flag keeps a second request out while
        // the background run lasts. A rejected caller's callback is never invoked.
        if (isInInit) {
            LogUtil.debug(TAG, "SDK\u6b63\u5728\u521d\u59cb\u5316\u4e2d");
            return;
        }
        isInInit = true;
        executorService.execute(() -> {
            // Every early exit must reset isInInit, or all later initSDK calls would be skipped.
            if (callback == null) {
                LogUtil.error(TAG, "callback is null");
                isInInit = false;
                return;
            }
            String uid = AuthManager.getInstance().getLicense();
            // 如果获取不到授权信息，不允许进行初始化
            if (StringUtil.isNullOrEmpty(uid)) {
                LogUtil.warn(TAG, "SDK\u521d\u59cb\u5316 skipped: license is empty");
                isInInit = false;
                return;
            }
            boolean isOversea = SettingsManager.getInstance().isOversea();
            // 说明不用再次初始化
            if (isSDKInit && isOverseaLastInit == isOversea && uid.equals(lastUid)) {
                mainHandler.post(callback::onSuccess);
                isInInit = false;
                return;
            }
            if (isSDKInit && (isOverseaLastInit != isOversea || !uid.equals(lastUid))) {
                // 如果之前是初始化过，地域信息或获取到的信息改变了 则不用用之前的缓存
                LanguageConstant.removeLanguageCache();
                unInitIflySDK(uid);
            }
            initIflySDK(uid);
            // isSDKInit follows only the SparkChain result, because AIKit's auth result arrives
            // later through coreListener. A failed start leaves it false, so the next call tries
            // again.
            isSDKInit = isSparkChainInit;
            mainHandler.post(callback::onSuccess);
            // Region and license are recorded after the attempt, so the next call compares against
            // this run.
            isOverseaLastInit = isOversea;
            lastUid = uid;
            isInInit = false;
        });

    }

    public boolean isInInit() {
        return isInInit;
    }

    public void initIflySDK(String uid) {
        LogUtil.debug(TAG, "initIflySDK uid = " + uid);
        LogUtil.debug(TAG, "initIflySDK isOversea = " + SettingsManager.getInstance().isOversea());
        // 设备id统一转为小写
        uid = uid.toLowerCase(Locale.ROOT);
        initSparkChainSDK(uid);
        initAiKitSDK(uid);
    }

    public void unInitIflySDK(String oldUid) {
        // Wake-word detection is stopped first because it runs on AIKit, then both SDKs are
        // released.
        IVWManager.getInstance().unInit();
        SparkChain.getInst().unInit();
        AiHelper.getInst().unInit();
        isAIKitInit = false;
        isSparkChainInit = false;
    }

    private void initSparkChainSDK(String uid) {
        if (appContext == null) {
            LogUtil.error(TAG, "appContext Not init");
            return;
        }

        LogUtil.debug(TAG, "initSparkChainSDK");
        // The same oversea flag picks the API type here (TYPE_SG or TYPE_CH) and the AIKit host
        // below.
        SparkChainConfig config = SparkChainConfig.builder();
        config.appID(Key.getIflyAppId())
                .apiKey(Key.getIflyApiKey())
                .apiSecret(Key.getIflyApiSecret())
                //  硬件或设备的唯一识别符
                .uid(uid)
                .apiType(SettingsManager.getInstance().isOversea() ? ApiType.TYPE_SG : ApiType.TYPE_CH)
                .logPath(LogUtil.getCurrentLogFilePrefix() + "sparkchain.log")
                .logLevel(0);
        int ret = SparkChain.getInst().init(appContext, config);
        LogUtil.debug(TAG, "initSparkChainSDK result " + ret);
        // A return of 0 means success; any other value leaves isSparkChainInit false.
        if (ret == 0) {
            lastUid = uid;
            isSparkChainInit = true;
        } else {
            isSparkChainInit = false;
        }
    }

    private void initAiKitSDK(String uid) {

        if (appContext == null) {
            LogUtil.error(TAG, "initAiKitSDK Not init");
            return;
        }

        LogUtil.debug(TAG, "initAiKitSDK");
        //在initEntry之前，把所需的文件从assets拷贝至手机中
        String workDir = appContext.getFilesDir() + File.separator + "iflytek" + File.separator;
        copyAiKitRes2Phone(appContext, "iflytek");

        BaseLibrary.Params params = BaseLibrary.Params.builder()
                .appId(Key.getIflyAppId())
                .apiKey(Key.getIflyApiKey())
                .apiSecret(Key.getIflyApiSecret())
                .workDir(workDir)
                //设备或硬件的唯一标识，用于区分不同设备
                .customDeviceId(uid)
                .authInterval(24 * 60 * 60)
                .build();
        if (SettingsManager.getInstance().isOversea()) {
            AiHelper.getInst().setConfig("host", "aee-api-gp.xf-yun.com");
        } else {
            AiHelper.getInst().setConfig("host", "aee.xf-yun.com");
        }

        //在initEntry之前，注册回调
        AiHelper.getInst().registerListener(coreListener);
        //初始化并触发鉴权
        AiHelper.getInst().initEntry(appContext, params);
        isAIKitInit = true;
    }

    private void copyAiKitRes2Phone(Context context, String filePath) {
        try {
            // A non-empty asset listing is treated as a folder and copied recursively. An empty
            // listing is treated as a file; if it is really an empty folder, open throws and the
            // error is only logged.
            String[] fileNames = context.getAssets().list(filePath);
            if (fileNames != null) {
                if (fileNames.length > 0) {
                    new File(context.getFilesDir().getAbsolutePath() + File.separator + filePath).mkdirs(); // 递归创建文件夹，创建的文件夹为手机中文件目录
                    for (String fileName : fileNames) {
                        copyAiKitRes2Phone(context, filePath + File.separator + fileName);
                        filePath = (filePath + File.separator + fileName).substring(0, (filePath + File.separator + fileName).lastIndexOf(File.separator));
                    }
                } else {
                    //递归到文件最底层，进行一对一copy
                    InputStream inputStream = context.getAssets().open(filePath);
                    File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + filePath);
                    Log.i("copyAssets2Phone", "file:" + file);
                    // An existing non-empty file is kept, so each asset is copied once per
                    // install; a zero-length file is copied again.
                    if (file.exists() && file.length() != 0) {
                        LogUtil.debug(TAG, "\u6587\u4ef6\u5df2\u5b58\u5728\uff0c\u65e0\u9700\u590d\u5236 " + file.getName());
                        inputStream.close();
                        return;
                    }
                    FileOutputStream outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    try {
                        while ((byteCount = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, byteCount);
                        }
                        outputStream.flush();
                    } catch (IOException e) {
                        try {
                            outputStream.close();
                        } catch (IOException ignored) {
                        }
                        file.delete();
                        throw e;
                    }
                    inputStream.close();
                    outputStream.close();
                    LogUtil.debug(TAG, "\u6587\u4ef6\u590d\u5236\u5b8c\u6bd5 " + file.getName());
                }
            }
        } catch (IOException e) {
            // Copy errors are logged and not rethrown, so initAiKitSDK carries on.
            LogUtil.debug(TAG, "copyAssetsRes2Phone error " + e.getMessage());
        }
    }

    public boolean isSDKInit() {
        return isSDKInit;
    }

    /**
     * Only a success hook exists, and initSDK posts it after an init attempt whatever that attempt
     * returned.
     */
    public interface ISDKInitCallback {
        void onSuccess();
    }

}
