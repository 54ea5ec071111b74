/*
 * Refreshes the user's data and then decides which tariff penalties apply, reporting them as a
 * list through Callback. execute() asks SessionRepository to refresh; in the success branch it
 * checks order state and fuel level, while failure and logout from the repository are passed
 * straight on to the caller's Callback. The only penalty this code can add is LowFuelPenalty.
 */
package online.lanvavex.app.domain.interactor;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.data.repository.OrderState;
import online.lanvavex.app.data.repository.SessionRepository;

// Проверки правил тарифа, нарушение которых ведёт к штрафу.
public class CheckPenaltyUseCase {
    private final SessionRepository mSessionRepository;

    public CheckPenaltyUseCase(SessionRepository sessionRepository) {
        mSessionRepository = sessionRepository;
    }

    public void execute(final Callback callback) {
        mSessionRepository.refreshUserData(new SessionRepository.RefreshCallback() {
            @Override
            public void onSuccess(SessionData sessionData) {
                final List<Callback.Penalty> result = new ArrayList<>();
                // While the refreshed order is in the Book state the result is always an empty
                // list, whatever the fuel level.
                if (sessionData.user.getOrder() != null && sessionData.user.getOrder().getState() == OrderState.Book) {
                    callback.onResult(result);
                    return;
                }
                // Order state is read from the repository here, not from sessionData; the user
                // counts as in the car only in Drive or Park.
                boolean isUserInCar = (mSessionRepository.getOrderState() == OrderState.Drive ||
                        mSessionRepository.getOrderState() == OrderState.Park);

                Integer residueBenzin = null;
                // A thrown NumberFormatException leaves residueBenzin null, which skips the fuel
                // check.
                try {
                    residueBenzin = mSessionRepository.car() != null ? mSessionRepository.car().getFuelLevel() : null;
                } catch (NumberFormatException ne) {
                    // Ошибку можно игнорировать, если остаток по бензину не указан
                }
                // Fuel below 11 while in the car adds the penalty: a level of 10 qualifies, 11
                // does not.
                if (residueBenzin != null && residueBenzin < 11 && isUserInCar) {
                    result.add(Callback.Penalty.LowFuelPenalty);
                }

                // Called on every successful refresh, possibly with an empty list.
                callback.onResult(result);
            }

            @Override
            public void onDataNotAvailable(boolean isNetworkError) {
                callback.onDataNotAvailable();
            }

            @Override
            public void onLoggedOut() {
                callback.onLoggedOut();
            }
        });
    }

    public interface Callback {
        void onLoggedOut();

        void onDataNotAvailable();

        void onResult(List<Penalty> penalties);

        enum Penalty {
            LowFuelPenalty
        }
    }
}
