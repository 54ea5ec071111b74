/*
 * Validates a new password and its repeat, and calls the Callback exactly once. The checks run in
 * a fixed order: too short, too simple, mismatch, otherwise success. The first check that fails
 * ends the run.
 */
package online.lanvavex.app.domain.interactor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class ValidateNewPasswordUseCase {

	@Retention(RetentionPolicy.SOURCE)
	public @interface ValidateErrorCode {
		int PASSWORD_TOO_SHORT = 0;
		int PASSWORD_TOO_SIMPLE = 1;
		int PASSWORDS_DO_NOT_MATCH = 2;
	}

	interface Callback {
		void onSuccess();
		void onError(@ValidateErrorCode int errorCode);
	}

	ValidateNewPasswordUseCase() {

	}

	public void execute(String firstInput, String secondInput, Callback callback) {
		boolean contains3uniqueSymbols = true;
		// The minimum length is 6, so "abc12" fails here before any other check.
		boolean lengthTooSmall = firstInput.length() < 6;
		if (lengthTooSmall) {
			callback.onError(ValidateErrorCode.PASSWORD_TOO_SHORT);
		} else {
			ArrayList<Character> foundChars = new ArrayList<>();
			// Distinct characters are counted only until three are found. "aaaaab" reaches its
			// last index with just {a, b} and is too simple, while "abcabc" stops at index 2.
			for (int i = 0; i < firstInput.length(); ++i) {
				if (!foundChars.contains(firstInput.charAt(i))) {
					foundChars.add(firstInput.charAt(i));
				}

				if (foundChars.size() == 3) {
					contains3uniqueSymbols = true;
					break;
				} else if (i == firstInput.length() - 1) {
					contains3uniqueSymbols = false;
					callback.onError(ValidateErrorCode.PASSWORD_TOO_SIMPLE);
					break;
				}
			}

			if (contains3uniqueSymbols) {
				// A pair that fails length or variety reports that error and never a mismatch.
				if (!firstInput.equals(secondInput)) {
					callback.onError(ValidateErrorCode.PASSWORDS_DO_NOT_MATCH);
				} else {
					callback.onSuccess();
				}
			}
		}
	}
}
