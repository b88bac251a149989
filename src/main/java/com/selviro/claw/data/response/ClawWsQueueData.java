package com.selviro.claw.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * Response model for a queue check before opening a WebSocket. It carries the ticket and state,
 * the position and number of clients ahead, an ETA, a poll delay in two units, an admit expiry, a
 * flag for whether queueing is on, and the socket URL. Snake_case JSON keys are mapped through the
 * annotations. If a key is missing, the field keeps its Java default: 0, false or null.
 */
public class ClawWsQueueData {

    private String ticket;
    private String state;
    private int position;
    /**
     * Stored separately from position; this class does not derive one from the other.
     */
    private int ahead;

    @SerializedName("eta_seconds")
    private int etaSeconds;

    /**
     * The server may send the poll delay in milliseconds here or in seconds below. The two fields
     * are independent, and this class does not convert between them or check that they agree.
     */
    @SerializedName("next_poll_after_ms")
    private long nextPollAfterMs;

    @SerializedName("next_poll_after_seconds")
    private long nextPollAfterSeconds;

    /**
     * Counted in seconds; this class does not anchor it to any clock.
     */
    @SerializedName("admit_expires_in_seconds")
    private int admitExpiresInSeconds;
    /**
     * Plain boolean, so a response without this key reads as false.
     */
    @SerializedName("queue_enabled")
    private boolean queueEnabled;

    /**
     * Only stored here. Nothing in this class checks that the value is non-null or well formed.
     */
    @SerializedName("ws_url")
    private String wsUrl;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getAhead() {
        return ahead;
    }

    public void setAhead(int ahead) {
        this.ahead = ahead;
    }

    public int getEtaSeconds() {
        return etaSeconds;
    }

    public void setEtaSeconds(int etaSeconds) {
        this.etaSeconds = etaSeconds;
    }

    public long getNextPollAfterMs() {
        return nextPollAfterMs;
    }

    public void setNextPollAfterMs(long nextPollAfterMs) {
        this.nextPollAfterMs = nextPollAfterMs;
    }

    public long getNextPollAfterSeconds() {
        return nextPollAfterSeconds;
    }

    public void setNextPollAfterSeconds(long nextPollAfterSeconds) {
        this.nextPollAfterSeconds = nextPollAfterSeconds;
    }

    public int getAdmitExpiresInSeconds() {
        return admitExpiresInSeconds;
    }

    public void setAdmitExpiresInSeconds(int admitExpiresInSeconds) {
        this.admitExpiresInSeconds = admitExpiresInSeconds;
    }

    public boolean isQueueEnabled() {
        return queueEnabled;
    }

    public void setQueueEnabled(boolean queueEnabled) {
        this.queueEnabled = queueEnabled;
    }

    public String getWsUrl() {
        return wsUrl;
    }

    public void setWsUrl(String wsUrl) {
        this.wsUrl = wsUrl;
    }
}
