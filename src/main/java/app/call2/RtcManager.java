/*
 * Owns the process-wide WebRTC setup: one PeerConnectionFactory built with a shared EGL context,
 * encoder and decoder factories, and a Java audio device module configured from the device
 * settings. getInstance creates it lazily on first use. Each connection it creates is recorded
 * with the current generation. disposeConnections can then dispose every connection up to a given
 * generation, while removeConnection only forgets one; both work on the list under lock.
 * applyAudioLevel rate-limits per-player stats checks while a call or conference is active.
 */
package app.call2;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.broadcast.conference.ConferenceManager;
import app.conference.ConferenceRegistry;
import app.player.PlayerSession;
import app.player.PlayerSession;
import app.util.CrashReporter;
import app.video2.AudioTrackInfo;
import app.video2.CodecAwareEncoderFactory;
import app.video2.VideoCallSession;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.Device;

import android.media.AudioAttributes;
import android.os.Handler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.webrtc.DefaultBlacklistedVideoDecoderFactory;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.audio.JavaAudioDeviceModule;

public final class RtcManager {
    public static RtcManager instance;
    public final ArrayList connections;
    public final EglBase.Context eglContext;
    /**
     * Timestamps for applyAudioLevel's two 100 ms throttles, one for each branch.
     */
    public long lastBlockCheck;
    public long lastEchoCheck;
    /**
     * ICE server list handed to every new peer connection; the constructor leaves it empty.
     */
    public final ArrayList listeners;
    /**
     * Stamped into each PeerEntry when it is created; disposeConnections compares against these
     * stamps.
     */
    public int generation;
    public final JavaAudioDeviceModule audioModule;
    public final CodecAwareEncoderFactory encoderFactory;
    public final DefaultBlacklistedVideoDecoderFactory decoderFactory;
    public final Object lock;
    public PeerConnectionFactory factory;
    public Handler handler;
    public SwipeMove callbackHolder;
    
