/*
 * Turns a list of RateData into list rows, picking one of two row layouts once from the
 * new_rate_dialog resource flag. In the new layout, getView computes each price from the rate's
 * fields. It prefers server-formatted strings and otherwise divides integer amounts by 100 and
 * formats them through getCostFormat, adding currency labels from BrandingInfo. In the other
 * layout, it shows ready-made text lines through setLine and wires an info button that opens a
 * rates page on the server. Because rows are recycled, getView resets visibility and background
 * state before filling a row.
 */
package online.lanvavex.app.RateSelector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import java.text.DecimalFormat;
import java.util.List;

import online.lanvavex.app.LanvaVexLayoutInflater;
import online.lanvavex.app.Constants;
import online.lanvavex.app.DataModels.PerMinuteRateData;
import online.lanvavex.app.DataModels.RateData;
import online.lanvavex.app.DataModels.RatePackData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.R;
import online.lanvavex.app.ShowUrlService;
import online.lanvavex.app.utils.TimeFormatter;

public class RatesAdapter extends BaseAdapter {
    private boolean newRateDialog;
    private Context _Context;
    /**
     * Held by reference; getCount treats null as empty, while getItem and getView expect a
     * non-null list.
     */
    List<RateData> _Rates;
    /**
     * Layout resource id chosen once in the constructor and used for every row.
     */
    private int layout;
    private LayoutInflater _Inflater;
    private BrandingInfo brandingInfo;

    RatesAdapter(Context context, List<RateData> rates, BrandingInfo brandingInfo) {
        _Context = context;
        _Rates = rates;
        _Inflater = new LanvaVexLayoutInflater(LayoutInflater.from(context), context);
        this.brandingInfo = brandingInfo;
        // getView reads the same flag again from the row's resources to pick its branch, so the
        // inflated layout and the branch agree as long as both reads see the same configuration.
        newRateDialog = context.getResources().getBoolean(R.bool.new_rate_dialog);
        if (newRateDialog) {
            layout = R.layout.rate_select_item_new;
        } else {
            layout = R.layout.lines_rate_select_item;
        }
    }

    @Override
    public int getCount() {
        return _Rates != null ? _Rates.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return _Rates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position and not the rate when the list
        // changes.
        return position;
    }

