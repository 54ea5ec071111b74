/*
 * Pairs a captcha key and its image bytes with the text the user types for it.
 */
package online.lanvavex.app.DataModels;

public class CaptchaModel {
  public String mKey = "";
  public byte[] mImageBytes = null;
  public String mUserInputCaptcha = "";

  public CaptchaModel(String key, byte[] imageBytes) {
    this.mKey = key;
    this.mImageBytes = imageBytes;
  }
}
