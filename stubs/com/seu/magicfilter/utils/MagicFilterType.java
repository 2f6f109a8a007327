// Stand-in for MagicFilter's filter kinds (part of the Yasea publisher, not served).
package com.seu.magicfilter.utils;

public enum MagicFilterType {
    NONE, BEAUTY, GRAPHIC, SKETCH
}