    public RtcManager() {
        lastEchoCheck = System.currentTimeMillis();
        lastBlockCheck = System.currentTimeMillis();
        connections = new ArrayList<PeerEntry>();
        lock = new Object();
        listeners = new ArrayList<PeerConnection.IceServer>();
        final BaseActivity topActivity = ActivityStack.getTopActivity();
        final Device device = SessionState.DEFAULT.settings.getDevice();
        // Initialisation has to happen before the factory is built below; the top activity serves
        // as its context.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(topActivity).createInitializationOptions());
        // A new instance always has a null callbackHolder here, so a SwipeMove pointing back at
        // this manager is always created.
        if (this.callbackHolder == null) {
            final SwipeMove callbackHolder = new SwipeMove();
            callbackHolder.tile = this;
            this.callbackHolder = callbackHolder;
        }
        final AudioAttributes.Builder builder = new AudioAttributes.Builder();
        builder.setLegacyStreamType(3);
        final AudioAttributes build = builder.build();
        this.eglContext = EglBase.create().getEglBaseContext();
        this.encoderFactory = new CodecAwareEncoderFactory(this.eglContext, false);
        final SwipeMove callbackHolder2 = this.callbackHolder;
        callbackHolder2.firstIndex = 0;
        callbackHolder2.state = null;
        // Sample rate and stereo input and output follow the device settings; stereo is used only
        // when the channel count is exactly 2.
        this.audioModule = JavaAudioDeviceModule.builder(topActivity).setSampleRate(device.getSampleRate()).setUseStereoInput(device.getChannelCount() == 2).setUseStereoOutput(device.getChannelCount() == 2).setAudioSource(0).setAudioAttributes(build).createAudioDeviceModule();
        this.decoderFactory = new DefaultBlacklistedVideoDecoderFactory(this.eglContext, device.isHardwareDecoderEnabled());
        final PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // The factory uses the decoder, encoder and audio module built above, so those must exist
        // first.
        this.factory = PeerConnectionFactory.builder().setOptions(options).setVideoDecoderFactory(this.decoderFactory).setVideoEncoderFactory(this.encoderFactory).setAudioDeviceModule(this.audioModule).createPeerConnectionFactory();
        // The bundled WebRTC build must expose JavaAudioDeviceModule.getAudioRecord()
        try {
            boolean found = false;
            // Looks for the method by name among the declared methods. createConnection calls
            // getAudioRecord, so when it is missing the user is warned through the top activity.
            // By then the factory has already been built.
            for (final Method method : JavaAudioDeviceModule.class.getDeclaredMethods()) {
                if (method.getName().equals("getAudioRecord")) {
                    found = true;
                }
            }
            if (!found) {
                ActivityStack.getTopActivity().showMsg("Wrong RTC VERSION!");
                return;
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
    
    public static RtcManager getInstance() {
        if (RtcManager.instance == null) {
            RtcManager.instance = new RtcManager();
        }
        return RtcManager.instance;
    }
    
    /**
     * n == -1 selects the echo branch, which only updates its timestamp; any other value checks
     * stats for each unmuted player session. Each branch runs at most once per 100 ms: a call 80
     * ms after that branch last ran returns early, while one 150 ms after proceeds.
     */
    public final void applyAudioLevel(final long n) {
        try {
            VideoCallSession call = ConferenceRegistry.getInstance().getActiveCall();
            // Runs only while the active call has a connection holder that is connected, or while
            // a conference is enabled.
            if (call != null && call.connectionHolder != null && (call.connectionHolder.isConnected() || isConferenceEnabled())) {
                if (n == -1L) {
                    if (System.currentTimeMillis() - this.lastEchoCheck <= 100L) {
                        return;
                    }
                    this.lastEchoCheck = System.currentTimeMillis();
                }
                else {
                    if (System.currentTimeMillis() - this.lastBlockCheck <= 100L) {
                        return;
                    }
                    for (final PlayerSession track : (Collection<PlayerSession>)ConferenceRegistry.getInstance().sessions.values()) {
                        final PlayerSession playerSession = track;
                        if (!playerSession.muted) {
                            playerSession.checkStats();
                        }
                    }
                    this.lastBlockCheck = System.currentTimeMillis();
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, false);
        }
    }
    
    /**
     * A peer connection of the shared factory, registered with the current generation.
     */
    public final PeerConnection createConnection(final PeerObserver peerObserver) {
        // Disables initial echo on the audio record before each connection is made; this relies on
        // getAudioRecord, which the constructor checks for.
        this.audioModule.getAudioRecord().setInitialEchoDisabled(true);
        final PeerConnection peerConnection = this.factory.createPeerConnection(this.listeners, peerObserver);
        final PeerEntry peerEntry = new PeerEntry();
        peerEntry.connection = peerConnection;
        peerEntry.epoch = this.generation;
        // Only adding to the list is locked; the connection itself is created outside the lock.
        synchronized (this.lock) {
            this.connections.add(peerEntry);
            return peerConnection;
        }
    }
    
    /**
     * Disposes and removes every entry whose generation is at or below n. With entries of
     * generations 1, 2 and 3, n = 2 handles the first two and keeps the third. Entries already
     * disposed are only removed.
     */
    public final void disposeConnections(final int n) {
        try {
            synchronized (this.lock) {
                final ArrayList list = this.connections;
                if (list != null && !list.isEmpty()) {
                    final Iterator iterator = this.connections.iterator();
                    while (iterator.hasNext()) {
                        final PeerEntry peerEntry = (PeerEntry)iterator.next();
                        if (n >= peerEntry.epoch) {
                            if (!peerEntry.connection.isDisposed()) {
                                peerEntry.connection.disposeSecurely();
                            }
                            iterator.remove();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
    
    public final void configureConnection(final PeerConnection peerConnection) {
        // The bitrate mode depends on whether a call is active and the live screen runs a
        // conference.
        this.encoderFactory.applyBitrate(peerConnection, ConferenceRegistry.getInstance().getActiveCall() != null && isConferenceEnabled());
    }

    /** Whether the live screen (the registry's host) runs a multi-seat conference. */
    public static boolean isConferenceEnabled() {
        LiveVideoBroadcastActivity host = ConferenceRegistry.getInstance().host;
        return host != null && host.broadcastController != null
                && host.broadcastController.getConferenceManager().conferenceEnabled;
    }
    
    /**
     * Removes every entry holding this connection without disposing it.
     */
    public final void removeConnection(final PeerConnection peerConnection) {
        try {
            synchronized (this.lock) {
                final ArrayList list = this.connections;
                if (list != null && !list.isEmpty()) {
                    final Iterator iterator = this.connections.iterator();
                    while (iterator.hasNext()) {
                        if (peerConnection.equals(((PeerEntry)iterator.next()).connection)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
