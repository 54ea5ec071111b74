/*
 * An empty MvpView interface that declares no methods of its own.
 */
package online.lanvavex.app.carRejection;

import com.arellomobile.mvp.MvpView;

public interface RejectCarView extends MvpView {
}
