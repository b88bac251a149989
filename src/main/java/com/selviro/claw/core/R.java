package com.selviro.claw.core;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_claw_assistant_notification = 2131231208;

        private drawable() {
        }
    }

    public static final class raw {
        public static int silence = 2131820553;

        private raw() {
        }
    }

    public static final class string {
        public static int claw_assistant_auto_listening = 2131886314;
        public static int claw_assistant_bluetooth_disconnected = 2131886316;
        public static int claw_assistant_bluetooth_permission = 2131886317;
        public static int claw_assistant_bluetooth_permission_fallback = 2131886318;
        public static int claw_assistant_bluetooth_route_failed = 2131886319;
        public static int claw_assistant_bluetooth_unavailable = 2131886320;
        public static int claw_assistant_capture_failed = 2131886321;
        public static int claw_assistant_capture_route_changed = 2131886322;
        public static int claw_assistant_connecting = 2131886324;
        public static int claw_assistant_device_audio_backlog = 2131886325;
        public static int claw_assistant_device_disconnected = 2131886326;
        public static int claw_assistant_device_format_error = 2131886327;
        public static int claw_assistant_device_unavailable = 2131886328;
        public static int claw_assistant_empty_transcript = 2131886329;
        public static int claw_assistant_end = 2131886330;
        public static int claw_assistant_input_bluetooth = 2131886332;
        public static int claw_assistant_input_device = 2131886333;
        public static int claw_assistant_input_devices_changed = 2131886334;
        public static int claw_assistant_input_fallback = 2131886335;
        public static int claw_assistant_input_phone = 2131886336;
        public static int claw_assistant_input_status = 2131886337;
        public static int claw_assistant_input_timeout = 2131886338;
        public static int claw_assistant_listening = 2131886339;
        public static int claw_assistant_mic_permission = 2131886340;
        public static int claw_assistant_off = 2131886342;
        public static int claw_assistant_pause = 2131886343;
        public static int claw_assistant_paused = 2131886344;
        public static int claw_assistant_ready = 2131886345;
        public static int claw_assistant_recording_limit = 2131886346;
        public static int claw_assistant_resume = 2131886348;
        public static int claw_assistant_speaking = 2131886349;
        public static int claw_assistant_speaking_interrupt = 2131886350;
        public static int claw_assistant_speaking_speech_interrupt = 2131886351;
        public static int claw_assistant_start_failed = 2131886352;
        public static int claw_assistant_title = 2131886353;
        public static int claw_assistant_waiting = 2131886354;
        public static int claw_assistant_waiting_interrupt = 2131886355;
        public static int claw_assistant_waiting_speech_interrupt = 2131886356;
        public static int claw_home_read_sync_failed = 2131886414;
        public static int claw_message_with_error_code = 2131886439;
        public static int claw_operation_failed_code = 2131886489;
        public static int claw_reminder_channel_schedule = 2131886530;
        public static int claw_reminder_channel_timer = 2131886531;
        public static int claw_reminder_default_title_schedule = 2131886533;
        public static int claw_reminder_default_title_timer = 2131886534;
        public static int claw_speech_active = 2131886705;
        public static int claw_speech_channel = 2131886706;
        public static int claw_speech_reminder_format = 2131886709;
        public static int claw_speech_schedule_label = 2131886710;
        public static int claw_speech_timer_label = 2131886711;
        public static int claw_timer_monitor_active = 2131886757;
        public static int claw_timer_monitor_channel = 2131886758;
        public static int claw_timer_monitor_title = 2131886759;

        private string() {
        }
    }

    public static final class xml {
        public static int claw_log_export_paths = 2132082691;

        private xml() {
        }
    }
}
