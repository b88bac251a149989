/*
 * Carries the single ticket string of a queue slot to release, built either empty or with the
 * ticket.
 */
package com.selviro.claw.data.request;

/**
 * 释放排队票据。
 */
public class ClawWsQueueReleaseRequest {
    private String ticket;

    public ClawWsQueueReleaseRequest() {
    }

    public ClawWsQueueReleaseRequest(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() { return ticket; }
    public void setTicket(String ticket) { this.ticket = ticket; }
}
