/*
 * A RecyclerView decoration that, besides the base divider drawing, paints its drawable as a top
 * line, a left line and a line just right of the last laid-out child. It gives the first item a
 * top offset and every middle item a bottom offset, each sized by the drawable. It keeps its own
 * reference to the drawable, so setDrawable must be called before the list draws or lays out, or
 * mDivider is null.
 */
package online.lanvavex.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceDividerItemDecoration extends DividerItemDecoration {

    private Drawable mDivider;

    public SpaceDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
        // Both onDraw and getItemOffsets read this copy of the drawable.
        mDivider = drawable;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int right;
        int left;

        final int childCount = parent.getChildCount();
        // With no children the index is -1, so getChildAt returns null and nothing extra is drawn.
        // This is the last child in view order, not necessarily the last adapter item.
        final View child = parent.getChildAt(childCount - 1);
        if (child != null) {
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            left = child.getRight() + params.rightMargin;

            // A vertical strip, as wide as the drawable, that spans the padded height.
            right = left + mDivider.getIntrinsicWidth();

            // Рисуем разделитель после последнего элемента
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);

            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();

            // Shrinks the bounds to a strip as tall as the drawable along the top padding edge,
            // across the padded width.
            bottom = top + mDivider.getIntrinsicHeight();

            // Верхний разделитель
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);

            left = parent.getPaddingLeft();
            // Левый разделитель
            bottom = parent.getHeight() - parent.getPaddingBottom();


            right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The lines below overwrite only top or bottom, so the rest of what the base set stays.
        super.getItemOffsets(outRect, view, parent, state);
        int itemCount = state.getItemCount();

        // With 5 items, position 0 gets a top offset, positions 1 to 3 get a bottom offset and
        // position 4 keeps the base offsets. A single item counts as first and gets only the top
        // offset.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mDivider.getIntrinsicHeight();
        } else if (parent.getChildAdapterPosition(view) != (itemCount - 1)) {
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }
}
