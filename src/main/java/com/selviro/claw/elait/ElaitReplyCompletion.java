/*
 * Decides when a spoken reply is done: the response must have finished and, if any audio arrived,
 * playback must also have drained. The methods that can complete the reply return true only on the
 * call that caused completion, so callers act exactly once.
 */
package com.selviro.claw.elait;

final class ElaitReplyCompletion {
    private boolean responseFinished, playbackDrained, hasAudio, completed, canceled;

    boolean completedNormally() { return completed && !canceled; }

    boolean responseFinished() {
        responseFinished = true;
        return completeIfReady();
    }

    boolean responseCanceled() {
        canceled = true;
        return responseFinished();
    }

    boolean wasCanceled() { return canceled; }

    void audioReceived() { hasAudio = true; }

    boolean playbackDrained() {
        playbackDrained = true;
        return completeIfReady();
    }

    private boolean completeIfReady() {
        // For example, finished with audio but not drained returns false, a later playbackDrained
        // returns true, and every further call returns false.
        if (completed || !responseFinished || hasAudio && !playbackDrained) return false;
        completed = true;
        return true;
    }
}
