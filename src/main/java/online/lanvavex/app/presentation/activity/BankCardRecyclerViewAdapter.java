/*
 * Lists bank cards, each row showing the bank name, the card number and a card-type icon, with
 * buttons that forward make-default and remove clicks to OnListItemInteractionListener.
 * updateCards sorts an incoming list with the default card first, diffs it against the current
 * list with DiffUtil and swaps it in. While a card is being attached, showCardAttachingProcess
 * appends a placeholder BankCard whose empty id makes its row show a loading view.
 * hideCardAttachingProgress removes that placeholder, and updateCards clears the flag because the
 * new list replaces it.
 */
package online.lanvavex.app.presentation.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import online.lanvavex.app.DataModels.BankCard;
import online.lanvavex.app.R;

/**
 * {@link RecyclerView.Adapter} that can display a {@link BankCard} and makes a call to the
 * specified {@link OnListItemInteractionListener}.
 */
public class BankCardRecyclerViewAdapter extends RecyclerView.Adapter<BankCardRecyclerViewAdapter.BankCardViewHolder> {

    /**
     * The constructor keeps the caller's list rather than a copy, so the placeholder methods
     * change that list in place until updateCards swaps it out.
     */
    private List<BankCard> mBankCards;
    private final OnListItemInteractionListener mListener;

    /**
     * True while the trailing placeholder row exists. It stops a second placeholder from being
     * added and stops a real card from being removed in its place.
     */
    private boolean isProgressItemShown;

    BankCardRecyclerViewAdapter(ArrayList<BankCard> bankCards, OnListItemInteractionListener listener) {
        mBankCards = bankCards;
        mListener = listener;
    }

