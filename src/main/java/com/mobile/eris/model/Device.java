/*
 * Holds the stream, encoder and audio numbers a live session reads, plus an api key and node
 * values. The class is mostly plain properties, but a few methods derive values. The three
 * fallback getters substitute a default for an unset Integer. The URL builders prefix a stream
 * name with a value read from the session settings. getStreamCredentials builds a query from the
 * stream name and apiKey, and applyLowProfile copies the reduced maximum bitrate into the video
 * and stream bitrates. The int fields start at zero and the booleans at false, except
 * defaultBeauty, which starts true.
 */
package com.mobile.eris.model;

import java.io.Serializable;

/**
 * The camera, encoder and audio settings that a live stream is published and played with: sizes, bitrates,
 * frame rates and the chosen quality ("low", "normal", "high" or "custom").
 */
public class Device extends BaseModel implements Serializable {
    /**
     * applyCustomMode stores its argument here as is, with no check against the known quality
     * names.
     */
    String quality;
    /**
     * Has a getter but no setter here; buildSignature takes its key as a parameter and does not
     * read this field.
     */
    String streamKey;
    int width;
    int height;
    int maxHeight;
    int qualityHeight;
    int bitrate;
    int resolutionWidth;
    int resolutionHeight;
    int outputWidth;
    int outputHeight;
    int streamWidth;
    int streamHeight;
    /**
     * streamBitrate has no setter; applyLowProfile is the only method here that writes it.
     */
    int streamBitrate;
    /**
     * The four conference fields have getters only, so no method of this class assigns them.
     */
    int conferenceWidth;
    int conferenceBitrate;
    int conferenceOutputWidth;
    int conferenceOutputHeight;
    int previewWidth;
    int previewHeight;
    int maxPreviewSize;
    int minPreviewSize;
    /**
     * Written both by setVideoBitrate and by applyLowProfile, so whichever runs last wins.
     */
    int videoBitrate;
    int audioBitrate;
    int frameRate;
    /**
     * frameInterval through echoGain have getters but no setters in this class, so each reads zero
     * unless something other than these methods assigns it.
     */
    int frameInterval;
    int fps;
    int shortSide;
    int videoWidth;
    int videoHeight;
    int minBitrate;
    int startBitrate;
    int maxBitrate;
    int reducedMinBitrate;
    /**
     * reducedMaxBitrate is the only one of this pair that is read, by applyLowProfile; its default
     * zero makes that method do nothing.
     */
    int reducedMaxBitrate;
    int channelCount;
    int sampleRate;
    int baseVolume;
    int gain;
    int echoGain;
    /**
     * These three are boxed so that null can mean unset; the one-argument getters below return
     * their fallback in that case.
     */
    Integer videoProfile;
    Integer keyFrameInterval;
    Integer audioSampleRate;
    boolean hevcEnabled;
    boolean hardwareDecoderEnabled;
    /**
     * Decides whether getStreamCredentials, and with it buildSignature, returns a query string or
     * null.
     */
    String apiKey;
    String nodeId;
    String nodeAddress;
    int cameraMode;
    int encodeMode;
    int previewFrameRate;
    /**
     * Both floats default to 0.0f and have getters only.
     */
    float cropRatio;
    float defaultCropLevel;
    boolean hardwareEncodingEnabled;

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getStreamKey() {
        return streamKey;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setQualityHeight(int qualityHeight) {
        this.qualityHeight = qualityHeight;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getResolutionWidth() {
        return resolutionWidth;
    }

    public void setResolutionWidth(int resolutionWidth) {
        this.resolutionWidth = resolutionWidth;
    }

    public int getResolutionHeight() {
        return resolutionHeight;
    }

    public void setResolutionHeight(int resolutionHeight) {
        this.resolutionHeight = resolutionHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public int getStreamWidth() {
        return streamWidth;
    }

    public void setStreamWidth(int streamWidth) {
        this.streamWidth = streamWidth;
    }

    public int getStreamHeight() {
        return streamHeight;
    }

    public int getStreamBitrate() {
        return streamBitrate;
    }

    public int getConferenceWidth() {
        return conferenceWidth;
    }

    public int getConferenceBitrate() {
        return conferenceBitrate;
    }

    public int getConferenceOutputWidth() {
        return conferenceOutputWidth;
    }

    public int getConferenceOutputHeight() {
        return conferenceOutputHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getMaxPreviewSize() {
        return maxPreviewSize;
    }

    public void setMaxPreviewSize(int maxPreviewSize) {
        this.maxPreviewSize = maxPreviewSize;
    }

    public int getMinPreviewSize() {
        return minPreviewSize;
    }

    public void setMinPreviewSize(int minPreviewSize) {
        this.minPreviewSize = minPreviewSize;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getFrameInterval() {
        return frameInterval;
    }

    public int getFps() {
        return fps;
    }

    public int getShortSide() {
        return shortSide;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getMinBitrate() {
        return minBitrate;
    }

    public int getStartBitrate() {
        return startBitrate;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public int getReducedMinBitrate() {
        return reducedMinBitrate;
    }

    public int getReducedMaxBitrate() {
        return reducedMaxBitrate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBaseVolume() {
        return baseVolume;
    }

    public int getGain() {
        return gain;
    }

    public int getEchoGain() {
        return echoGain;
    }

    public void setVideoProfile(Integer videoProfile) {
        this.videoProfile = videoProfile;
    }

    public void setKeyFrameInterval(Integer keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public void setAudioSampleRate(Integer audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public boolean isHevcEnabled() {
        return hevcEnabled;
    }

    public boolean isHardwareDecoderEnabled() {
        return hardwareDecoderEnabled;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeAddress() {
        return nodeAddress;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public int getEncodeMode() {
        return encodeMode;
    }

    public int getPreviewFrameRate() {
        return previewFrameRate;
    }

    public float getCropRatio() {
        return cropRatio;
    }

    public float getDefaultCropLevel() {
        return defaultCropLevel;
    }

    /** The server's default for the live beauty filter (on unless the user switched it off: FACE_FILTER_DEFAULT_BEAUTY). */
    boolean defaultBeauty = true;

    public boolean isDefaultBeauty() {
        return defaultBeauty;
    }

    public boolean isHardwareEncodingEnabled() {
        return hardwareEncodingEnabled;
    }

    /**
     * Example: with videoProfile never set, getVideoProfile(2) returns 2; after setVideoProfile(5)
     * it returns 5 whatever the fallback. A null fallback gives null while the field is unset.
     */
    public Integer getVideoProfile(Integer fallback) {
        return videoProfile != null ? videoProfile : fallback;
    }

    public Integer getKeyFrameInterval(Integer fallback) {
        return keyFrameInterval != null ? keyFrameInterval : fallback;
    }

    public Integer getAudioSampleRate(Integer fallback) {
        return audioSampleRate != null ? audioSampleRate : fallback;
    }

    /**
     * Only the quality name changes; no size or bitrate field is adjusted, so they all keep their
     * previous values.
     */
    public void applyCustomMode(String mode) {
        this.quality = mode;
    }

    /**
     * Unlike the overload with a fallback, this returns null when the interval is unset, so a
     * caller that unboxes the result needs a null check first.
     */
    public Integer getKeyFrameInterval() {
        return keyFrameInterval;
    }

    // ---- live stream addresses: a stream name is published to and played from the live stream address
    // of the server's settings (liveStreamUrl, read at login into the settings' language) ----
    boolean streamingEnabled;

    /**
     * Reads the shared session settings on every call, so later changes there affect every address
     * built after them; a null DEFAULT or null settings throws NullPointerException.
     */
    static String streamServer() { return app.base2.SessionState.DEFAULT.settings.getLanguage(); }
    /**
     * Plain concatenation with no separator: a prefix "base/" and stream "abc" give "base/abc".
     * The instance and static forms produce the same string.
     */
    public String getStreamPath(String streamName) { return streamServer() + streamName; }
    public static String buildPlaybackUrl(String streamName) { return streamServer() + streamName; }
    /**
     * Inserts "conference_" between the prefix and the name, so "base/" and "abc" give
     * "base/conference_abc".
     */
    public static String buildConferenceUrl(String streamName) { return streamServer() + "conference_" + streamName; }
    /** The query a player sends with a stream (null without an api key). */
    public String getStreamCredentials(String streamName) { return apiKey == null ? null : "stream=" + streamName + "&key=" + apiKey; }
    /** A stream's signature: its credentials (a guest sends its own to the host on a slot change, 409). */
    public String buildSignature(String streamKey) { return getStreamCredentials(streamKey); }
    /** Whether the RTMP (live source) path is used for every stream, not only for RTMP broadcasts. */
    public boolean isStreamingEnabled() { return streamingEnabled; }
    /** The reduced bitrates of a weak connection. */
    public void applyLowProfile() { if (reducedMaxBitrate > 0) { videoBitrate = reducedMaxBitrate; streamBitrate = reducedMaxBitrate; } }
}
