// Stand-in for Kotlin's EmptyList under its R8-renamed name (common.GridAdapter): hands on to kotlin's emptyList().
package common;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class GridAdapter {
    /** EmptyList.INSTANCE */
    public static final List INSTANCE = CollectionsKt.emptyList();

    private GridAdapter() {
    }
}
