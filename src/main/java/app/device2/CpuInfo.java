/*
 * Value holder for two lists of CPU details, and equality compares them element by element through
 * List.equals. EMPTY uses two empty lists. Both fields must be non-null, because equals, hashCode
 * and toString call into them.
 */
package app.device2;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class CpuInfo {
    public final Object commonInfo;
    public final Object perProcessorInfo;
    public static final CpuInfo EMPTY =  new CpuInfo(CollectionsKt.emptyList(), CollectionsKt.emptyList());

    public CpuInfo(List commonInfo, List perProcessorInfo) {
        this.commonInfo = commonInfo;
        this.perProcessorInfo = perProcessorInfo;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CpuInfo)) {
            return false;
        } else {
            CpuInfo otherInfo = (CpuInfo)other;
            return commonInfo.equals(otherInfo.commonInfo) && perProcessorInfo.equals(otherInfo.perProcessorInfo);
        }
    }

    public int hashCode() {
        // Mixes the two list hashes with the usual 31 multiplier, which keeps it consistent with
        // equals.
        return commonInfo.hashCode() * 31 + perProcessorInfo.hashCode();
    }

    public String toString() {
        return "CpuInfo(commonInfo=" + commonInfo + ", perProcessorInfo=" + perProcessorInfo + ')';
    }
}
