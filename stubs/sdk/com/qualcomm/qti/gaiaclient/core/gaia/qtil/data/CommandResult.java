// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): outcome of a set command.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public enum CommandResult {
    OK,
    FAIL
}
