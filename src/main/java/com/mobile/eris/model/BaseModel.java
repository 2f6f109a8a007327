/*
 * Common serializable base type for the model classes; it declares no members.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
}