    /**
     * Null or empty text hides the view so blank lines take no space; visibility is set in both
     * cases because a recycled row may carry the other state.
     */
    private void setLine(String line, TextView view) {
        if (!TextUtils.isEmpty(line)) {
            view.setText(line);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row can be reused as is because every row is inflated from the same layout.
        if (convertView == null) {
            convertView = _Inflater.inflate(layout, parent, false);
        }
        // Effectively final copy for the anonymous click listener below, since convertView is
        // reassigned above.
        View finalConvertView = convertView;

        // Only the old layout path reads these; a rate of neither subclass leaves them empty,
        // which hides every line.
        String line1 = "";
        String line2 = "";
        String line3 = "";
        String line4 = "";
        String line5 = "";
        PerMinuteRateData perMinuteRateData = null;
        RatePackData ratePackData = null;
        if (convertView.getResources().getBoolean(R.bool.new_rate_dialog)) {
            Button selectButton = convertView.findViewById(R.id.rateSelectPriceButton);
            final RateData rateData = _Rates.get(position);
            TextView textView = convertView.findViewById(R.id.textRateName);
            if (_Context.getResources().getBoolean(R.bool.uppercaseRateNames))
                textView.setText(rateData.name.toUpperCase());
            else
                textView.setText(rateData.name);

            RelativeLayout layoutPerMinuteDescription = convertView.findViewById(R.id.layoutPerMinuteDescription);
            RelativeLayout layoutRatePackDescription = convertView.findViewById(R.id.layoutRatePackDescription);
            // Both description blocks are hidden first because a recycled row may have shown the
            // other rate type.
            layoutPerMinuteDescription.setVisibility(View.GONE);
            layoutRatePackDescription.setVisibility(View.GONE);
            ImageView imageIcon = convertView.findViewById(R.id.imageIcon);
            if (PerMinuteRateData.class.isAssignableFrom(rateData.getClass())) {
                // Per-minute rows get the accent color at alpha (int)(255 * 0.1) = 25 of 255; rate
                // pack rows set transparent explicitly so a recycled tint does not carry over.
                convertView.setBackgroundColor(ColorUtils.setAlphaComponent(
                        ContextCompat.getColor(convertView.getContext(), R.color.colorAccent),
                        (int) (255 * 0.1)));
                layoutPerMinuteDescription.setVisibility(View.VISIBLE);
                imageIcon.setImageResource(R.drawable.ic_watch);
                PerMinuteRateData data = (PerMinuteRateData) rateData;
                // Only the new dialog gets the waiting prefix. Example: ParkRate 250 with no
                // formatted string gives 2.5, which getCostFormat renders with the currency_format
                // resource before the per-minute currency label is appended.
                String parkRate = newRateDialog ? _Context.getString(R.string.waiting_new)+" " : "";
                if(data.ParkRateFormmatted!=null && !data.ParkRateFormmatted.isEmpty())
                    parkRate += data.ParkRateFormmatted + " " + brandingInfo.getCurrencyMin();
                else {
                    float parkRateKop = data.ParkRate / 100.0f;
                    parkRate += String.format(getCostFormat(parkRateKop), parkRateKop) + " " + brandingInfo.getCurrencyMin();
                }
                ((TextView)(convertView.findViewById(R.id.textPerMinuteWait))).setText(parkRate);
                String driveRate=null;
                if(data.DriveRateFormmatted!=null && !data.DriveRateFormmatted.isEmpty())
                    driveRate = data.DriveRateFormmatted + " " + brandingInfo.getCurrencyMin();
                else {
                    float driveRateKop = data.DriveRate / 100.0f;
                    driveRate = String.format(getCostFormat(driveRateKop), driveRateKop);
                    driveRate += " " + brandingInfo.getCurrencyMin();
                }
                // The unlock fee is put before the drive rate. Under the 0.## pattern, UnlockPrice
                // 5000 formats as 50 and 4950 as 49.5, giving a text like 50 plus currency, then a
                // plus sign and the drive rate.
                if(data.UnlockPrice!=0) {
                    DecimalFormat df = new DecimalFormat("0.##");
                    String sum = df.format(data.UnlockPrice / 100.0f) + " " + brandingInfo.getCurrency() + " + ";
                    driveRate = sum + driveRate;
                }
                // The new layout puts the drive price on the select button; the other layout shows
                // it in bold with a trailing comma.
                if(newRateDialog)
                    selectButton.setText(driveRate);
                else {
                    TextView textPerMinuteDrive = convertView.findViewById(R.id.textPerMinuteDrive);
                    SpannableString spanMinuteDrive = new SpannableString(driveRate + ",");
                    spanMinuteDrive.setSpan(new StyleSpan(Typeface.BOLD), 0, spanMinuteDrive.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textPerMinuteDrive.setText(spanMinuteDrive);
                }
                TextView textPerMinuteRunIncluded = convertView.findViewById(R.id.textPerMinuteRunIncluded);
                // RunIncluded is shown as is with the km label, unlike the money fields, which are
                // divided by 100.
                String included = data.RunIncluded + " " + _Context.getString(R.string.km) + ",";
                String addCost = null;
                if(data.OverrunCostPerKmFormmatted!=null && !data.OverrunCostPerKmFormmatted.isEmpty())
                    addCost = data.OverrunCostPerKmFormmatted + " " + brandingInfo.getCurrencyKm();
                else {
                    float overRunCost = data.OverrunCostPerKm / 100.0f;
                    addCost = String.format(getCostFormat(overRunCost), overRunCost);
                    addCost += " " + brandingInfo.getCurrencyKm();
                }
                // Every slash in the overrun cost text, including any in the per-km currency
                // label, becomes the division slash character before display.
                if(newRateDialog)
                    textPerMinuteRunIncluded.setText(_Context.getString(R.string.mileageLower)+" "+included+" "+_Context.getString(R.string.overmileage)+" "+addCost.replace('/', '∕'));
                else {
                    textPerMinuteRunIncluded.setText(included);
                    TextView textPerMinuteOverrunCost = convertView.findViewById(R.id.textPerMinuteOverrunCost);
                    textPerMinuteOverrunCost.setText(addCost.replace('/', '∕'));
                }

            } else if (RatePackData.class.isAssignableFrom(rateData.getClass())) {
                convertView.setBackgroundColor(Color.TRANSPARENT);
                layoutRatePackDescription.setVisibility(View.VISIBLE);
                imageIcon.setImageResource(R.drawable.ic_ticket);
                RatePackData data = (RatePackData) rateData;
                // Computed up front but used only when CostFormmated is null or empty.
                float price = data.costInKops / 100.0f;
                String charge = null;
                if(data.CostFormmated!=null && !data.CostFormmated.isEmpty()) {
                    charge = data.CostFormmated + " " + brandingInfo.getCurrency();
                } else {
                    charge = String.format(getCostFormat(price), price);
                    charge += " " + brandingInfo.getCurrency();
                }
                if(newRateDialog)
                    selectButton.setText(charge);
                else {
                    SpannableString spanText = new SpannableString(charge);
                    TextView textRatePackCost = convertView.findViewById(R.id.textRatePackCost);
                    spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textRatePackCost.setText(spanText);
                }
                ((TextView) (convertView.findViewById(R.id.textRatePackMinutesIncluded))).setText(
                        TimeFormatter.Companion.minutesToFormat(
                                data.minutesIncluded,
                                _Context.getString(R.string.day_word_clipped),
                                _Context.getString(R.string.hour_word_clipped),
                                _Context.getString(R.string.minute_word_clipped)));

                // Mirrors the per-minute mileage text, but reads this class's runIncluded and
                // overrunCostPerKm fields.
                float overrunCostPerKmToKops = data.overrunCostPerKm / 100.0f;
                String included = data.runIncluded + " " + _Context.getString(R.string.km) + ",";
                String addCost = null;
                if(data.OverrunCostPerKmFormmatted!=null && !data.OverrunCostPerKmFormmatted.isEmpty())
                    addCost = data.OverrunCostPerKmFormmatted + " " + brandingInfo.getCurrencyKm();
                else {
                    addCost = String.format(getCostFormat(overrunCostPerKmToKops), overrunCostPerKmToKops);
                    addCost += " " + brandingInfo.getCurrencyKm();
                }
                TextView textRatePackRunIncluded = convertView.findViewById(R.id.textRatePackRunIncluded);
                if(newRateDialog)
                    textRatePackRunIncluded.setText(_Context.getString(R.string.mileageLower)+" " + included + " "+_Context.getString(R.string.overmileage)+" "+addCost.replace('/', '∕'));
                else {
                    textRatePackRunIncluded.setText(included);
                    ((TextView) (convertView.findViewById(R.id.textRatePackOverrunCost))).setText(addCost.replace('/', '∕'));
                }
            }
        } else {
            // In the old layout, text comes from server-provided lines rather than computed
            // prices.
            final RateData rateData = _Rates.get(position);

            if (PerMinuteRateData.class.isAssignableFrom(rateData.getClass())) {
                perMinuteRateData = (PerMinuteRateData) rateData;
                line1 = perMinuteRateData.lines.line1;
                line2 = perMinuteRateData.lines.line2;
                line3 = perMinuteRateData.lines.line3;
                line4 = perMinuteRateData.lines.line4;
                line5 = perMinuteRateData.lines.line5;
            }

            // Rate packs supply four lines, so line5 keeps its empty value and textLine5 is
            // hidden.
            if (RatePackData.class.isAssignableFrom(rateData.getClass())) {
                ratePackData = (RatePackData) rateData;
                line1 = ratePackData.lines.line1;
                line2 = ratePackData.lines.line2;
                line3 = ratePackData.lines.line3;
                line4 = ratePackData.lines.line4;
            }

            TextView textLine1 = convertView.findViewById(R.id.textLine1);
            setLine(line1, textLine1);

            TextView textLine2 = convertView.findViewById(R.id.textLine2);
            setLine(line2, textLine2);

            TextView textLine3 = convertView.findViewById(R.id.textLine3);
            setLine(line3, textLine3);

            TextView textLine4 = convertView.findViewById(R.id.textLine4);
            setLine(line4, textLine4);

            TextView textLine5 = convertView.findViewById(R.id.textLine5);
            setLine(line5, textLine5);

            ImageButton infoButton = convertView.findViewById(R.id.buttonRateInfo);
            Button selectButton = convertView.findViewById(R.id.buttonSelectRate);
            // Copies for the anonymous listener, which can only capture effectively final locals.
            PerMinuteRateData finalPerMinuteRateData = perMinuteRateData;
            RatePackData finalRatePackData = ratePackData;
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For a per-minute rate this yields the server URL followed by
                    // /api/rates/html?rateId= and the rate's id; a rate pack uses ratePackId
                    // instead.
                    String url = Constants.getServerUrl() + "/api/rates/html?";
                    if (finalPerMinuteRateData != null)
                        url += "rateId=" + finalPerMinuteRateData.id;
                    if (finalRatePackData != null)
                        url += "ratePackId=" + finalRatePackData.id;

                    // The row's context must be a FragmentActivity, or this cast fails at click
                    // time.
                    ShowUrlService.showUrl((FragmentActivity) ((View) finalConvertView).getContext(), url);
                }
            });
        }

        return convertView;
    }

    // Whole amounts are shown without a fractional part
    private String getCostFormat(float price){
        // Float modulo decides the case: 1500 hundredths becomes 15.0, where 15.0 % 1 is 0 so it
        // prints as 15, while 2.5 leaves a remainder and uses the currency_format resource.
        if(price%1 == 0f)
            return "%.0f";
        return _Context.getString(R.string.currency_format);
    }
}
