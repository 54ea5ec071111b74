/*
 * Supplies a new PersonalDataViewLK$$State on every getViewState call, tying
 * PersonalDataPresenterLK's view commands to that state type within the MVP library.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import online.lanvavex.app.presentation.view.PersonalDataViewLK$$State;

public class PersonalDataPresenterLK$$ViewStateProvider extends ViewStateProvider {
	@Override
	public  MvpViewState<? extends MvpView>  getViewState() { return  new PersonalDataViewLK$$State(); }
}
