/*
 * Re-runs every input behaviour whenever the text of an InputEditText changes. afterTextChanged
 * walks the behaviour list in order. For each behaviour it reads the field's current text and
 * passes the applier, behaviour, text, field and controller to InputTypeApplier.apply. The before
 * and during change callbacks do nothing.
 */
package layout;

import android.text.Editable;
import android.text.TextWatcher;

import behaviour.InputBehaviour;
import host.Controller;
import views.InputEditText;

import java.util.ArrayList;
import java.util.List;

public final class TextChangeWatcher implements TextWatcher
{
    public final List behaviours;
    public final InputTypeApplier applier;
    public final InputEditText editText;
    public final Controller callbacks;

    public TextChangeWatcher(
        Controller callbacks,
        InputTypeApplier inputTypeApplier,
        InputEditText editText,
        ArrayList list)
    {
        super();

        // The list is kept by reference, so later changes to it alter which behaviours run. Its
        // items must be InputBehaviour, or the loop throws a ClassCastException.
        this.behaviours = list;
        this.applier = inputTypeApplier;
        this.editText = editText;
        this.callbacks = callbacks;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // A null editable skips all behaviours.
        if (editable != null) {
            for (InputBehaviour behaviour : (List<InputBehaviour>) this.behaviours) {
                InputTypeApplier inputTypeApplier = applier;
                // The text is read again on every pass instead of taken from the editable, so if
                // one behaviour changes the field, the next one sees the change.
                String inputText = String.valueOf(editText.getText());
                Controller callbacks = this.callbacks;

                InputTypeApplier.apply(inputTypeApplier, behaviour, inputText, editText, callbacks);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count)
    {
    }
}
