// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): entry point to its managers.
package com.qualcomm.qti.gaiaclient.core;

import com.qualcomm.qti.gaiaclient.core.bluetooth.TransportManager;
import com.qualcomm.qti.gaiaclient.core.gaia.GaiaManager;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.tasks.TaskManager;

/**
 * Each getter returns one manager created when the class loads and shared by all callers, so no
 * setup call is needed first.
 */
public final class GaiaClientService {
    private static final PublicationManager PUBLICATION_MANAGER = new PublicationManager();
    private static final RequestManager REQUEST_MANAGER = new RequestManager();
    private static final TransportManager TRANSPORT_MANAGER = new TransportManager();
    private static final GaiaManager GAIA_MANAGER = new GaiaManager();
    private static final TaskManager TASK_MANAGER = new TaskManager();

    private GaiaClientService() {
    }

    public static PublicationManager getPublicationManager() {
        return PUBLICATION_MANAGER;
    }

    public static RequestManager getRequestManager() {
        return REQUEST_MANAGER;
    }

    public static TransportManager getTransportManager() {
        return TRANSPORT_MANAGER;
    }

    public static GaiaManager getGaiaManager() {
        return GAIA_MANAGER;
    }

    public static TaskManager getTaskManager() {
        return TASK_MANAGER;
    }
}
