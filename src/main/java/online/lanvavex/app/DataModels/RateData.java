/*
 * Holds the name and id shared by both rate kinds, which inherit these fields.
 */
package online.lanvavex.app.DataModels;

import com.google.gson.annotations.SerializedName;

public abstract class RateData {

  @SerializedName("name")
  public String name;
  @SerializedName("id")
  public String id;
}
