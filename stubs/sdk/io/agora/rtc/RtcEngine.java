// Stand-in for the Agora RTC SDK 3.x engine (io.agora.rtc:full-sdk; its native media library cannot load on the JVM).
// Compiled before the AAR's classes, it takes the place of the SDK's RtcEngine; the SDK's handler, constant and video classes
// are used as they are. One engine per process (as the SDK's create gives): joining and leaving a channel, mute, speaker,
// camera and render views are plain state, and the event handler is called on the main looper like the SDK's callbacks.
// Engines in the same channel of this process see each other join (onUserJoined) and leave (onUserOffline), as the
// media server tells the SDK; another party's engine is made with the public constructor (the SDK's class has one too).
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static RtcEngine instance;
    /** The engines in each channel. */
    private static final java.util.Map<String, java.util.List<RtcEngine>> channels = new java.util.HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IRtcEngineEventHandler eventHandler;
    private String appId;
    private int channelProfile;
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean videoEnabled;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean speakerphone;
    private boolean defaultSpeakerphone;
    private boolean frontCamera = true;
    private boolean previewing;
    private int volumeIntervalMs;
    private VideoEncoderConfiguration videoConfig;
    private VideoCanvas localCanvas;
    private VideoCanvas remoteCanvas;

    public RtcEngine() {
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("context and appId are required");
        }
        if (instance == null) {
            instance = new RtcEngine();
        }
        instance.appId = appId;
        instance.eventHandler = handler;
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.eventHandler = null;
            instance.leaveHub();
            instance.channel = null;
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2; // ERR_INVALID_ARGUMENT
        }
        if (channel != null) {
            return -17; // ERR_JOIN_CHANNEL_REJECTED: already in a channel
        }
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : (int) (SystemClock.uptimeMillis() & 0x7fffffff);
        joinedAt = SystemClock.elapsedRealtime();
        final IRtcEngineEventHandler h = eventHandler;
        final int joinedUid = uid;
        post(new Runnable() {
            @Override
            public void run() {
                if (h != null) {
                    h.onJoinChannelSuccess(channelName, joinedUid, 0);
                }
            }
        });
        synchronized (channels) {
            java.util.List<RtcEngine> in = channels.get(channelName);
            if (in == null) {
                channels.put(channelName, in = new java.util.ArrayList<>());
            }
            for (RtcEngine other : in) {
                other.userJoined(joinedUid);
                userJoined(other.uid);
            }
            in.add(this);
        }
        return 0;
    }

    private void userJoined(final int remoteUid) {
        post(new Runnable() {
            @Override
            public void run() {
                if (eventHandler != null) {
                    eventHandler.onUserJoined(remoteUid, 0);
                }
            }
        });
    }

    /** Leaves the channel's list; the others are told this user quit. */
    private void leaveHub() {
        synchronized (channels) {
            java.util.List<RtcEngine> in = channel == null ? null : channels.get(channel);
            if (in == null || !in.remove(this)) {
                return;
            }
            if (in.isEmpty()) {
                channels.remove(channel);
            }
            for (final RtcEngine other : in) {
                final int leftUid = uid;
                other.post(new Runnable() {
                    @Override
                    public void run() {
                        if (other.eventHandler != null) {
                            other.eventHandler.onUserOffline(leftUid, Constants.USER_OFFLINE_QUIT);
                        }
                    }
                });
            }
        }
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        stats.users = 1;
        leaveHub();
        channel = null;
        previewing = false;
        final IRtcEngineEventHandler h = eventHandler;
        post(new Runnable() {
            @Override
            public void run() {
                if (h != null) {
                    h.onLeaveChannel(stats);
                }
            }
        });
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeIntervalMs = interval;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        videoMuted = muted;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean speaker) {
        defaultSpeakerphone = speaker;
        speakerphone = speaker;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        videoConfig = config;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvas = canvas;
        return 0;
    }

    public int startPreview() {
        if (!videoEnabled) {
            return -1;
        }
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public int switchCamera() {
        if (!videoEnabled) {
            return -1;
        }
        frontCamera = !frontCamera;
        return 0;
    }
}
