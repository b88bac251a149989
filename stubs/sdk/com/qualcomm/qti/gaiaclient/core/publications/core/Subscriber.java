// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): what every publication subscriber is.
package com.qualcomm.qti.gaiaclient.core.publications.core;

public interface Subscriber {
}