    @Override
    public BankCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bank_card_item, parent, false);
        return new BankCardViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(final BankCardViewHolder holder, int position) {
        holder.setDataItem(mBankCards.get(position));
    }

    @Override
    public int getItemCount() {
        return mBankCards.size();
    }

    static class BankCardViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView mBankName;
        private final TextView mCardNumber;
        private final AppCompatImageView mCardTypeImage;
        private final AppCompatImageButton mMainCardButton;
        private final View mRemoveCardButton;
        private final OnListItemInteractionListener mListener;

        BankCardViewHolder(View view, OnListItemInteractionListener listener) {
            super(view);
            mView = view;
            mListener = listener;
            mBankName = view.findViewById(R.id.bank_name);
            mCardNumber = view.findViewById(R.id.card_number);
            mCardTypeImage = view.findViewById(R.id.card_type_image);
            mMainCardButton = view.findViewById(R.id.main_card_button);
            mRemoveCardButton = view.findViewById(R.id.remove_card_button);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mCardNumber.getText() + "'";
        }

        void setDataItem(final BankCard card) {
            // An empty id marks the placeholder: show the loading view and detach the click
            // listeners so a recycled row cannot act on a stale card. mId must be non-null.
            if (card.mId.isEmpty()) {
                mView.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
                mMainCardButton.setOnClickListener(null);
                mRemoveCardButton.setOnClickListener(null);
                return;
            } else {
                // Holders are recycled, so a row that once showed the placeholder would otherwise
                // keep its loading view.
                mView.findViewById(R.id.loading_view).setVisibility(View.GONE);
            }

            mBankName.setText(card.mBankName);
            mCardNumber.setText(card.mBankCardNumber);

            // When the resource flag is set, this replaces the full number set above with its last
            // four characters, e.g. "4000 0000 0000 1234" becomes "1234".
            if (itemView.getContext().getResources().getBoolean(R.bool.showShortCardNumber)) {
                if (card.mBankCardNumber != null && !card.mBankCardNumber.isEmpty()) {
                    mCardNumber.setText(card.mBankCardNumber.substring(card.mBankCardNumber.length() - 4));
                }
            }

            // Maps the card type to an icon; any value not listed falls back to the unknown-card
            // icon.
            switch (card.mCardType) {
                case BankCard.CardType.UNKNOWN:
                    mCardTypeImage.setImageResource(R.drawable.ic_card_unknown);
                    break;
                case BankCard.CardType.VISA:
                    mCardTypeImage.setImageResource(R.drawable.ic_card_visa);
                    break;
                case BankCard.CardType.VISA_ELECTRON:
                    mCardTypeImage.setImageResource(R.drawable.ic_card_visa);
                    break;
                case BankCard.CardType.MASTER_CARD:
                    mCardTypeImage.setImageResource(R.drawable.ic_card_master_card);
                    break;
                case BankCard.CardType.MAESTRO:
                    mCardTypeImage.setImageResource(R.drawable.ic_card_maestro);
                    break;
                case BankCard.CardType.AMERICAN_EXPRESS:
                    mCardTypeImage.setImageResource(R.drawable.ic_card_american_express);
                    break;
                case BankCard.CardType.UNION_PAY:
                    mCardTypeImage.setImageResource(R.drawable.ic_card_visa);
                    break;
                case BankCard.CardType.JCB:
                    mCardTypeImage.setImageResource(R.drawable.ic_card_jcb);
                    break;
                case BankCard.CardType.CUP:
                    mCardTypeImage.setImageResource(R.drawable.ic_card_union_pay);
                    break;
                case BankCard.CardType.MIR:
                    mCardTypeImage.setImageResource(R.drawable.ic_card_mir);
                    break;
                case BankCard.CardType.AMEX:
                    mCardTypeImage.setImageResource(R.drawable.ic_card_american_express);
                    break;
                case BankCard.CardType.G_PAY:
                    mCardTypeImage.setImageResource(R.drawable.ic_card_g_pay);
                    break;
                default:
                    mCardTypeImage.setImageResource(R.drawable.ic_card_unknown);
                    break;
            }

            if (card.mIsDefaultCard) {
                mMainCardButton.setImageResource(R.drawable.ic_main_card_checked);
                mMainCardButton.setOnClickListener(null);
            } else {
                mMainCardButton.setImageResource(R.drawable.ic_main_card_unchecked);
            }

            // Listeners are set on every bind because holders are recycled and each lambda
            // captures this row's card.
            mMainCardButton.setOnClickListener(v -> mListener.onMakeDefaultClick(card));
            mRemoveCardButton.setOnClickListener(v -> mListener.onRemoveClick(card));
        }
    }

    void updateCards(@NonNull List<BankCard> newItems) {
        // Sorts the passed list in place, and that same list then becomes the adapter's list. A
        // default card comes first and the rest follow by card number, e.g. numbers 5555
        // (default), 4111 and 2200 end up as 5555, 2200, 4111. A non-default card's number must be
        // non-null.
        Collections.sort(newItems, (o1, o2) -> {
            if (o1.mIsDefaultCard)
                return -1;

            if (o2.mIsDefaultCard)
                return 1;

            return o1.mBankCardNumber.compareTo(o2.mBankCardNumber);
        });

        // The diff is computed before mBankCards is replaced because the callback reads the old
        // list, and updates are dispatched only after the swap so rows rebind against the new
        // data.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(mBankCards, newItems));

        mBankCards = newItems;

        diffResult.dispatchUpdatesTo(this);
        // Any placeholder was in the old list only, so the flag is reset to match the new list.
        isProgressItemShown = false;
    }

    void showCardAttachingProcess(){
        if (!isProgressItemShown){
            isProgressItemShown = true;

            // A BankCard from the no-argument constructor serves as the placeholder; setDataItem
            // shows the loading view only if its id is empty.
            mBankCards.add(new BankCard());
            notifyItemInserted(mBankCards.size() - 1);
        }
    }

    void hideCardAttachingProgress(){
        if (isProgressItemShown){
            isProgressItemShown = false;

            // Assumes the placeholder is still the last item. After removal, size() equals its old
            // index: with 3 cards plus the placeholder at index 3, the remove leaves size 3 and
            // notifyItemRemoved(3) is sent.
            mBankCards.remove(mBankCards.size()-1);
            notifyItemRemoved(mBankCards.size());
        }
    }

    public interface OnListItemInteractionListener {
        void onMakeDefaultClick(BankCard bankCard);
        void onRemoveClick(BankCard bankCard);
    }

    private static class DiffCallback extends DiffUtil.Callback {

        List<BankCard> mOldCards;
        List<BankCard> mNewCards;

        DiffCallback(List<BankCard> oldCards, List<BankCard> newCards) {
            mOldCards = oldCards;
            mNewCards = newCards;
        }

        @Override
        public int getOldListSize() {
            return mOldCards.size();
        }

        @Override
        public int getNewListSize() {
            return mNewCards.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Rows are matched across lists by card id; equals needs a non-null old id.
            return mOldCards.get(oldItemPosition).mId.equals(mNewCards.get(newItemPosition).mId);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            BankCard oldCard = mOldCards.get(oldItemPosition);
            BankCard newCard = mNewCards.get(newItemPosition);

            // Only the default flag is compared, so a matched card whose name or number alone
            // changed is not rebound.
            return oldCard.mIsDefaultCard == newCard.mIsDefaultCard;
        }
    }
}
