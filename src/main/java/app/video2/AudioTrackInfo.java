package app.video2;

/** A local WebRTC track (the publishing VideoCallSession) as ConferenceRegistry hands it out. */
public interface AudioTrackInfo {
}
