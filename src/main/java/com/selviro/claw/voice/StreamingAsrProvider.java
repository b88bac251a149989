package com.selviro.claw.voice;

/**
 * SPARK_OS is the default provider.
 */
enum StreamingAsrProvider {
    /**
     * This provider is used when the config is null or no provider is set.
     */
    SPARK_OS,
    VOLC_ARK_API,
    VOLC_ARK_SDK
}
