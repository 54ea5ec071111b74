/*
 * Signs a user in: input is first checked by ValidateLoginInputUseCase, and only input with no
 * errors reaches SessionRepository.signIn. The caller learns the outcome through LoginCallback as
 * success with session data, a list of input errors, or a failure message.
 */
package online.lanvavex.app.domain.interactor;

import java.util.ArrayList;

import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.presentation.view.LoginView;

public class LoginUseCase {
    private final ValidateLoginInputUseCase mValidateLoginInputUseCase;
    private final SessionRepository mSessionRepository;

    LoginUseCase(SessionRepository sessionRepository, ValidateLoginInputUseCase validateLoginInputUseCase) {
        mSessionRepository = sessionRepository;
        mValidateLoginInputUseCase = validateLoginInputUseCase;
    }

    public void execute(final String login, final String password, final LoginCallback loginCallback) {
        final ArrayList<LoginView.LoginInputError> loginInputErrors = mValidateLoginInputUseCase.execute(login, password);
        // Any validation error stops here, so no network call is made for bad input.
        if (!loginInputErrors.isEmpty()) {
            loginCallback.onInputError(loginInputErrors);
            return;
        }

        mSessionRepository.signIn(login, password, new SessionRepository.SignInCallback() {
            @Override
            public void onSignInSuccess(SessionData sessionData) {
                loginCallback.onSuccess(sessionData);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Error code 3 becomes an input error by adding WrongCredentials to the same list,
                // which is still empty at this point; every other code goes to onFail with the
                // server's message.
                if (errorCode == 3) {
                    // код 3 означает неверные данные для авторизации
                    loginInputErrors.add(LoginView.LoginInputError.WrongCredentials);
                    loginCallback.onInputError(loginInputErrors);
                } else {
                    loginCallback.onFail(errorMessage);
                }
            }
        });

    }

    public interface LoginCallback {
        void onSuccess(SessionData sessionData);

        void onInputError(ArrayList<LoginView.LoginInputError> error);

        void onFail(String errorMessage);
    }
}
