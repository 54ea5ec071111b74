/*
 * Registration contact data with capitalized Gson keys, filled from the registration form model.
 */
package online.lanvavex.app.DataModels;

import com.google.gson.annotations.SerializedName;

import online.lanvavex.app.presentation.view.RegistrationView;

public class PotentialClient {
  @SerializedName("Email")
  public String mEmail = "";
  @SerializedName("PhoneNumber")
  public String mPhoneNumber = "";
  @SerializedName("FirstName")
  public String mFirstName = "";
  @SerializedName("LastName")
  public String mLastName = "";
  @SerializedName("Patronymic")
  public String mPatronymic = "";

  /**
   * Overwrites all five fields, mapping name to FirstName and surname to LastName; null form
   * values replace the empty defaults.
   */
  public void fillFrom(RegistrationView.RegistrationModel registrationModel) {
    mEmail = registrationModel.email;
    mPhoneNumber = registrationModel.phoneNumber;
    mFirstName = registrationModel.name;
    mLastName = registrationModel.surname;
    mPatronymic = registrationModel.patronymic;
  }
}
