package com.mobile.eris.model;

import java.io.Serializable;

/**
 * An item of a story feed, handed from the loader to the feed presenter.
 */
public class FeedItem extends BaseModel implements Serializable {
}
