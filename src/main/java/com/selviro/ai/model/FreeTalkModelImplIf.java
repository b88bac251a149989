/*
 * Runs a two-way spoken conversation: the recording service streams microphone audio into a speech
 * recognizer, and each batch of new recognized text is tagged with its most frequent detected
 * language, assigned to speaker A or B, and passed on for translation. A single-thread executor
 * runs every session start and stop in order, while audio and recognition callbacks arrive on
 * other threads, which is why the running and pause flags are volatile. A finished recognition
 * session restarts itself with the saved tag and languages. A one-second scheduler accumulates the
 * recording duration, and onClean releases the executor, translator and service.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.iflytek.sparkchain.core.asr.ASR;
import com.iflytek.sparkchain.core.asr.AsrCallbacks;
import com.iflytek.sparkchain.core.asr.AudioAttributes;
import com.iflytek.sparkchain.core.asr.Segment;
import com.iflytek.sparkchain.core.asr.Transcription;
import com.selviro.ai.R;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.language.IflyLanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FreeTalkModelImplIf implements FreeTalkModel {
	public static final String TAG = "FreeTalkModelImplIf";
	private final Context appContext;
	private final MTModel mtModel;
	/**
	 * Read by the audio callback before each write and by the recognizer callbacks, so it must be
	 * visible across threads.
	 */
	private volatile boolean isASRRunning;
	private volatile boolean isPause;
	private ASR asr;
	/**
	 * The last start arguments, kept so the session can restart itself when the recognizer reports
	 * the end of a session.
	 */
	private String tempTag;
	private String tempLanguage;
	private String tempTranLanguage;
	private boolean tempIsTran;
	/**
	 * Wall-clock time of the previous duration tick; recordDuration sums the gaps between ticks in
	 * milliseconds.
	 */
	private long startTime;
	private long recordDuration;
	private FreeTalkModel.IDataCallback<ErrorMsg> errorListener;
	private FreeTalkModel.IDataCallback<RTASRData> asrTextListener;
	private FreeTalkModel.IDataCallback<Double> dbChangeListener;
	private FreeTalkModel.IDataCallback<Boolean> recordListener;
	private FreeTalkModel.IDataCallback<Long> recordDurationListener;
	private final ExecutorService executorService;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Number of transcriptions already turned into messages in the current session, so each result
	 * only sends text that is new.
	 */
	private int lastWordIndex;
	private AudioRecordService audioRecordService;
	/**
	 * Becomes true only in onServiceConnected, not when bindService is called.
	 */
	private boolean isAudioServiceBound = false;
	@Override
	public void onClean() {
		// The stop is queued on the executor before shutdown, and shutdown still runs tasks
		// already queued, so the recognizer and recording are stopped.
		stopRTASR();
		stopRecordingDurationTask();
		executorService.shutdown();
		mtModel.onClean();
		if (isAudioServiceBound) {
			appContext.unbindService(audioServiceConnection);
			isAudioServiceBound = false;
		}
		Intent intent = new Intent(appContext, AudioRecordService.class);
		appContext.stopService(intent);
	}

	/**
	 * Attaches to the recording service once binding completes, then routes its audio, level and
	 * state events into this model.
	 */
	private final ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
			audioRecordService = binder.getService();
			isAudioServiceBound = true;
			audioRecordService.setNotificationConfig(appContext.getString(R.string.ysai_ai_free_talk), appContext.getString(R.string.ysai_recording_recognition), null);
			audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
				@Override
				public void onAudioData(byte[] b, int read) {
					if (isASRRunning&&asr!=null&&!isPause) {
						// When the buffer is only partly filled, only the first read bytes are
						// copied and sent, so stale bytes never reach the recognizer.
						asr.write(read < b.length ? Arrays.copyOf(b, read) : b);
					}
				}
				@Override
				public void onDecibelReport(double decibelReport) {
					if (dbChangeListener != null) {
						dbChangeListener.onResult(decibelReport);
					}
				}
				@Override
				public void onServiceStateChanged(boolean isRecording) {
					notifyRecord(isRecording);
				}
			});
			// The session may already be running when the connection arrives, because binding
			// finishes after startAudioService returns. Recording therefore starts here in that
			// case.
			if (isASRRunning) {
				audioRecordService.startRecording();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isAudioServiceBound = false;
			audioRecordService = null;
		}
	};

	public FreeTalkModelImplIf() {
		appContext = ContextUtil.getAppContext();
		mtModel = new MTModelImplIf();
		// One worker thread makes session starts and stops run one after another, in the order
		// they were requested.
		executorService = Executors.newSingleThreadExecutor();
	}

	@Override
	public void setErrorListener(FreeTalkModel.IDataCallback<ErrorMsg> errorListener) {
		this.errorListener = errorListener;
	}

	@Override
	public synchronized void startRTASR(String tag, String language, String tranLanguage) {
		// A repeated start while a session is running is ignored. The automatic restart clears the
		// flag first so it can get past this check.
		if (isASRRunning) {
			return;
		}
		tempLanguage = language;
		tempTranLanguage = tranLanguage;
		tempTag = tag;
		isASRRunning = true;
		isPause = false;
		// A new session numbers its transcriptions from zero again.
		lastWordIndex=0;
		executorService.execute(() -> {
			// Each session gets a new recognizer, created on the executor thread.
			asr = new ASR("mul_cn", "slm", "mandarin");
			asr.registerCallbacks(new AsrCallbacks() {
				@Override
				public void onResult(ASR.ASRResult result, Object usrTag) {
					int status = result.getStatus();
					LogUtil.debug(TAG, "onASRResult begin = " + result.getBegin());
					LogUtil.debug(TAG, "onASRResult end = " + result.getEnd());
					LogUtil.debug(TAG, "onASRResult status = " + status);
					LogUtil.debug(TAG, "onASRResult bestMatchText = " + result.getBestMatchText());
					LogUtil.debug(TAG, "onASRResult tag = " + usrTag);
					// 识别会话结束后自动重新开始
					if(status==2){
						isASRRunning=false;
						startRTASR(tempTag, tempLanguage, tempTranLanguage);
						return;}
					String messageId = TAG + System.currentTimeMillis();
					StringBuilder textSb = new StringBuilder();
					Map<String,Integer> lgCountMap = new HashMap<>();
					List<Transcription> transcriptions = result.getTranscriptions();
					int lastIndex = lastWordIndex;
					String resultTextLang=null;
					int language_count=0;
					// 只处理新增的转写结果，并统计出现最多的语种
					for (int i =lastIndex; i < transcriptions.size(); i++) {
						lastWordIndex++;
						Transcription transcription = transcriptions.get(i);
						List<Segment> segments = transcription.getSegments();
						for (int j = 0; j < segments.size(); j++) {
							Segment segment = segments.get(j);
							String text = segment.getText();
							String lg = segment.getLg();
							textSb.append(text);
							Integer count = lgCountMap.get(lg);
							if (count == null) {
								count=1;
							} else {
								count = 1+count;
							}
							lgCountMap.put(lg, count);
							// Strictly greater means a tie keeps the language that reached the
							// count first. For segments cn, en, en the result goes cn (1), stays
							// cn when en reaches 1, then becomes en at 2.
							if(count>language_count){
								language_count=count;
								resultTextLang=lg;
							}
						}
					}
					// Stays null when there are no new segments, so nothing is sent.
					if(resultTextLang!=null) {
						LogUtil.debug(TAG, "onASRResult language = " + language);
						LogUtil.debug(TAG, "onASRResult tranLanguage = " + tranLanguage);
						LogUtil.debug(TAG, "onASRResult resultTextLang = " + resultTextLang);
						LogUtil.debug(TAG, "onASRResult textSb = " + textSb);
						LogUtil.debug(TAG, "onASRResult lgCountMap = " + GsonUtil.toJson(lgCountMap));
						LanguageListItem languageListItem = IflyLanguageConstant.getLanguageListItem(language, IflyLanguageConstant.getFreeTalkLanguageList());
						LanguageListItem tranLanguageListItem = IflyLanguageConstant.getLanguageListItem(tranLanguage, IflyLanguageConstant.getFreeTalkLanguageList());
						// Both codes must be in the free-talk list. Otherwise the text is dropped.
						if (languageListItem!=null&&tranLanguageListItem!=null) {
							String srcText =textSb.toString();
							// Text in the first language belongs to speaker A and is translated
							// into the second language. Text matching neither language is dropped.
							if(resultTextLang.equals(languageListItem.getAiAsrLang())) {
								// Recognized Chinese is converted to traditional characters, or to
								// the Taiwan variant, when the chosen language asks for it.
								if(tempLanguage.equals("zh-Hant")){
									 srcText = ChineseConverter.convert(srcText, ConversionType.S2T, ContextUtil.getAppContext());
								} else if(tempLanguage.equals("zh-TW")){
									srcText = ChineseConverter.convert(srcText, ConversionType.S2TW, ContextUtil.getAppContext());
								}
								// The message is sent once straight away with an empty
								// translation, so the original text shows before the translation
								// arrives.
								RTASRData rtasrData = new RTASRData(Role.A.name(), messageId, 2, language, srcText, 0, tranLanguage, "");
								notifyRTASRData(rtasrData);
								mtModel.translate(messageId, language, tranLanguage, srcText, data -> {
									if (data != null) {
										// The same object, with the same message id, is updated
										// and sent again, so listeners can replace the earlier
										// entry.
										rtasrData.setDataState(0);
										rtasrData.setTranState(2);
										rtasrData.setTransData(data.getOutText());
										notifyRTASRData(rtasrData);
									}
								});
							}else if(resultTextLang.equals(tranLanguageListItem.getAiAsrLang())){
								if(tranLanguage.equals("zh-Hant")){
									srcText = ChineseConverter.convert(srcText, ConversionType.S2T, ContextUtil.getAppContext());
								} else if(tranLanguage.equals("zh-TW")){
									srcText = ChineseConverter.convert(srcText, ConversionType.S2TW, ContextUtil.getAppContext());
								}
								RTASRData rtasrData = new RTASRData(Role.B.name(), messageId, 2, tranLanguage, srcText, 0, language, "");
								notifyRTASRData(rtasrData);
								mtModel.translate(messageId, tranLanguage, language, srcText, data -> {
									if (data != null) {
										rtasrData.setDataState(0);
										rtasrData.setTranState(2);
										rtasrData.setTransData(data.getOutText());
										notifyRTASRData(rtasrData);
									}
								});
							}
						}
					}
				}

				@Override
				public void onError(ASR.ASRError error, Object usrTag) {
					LogUtil.debug(TAG, "ASR.ASRError error " + error.getCode());
					// The flag is cleared first so the audio callback stops writing at once,
					// before the queued stop runs.
					isASRRunning = false;
					stopRTASR();
					notifyError(new ErrorMsg(TAG, 1, "asr error:" + error.getCode()));
				}

				@Override
				public void onBeginOfSpeech() {

				}

				@Override
				public void onEndOfSpeech() {

				}

				@Override
				public void onRecordVolume(double db, int status) {

				}
			});
			AudioAttributes audioAttributes = new AudioAttributes();
			asr.vgap(1000);//断句间隔（毫秒）
			asr.vadEos(60000);//句尾静音切分时长（毫秒）
			int arun = asr.start(audioAttributes, TAG);
			LogUtil.debug(TAG, "asr.arun ret:" + arun);
			// Only a return value of 0 starts the duration ticker and audio capture. Any other
			// value ends the session and is reported as an error.
			if (arun == 0) {
				startTime = System.currentTimeMillis();
				startRecordingDurationTask();
				startAudioService();
			} else {
				isASRRunning = false;
				notifyError(new ErrorMsg(TAG, 1, "run error:" + arun));
			}
		});
	}

	private void startAudioService() {
		Intent intent = new Intent(appContext, AudioRecordService.class);
		appContext.startService(intent);
		appContext.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		// Binding completes asynchronously, so on the first start this check fails and
		// onServiceConnected starts the recording instead.
		if(isAudioServiceBound){
			if (audioRecordService != null) {
				audioRecordService.startRecording();
			}
		}
	}

	@Override
	public void stopRTASR() {
		// Cleared right away so audio stops reaching the recognizer. The rest waits behind any
		// start still queued on the executor.
		isASRRunning = false;
		executorService.execute(() -> {
			stopRecordingDurationTask();
			// The duration resets and is reported as 0, so the display clears.
			recordDuration = 0;
			notifyRecordDuration();
			if(isAudioServiceBound){
			if (audioRecordService != null) {
				audioRecordService.stopRecording();
			}}
			if (asr != null) {
				asr.stop(true);
			}
		});
	}

	@Override
	public void setRTASRListener(FreeTalkModel.IDataCallback<RTASRData> asrTextListener) {
		this.asrTextListener = asrTextListener;
	}

	@Override
	public void setDbChangeListener(FreeTalkModel.IDataCallback<Double> dbChangeListener) {
		this.dbChangeListener = dbChangeListener;
	}

	@Override
	public boolean isRecording() {
		// Reports false while the service is unbound or its reference has been dropped.
		if (isAudioServiceBound) {
			return audioRecordService != null && audioRecordService.isRecording();
		}
		return false;
	}
	@Override
	public void setRecordListener(FreeTalkModel.IDataCallback<Boolean> recordListener) {
		this.recordListener = recordListener;
	}
	private void notifyRTASRData(RTASRData asrData) {
		if (asrData != null) {
			LogUtil.debug(TAG, "notifyRTASRData " + asrData);
			if (asrTextListener != null) {
				asrTextListener.onResult(asrData);
			}
		}
	}

	private void startRecordingDurationTask() {
		// Any earlier ticker is shut down before a new one is created, so only one ticker adds to
		// the duration.
		if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdown();
		}
		scheduledExecutorService = Executors.newScheduledThreadPool(1);
		scheduledExecutorService.scheduleWithFixedDelay(() -> {
			long currentTime = System.currentTimeMillis();
			// The ticker runs at delay 0 and then about every second. Example: startTime 10000 and
			// a tick at 11005 add 1005 ms, and 11005 becomes the new startTime.
			recordDuration += currentTime - startTime;
			startTime = currentTime;
			notifyRecordDuration();
		}, 0, 1, TimeUnit.SECONDS);
	}

	private void notifyRecordDuration() {
		if (recordDurationListener != null) {
			recordDurationListener.onResult(recordDuration);
		}
	}

	private void stopRecordingDurationTask() {
		// Shutdown stops new ticks. recordDuration itself is left as it is; stopRTASR resets it.
		if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdown();
		}
	}

	private void notifyRecord(boolean isRecord) {
		if (recordListener != null) {
			recordListener.onResult(isRecord);
		}
	}

	private void notifyError(ErrorMsg errorMsg) {
		// A null message or a missing listener is skipped without error.
		if (errorListener != null && errorMsg != null) {
			errorListener.onResult(errorMsg);
		}
	}
}
