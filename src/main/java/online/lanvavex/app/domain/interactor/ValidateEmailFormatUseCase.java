/*
 * Loose e-mail check that only requires some text on each side of an '@'.
 */
package online.lanvavex.app.domain.interactor;

import java.util.regex.Pattern;

public class ValidateEmailFormatUseCase {
	private static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^(.+)@(.+)$", Pattern.CASE_INSENSITIVE);

	ValidateEmailFormatUseCase() {
	}

	public boolean verify(String email) {
		// The ^ and $ anchors make find() test the whole string: "a@b" passes, while "@b" and "a@"
		// fail.
		return VALID_EMAIL_ADDRESS_REGEX.matcher(email).find();
	}
}
