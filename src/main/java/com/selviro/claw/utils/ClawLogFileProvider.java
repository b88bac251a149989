/*
 * Empty FileProvider subclass; every behavior comes from androidx FileProvider.
 */
package com.selviro.claw.utils;

import androidx.core.content.FileProvider;

public final class ClawLogFileProvider extends FileProvider {
}
