/*
 * Summary of one past order, with empty strings and zero totals until OrderShortInfoMapper fills
 * it.
 */
package online.lanvavex.app.DataModels;

public class OrderShortInfo {
    public String mOrderId = "";
    public String mBookDateTime = "";
    public String mCarRegNumber = "";
    public String mDuration = "";
    public String mEndDateTime = "";
    public double mTotalCost = 0;
    public double mTotalRun = 0;
}
