// Stand-in for input-mask (com.redmadrobot.inputmask), which Maven Central does not serve: formats an EditText with a mask as the user types and reports the extracted value.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

import java.lang.ref.WeakReference;

public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    private final Mask mask;
    private final boolean autocomplete;
    private final WeakReference<EditText> field;
    private final TextWatcher listener;
    private final ValueListener valueListener;

    private String afterText = "";
    private int caretPosition = 0;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field,
                                     TextWatcher listener, ValueListener valueListener) {
        this.mask = new Mask(format);
        this.autocomplete = autocomplete;
        this.field = new WeakReference<>(field);
        this.listener = listener;
        this.valueListener = valueListener;
    }

    public String placeholder() {
        return mask.placeholder();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (listener != null) {
            listener.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int cursorPosition, int before, int count) {
        boolean isDeletion = before > 0 && count == 0;
        Mask.Result result = mask.apply(
                new CaretString(text.toString(), isDeletion ? cursorPosition : cursorPosition + count),
                autocomplete && !isDeletion);
        afterText = result.getFormattedText().getString();
        caretPosition = isDeletion ? cursorPosition : result.getFormattedText().getCaretPosition();
        if (valueListener != null) {
            valueListener.onTextChanged(result.getComplete(), result.getExtractedValue());
        }
    }

    /** Puts the formatted text in place of what was typed; the listener is off meanwhile. */
    @Override
    public void afterTextChanged(Editable edit) {
        EditText editText = field.get();
        if (editText != null) {
            editText.removeTextChangedListener(this);
        }
        if (edit != null) {
            edit.replace(0, edit.length(), afterText);
        }
        if (editText != null) {
            editText.setSelection(Math.max(0, Math.min(caretPosition, editText.length())));
            editText.addTextChangedListener(this);
        }
        if (listener != null) {
            listener.afterTextChanged(edit);
        }
    }

    /** With autocomplete, focusing the field fills in the mask's leading fixed characters. */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        EditText editText = field.get();
        if (!autocomplete || !hasFocus || editText == null) {
            return;
        }
        String text = editText.getText().toString();
        Mask.Result result = mask.apply(new CaretString(text, text.length()), true);
        editText.setText(result.getFormattedText().getString());
        editText.setSelection(Math.max(0, Math.min(result.getFormattedText().getCaretPosition(), editText.length())));
        if (valueListener != null) {
            valueListener.onTextChanged(result.getComplete(), result.getExtractedValue());
        }
    }
}
