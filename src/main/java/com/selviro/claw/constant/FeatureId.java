/*
 * Numbers each app feature from 1 to 10 and reserves 0 for an unknown feature. These are plain
 * ints, not an enum, so any int can be passed where a feature id is expected.
 */
package com.selviro.claw.constant;

public class FeatureId {
    public static final int UNKNOWN = 0;
    public static final int FREE_TALK = 1;
    public static final int VOICE_TRANSLATION = 2;
    public static final int CONVERSATION_TRANSLATION = 3;
    public static final int SIMULTANEOUS_INTERPRETATION = 4;
    public static final int TEXT_TRANSLATION = 5;
    public static final int AI_CHAT = 6;
    public static final int AI_IMAGE_GENERATION = 7;
    public static final int RECORD_SUMMARY = 8;
    public static final int CALL_TRANSLATION = 9;
    public static final int AI_CALL_CHAT = 10;
}
