/*
 * Collects blank-field errors for a login form; an empty list means both fields have text.
 */
package online.lanvavex.app.domain.interactor;

import java.util.ArrayList;

import online.lanvavex.app.presentation.view.LoginView;

public class ValidateLoginInputUseCase {

	ValidateLoginInputUseCase() {
	}

	public ArrayList<LoginView.LoginInputError> execute(String login, String password) {
		ArrayList<LoginView.LoginInputError> errorList = new ArrayList<>();
		// The login is checked first, so ("", "") yields [EmptyLogin, EmptyPassword]. A null
		// argument throws NullPointerException.
		if (login.isEmpty()) {
			errorList.add(LoginView.LoginInputError.EmptyLogin);
		}

		if (password.isEmpty()) {
			errorList.add(LoginView.LoginInputError.EmptyPassword);
		}

		return errorList;
	}
}
