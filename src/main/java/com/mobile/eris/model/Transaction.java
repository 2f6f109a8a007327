package com.mobile.eris.model;

import java.io.Serializable;

/**
 * One coin or diamond transaction of the balance history (request 120).
 */
public class Transaction extends BaseModel implements Serializable {
}
