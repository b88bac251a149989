/*
 * Runs a real-time speech recognition session, optionally with translation, and reports each
 * recognized segment to a listener as RTASRData. PCM audio comes either from a bound recording
 * service or from writeAudioData. startRTASR stores the session settings and, on a single-thread
 * executor, builds and configures the RTASR engine, then opens the audio path; stopRTASR and
 * getAudioFile are queued on the same executor, so they run after any pending start. Audio chunks
 * sent to the engine are also written to a temporary PCM file while it is open, and getAudioFile
 * later converts that file to AAC. A one-second scheduled task adds up recording time across
 * pauses and reports it, and onClean tears everything down, including unbinding and stopping the
 * service.
 */
package com.selviro.ai.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.response.RTASRRawData;
import com.selviro.ai.data.response.RTASRRawResult;
import com.selviro.ai.service.AudioRecordService;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;
import com.selviro.ai.util.StringUtil;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds mutable session state touched from the executor thread, the duration timer thread and the
 * service and engine callbacks; only isASRRunning and isPause are volatile.
 */
public class RTASRModelImplIf implements RTASRModel {
     private static final String TEMP_AUDIO_PCM_NAME = "temp_record_audio.pcm";
     public static final String TAG = "RTASRModelImplIf";
     private RTASR rtasr;
     private IDataCallback<ErrorMsg> errorListener;
     /**
      * Set before the engine exists and cleared on start failure, engine error or stop; service
      * audio is dropped while it is false, and startRTASR returns early while it is true.
      */
     private volatile boolean isASRRunning;
     /**
      * While true, audio from either source is neither sent to the engine nor written to the PCM
      * file; the engine itself keeps running.
      */
     private volatile boolean isPause;
     private IDataCallback<RTASRData> asrTextListener;
     private IDataCallback<Double> dbChangeListener;
     /**
      * Time of the last duration tick or resume; each tick adds now minus this value to
      * recordDuration.
      */
     private long startTime;
     private long recordDuration;
     /**
      * Copy of recordDuration that survives stopRTASR, so getRecordDuration still returns the last
      * session's length; startRTASR clears it only when recordDuration is already zero.
      */
     private long lastRecordDuration;
     private ScheduledExecutorService scheduledExecutorService;
     /**
      * Defaults to a file in the app cache dir; setPcmFilePath replaces it, and the new path is
      * used the next time the stream is opened or the file converted.
      */
     private String tempPcmFilePath = ContextUtil.getAppContext().getCacheDir() + File.separator + TEMP_AUDIO_PCM_NAME;
     private AudioRecordService audioRecordService;
     private boolean isAudioServiceBound = false;
     /**
      * Id shared by the results of one utterance; cleared at each session start and after each
      * dataState 2 result.
      */
     private String lastPid;
     /**
      * Most recent dataState 2 result, whose pid is reused for a later result with transState 2.
      */
     private RTASRData lastRtasrData;
     private OutputStream tempPcmOutputStream;
     private IDataCallback<Long> recordDurationListener;
     /**
      * When true, startRTASR skips the recording service and audio arrives through writeAudioData.
      */
     private boolean isUseExternalAudioData;
     /**
      * Settings of the last startRTASR call, reused by resumeRecord to restart a session that is
      * no longer running.
      */
     private String tempLanguage;
     private String tempTranLanguage;
     private boolean tempIsTran;
     private String tempTag;
     private boolean isEnableVoiceSeparation;
     /**
      * Last nonzero speaker role seen, carried onto results that report role 0 or no role.
      */
     private int lastRoleValue = 0;

