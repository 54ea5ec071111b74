/*
 * Exposes one accessor that hands callers a LoadingPresenter from this component.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.LoadingPresenter;

public interface LoadingComponent {

    LoadingPresenter getLoadingPresenter();
}
