/*
 * Outcome of a license call: an error code where 0 means success, a message, and the returned
 * licenses. A null message becomes an empty string and a null list becomes an empty list.
 */
package com.selviro.ai.auth;

import com.selviro.ai.data.LicenseInfo;

import java.util.Collections;
import java.util.List;

public final class AuthResult {

    private final int errorCode;
    private final String message;
    private final List<LicenseInfo> licenses;

    public AuthResult(int errorCode, String message, List<LicenseInfo> licenses) {
        this.errorCode = errorCode;
        this.message = message != null ? message : "";
        this.licenses = licenses != null ? licenses : Collections.<LicenseInfo>emptyList();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<LicenseInfo> getLicenses() {
        return licenses;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    /**
     * Prefers an exact feature-type match. Otherwise, for types 0 to 6, it returns the first entry
     * that has a negative feature type and a mask sharing a bit with that type's mask. For
     * example, for type 0 (mask 0x07), an entry with type -1 and mask 0x05 matches.
     */
    public LicenseInfo findFeature(int featureType) {
        for (LicenseInfo info : licenses) {
            if (info != null && info.getFeatureType() == featureType) {
                return info;
            }
        }
        int featureMask = featureMaskFor(featureType);
        if (featureMask != 0) {
            for (LicenseInfo info : licenses) {
                if (info != null && info.getFeatureType() < 0
                        && (info.getFeatureMask() & featureMask) != 0) {
                    return info;
                }
            }
        }
        return null;
    }

    public LicenseInfo firstLicense() {
        return licenses.isEmpty() ? null : licenses.get(0);
    }

    /**
     * Unlisted types map to 0, which skips the mask search.
     */
    private int featureMaskFor(int featureType) {
        switch (featureType) {
            case 0:
                return 0x07;
            case 1:
                return 0x08;
            case 2:
                return 0x10;
            case 3:
                return 0x20;
            case 4:
                return 0x40;
            case 5:
                return 0x80;
            case 6:
                return 0x0100;
            default:
                return 0;
        }
    }
}