     /**
      * Binding is asynchronous, so recording is started here rather than right after bindService,
      * and only if the session is still running when the connection arrives.
      */
     private final ServiceConnection audioServiceConnection = new ServiceConnection() {
          @Override
          public void onServiceConnected(ComponentName name, IBinder service) {
               AudioRecordService.LocalBinder binder = (AudioRecordService.LocalBinder) service;
               audioRecordService = binder.getService();
               isAudioServiceBound = true;
               audioRecordService.setNotificationConfig(appContext.getString(R.string.ysai_recording), appContext.getString(R.string.ysai_recording_recognition), null);
               audioRecordService.setOnAudioServiceListener(new AudioRecordService.OnAudioServiceListener() {
                    @Override
                    public void onAudioData(byte[] data, int size) {
                         // Chunks are ignored until the engine is created on the executor, and
                         // after a stop or engine error.
                         if (!isASRRunning || rtasr == null) {
                              return;
                         }
                         if (isPause) {
                              return;
                         }
                         rtasr.write(data);
                         // The same bytes go to the engine and to the PCM file, so the saved audio
                         // matches what was recognized, minus paused spans.
                         writePcmData(data, 0, size);
                    }

                    @Override
                    public void onDecibelReport(double db) {
                         if (dbChangeListener != null) {
                              dbChangeListener.onResult(db);
                         }
                    }

                    @Override
                    public void onServiceStateChanged(boolean isRecording) {
                         // The PCM file follows the service's recording state: opened when it
                         // starts, closed when it stops.
                         if (isRecording) {
                              initPcmOutputStream();
                         } else {
                              closePcmOutputStream();
                         }
                    }
               });
               if (isASRRunning) {
                    audioRecordService.startRecording();
               }
          }

          @Override
          public void onServiceDisconnected(ComponentName name) {
               // Only clears the reference; recording is not restarted here.
               isAudioServiceBound = false;
               audioRecordService = null;
          }
     };

     private final Context appContext = ContextUtil.getAppContext();
     private final MTModel mtModel = new MTModelImplIf();
     /**
      * One thread serializes engine creation, start, stop and audio file conversion, so a stop
      * queued after a start sees the engine that start created.
      */
     private final ExecutorService executorService = Executors.newSingleThreadExecutor();

     @Override
     public void onClean() {
          // stopRTASR is queued before shutdown, and shutdown lets already queued tasks finish, so
          // the engine is still stopped; after this, stopRTASR returns at once.
          stopRTASR();
          stopRecordingDurationTask();
          executorService.shutdown();
          asrTextListener = null;
          // Pairs with the AudioUtil.stopMusic call in startRTASR.
          AudioUtil.resumeMusic(ContextUtil.getAppContext());
          lastRoleValue = 0;

          // Unbinding before stopService lets the service be destroyed, since it is both started
          // and bound.
          if (isAudioServiceBound) {
               appContext.unbindService(audioServiceConnection);
               isAudioServiceBound = false;
          }

          Intent intent = new Intent(appContext, AudioRecordService.class);
          appContext.stopService(intent);
     }

     @Override
     public void setErrorListener(IDataCallback<ErrorMsg> errorLister) {
          this.errorListener = errorLister;
     }

     @Override
     public void startRTASR(String tag, String language) {
          // Recognition only: empty target language and translation off.
          startRTASR(tag, language, "", false);
     }

