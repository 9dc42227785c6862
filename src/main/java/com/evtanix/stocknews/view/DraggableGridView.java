/*
 * Lays its children out in a four-column grid of equal cells and handles touches itself. onMeasure
 * and onLayout size every child exactly to its cell minus the gap. onTouchEvent treats each
 * gesture as a click, a vertical scroll of the grid, or a drag of the touched child. A drag
 * reorders the children on release and notifies OnRearrangeListener. getNecessaryHeight remembers
 * the row count it sized for, and isNeedNewline and isNeedMinusline compare against that count
 * after children are added or removed.
 */
package com.evtanix.stocknews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evtanix.stocknews.tools.TranslateUtil;

/**
 * 栏目网格：子View按列排成网格，可点击，可拖动到新位置（拖动后回调 OnRearrangeListener）
 */
public class DraggableGridView extends ViewGroup {

	public interface OnRearrangeListener {
		void onRearrange(int oldIndex, int newIndex);
	}

	private static final int COL_COUNT = 4;

	/**
	 * Includes the gap: with an 8dp gap a row is 48dp and each child is 40dp tall.
	 */
	private final int rowHeight;
	private final int gap;
	private final int touchSlop;

	private boolean draggable = true;
	private boolean scrollable = true;
	private OnRearrangeListener onRearrangeListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	/** 上次计算高度时的行数 */
	private int sizedRows = -1;

	/**
	 * -1 means the current gesture did not start on a child.
	 */
	private int downIndex = -1;
	private float downX, downY, lastY;
	private boolean moved;

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = TranslateUtil.dip2px(context, 8);
		rowHeight = TranslateUtil.dip2px(context, 40) + gap;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setOnRearrangeListener(OnRearrangeListener l) {
		onRearrangeListener = l;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		onItemClickListener = l;
	}

	public int getColCount() {
		return COL_COUNT;
	}

	private static int rows(int childCount) {
		// Ceiling division: 0 children give 0 rows, 4 give 1 and 5 give 2.
		return (childCount + COL_COUNT - 1) / COL_COUNT;
	}

	/** 子View增加后需要多一行 */
	public boolean isNeedNewline() {
		// sizedRows starts at -1, so before any getNecessaryHeight call this is true even with no
		// children.
		return rows(getChildCount()) > sizedRows;
	}

	/** 子View减少后需要少一行 */
	public boolean isNeedMinusline() {
		return rows(getChildCount()) < sizedRows;
	}

	public int getNecessaryHeight() {
		return getNecessaryHeight(getChildCount());
	}

	/** childCount 个子View所需的高度 */
	public int getNecessaryHeight(int childCount) {
		// isNeedNewline and isNeedMinusline compare against the sizedRows set here, so check them
		// before calling this.
		sizedRows = rows(childCount);
		return sizedRows * rowHeight + getPaddingTop() + getPaddingBottom();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cellWidth = cellWidth(width);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth - gap, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rowHeight - gap, MeasureSpec.EXACTLY));
		}
		int height = rows(getChildCount()) * rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	private int cellWidth(int width) {
		// Integer division leaves leftover pixels unused at the right: 403px without padding gives
		// 100px cells.
		return (width - getPaddingLeft() - getPaddingRight()) / COL_COUNT;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = cellWidth(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is inset by half the gap on every side; child 5 sits in column 1 of row
			// 1.
			int left = getPaddingLeft() + (i % COL_COUNT) * cellWidth + gap / 2;
			int top = getPaddingTop() + (i / COL_COUNT) * rowHeight + gap / 2;
			getChildAt(i).layout(left, top, left + cellWidth - gap, top + rowHeight - gap);
		}
	}

	/** 坐标处的子View序号，不在网格内时为-1 */
	private int indexAt(float x, float y) {
		int cellWidth = cellWidth(getWidth());
		int col = (int) ((x - getPaddingLeft()) / cellWidth);
		// scrollY is added so that a touch maps to content rows while the grid is scrolled.
		int row = (int) ((y + getScrollY() - getPaddingTop()) / rowHeight);
		if (cellWidth <= 0 || x < getPaddingLeft() || col >= COL_COUNT || row < 0) {
			return -1;
		}
		int index = row * COL_COUNT + col;
		// A touch past the last child, such as on the empty cells of a partial last row, counts as
		// no child.
		return index < getChildCount() ? index : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downIndex = indexAt(x, y);
			downX = x;
			downY = lastY = y;
			moved = false;
			// Returning true on down keeps the later move and up events of the gesture coming to
			// this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			// moved only goes from false to true within a gesture, so returning near the start
			// point still counts as moved.
			moved |= Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop;
			if (moved && draggable && downIndex >= 0) {
				View child = getChildAt(downIndex);
				// The child follows the finger by translation only; its layout slot stays the same
				// until release.
				child.setTranslationX(x - downX);
				child.setTranslationY(y - downY);
			} else if (moved && scrollable) {
				// The scroll is clamped between 0 and the content height beyond the view; moving
				// the finger down 30px lowers scrollY by 30px.
				int max = rows(getChildCount()) * rowHeight + getPaddingTop() + getPaddingBottom() - getHeight();
				scrollTo(0, (int) Math.min(max, Math.max(0, getScrollY() + lastY - y)));
			}
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (downIndex >= 0 && !moved) {
				if (onItemClickListener != null) {
					// No AdapterView exists, so the parent is null and the position doubles as the
					// id.
					onItemClickListener.onItemClick(null, getChildAt(downIndex), downIndex, downIndex);
				}
			} else if (downIndex >= 0 && draggable) {
				View child = getChildAt(downIndex);
				// Translation is cleared before reordering, so the child snaps into its new slot
				// rather than staying offset.
				child.setTranslationX(0);
				child.setTranslationY(0);
				int target = indexAt(x, y);
				if (target >= 0 && target != downIndex) {
					// Removing first shifts later children down, so moving index 1 to 3 puts the
					// dragged child at 3 and the old children 2 and 3 at 1 and 2.
					removeViewAt(downIndex);
					addView(child, target);
					if (onRearrangeListener != null) {
						onRearrangeListener.onRearrange(downIndex, target);
					}
				}
			}
			downIndex = -1;
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture only resets the offset; the order never changes.
			if (downIndex >= 0) {
				getChildAt(downIndex).setTranslationX(0);
				getChildAt(downIndex).setTranslationY(0);
			}
			downIndex = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
