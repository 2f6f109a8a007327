/*
 * Supplies ExoPlayer with the extractors for one container format, picked by the index fixed at
 * construction. Each call builds new extractors through that format's factory, and an index with
 * no case falls back to a single FallbackExtractor.
 */
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.extractor.amr.AmrExtractor;
import com.google.android.exoplayer2.extractor.flac.FlacExtractor;
import com.google.android.exoplayer2.extractor.flv.FlvExtractor;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor;
import com.google.android.exoplayer2.extractor.ts.Ac4Extractor;
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer2.extractor.ts.PsExtractor;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.extractor.wav.WavExtractor;

import media.FallbackExtractor;

/** An {@link ExtractorsFactory} that provides an array of extractors by indices. */
public final class a_2 implements ExtractorsFactory {

    /**
     * Selector read on every createExtractors call. Values 0 to 14 map to the cases below, and any
     * other value, including a negative one, reaches the fallback.
     */
    public final int a;

    public a_2(int i) {
        this.a = i;
    }

    @Override
    public Extractor[] createExtractors() {
        // 0 gives no extractors (ExtractorsFactory.EMPTY), and 1 to 14 each give one format's extractors.
        switch (a) {
            case 0:
                // Index 0 yields an empty array, so no format can be detected with it.
                return ExtractorsFactory.EMPTY.createExtractors();
            case 1:
                // Each case delegates to the format's static FACTORY, so the array's contents
                // follow that factory.
                return AmrExtractor.FACTORY.createExtractors();
            case 2:
                return FlacExtractor.FACTORY.createExtractors();
            case 3:
                return FlvExtractor.FACTORY.createExtractors();
            case 4:
                return MatroskaExtractor.FACTORY.createExtractors();
            case 5:
                return Mp3Extractor.FACTORY.createExtractors();
            // 6 and 7 both handle MP4: 6 the fragmented variant, 7 the plain one.
            case 6:
                return FragmentedMp4Extractor.FACTORY.createExtractors();
            case 7:
                return Mp4Extractor.FACTORY.createExtractors();
            case 8:
                return OggExtractor.FACTORY.createExtractors();
            case 9:
                return Ac3Extractor.FACTORY.createExtractors();
            case 10:
                return Ac4Extractor.FACTORY.createExtractors();
            case 11:
                return AdtsExtractor.FACTORY.createExtractors();
            case 12:
                return PsExtractor.FACTORY.createExtractors();
            case 13:
                return TsExtractor.FACTORY.createExtractors();
            case 14:
                return WavExtractor.FACTORY.createExtractors();
        }

        // Reached for any index outside 0 to 14, such as 15 or -1, and returns a one-element array
        // rather than an empty one.
        Extractor isoExtractor = new FallbackExtractor();

        return new Extractor[]{isoExtractor};
    }
}