     @Override
     public synchronized void startRTASR(String tag, String language, String tranLanguage, boolean isTran) {
          // synchronized plus this check keeps two calls from both creating an engine; the flag is
          // set here, before the executor task, so a second call returns even before the engine
          // exists.
          if (isASRRunning) return;
          AudioUtil.stopMusic(ContextUtil.getAppContext());
          tempLanguage = language;
          tempTranLanguage = tranLanguage;
          tempIsTran = isTran;
          tempTag = tag;
          lastRoleValue = 0;
          isASRRunning = true;
          isPause = false;
          lastPid = null;
          // A nonzero recordDuration means the previous session was not stopped, so its length is
          // kept as the starting point.
          if (recordDuration == 0) {
               lastRecordDuration = 0;
          }
          executorService.execute(() -> {
               // A new engine is built on each start; its callbacks capture language,
               // tranLanguage, isTran and tag from this call.
               rtasr = new RTASR(Key.getIflyRtasrKey());
               rtasr.registerCallbacks(new RTASRCallbacks() {
                    @Override
                    public void onResult(RTASR.RtAsrResult result, Object usrTag) {
                         String sid = result.getSid();
                         String data = result.getData();
                         // The engine is given "cn" for the two traditional Chinese variants (see
                         // below), so its output is converted here: S2T for zh-Hant, S2TW for
                         // zh-TW; the translated text gets the same treatment for the target
                         // language.
                         if ("zh-Hant".equals(language)) {
                              data = ChineseConverter.convert(data, ConversionType.S2T, ContextUtil.getAppContext());
                         } else if ("zh-TW".equals(language)) {
                              data = ChineseConverter.convert(data, ConversionType.S2TW, ContextUtil.getAppContext());
                         }
                         String dst = result.getTransResult().getDst();
                         if ("zh-Hant".equals(tranLanguage)) {
                              dst = ChineseConverter.convert(dst, ConversionType.S2T, ContextUtil.getAppContext());
                         } else if ("zh-TW".equals(tranLanguage)) {
                              dst = ChineseConverter.convert(dst, ConversionType.S2TW, ContextUtil.getAppContext());
                         }

                         LogUtil.debug(TAG, "-----------------------------------");
                         LogUtil.debug(TAG, "data:" + data);
                         // Role stays 0 unless voice separation is on and the raw JSON holds a
                         // numeric role; the role sits inside the raw result's data field, which
                         // is parsed a second time.
                         int role = 0;
                         String rawResult = result.getRawResult();
                         if (isEnableVoiceSeparation) {
                              try {
                                   RTASRRawResult rawRtasrResult = GsonUtil.fromJson(rawResult, RTASRRawResult.class);
                                   if (rawRtasrResult != null && rawRtasrResult.getData() != null) {
                                        RTASRRawData rtasrRawData = GsonUtil.fromJson(rawRtasrResult.getData(), RTASRRawData.class);
                                        String r = rtasrRawData.getRole();
                                        if (r != null) {
                                             LogUtil.debug(TAG, "role:" + r);
                                             try {
                                                  role = Integer.parseInt(r);
                                             } catch (NumberFormatException e) {
                                                  LogUtil.error(TAG, "Error parsing role: " + e.getMessage());
                                             }
                                        }
                                   }
                              } catch (Exception e) {
                                   LogUtil.error(TAG, "Error parsing JSON: " + e.getMessage());
                              }
                         }
                         // Example: roles 1, 0, 2, 0 come out as 1, 1, 2, 2; a 0 before any
                         // nonzero role stays 0.
                         if (role == 0 || role == lastRoleValue) {
                              role = lastRoleValue;
                         } else {
                              lastRoleValue = role;
                         }
                         LogUtil.debug(TAG, "data status:" + result.getStatus());
                         LogUtil.debug(TAG, "src:" + result.getTransResult().getSrc());
                         LogUtil.debug(TAG, "dst:" + dst);
                         LogUtil.debug(TAG, "transstatus:" + result.getTransResult().getStatus());
                         LogUtil.debug(TAG, "sid:" + sid);
                         LogUtil.debug(TAG, "tag:" + usrTag);
                         LogUtil.debug(TAG, "-----------------------------------");
                         int dataState = result.getStatus();
                         int transState = result.getTransResult().getStatus();
                         RTASRData rtasrData = new RTASRData((String) usrTag, sid, dataState, language, data, transState, tranLanguage, dst);
                         rtasrData.setRole(role);
                         // A dataState 0 result, with translation off or transState 0, starts a
                         // new id; dataState 1 and 2 reuse the current id or create one, and
                         // dataState 2 then clears it. Example: states 1, 1, 2, 1 give ids A, A,
                         // A, B.
                         if (dataState == 0 && (!isTran || transState == 0)) {
                              lastPid = UUID.randomUUID().toString();
                              rtasrData.setPid(lastPid);
                         }
                         if (dataState == 1) {
                              if (lastPid == null) {
                                   lastPid = UUID.randomUUID().toString();
                              }
                              rtasrData.setPid(lastPid);
                         }
                         if (dataState == 2) {
                              if (lastPid == null) {
                                   lastPid = UUID.randomUUID().toString();
                              }
                              rtasrData.setPid(lastPid);
                              lastPid = null;
                              lastRtasrData = rtasrData;
                         }
                         // A transState 2 result takes the pid of the last dataState 2 result,
                         // overriding any id set above, so the translation is tied to that text.
                         if (transState == 2 && lastRtasrData != null) {
                              rtasrData.setPid(lastRtasrData.getPid());
                         }
                         notifyRTASRData(rtasrData);
                         // A second translation through mtModel runs only when neither language is
                         // cn, zh-Hant or zh-TW and at least one of them is cn_cantonese; every
                         // other pair returns here.
                         if ("cn".equals(language) || "cn".equals(tranLanguage) || "zh-Hant".equals(language) || "zh-Hant".equals(tranLanguage) || "zh-TW".equals(language) || "zh-TW".equals(tranLanguage) || (!"cn_cantonese".equals(language) && !"cn_cantonese".equals(tranLanguage))) {
                              return;
                         }
                         // Only a dataState 2 result with text left after stripping leading
                         // punctuation and spaces is sent; the reply is delivered on the same
                         // object, same pid, changed to dataState 0 and tranState 2.
                         if (rtasrData.getDataState() == 2) {
                              String pureData = StringUtil.removeLeadingPunctuationAndSpaces(rtasrData.getData());
                              if (!StringUtil.isNullOrEmpty(pureData)) {
                                   mtModel.translate(tag, language, tranLanguage, pureData, translateResult -> {
                                        if(translateResult != null){
                                             rtasrData.setDataState(0);
                                             rtasrData.setTranState(2);
                                             rtasrData.setTransData(translateResult.getOutText());
                                             notifyRTASRData(rtasrData);
                                        }
                                   });
                              }
                         }
                    }

                    @Override
                    public void onError(RTASR.RtAsrError error, Object usrTag) {
                         LogUtil.debug(TAG, "errorcode:" + error.getCode());
                         LogUtil.debug(TAG, "errortag:" + (String) usrTag);
                         isASRRunning = false;
                    }

                    @Override
                    public void onBeginOfSpeech() {

                    }

                    @Override
                    public void onEndOfSpeech() {

                    }
               });
               String recognizedLanguage = language;

               if ("zh-Hant".equals(language) || "zh-TW".equals(language)) {
                    recognizedLanguage = "cn";
               }
               rtasr.lang(recognizedLanguage);
               rtasr.transType("normal");
               rtasr.vadMdn(2);
               // Role type 2 when voice separation is on, else 0; the flag is read when this task
               // runs, so setVoiceSeparationEnable must be called before startRTASR to apply.
               rtasr.roleType(isEnableVoiceSeparation ? 2 : 0);
               // Translation settings are applied only when isTran is true; the target goes
               // through the same cn mapping as the source.
               if (isTran) {
                    rtasr.transStrategy(2);
                    String recognizedTranLanguage = tranLanguage;
                    if ("zh-Hant".equals(tranLanguage) || "zh-TW".equals(tranLanguage)) {
                         recognizedTranLanguage = "cn";
                    }
                    rtasr.targetLang(recognizedTranLanguage);
               }
               LogUtil.info(TAG, "lang = " + language + " tranLanguage = " + tranLanguage + " isEnableVoiceSeparation = " + isEnableVoiceSeparation);
               int ret = rtasr.start(tag);
               LogUtil.debug(TAG, "mRTASR.start ret:" + ret);
               // Timing and audio capture begin only once the engine has started; on failure the
               // running flag is cleared so a later start can retry, and the return code goes to
               // errorListener.
               if (ret == 0) {
                    startTime = System.currentTimeMillis();
                    startRecordingDurationTask();
                    if (!isUseExternalAudioData) {
                         startAudioService();
                    } else {
                         // With external audio no service reports a recording state, so the PCM
                         // file is opened directly.
                         initPcmOutputStream();
                    }
               } else {
                    isASRRunning = false;
                    notifyError(new ErrorMsg(TAG, 1, "run error:" + ret));
               }
          });

     }

