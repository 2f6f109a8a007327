/*
 * On click, removes its Record from its TopListAdapter. The kind given at construction picks a
 * switch branch, but every branch, default included, makes the same removeFromList call, so the
 * outcome does not depend on kind.
 */
package app.broadcast;

import android.view.View;

import com.mobile.eris.model.Record;

public final class GiftClickListener implements
                               View.OnClickListener {
                    /**
                     * The record this click removes from the adapter.
                     */
                    public final Record gift;
                    /**
                     * The adapter whose list loses the record.
                     */
                    public final TopListAdapter adapter;

    /**
     * Selects the switch branch in onClick; the branches run identical code.
     */
    public final int kind;


                    public GiftClickListener(TopListAdapter adapt, Record stat, int type) {
                        this.kind = type;
                        adapter = adapt;
                        gift = stat;
                    }

                    @Override
                    public final void onClick(View view){
                        // All cases, whatever the kind, read the same two fields and end in one
                        // removal.
                        switch(kind){
                            case 0:{
                                TopListAdapter tp = this.adapter;
                                Record rd = this.gift;

                                tp.removeFromList(rd);
                                break;
                            }
                            case 1:
                            {
                                TopListAdapter tp = this.adapter;
                                Record rd = this.gift;

                                tp.removeFromList(rd);
                                break;
                            }
                            case 2:
                            {
                                TopListAdapter tp = this.adapter;
                                Record rd = this.gift;

                                tp.removeFromList(rd);
                                break;
                            }
                            default:
                            {
                                TopListAdapter tp = this.adapter;
                                Record rd = this.gift;

                                tp.removeFromList(rd);
                            }
                        }


                    }

                           }
