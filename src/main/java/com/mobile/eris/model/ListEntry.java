package com.mobile.eris.model;

import java.io.Serializable;

/**
 * One row of an entry list that the server returns and EntryListPanel shows.
 */
public class ListEntry extends BaseModel implements Serializable {
}