     /**
      * The service is both started and bound; if it is already bound from an earlier session,
      * recording starts at once, otherwise onServiceConnected starts it.
      */
     private void startAudioService() {
          Intent intent = new Intent(appContext, AudioRecordService.class);
          appContext.startService(intent);
          appContext.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
          if (isAudioServiceBound && audioRecordService != null) {
               audioRecordService.startRecording();
          }
     }

     @Override
     public void stopRTASR() {
          // After onClean shuts the executor down, calls return silently instead of being
          // rejected.
          if (executorService == null || executorService.isShutdown()) {
               return;
          }
          executorService.execute(() -> {
               // 重置录音时长
               recordDuration = 0;
               stopRecordingDurationTask();
               notifyRecordDuration();
               // Without a bound service, as with external audio, the PCM file is closed here.
               if (isAudioServiceBound && audioRecordService != null) {
                    audioRecordService.stopRecording();
               } else {
                    closePcmOutputStream();
               }
               // Cleared before rtasr.stop, so service audio stops going to the engine.
               isASRRunning = false;
               if (rtasr != null) {
                    rtasr.stop();
               }
          });
     }

     @Override
     public void pauseRecord() {
          // Stops the timer but leaves the engine and service running; audio is dropped by the
          // isPause checks.
          isPause = true;
          stopRecordingDurationTask();
     }

