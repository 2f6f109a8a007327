/*
 * Keeps a codec table parsed from a comma-separated configuration string and picks one preferred
 * video codec from it. loadCodecs fills the name list, the per-name priority and score maps, and
 * two name lists ordered by hardware rank and by fallback rank. getPreferredCodec then caches its
 * choice in preferredCodec until the next load resets it. The choice favours the first
 * hardware-ranked name that the device's hardware encoder factory reports; otherwise it takes the
 * first fallback-ranked name. All state is static and shared by both methods.
 */
package app.call2;

import app.base2.SessionState;
import app.util.AppUtils;
import app.util.CrashReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.webrtc.HardwareVideoEncoderFactory;
import org.webrtc.VideoCodecInfo;

public abstract class CodecConfig {
    public static final ArrayList codecNames;
    /**
     * Null until computed, and reset to null by every non-empty call to loadCodecs.
     */
    public static String preferredCodec;
    public static final ArrayList hardwareCodecNames;
    public static final ArrayList fallbackCodecNames;
    public static final HashMap codecPriorities;
    public static final HashMap codecScores;
    
    static {
        codecNames = new ArrayList<String>();
        hardwareCodecNames = new ArrayList<String>();
        fallbackCodecNames = new ArrayList<String>();
        codecPriorities = new HashMap();
        codecScores = new HashMap();
    }
    
    public static String getPreferredCodec() {
        // Nothing is computed while the table is empty, so this returns null until codecs have
        // been loaded.
        if (CodecConfig.preferredCodec == null && CodecConfig.codecNames.size() > 0) {
            String s = null;
            if (SessionState.DEFAULT.settings.getDevice().isHardwareEncodingEnabled()) {
                // The hardware encoder list is queried only once and cached in HardwareCodecCache
                // for later calls.
                if (HardwareCodecCache.hardwareCodecs == null) {
                    final HardwareVideoEncoderFactory hardwareVideoEncoderFactory = new HardwareVideoEncoderFactory(null, true, true);
                    hardwareVideoEncoderFactory.setOnlyHardwareAccelerated(true);
                    HardwareCodecCache.hardwareCodecs = hardwareVideoEncoderFactory.getSupportedCodecs();
                }
                final Iterator iterator = CodecConfig.hardwareCodecNames.iterator();
                while (iterator.hasNext()) {
                    final String s2 = (String)iterator.next();
                    // The s == null check stops matching after the first hit. So the earliest name
                    // in hardware-rank order wins, even though the loop keeps iterating.
                    if (HardwareCodecCache.hardwareCodecs != null && s == null) {
                        final VideoCodecInfo[] hardwareCodecs = HardwareCodecCache.hardwareCodecs;
                        for (int length = hardwareCodecs.length, i = 0; i < length; ++i) {
                            if (s2.equals(hardwareCodecs[i].name)) {
                                s = s2;
                                break;
                            }
                        }
                    }
                }
            }
            // With hardware encoding disabled or no hardware match, the first fallback-ranked name
            // is used; get(0) throws if no entry had a positive fallback rank.
            if (s == null) {
                CodecConfig.preferredCodec = (String)CodecConfig.fallbackCodecNames.get(0);
            }
            else {
                CodecConfig.preferredCodec = s;
            }
        }
        return CodecConfig.preferredCodec;
    }
    
    // Entries are comma-separated "name:priority:hardwareRank:fallbackRank:score"
    public static void loadCodecs(final String s) {
        try {
            if (AppUtils.isNullOrEmpty(s)) {
                return;
            }
            CodecConfig.preferredCodec = null;
            // Keyed by rank, so values come out in ascending rank order; two names with the same
            // rank keep only the later one. For "A:1:2:0:0.5,B:3:1:1:0.8" the hardware list
            // becomes B, A and the fallback list holds only B.
            final TreeMap<Object, String> treeMap = new TreeMap<Object, String>();
            final TreeMap<Object, String> treeMap2 = new TreeMap<Object, String>();
            CodecConfig.codecPriorities.clear();
            CodecConfig.codecScores.clear();
            CodecConfig.codecNames.clear();
            CodecConfig.hardwareCodecNames.clear();
            CodecConfig.fallbackCodecNames.clear();
            // If an entry has too few fields or a non-numeric field, parsing throws partway
            // through. The name list and both maps then hold only the entries parsed before it,
            // the two ranked lists stay empty, and the error is reported.
            final String[] split = s.split(",");
            for (int length = split.length, i = 0; i < length; ++i) {
                final String[] split2 = split[i].split(":");
                final String s2 = split2[0];
                final int int1 = Integer.parseInt(split2[1]);
                final int int2 = Integer.parseInt(split2[2]);
                final int int3 = Integer.parseInt(split2[3]);
                final float float1 = Float.parseFloat(split2[4]);
                // A rank of zero or below leaves the codec out of that ordered list, but it still
                // gets a priority and a score.
                if (int2 > 0) {
                    treeMap.put(int2, s2);
                }
                if (int3 > 0) {
                    treeMap2.put(int3, s2);
                }
                CodecConfig.codecPriorities.put(s2, int1);
                CodecConfig.codecScores.put(s2, float1);
                CodecConfig.codecNames.add(s2);
            }
            for (final String s3 : treeMap.values()) {
                CodecConfig.hardwareCodecNames.add(s3);
            }
            for (final String s3 : treeMap2.values()) {
                CodecConfig.fallbackCodecNames.add(s3);
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
