/*
 * Copies seven fields of an order summary from one JSON object with opt getters, so absent keys
 * never throw.
 */
package online.lanvavex.app.DataModels;

import org.json.JSONObject;

public class OrderShortInfoMapper {
    private static final String ORDER_ID_KEY = "Id";
    private static final String BOOK_DATE_TIME = "BookDateTime";
    private static final String CAR_REG_NUMBER = "CarRegNumber";
    private static final String DURATION = "Duration";
    private static final String END_DATE_TIME = "EndDateTime";
    private static final String TOTAL_COST = "TotalCost";
    private static final String TOTAL_SUM = "TotalRun";

    /**
     * json must be non-null, since it is read without a check.
     */
    public static OrderShortInfo fromJson(JSONObject json) {
        OrderShortInfo orderShortInfo = new OrderShortInfo();

        orderShortInfo.mOrderId = json.optString(ORDER_ID_KEY);
        orderShortInfo.mBookDateTime = json.optString(BOOK_DATE_TIME);
        orderShortInfo.mCarRegNumber = json.optString(CAR_REG_NUMBER);
        orderShortInfo.mDuration = json.optString(DURATION);
        orderShortInfo.mEndDateTime = json.optString(END_DATE_TIME);
        // optDouble gives NaN, not the field's default 0, for a missing or non-numeric TotalCost
        // or TotalRun; a string such as "150.5" parses to 150.5.
        orderShortInfo.mTotalCost = json.optDouble(TOTAL_COST);
        orderShortInfo.mTotalRun = json.optDouble(TOTAL_SUM);

        return orderShortInfo;
    }
}