     @Override
     public void resumeRecord() {
          isPause = false;
          // Resetting startTime keeps the paused time out of the next tick. Example: resumed 5 s
          // after pausing, the first tick adds about 0 ms, not 5000.
          startTime = System.currentTimeMillis();
          if (isASRRunning) {
               startRecordingDurationTask();
          } else {
               // A session ended by a stop or engine error is restarted with the last settings.
               startRTASR(tempTag, tempLanguage, tempTranLanguage, tempIsTran);
          }
     }

     @Override
     public void enableTTS(boolean enable) {

     }

     @Override
     public void setRTASRListener(IDataCallback<RTASRData> asrTextListener) {
          this.asrTextListener = asrTextListener;
     }

     @Override
     public void setDbChangeListener(IDataCallback<Double> dbChangeListener) {
          this.dbChangeListener = dbChangeListener;
     }

     @Override
     public boolean isPause() {
          return isPause;
     }

     @Override
     public boolean isAST() {
          return false;
     }

     @Override
     public void isAutoPlayTTS(boolean isAutoPlayTTS) {

     }

     @Override
     public boolean isRTASRRunning() {
          return isASRRunning;
     }

     @Override
     public boolean isRecording() {
          // True only while bound to the service and it reports recording.
          return isAudioServiceBound && audioRecordService != null && audioRecordService.isRecording();
     }

     @Override
     public long getRecordDuration() {
          // Returns lastRecordDuration so the value is still available after stopRTASR has zeroed
          // recordDuration.
          return lastRecordDuration;
     }

     @Override
     public void setRecordDurationListener(IDataCallback<Long> recordDurationListener) {
          this.recordDurationListener = recordDurationListener;
     }

     @Override
     public void setPcmFilePath(String filePath) {
          this.tempPcmFilePath = filePath;
     }

     @Override
     public void getAudioFile(IDataCallback<String> getAudioFileCallback) {
          // Queued on the executor, so it runs after a pending start or stop.
          executorService.execute(() -> {
               // Closing first stops further writes into the file during conversion.
               closePcmOutputStream();
               String pcmFilePath = tempPcmFilePath;
               String pcmPath = ContextUtil.getAppContext().getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";
               File aacFile = new File(pcmPath);
               // Creates the records directory on first use; the mkdirs result is only logged.
               if (!aacFile.exists()) {
                    LogUtil.debug(TAG, "mkdirs result " + aacFile.getParentFile().mkdirs());
               }
               int sampleRate = 16000;
               // Converts with 16000 as the sample rate; on success the PCM file is deleted and
               // the AAC path passed to the callback, otherwise the callback gets null and the PCM
               // file stays.
               boolean result = PcmToAacUtil.convertAudioFiles(pcmFilePath, pcmPath, sampleRate, 1);
               if (result) {
                    File pcmFile = new File(pcmFilePath);
                    if (pcmFile.exists()) {
                         pcmFile.delete();
                    }
                    getAudioFileCallback.onResult(pcmPath);
                    return;
               }
               getAudioFileCallback.onResult(null);
          });
     }

