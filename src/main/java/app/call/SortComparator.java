/*
 * Orderings for lists of files, camera sizes, chat items, photos, rank entries, map entries, quiz
 * questions, numbered file names and codec names. The Comparator is raw, so every element passed
 * in must be the class that matches type, or the cast throws ClassCastException. Several cases
 * give the same order on different classes. The size cases sort ascending by height and then by
 * width. The key-based cases swap the arguments to sort in descending order.
 */
package app.call;

import android.util.Size;

import app.broadcast.game.QuestionEntry;
import app.broadcast.game.RankEntry;
import app.device2.MediaCodecInfo;
import app.security.SecurityUtilsKt;
import app.util.CrashReporter;

import com.mobile.eris.model.ChatItem;
import com.mobile.eris.model.ProfilePhoto;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

/**
 * Several comparators in one class; {@code type} selects which ordering is applied.
 */
public final class SortComparator implements Comparator {
    /**
     * Fixed at construction. Values 0 to 16 have their own case, and any other value falls to
     * default, which behaves like 15.
     */
    public final int type;

    public SortComparator(int i) {
        this.type = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Used only by case 14 as its "greater than" result.
        int i = 1;
        switch (this.type) {
            case 0:
                // Arguments are swapped, so the newest file comes first. For example, file A
                // modified at 1000 and file B at 2000 give 2000.compareTo(1000) = 1, which puts A
                // after B.
                return Long.valueOf(((File) obj2).lastModified()).compareTo(Long.valueOf(((File) obj).lastModified()));
            case 1:
                // Ascending by height, with width breaking ties. For example, 640x480 against
                // 1280x480 has equal heights, so 640 <= 1280 returns -1. Case 5 repeats this
                // ordering.
                android.hardware.Camera.Size size = (android.hardware.Camera.Size) obj;
                android.hardware.Camera.Size size2 = (android.hardware.Camera.Size) obj2;
                int i2 = size.height;
                int i3 = size2.height;
                if (i2 == i3) {
                    int i4 = size.width;
                    int i5 = size2.width;
                    if (i4 != i5) {
                        return i4 <= i5 ? -1 : 1;
                    }
                    return 0;
                } else if (i2 <= i3) {
                    return -1;
                }
                return 1;
            case 2:
                ChatItem chatItem = (ChatItem) obj;
                ChatItem chatItem2 = (ChatItem) obj2;
                // A null item or a null key returns 0, which treats the pair as equal.
                if (chatItem2 == null || chatItem == null || chatItem2.getSortKey() == null || chatItem.getSortKey() == null) {
                    return 0;
                }
                // Swapped arguments sort by sort key in descending order.
                return chatItem2.getSortKey().compareTo(chatItem.getSortKey());
            case 3:
                ChatItem chatItem3 = (ChatItem) obj;
                ChatItem chatItem4 = (ChatItem) obj2;
                if (chatItem4 == null || chatItem3 == null || chatItem4.getRankKey() == null || chatItem3.getRankKey() == null) {
                    return 0;
                }
                // Descending by rank key, with the same null handling as case 2.
                return chatItem4.getRankKey().compareTo(chatItem3.getRankKey());
            case 4:
                ProfilePhoto profilePhoto = (ProfilePhoto) obj;
                ProfilePhoto profilePhoto2 = (ProfilePhoto) obj2;
                if (profilePhoto2 == null || profilePhoto == null || profilePhoto2.getSortKey() == null || profilePhoto.getSortKey() == null) {
                    return 0;
                }
                // Descending by the photo's sort key, with the same null handling.
                return profilePhoto2.getSortKey().compareTo(profilePhoto.getSortKey());
            case 5:
                android.hardware.Camera.Size size3 = (android.hardware.Camera.Size) obj;
                android.hardware.Camera.Size size4 = (android.hardware.Camera.Size) obj2;
                int i6 = size3.height;
                int i7 = size4.height;
                if (i6 == i7) {
                    int i8 = size3.width;
                    int i9 = size4.width;
                    if (i8 != i9) {
                        return i8 <= i9 ? -1 : 1;
                    }
                    return 0;
                } else if (i6 <= i7) {
                    return -1;
                }
                return 1;
            case 6:
                // Same height-then-width ascending order as case 1, applied to android.util.Size.
                // Cases 7 to 9 are identical.
                Size size5 = (Size) obj;
                Size size6 = (Size) obj2;
                if (size5.getHeight() == size6.getHeight()) {
                    if (size5.getWidth() != size6.getWidth()) {
                        return size5.getWidth() <= size6.getWidth() ? -1 : 1;
                    }
                    return 0;
                } else if (size5.getHeight() <= size6.getHeight()) {
                    return -1;
                }
                return 1;
            case 7:
                Size size7 = (Size) obj;
                Size size8 = (Size) obj2;
                if (size7.getHeight() == size8.getHeight()) {
                    if (size7.getWidth() != size8.getWidth()) {
                        return size7.getWidth() <= size8.getWidth() ? -1 : 1;
                    }
                    return 0;
                } else if (size7.getHeight() <= size8.getHeight()) {
                    return -1;
                }
                return 1;
            case 8:
                Size size9 = (Size) obj;
                Size size10 = (Size) obj2;
                if (size9.getHeight() == size10.getHeight()) {
                    if (size9.getWidth() != size10.getWidth()) {
                        return size9.getWidth() <= size10.getWidth() ? -1 : 1;
                    }
                    return 0;
                } else if (size9.getHeight() <= size10.getHeight()) {
                    return -1;
                }
                return 1;
            case 9:
                Size size11 = (Size) obj;
                Size size12 = (Size) obj2;
                if (size11.getHeight() == size12.getHeight()) {
                    if (size11.getWidth() != size12.getWidth()) {
                        return size11.getWidth() <= size12.getWidth() ? -1 : 1;
                    }
                    return 0;
                } else if (size11.getHeight() <= size12.getHeight()) {
                    return -1;
                }
                return 1;
            case 10:
                RankEntry rankEntry = (RankEntry) obj;
                RankEntry rankEntry2 = (RankEntry) obj2;
                int i10 = rankEntry.rank;
                int i11 = rankEntry2.rank;
                // Ascending by rank: 3 against 5 returns -1, so rank 3 comes first.
                return i10 > i11 ? 1 : i10 < i11 ? -1 : 0;
            case 11:
                RankEntry rankEntry3 = (RankEntry) obj;
                RankEntry rankEntry4 = (RankEntry) obj2;
                int i12 = rankEntry3.reward;
                int i13 = rankEntry4.reward;
                // Descending reward, so 90 sorts before 40.
                return i12 < i13 ? 1 : i12 > i13 ? -1 : 0;
            case 12:
                Map.Entry entry = (Map.Entry) obj;
                Map.Entry entry2 = (Map.Entry) obj2;
                // Descending by map value. The values must be mutually Comparable. For example,
                // entries with values 2 and 7 sort with 7 first.
                return ((Comparable) entry2.getValue()).compareTo(entry.getValue());
            case 13:
                QuestionEntry questionEntry = (QuestionEntry) obj;
                QuestionEntry questionEntry2 = (QuestionEntry) obj2;
                // More diamonds first.
                return questionEntry.points > questionEntry2.points ? -1 : questionEntry.points < questionEntry2.points ? 1 : 0;
            case 14:
                String str = (String) obj;
                String str2 = (String) obj2;
                try {
                    // Takes the text between the last "_" and the last ".", so "clip_12.mp4"
                    // yields "12". If there is no "_", the index is -1 + 1 = 0, and the text
                    // starts at the beginning.
                    String substring = str.substring(str.lastIndexOf("_") + 1, str.lastIndexOf("."));
                    String substring2 = str2.substring(str2.lastIndexOf("_") + 1, str2.lastIndexOf("."));
                    int parseInt = Integer.parseInt(substring);
                    int parseInt2 = Integer.parseInt(substring2);
                    // Numeric ascending order, so "clip_2.mp4" sorts before "clip_10.mp4", unlike
                    // plain string order. 2 against 10 returns -1, equal numbers return 0, and
                    // otherwise i stays 1.
                    if (parseInt <= parseInt2) {
                        if (parseInt != parseInt2) {
                            return -1;
                        }
                        i = 0;
                    }
                    return i;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return 0;
                }
            case 15:
                // Orders codecs by their name field using compareNullable. Case 16 applies the
                // same helper directly to strings.
                return SecurityUtilsKt.compareNullable(((MediaCodecInfo) obj).name, ((MediaCodecInfo) obj2).name);
            case 16:
                return SecurityUtilsKt.compareNullable((String) obj, (String) obj2);
            default:
                // Unlisted type values get the codec-name ordering of case 15.
                return SecurityUtilsKt.compareNullable(((MediaCodecInfo) obj).name, ((MediaCodecInfo) obj2).name);
        }
    }
}
