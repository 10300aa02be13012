package cz.lanvonix.app.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows the user drags to a new place: press a row, move, and release over the
 * row where it belongs. The drop is reported to the DropListener with adapter positions.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	protected DropListener dropListener;
	protected int dragFrom = INVALID_POSITION;
	protected View dragView;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	/**
	 * The question screen puts the list in a ScrollView, which would give it one row's height:
	 * the list takes the height of all its rows instead.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dropListener == null) {
			return super.onTouchEvent(ev);
		}
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragFrom = position;
			if (dragFrom == INVALID_POSITION) {
				return super.onTouchEvent(ev);
			}
			// rodic (napr. ScrollView) nesmi tah prevzit
			getParent().requestDisallowInterceptTouchEvent(true);
			dragView = getChildAt(dragFrom - getFirstVisiblePosition());
			dragView.setAlpha(0.5f);
			return true;
		case MotionEvent.ACTION_MOVE:
			return dragFrom != INVALID_POSITION || super.onTouchEvent(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragFrom == INVALID_POSITION) {
				return super.onTouchEvent(ev);
			}
			dragView.setAlpha(1f);
			int from = dragFrom;
			dragFrom = INVALID_POSITION;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				// nad seznamem na prvni, pod nim na posledni misto
				int to = position != INVALID_POSITION ? position
						: (ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition());
				if (to != from) {
					dropListener.drop(from, to);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
