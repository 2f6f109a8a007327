/*
 * Video encoder factory that narrows the WebRTC supported-codec list to the configured codec
 * names. It also applies device bitrate limits, scaled by the preferred codec's score, to a peer
 * connection. Resolution alignment is chosen once at construction from the preferred codec.
 * getConfiguredCodecs drives both the filtering and its order.
 */
package app.video2;

import app.call2.CodecConfig;
import app.util.CrashReporter;

import com.mobile.eris.model.Device;

import java.util.ArrayList;

import app.base2.SessionState;

import org.webrtc.DefaultAlignedVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.ResolutionAdjustment;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoCodecMimeType;

public final class CodecAwareEncoderFactory extends DefaultAlignedVideoEncoderFactory {
  public final boolean keyFrameIntervalEnabled;

  public CodecAwareEncoderFactory(EglBase.Context eglContext, boolean keyFrameIntervalEnabled) {
	super(
		eglContext,
		/* enableIntelVp8Encoder= */ true,
		/* enableH264HighProfile= */ true,
		"H264".equals(CodecConfig.getPreferredCodec()) || "VP8".equals(CodecConfig.getPreferredCodec()) || "H265".equals(CodecConfig.getPreferredCodec())
			? ResolutionAdjustment.MULTIPLE_OF_16 : ResolutionAdjustment.MULTIPLE_OF_4
	);
	this.keyFrameIntervalEnabled = keyFrameIntervalEnabled;
  }

  /**
   * Maps configured names to codec types in configured order, skipping unknown names and keeping
   * duplicates. It returns null rather than an empty list when no names are configured, which
   * getSupportedCodecs treats as no filter.
   */
  public static ArrayList getConfiguredCodecs() {
	ArrayList list = null;
	int size = CodecConfig.codecNames.size();
	if (size > 0) {
	  list = new ArrayList<>();
	  for (String str : (ArrayList<String>) CodecConfig.codecNames) {
		if (str.equals(VideoCodecMimeType.VP9.name())) {
		  list.add(VideoCodecMimeType.VP9);
		} else if (str.equals(VideoCodecMimeType.VP8.name())) {
		  list.add(VideoCodecMimeType.VP8);
		} else if (str.equals(VideoCodecMimeType.AV1.name())) {
		  list.add(VideoCodecMimeType.AV1);
		} else if (str.equals(VideoCodecMimeType.H265.name())) {
		  list.add(VideoCodecMimeType.H265);
		} else if (str.equals(VideoCodecMimeType.H264.name())) {
		  list.add(VideoCodecMimeType.H264);
		}
	  }
	}
	return list;
  }

  public final void applyBitrate(PeerConnection peerConnection, boolean reducedBitrate) {
	Device device = SessionState.DEFAULT.settings.getDevice();
	int minBitrate = device.getMinBitrate();
	int startBitrate = device.getStartBitrate();
	int maxBitrate = device.getMaxBitrate();
	if (reducedBitrate) {
	  if (device.getReducedMinBitrate() > 0) {
		minBitrate = device.getReducedMinBitrate();
	  } else {
		minBitrate /= 2;
	  }

	  if (device.getReducedMaxBitrate() > 0) {
		maxBitrate = device.getReducedMaxBitrate();
	  } else {
		maxBitrate /= 2;
	  }

	  // Example without reduced values: a min of 300 and a max of 1500 halve to 150 and 750, so
	  // start is 150 + 600 / 2 = 450. Odd values truncate, so 301 becomes 150.
	  startBitrate = minBitrate + (maxBitrate - minBitrate) / 2;
	}

	// The preferred codec's score scales all three rates; a score of 0.8 turns 150/450/750 into
	// 120/360/600.
	float scale = (Float) CodecConfig.codecScores.get(CodecConfig.getPreferredCodec());
	int minRate = Math.round(minBitrate * scale);
	int startRate = Math.round(startBitrate * scale);
	int maxRate = Math.round(maxBitrate * scale);
	peerConnection.setBitrate(minRate, startRate, maxRate);
	if (!this.keyFrameIntervalEnabled) {
	  setKeyFrameIntervalSec(SessionState.DEFAULT.settings.getDevice().getKeyFrameInterval());
	}
  }

  @Override
  public final VideoCodecInfo[] getSupportedCodecs() {
	VideoCodecInfo[] supportedCodecs = super.getSupportedCodecs();
	try {
	  ArrayList configuredCodecs = getConfiguredCodecs();
	  // Output follows the configured order, and a configured codec the base factory lacks is
	  // dropped. A non-empty config with no matches therefore yields an empty array, while any
	  // exception falls back to the full list.
	  if (configuredCodecs != null) {
		ArrayList<Object> arrayList = new ArrayList<>();
		for (VideoCodecMimeType videoCodecMimeType : (ArrayList<VideoCodecMimeType>) configuredCodecs) {
		  for (VideoCodecInfo videoCodecInfo : supportedCodecs) {
			if (videoCodecMimeType.name().equals(videoCodecInfo.name)) {
			  arrayList.add(videoCodecInfo);
			}
		  }
		}
		return arrayList.toArray(new VideoCodecInfo[0]);
	  }
	} catch (Exception e) {
	  CrashReporter.instance.reportSafely(e, true);
	}
	return supportedCodecs;
  }
}
