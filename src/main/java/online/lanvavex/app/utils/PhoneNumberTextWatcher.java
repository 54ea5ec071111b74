/*
 * Keeps an EditText formatted as an international phone number while the user types. onTextChanged
 * records the edit: its start, how much was inserted and whether it was a deletion.
 * afterTextChanged forces a leading "+" and reformats the text through libphonenumber's
 * AsYouTypeFormatter. makeSelfChanges replaces the whole text while mIsSelfEdition is set, so the
 * watcher ignores its own edits. It then places the caret and notifies the listener. If anything
 * throws, the text is reset to "+" and the error is logged.
 */
package online.lanvavex.app.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import online.lanvavex.app.presentation.di.Injector;

public class PhoneNumberTextWatcher implements TextWatcher {
    private EditText mEditText;
    private PhoneNumberUtil mPhoneNumberUtil;

    private boolean mIsInternalChanges;
    private boolean mIsDeletion;
    /**
     * True only while makeSelfChanges replaces the text, so the nested watcher callbacks return at
     * once instead of recursing.
     */
    private boolean mIsSelfEdition;

    private int mCaretPosition;
    private int mNewCount;
    /**
     * These hold the last parsed number and the text it was formatted to. Once the number is
     * valid, new insertions are replaced by the stored masked text.
     */
    private Phonenumber.PhoneNumber mCurrentPhoneNumber;
    private String mCurrentMaskedValue;

    private ChangeListener mListener;


    public PhoneNumberTextWatcher(EditText editText, ChangeListener listener) {
        mEditText = editText;
        mPhoneNumberUtil = PhoneNumberUtil.getInstance();
        mListener = listener;

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mIsSelfEdition) return;
        // An edit that removes more than it adds is a deletion. For example, backspace arrives as
        // before=1, count=0.
        mIsDeletion = before > count;
        mCaretPosition = start;
        mNewCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mIsSelfEdition) return;
        try {
            // Every "+" is removed and a single one is put in front, so "7+12" becomes "+712".
            if (!s.toString().startsWith("+"))
                makeSelfChanges(s, "+" + s.toString().replaceAll("\\+", ""));
            formatPhoneNumber(s);
        } catch (Exception e) {
            e.printStackTrace();
            Injector
                    .getInstance()
                    .provideApplicationComponent()
                    .getAnalyticAggregator()
                    .logException(e, getClass().getSimpleName() + "Error occurred in afterTextChanged(). Input data - " + s.toString());
            // The watcher is detached around clear and insert so that resetting to "+" does not
            // re-enter afterTextChanged.
            mEditText.removeTextChangedListener(this);
            s.clear();
            s.insert(0, "+");
            mEditText.addTextChangedListener(this);
            mListener.onChange(s);
        }
    }

    private void formatPhoneNumber(Editable s) {
        // An edit counts as internal when it starts before the last character, i.e. not at the
        // end. This decides whether the caret follows the edit or jumps to the end.
        mIsInternalChanges = mCaretPosition < s.length() - 1;

        // Once a valid number is shown, further non-deleting input is undone by restoring the
        // stored masked text.
        if (!mIsDeletion && mCurrentMaskedValue != null && mPhoneNumberUtil.isValidNumber(mCurrentPhoneNumber)) {
            makeSelfChanges(s, mCurrentMaskedValue);
            return;
        }

        try {
            // With a null default region, parsing only succeeds for "+<country code>" text, which
            // the forced leading "+" provides.
            mCurrentPhoneNumber = mPhoneNumberUtil.parse(s, null);
        } catch (NumberParseException e) {
            mListener.onChange(s);
            return;
        }

        String regionCode = mPhoneNumberUtil.getRegionCodeForCountryCode(mCurrentPhoneNumber.getCountryCode());

        AsYouTypeFormatter mFormatter = mPhoneNumberUtil.getAsYouTypeFormatter(regionCode);

        String formattedNumber = "";
        // The formatter gets "+", the country code and the national number one character at a
        // time. Only its output after the last character is kept.
        for (char c : ("+" + mCurrentPhoneNumber.getCountryCode() + mPhoneNumberUtil.getNationalSignificantNumber(mCurrentPhoneNumber)).toCharArray()) {
            formattedNumber = mFormatter.inputDigit(c);
        }
        makeSelfChanges(s, formattedNumber);
        mCurrentMaskedValue = s.toString();
        mIsDeletion = false;
    }

    private void makeSelfChanges(Editable s, CharSequence newValue) {
        mIsSelfEdition = true;
        s.replace(0, s.length(), newValue);
        mIsSelfEdition = false;

        // Clamps the caret so setSelection below never passes the end of the new text.
        if (mCaretPosition > newValue.length())
            mCaretPosition = newValue.length();

        // The caret is moved only while there is no parsed number or it is not yet valid.
        if ((mCurrentPhoneNumber == null) || !mPhoneNumberUtil.isValidNumber(mCurrentPhoneNumber)) {
            if (mIsInternalChanges) {
                int pos = Math.min(mCaretPosition + mNewCount, newValue.length());
                mEditText.setSelection(pos);
            } else {
                mEditText.setSelection(newValue.length());
            }
        }
        mIsInternalChanges = false;
        mListener.onChange(s);
    }

    public interface ChangeListener {
        void onChange(Editable s);
    }
}
