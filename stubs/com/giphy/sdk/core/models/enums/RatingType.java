// Stand-in for the Giphy SDK's content ratings (see GPHApiClient).
package com.giphy.sdk.core.models.enums;

public enum RatingType {
    pg
}
