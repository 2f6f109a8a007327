// Stand-in for the Giphy SDK's search languages (see GPHApiClient); the code passes none.
package com.giphy.sdk.core.models.enums;

public enum LangType {
}
