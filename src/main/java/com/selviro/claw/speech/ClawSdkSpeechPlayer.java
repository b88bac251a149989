/*
 * Plays one text at a time through a voice session that a factory hands back asynchronously, and
 * reports the outcome once through a completion callback: null on success, a message on failure.
 * Every callback from the factory or the session is re-posted through the dispatch consumer and
 * checked against a generation counter. Events from a cancelled or finished request are dropped
 * that way, and a session that arrives too late is closed. Text is submitted when the session
 * signals ready. Success needs the reply to complete and audio to have started and then stopped.
 * Both cancel and finish advance the generation and close the held session.
 */
package com.selviro.claw.speech;

import com.selviro.claw.business.ClawBusinessVoiceSession;

import java.util.function.Consumer;

/** Plays text through an SDK voice session created for each request. */
final class ClawSdkSpeechPlayer {
    interface Result {
        void complete(ClawBusinessVoiceSession session, Throwable failure);
    }

    interface Factory {
        void create(Result result);
    }

    private final Factory factory;
    private final Consumer<Runnable> dispatch;
    private long generation;
    private boolean running;
    private ClawBusinessVoiceSession session;
    private Consumer<String> completion;
    private Runnable speechStarted;
    private boolean submitted;
    private boolean responseDone;
    private boolean audioStarted;
    private boolean audioDrained;
    private boolean speechReported;

    ClawSdkSpeechPlayer(Factory factory, Consumer<Runnable> dispatch) {
        this.factory = factory;
        this.dispatch = dispatch;
    }

    void play(String text, Consumer<String> completion) {
        play(text, null, completion);
    }

    void play(String text, Runnable speechStarted, Consumer<String> completion) {
        // Only one request may run at a time, so a caller must wait for its completion callback or
        // call cancel before playing again.
        if (running) throw new IllegalStateException("Speech is already active");
        // Each request gets a new generation number, captured as expected by every callback; once
        // cancel or finish advances generation, those callbacks become no-ops.
        long expected = ++generation;
        running = true;
        submitted = false;
        responseDone = false;
        audioStarted = false;
        audioDrained = false;
        this.completion = completion;
        this.speechStarted = speechStarted;
        speechReported = false;
        try {
            factory.create(new Result() {
                // Guards against the factory calling complete more than once; only the first
                // delivery is acted on.
                private boolean delivered;

                @Override
                public void complete(ClawBusinessVoiceSession created, Throwable error) {
                    dispatch.accept(() -> {
                        if (delivered) return;
                        delivered = true;
                        // The request was cancelled or replaced before the session arrived, so
                        // nothing else holds this session and it must be closed here.
                        if (!current(expected)) {
                            dispose(created);
                            return;
                        }
                        if (created == null || error != null) {
                            dispose(created);
                            finish(expected, "SDK speech session unavailable");
                            return;
                        }
                        // Stored before connect so that cancel, or finish after a failed connect,
                        // can detach and close it.
                        session = created;
                        try {
                            created.setListener(new ClawBusinessVoiceSession.Listener() {
                                @Override
                                public void onReady() {
                                    dispatch.accept(() -> {
                                        // submitted ensures the text is sent once even if the
                                        // session signals ready again.
                                        if (current(expected) && !submitted) {
                                            submitted = true;
                                            try {
                                                if (!created.submitTtsText(text)) {
                                                    finish(expected, "SDK rejected speech text");
                                                }
                                            } catch (RuntimeException | LinkageError failure) {
                                                finish(expected, "SDK speech submission failed");
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onReplyCompleted() {
                                    dispatch.accept(() -> {
                                        // A reply completion counts only after the text was
                                        // submitted, so any earlier signal is ignored.
                                        if (current(expected) && submitted) {
                                            responseDone = true;
                                            completeAfterPlayback(expected);
                                        }
                                    });
                                }

                                @Override
                                public void onPlaybackChanged(boolean active) {
                                    dispatch.accept(() -> {
                                        if (!current(expected) || !submitted) return;
                                        // A new active signal clears audioDrained, so playback
                                        // that resumes after a gap must stop again before the
                                        // request can complete; an inactive signal before any
                                        // audio started is ignored.
                                        if (active) {
                                            audioStarted = true;
                                            audioDrained = false;
                                        } else if (audioStarted) {
                                            audioDrained = true;
                                        }
                                        completeAfterPlayback(expected);
                                    });
                                }

                                @Override
                                public void onSpeechPlaybackStarted() {
                                    dispatch.accept(() -> {
                                        if (!current(expected) || !submitted || speechReported) return;
                                        speechReported = true;
                                        if (speechStarted != null) speechStarted.run();
                                    });
                                }

                                @Override
                                public void onError(String ignored) {
                                    // Any session error ends the request with a fixed message and
                                    // discards the message the session supplied.
                                    dispatch.accept(() -> finish(expected, "SDK speech failed"));
                                }
                            });
                            created.connect();
                        } catch (RuntimeException | LinkageError failure) {
                            finish(expected, "SDK speech connection failed");
                        }
                    });
                }
            });
        } catch (RuntimeException | LinkageError failure) {
            // Covers a factory that throws synchronously; finish still sees the request as current
            // because generation was advanced above.
            finish(expected, "SDK speech session unavailable");
        }
    }

    private boolean current(long expected) {
        return running && expected == generation;
    }

    private void completeAfterPlayback(long expected) {
        // All three flags are needed. For example, if the reply is done and audio started but is
        // still playing, nothing happens; the later inactive playback change sets audioDrained and
        // finishes with a null error.
        if (responseDone && audioStarted && audioDrained) finish(expected, null);
    }

    private void finish(long expected, String error) {
        // At most one finish takes effect per request, because cancel advances the generation and
        // later calls return here.
        if (!current(expected)) return;
        // The callback is captured before cancel clears it and is invoked after, so it may start a
        // new play without hitting the running check.
        Consumer<String> callback = completion;
        cancel();
        if (callback != null) callback.accept(error);
    }

    void cancel() {
        generation++;
        running = false;
        completion = null;
        speechStarted = null;
        ClawBusinessVoiceSession old = session;
        session = null;
        dispose(old);
    }

    private static void dispose(ClawBusinessVoiceSession old) {
        if (old == null) return;
        // Detach and close failures are swallowed so that cancel and finish always complete.
        try { old.setListener(null); old.close(); } catch (RuntimeException | LinkageError ignored) {}
    }
}
