// Stand-in for the Qualcomm upgrade library of the GAIA client SDK (no registry serves it): answers to an upgrade confirmation.
package com.qualcomm.qti.libraries.upgrade.data;

public enum ConfirmationOptions {
    CONFIRM,
    INTERACTIVE_COMMIT,
    ABORT
}
