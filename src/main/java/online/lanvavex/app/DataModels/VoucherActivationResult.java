/*
 * Voucher outcome holding the enrolled bonuses and balance as text.
 */
package online.lanvavex.app.DataModels;

public class VoucherActivationResult {
    public String mEnrollBonuses = "";
    public String mBalance = "";
}