     @Override
     public void setUseExternalAudioData(boolean isUseExternalAudioData) {
          this.isUseExternalAudioData = isUseExternalAudioData;
     }

     @Override
     public void setVoiceSeparationEnable(boolean isEnable) {
          this.isEnableVoiceSeparation = isEnable;
     }

     @Override
     public void writeAudioData(byte[] data) {
          // External chunks are written to the PCM file even before the engine exists, as long as
          // the stream is open and recording is not paused.
          if (isUseExternalAudioData && !isPause && data != null && data.length > 0) {
               if (rtasr != null) {
                    rtasr.write(data);
               }
               writePcmData(data, 0, data.length);
          }
     }

     private void notifyRTASRData(RTASRData data) {
          if (data != null) {
               LogUtil.debug(TAG, "notifyRTASRData " + data);
               if (asrTextListener != null) {
                    asrTextListener.onResult(data);
               }
          }
     }

     private void startRecordingDurationTask() {
          // Any previous timer is shut down first so only one ticks; the first tick runs at once,
          // then one second after each tick ends.
          if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
               scheduledExecutorService.shutdown();
          }
          scheduledExecutorService = Executors.newScheduledThreadPool(1);
          scheduledExecutorService.scheduleWithFixedDelay(() -> {
               long curTime = System.currentTimeMillis();
               // Both fields get the new total. Example: startTime 1000, tick at 2005,
               // recordDuration 3000 becomes 4005 and startTime becomes 2005.
               lastRecordDuration = recordDuration += (curTime - startTime);
               startTime = curTime;
               notifyRecordDuration();
          }, 0, 1, TimeUnit.SECONDS);
     }

     private void notifyRecordDuration() {
          if (recordDurationListener != null) {
               recordDurationListener.onResult(recordDuration);
          }
     }

     private void stopRecordingDurationTask() {
          // shutdown lets a running tick finish but prevents later ones.
          if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
               scheduledExecutorService.shutdown();
          }
     }

     private void initPcmOutputStream() {
          File pcmFile = new File(tempPcmFilePath);
          // A stream still open means the session was restarted without a stop, so the file is
          // appended to instead of overwritten.
          boolean append = tempPcmOutputStream != null;
          // Closing before reopening keeps only one stream open on the file.
          closePcmOutputStream();
          try {
               tempPcmOutputStream = new FileOutputStream(pcmFile, append);
               LogUtil.debug(TAG, "initPcmOutputStream");
          } catch (IOException e) {
               LogUtil.error(TAG, "initPcmOutputStream error " + e.getMessage());
          }
     }

     private void closePcmOutputStream() {
          // A no-op when nothing is open, so stop paths and state callbacks can call it
          // repeatedly.
          if (tempPcmOutputStream == null) {
               return;
          }
          try {
               tempPcmOutputStream.close();
               // If close throws, the field keeps the old stream, so the next initPcmOutputStream
               // opens in append mode.
               tempPcmOutputStream = null;
               LogUtil.debug(TAG, "closePcmOutputStream");
          } catch (IOException e) {
               LogUtil.debug(TAG, "closePcmOutputStream error " + e.getMessage());
          }
     }

     private void writePcmData(byte[] audioData, int offsetInBytes, int sizeInBytes) {
          // Reads the field once so a concurrent close that nulls it between the check and the
          // write cannot cause a NullPointerException; a write to a just-closed stream fails and
          // is logged.
          OutputStream outputStream = tempPcmOutputStream;
          if (outputStream == null) {
               return;
          }
          try {
               outputStream.write(audioData, offsetInBytes, sizeInBytes);
          } catch (IOException e) {
               LogUtil.error(TAG, "writePcmData error " + e.getMessage());
          }
     }

     private void notifyError(ErrorMsg errorMsg) {
          // Null messages and a missing listener are both ignored.
          if (errorListener != null) {
               if (errorMsg != null) {
                    errorListener.onResult(errorMsg);
               }
          }
     }
}
