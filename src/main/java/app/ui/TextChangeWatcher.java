/*
 * TextWatcher whose before, on and after callbacks take no action for any kind, so attaching it
 * leaves the edited text unchanged.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeWatcher
        implements TextWatcher {
    // selects which watcher variant this instance stands for
    public final int kind;

    /**
     * Any int is accepted and stored.
     */
    public TextChangeWatcher(int kind) {
        this.kind = kind;
    }

    private void afterTextChangedFirst(Editable editable) {
    }

    private void afterTextChangedSecond(Editable editable) {
    }

    private void beforeTextChangedFirst(
            CharSequence sequence,
            int n2, int n3, int n4) {
    }

    private void beforeTextChangedSecond(
            CharSequence sequence,
            int n2, int n3, int n4) {
    }

    private void onTextChangedFirst(
            CharSequence sequence,
            int n2, int n3, int n4) {
    }

    private void onTextChangedSecond(
            CharSequence sequence,
            int n2, int n3, int n4) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        int kind = this.kind;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
        int kind = this.kind;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
        int kind = this.kind;
    }
}
