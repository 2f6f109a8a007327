package com.mobile.eris.model;

import java.io.Serializable;

/**
 * One coin or diamond transaction of the balance history (request 120): the BalanceTransaction
 * that BalanceTrnGridAdapter shows.
 */
public class Transaction extends BalanceTransaction implements Serializable {
}
