/*
 * Draws a horizontal, zoomable timeline of recorded clips and lets the user drag or pinch it to
 * pick a moment. The visible window is two epoch-millisecond bounds, left and right, and their
 * midpoint is the picked time. Each draw reports that time to the listener, paints ticks and
 * labels for the current zoom grade, shades the clips that overlap the window and marks the
 * centre. A one-finger drag shifts the window, bounded by the clock and the earliest clip start,
 * while a pinch steps the grade. Lifting the last finger, or a forward skipTo, queues a message
 * whose handler passes the picked time to onValueChangeEnd.
 */
package com.pelberix.bsjwifi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelberix.bsjwifi.R;
import com.pelberix.bsjwifi.util.Dbug;
import com.jieli.lib.stream.beans.VideoInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Time grows to the right: pixel column c stands for left + c * span / width, the mapping
 * drawEvents uses and the drag handler inverts. drawScale instead uses mCurrentScale milliseconds
 * per pixel, which matches span / width once a pinch step has set span from mCurrentScale * width.
 */
public class TLView extends View {

	/**
	 * Unit lengths in milliseconds, used only by onDraw to turn pixels_per_milli into pixels per
	 * second, minute, hour and day. Each product is computed in int and fits, the largest being
	 * 86,400,000.
	 */
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
	private static final long HOUR_MILLIS = 60 * 60 * 1000;
	private static final long MIN_MILLIS = 60 * 1000;
	private static final long SEC_MILLIS = 1000;

	/**
	 * Zoom grade. enLarger and reduce keep it between 1 and 13, and init starts it at 8. Higher
	 * grades show less time: getScaleByGrade makes the view width cover 56 days at grade 1, four
	 * hours at grade 8 and two minutes at grade 13. drawScale, drawLineAndText and getInterTime
	 * all switch on it.
	 */
	private int mCurrentGrade = 1;
	/**
	 * Milliseconds per pixel for the current grade, truncated to a whole number by
	 * getScaleByGrade. It stays 0 until onLayout runs, and drawScale divides by it. Example: grade
	 * 8 at width 1080 gives 14,400,000 / 1080 = 13,333.
	 */
	private long mCurrentScale = 0;
	/**
	 * Centre of the window as of the last onDraw; drawScale anchors its ticks on it.
	 */
	private long mCurrentTime = 0;
	/**
	 * Earliest clip start, set by SetCalStuff; a drag never leaves the centre before it. The value
	 * 0 stands for no lower bound, which is what the view has until a non-empty list arrives.
	 */
	private long mMinTime = 0;

	private OnValueChangeListener mOnValueChangeListener;
	/**
	 * When false, every touch event is consumed, onCannotMoving is reported and no gesture state
	 * changes. It is tested before mLock.
	 */
	private boolean mCanZoomOrDrag = true;
	/**
	 * When true and dragging is allowed, every touch event is consumed and onLock is reported
	 * instead of moving the timeline.
	 */
	private boolean mLock = false;
	/**
	 * Passed as the first argument of onLock. SetCalStuff sets it to true whenever it receives a
	 * non-null list.
	 */
	private boolean mIsExistSdcard = true;

	private Paint mPaint;
	private final String tag = this.getClass().getSimpleName();
	/**
	 * Message code for reporting a settled time. The message's obj is the time as a boxed Long,
	 * and the handler hands it to onValueChangeEnd.
	 */
	private final static int MSG_GET_THUMBNAIL = 256;
	private final static int MSG_SET_TIME = 258;
	private TextPaint textPaint;
	private TextPaint dateAndTimePaint;
	/**
	 * Fill for clip rectangles. drawEvents resets its whole ARGB colour for every clip, so the
	 * alpha set in init is replaced before this paint draws anything.
	 */
	private Paint eventPaint;
	/**
	 * Paint for the vertical centre line drawn by drawMiddleLine.
	 */
	private Paint middlePaint;
	private Paint magentaline;
	private float textWidth = 0;
	/**
	 * Label placement: mFontWidth is how far right of its tick a label starts, and mFontHeight is
	 * how far above the bottom edge its baseline sits.
	 */
	private int mFontWidth = 3;
	private int mFontHeight = 5;
	/**
	 * Vertical insets of the tick lines. A major tick runs from mLineInter1 to height -
	 * mLineInter1 and a minor one from mLineInter2 to height - mLineInter2, so minor ticks are 19
	 * pixels shorter at each end.
	 */
	private int mLineInter1 = 12;
	private int mLineInter2 = 31;
	/**
	 * Each interval between major ticks is cut into this many equal parts, giving mInterCount - 1
	 * = 5 minor ticks per interval.
	 */
	private int mInterCount = 6;

	/**
	 * Clips shown on the timeline. SetCalStuff stores the caller's list itself, so later changes
	 * to that list show up on the next draw without another call. While it is null no clips are
	 * drawn and getNearestVideoInfo returns null.
	 */
	private List<VideoInfo> calstuff = null;
	/**
	 * Visible window in epoch milliseconds. Drags, skipTo and setTimeOffset move both bounds by
	 * the same amount, and a pinch step rebuilds them around the old midpoint. The midpoint left +
	 * (right - left) / 2 is the picked time everywhere in the class.
	 */
	private long left;
	private long right;
	/**
	 * Window length right - left as a float, set in init and after each grade step and used by
	 * drawEvents, onDraw and the drag code. Moving the window never changes it, and the drag
	 * clamps rebuild left and right from span / 2 so the length is kept.
	 */
	float span;
	/**
	 * Pixel sizes derived in onDraw from width / span. onTouchEvent reads sec_pixels and
	 * day_pixels as zoom limits, so they describe the last drawn frame, not the current touch.
	 * Example: width 1080 and a four-hour span give 0.000075 px per ms, 0.075 px per second and
	 * 6,480 px per day.
	 */
	float pixels_per_milli;
	float sec_pixels;
	float min_pixels;
	float hour_pixels;
	float day_pixels;
	/**
	 * Calendar shared by drawMiddleTimeText, the ACTION_UP branch and the handler. Each sets it to
	 * a time before reading it, and the handler passes this same instance to onValueChangeEnd.
	 */
	private Calendar acalendar;
	/**
	 * True once an ACTION_MOVE has been processed and false again after ACTION_UP or
	 * ACTION_CANCEL. While it is true, setTimeOffset ignores its argument, so outside updates do
	 * not move the window under the user's finger.
	 */
	private boolean isMove = false;
	/**
	 * The formatters are static, so every TLView shares them; each one reads the default locale
	 * once, when the class loads.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm:ss", Locale.getDefault());
	static final SimpleDateFormat yyyy_MMddHHmmss = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Pointer tracking: finger1 is the pointer that drives a drag, finger2 is the one added by
	 * ACTION_POINTER_DOWN, and fingers counts how many of them are tracked (0, 1 or 2). A drag
	 * writes the current positions back after each step, so the next step moves only by the change
	 * since the previous event.
	 */
	int finger1id, finger2id;
	float finger1x, finger1y, finger2x, finger2y;
	int fingers;

	private Paint redline;
	private Paint redtext20;
	private Paint whiteline;
	private Paint whitetext20;
	private Paint whitetext15;
	private TextPaint hourText;
	/**
	 * View size cached by onLayout. Drawing and all pixel-to-time conversions use these fields
	 * rather than calling getWidth and getHeight.
	 */
	private int width;
	private int mHeight;

	/**
	 * All three constructors end in init, so the paints, grade 8 and a four-hour window around the
	 * clock are ready before the first layout.
	 */
	public TLView(Context context) {
		super(context);
		init();
	}

	public TLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TLView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Stores the clips and scans them for the earliest start, which becomes the lower drag bound;
	 * starts at 09:10, 08:55 and 09:30 leave mMinTime at 08:55. An empty list keeps the mMinTime
	 * from before, since the loop body never runs. A null list hides the clips but leaves both
	 * mMinTime and the SD-card flag unchanged.
	 */
	public void SetCalStuff(List<VideoInfo> calstuff) {
		this.calstuff = calstuff;
		if (this.calstuff != null) {
			for (int i = 0; i < this.calstuff.size(); i++) {
				// The first element seeds the minimum, so a bound from an earlier list never
				// survives a non-empty new one.
				if (i == 0) {
					mMinTime = this.calstuff.get(i).getStartTime()
							.getTimeInMillis();
				} else {
					if (this.calstuff.get(i).getStartTime().getTimeInMillis() < mMinTime) {
						mMinTime = this.calstuff.get(i).getStartTime()
								.getTimeInMillis();
					}
				}
			}
			setExistSdcard(true);
		}

		// Redraws even for null, so removed clips disappear at once.
		invalidate();
	}

	/**
	 * Sets the starting state: grade 8 and a window from two hours before to two hours after the
	 * clock. That is a span of 14,400,000 ms, matching the four hours getScaleByGrade assigns to
	 * grade 8. mCurrentScale is not set here; it waits for onLayout, which knows the width.
	 */
	private void init() {
		mCurrentGrade = 8;
		mCanZoomOrDrag = true;
		mPaint = new Paint();
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(30f);

		dateAndTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		dateAndTimePaint.setColor(Color.WHITE);
		dateAndTimePaint.setTextSize(30f);

		eventPaint = new Paint();
		eventPaint.setStrokeWidth(1.0f);
		eventPaint.setAntiAlias(true);
		eventPaint.setColor(Color.RED);
		eventPaint.setAlpha(1);

		middlePaint = new Paint();
		middlePaint.setStrokeWidth(1.0f);
		middlePaint.setAntiAlias(true);
		middlePaint.setColor(Color.WHITE);

		whiteline = new Paint();
		whiteline.setColor(Color.WHITE);
		whiteline.setStrokeWidth(1.0f);
		whiteline.setAntiAlias(true);
		whiteline.setStyle(Style.STROKE);

		whitetext20 = new Paint();
		whitetext20.setColor(Color.WHITE);
		whitetext20.setStrokeWidth(1.0f);
		whitetext20.setAntiAlias(true);
		whitetext20.setStyle(Style.FILL);
		whitetext20.setTextSize(20);

		whitetext15 = new Paint();
		whitetext15.setColor(Color.WHITE);
		whitetext15.setStrokeWidth(1.0f);
		whitetext15.setAntiAlias(true);
		whitetext15.setStyle(Style.FILL);
		whitetext15.setTextSize(15);

		hourText = new TextPaint();
		hourText.setColor(Color.WHITE);
		hourText.setStrokeWidth(1.0f);
		hourText.setAntiAlias(true);
		hourText.setTextSize(20);

		redline = new Paint();
		redline.setColor(Color.RED);
		redline.setStrokeWidth(2.0f);
		redline.setAntiAlias(true);
		redline.setStyle(Style.STROKE);

		redtext20 = new Paint();
		redtext20.setColor(Color.RED);
		redtext20.setStrokeWidth(1.0f);
		redtext20.setAntiAlias(true);
		redtext20.setStyle(Style.FILL);
		redtext20.setTextSize(20);

		magentaline = new Paint();
		magentaline.setColor(Color.MAGENTA);
		magentaline.setStrokeWidth(1.0f);
		magentaline.setAntiAlias(true);
		magentaline.setStyle(Style.STROKE);

		acalendar = new GregorianCalendar();
		left = System.currentTimeMillis() - 7200000;
		right = System.currentTimeMillis() + 7200000;
		// The long difference is converted to float; 14,400,000 is below 2^24, so the float holds
		// it exactly.
		span = right - left;
	}

	/**
	 * Caches the view size and recomputes milliseconds per pixel for the current grade on every
	 * layout pass. span is left as it is; only a pinch step rebuilds it from mCurrentScale.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		width = getWidth();
		mHeight = getHeight();
		// getScaleByGrade divides in int arithmetic, so a width of 0, or under 4 at grades 1 and
		// 2, throws ArithmeticException here.
		mCurrentScale = getScaleByGrade(mCurrentGrade, width);

		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 根据时间跳转到相应位置
	 * 
	 * @param time
	 */
	public void skipTo(long time) {
		// Moves the centre to time only when time is later than the current centre. An earlier or
		// equal time leaves the window where it is, though the view is still redrawn. The drag's
		// clamps to the clock and to mMinTime are not applied here.
		long cur = left + (right - left) / 2;
		long offset = time - cur;
		if (offset > 0) {
			left += offset;
			right += offset;

			// Dropping any pending message first means calls arriving within 300 ms of each other
			// produce one onValueChangeEnd, carrying the last target. An ACTION_UP also cancels it
			// in favour of its own message. The message holds the requested time, which here
			// equals the new centre.
			handler.removeMessages(MSG_GET_THUMBNAIL);
			handler.sendMessageDelayed(handler.obtainMessage(MSG_GET_THUMBNAIL, time), 300);
		}
		invalidate();
	}

	/**
	 * Takes effect from the next touch event. A gesture already in progress keeps its tracked
	 * fingers, because the early return leaves them untouched.
	 */
	public void setCanZoomOrDrag(boolean b) {
		mCanZoomOrDrag = b;
	}

	/**
	 * While locked, touches report onLock instead of moving. The lock is only consulted when zoom
	 * and drag are allowed.
	 */
	public void setLock(boolean l) {
		mLock = l;
	}

	public boolean getLock() {
		return mLock;
	}

	public void setExistSdcard(boolean b) {
		mIsExistSdcard = b;
	}

	/**
	 * Recentres the window on an absolute epoch time: the argument is compared with the current
	 * centre, and the difference is added to both bounds. Calls during a drag and calls with 0 are
	 * ignored. A centre at 10:00:00.000 stays put for 10:00:00.800 but moves for 10:00:01.000.
	 * Unlike skipTo, it moves in either direction and posts no message, so onValueChangeEnd is not
	 * triggered.
	 */
	public void setTimeOffset(long offsetMilliseconds) {
		if (isMove) {
			Dbug.e(tag, "Moving..............");
			return;
		}
		if (offsetMilliseconds == 0) {
			Dbug.e(tag, "offsetMilliseconds = 0");
			return;
		}

		long cur = left + (right - left) / 2;
		long offset = offsetMilliseconds - cur;
		if (offset >= SEC_MILLIS || offset <= -SEC_MILLIS) {
			left += offset;
			right += offset;

			invalidate();
		}

	}

	/**
	 * Midpoint of the window: the same value onDraw stores in mCurrentTime and ACTION_UP reports.
	 */
	public long getCurrentTime() {
		return left + (right - left) / 2;
	}

	public void setOnValueChangeListener(OnValueChangeListener listener) {
		mOnValueChangeListener = listener;
	}

	/**
	 * Draws a one-pixel line at the integer middle column width / 2 over the full height. onDraw
	 * calls it last, so it lies over ticks and clips.
	 */
	private void drawMiddleLine(Canvas canvas) {
		canvas.save();
		canvas.drawLine(width / 2, 0, width / 2, mHeight, middlePaint);
		canvas.restore();
	}

	/**
	 * Puts nothing on the canvas. It sets acalendar to the centre and hands the listener the
	 * centre's date as yyyy-MM-dd and its time as HH:mm:ss. Because onDraw calls it, the listener
	 * hears of every redraw, whether caused by a drag, a pinch, skipTo, setTimeOffset or
	 * SetCalStuff.
	 */
	private void drawMiddleTimeText(Canvas canvas) {
		acalendar.setTimeInMillis(left + (right - left) / 2);
		String time = timeFormat.format(left + (right - left) / 2);
		String dateString = date2DateStr(acalendar.getTime());
		if (mOnValueChangeListener != null) {
			mOnValueChangeListener.onMiddleTime(dateString, time);
		}
	}

	private void drawDateText(Canvas canvas) {
		String dateString = date2DateStr(acalendar.getTime());
		textWidth = Layout.getDesiredWidth(dateString, textPaint);
		canvas.drawText(dateString, width / 2 - (10 + textWidth), mHeight / 2 - 70,
				dateAndTimePaint);
	}

	/**
	 * Formats with the shared yyyy-MM-dd formatter in the default locale and time zone.
	 */
	public String date2DateStr(Date date) {
		return dateFormat.format(date);
	}

	/**
	 * Formats as HH:mm:ss with the shared formatter, with hours from 00 to 23.
	 */
	public String date2timeStr(Date date) {
		return timeFormat.format(date);
	}

	/**
	 * Recomputes the pixel sizes for the current span, then reports the centre time, draws ticks
	 * and labels, shades clips on top of them and draws the centre line last. Each frame therefore
	 * shows left, right, span and mCurrentGrade exactly as the touch code left them.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mCurrentTime = left + (right - left) / 2;

		pixels_per_milli = (float) width / span;
		sec_pixels = pixels_per_milli * SEC_MILLIS;
		min_pixels = pixels_per_milli * MIN_MILLIS;
		hour_pixels = pixels_per_milli * HOUR_MILLIS;
		day_pixels = pixels_per_milli * DAY_MILLIS;

		drawMiddleTimeText(canvas);
		drawScale(canvas, width, mHeight);
		if (calstuff != null) {
			drawEvents(canvas);
		}
		drawMiddleLine(canvas);
	}

	/**
	 * Shades every clip that overlaps the window with a rectangle from y = 2 to height - 2,
	 * mapping times to pixels through span. Example: left at 10:00, a four-hour span and width
	 * 1080 place a clip from 11:00 to 11:30 from x = 3,600,000 / 14,400,000 * 1080 = 270 to
	 * 5,400,000 / 14,400,000 * 1080 = 405.
	 */
	private void drawEvents(Canvas canvas) {
		Iterator<VideoInfo> i = calstuff.iterator();
		while (i.hasNext()) {
			VideoInfo clip = i.next();
			long time_start = clip.getStartTime().getTimeInMillis();
			long time_end = clip.getEndTime().getTimeInMillis();
			// A clip touching either bound counts as overlapping. One that starts before left gets
			// a negative startx, and the canvas cuts it off at the view edge.
			if ((time_end >= left) && (time_start <= right)) {
				// Locked clips get red and the others a second colour, both at alpha 100 of 255,
				// so the ticks and labels drawn earlier show through.
				if (clip.getIsLocked()) {
					eventPaint.setARGB(100, 0xFF, 0x00, 0x00);
				} else {
					eventPaint.setARGB(100, 0x90, 0x45, 0x1E);
				}

				int startx = (int) (((float) (time_start - left) / span) * (float) width);
				int endx = (int) (((float) (time_end - left) / span) * (float) width);
				int line_width = endx - startx;

				// A clip shorter than one pixel, or one whose end does not fall after its start,
				// still gets a one-pixel bar.
				if (line_width < 1) {
					endx = startx + 1;
				}

				canvas.drawRect(startx, 2.0f, endx, mHeight - 2, eventPaint);
			}
		}
	}

	private void drawHourText(Canvas mCanvas, float offsetX, float offsetY,
			int hour, int time) {
		if (hour < 12) {
			mCanvas.drawText(Integer.toString(time), offsetX, offsetY, hourText);
		} else {
			mCanvas.drawText(Integer.toString(hour), offsetX, offsetY, hourText);
		}
	}

	/**
	 * Turns touches into window changes. A disabled or locked view swallows every event after
	 * telling the listener. One finger drags the window; a second finger switches to pinch mode,
	 * where each change of more than 50 px in finger distance moves the grade by one step. Lifting
	 * the last finger sends the centre time through the handler.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mCanZoomOrDrag) {
			if (mOnValueChangeListener != null) {
				mOnValueChangeListener.onCannotMoving();
			}
			return true;
		}
		if (mLock) {
			if (mOnValueChangeListener != null) {
				mOnValueChangeListener.onLock(mIsExistSdcard, false, "");
			}
			return true;
		}
		// getActionMasked drops the pointer index, so the POINTER_DOWN and POINTER_UP cases match
		// whichever finger caused them.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mOnValueChangeListener != null) {
				mOnValueChangeListener.onTouchDown();
			}
			// Starts a new gesture with only the first finger tracked. finger2 keeps its old
			// values until a second finger lands.
			fingers = 1;
			finger1id = event.getPointerId(event.getActionIndex());
			finger1x = event.getX();
			finger1y = event.getY();
			invalidate();
			return true;

		// A cancelled gesture ends as a lifted finger does, so isMove and fingers are cleared.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mOnValueChangeListener != null) {
				mOnValueChangeListener.onTouchUp();
			}
			// The centre at the moment of lifting is the time that will be reported.
			long time = left + (right - left) / 2;
			acalendar.setTimeInMillis(time);
			Log.i(tag, "ACTION_UP Format time="
					+ yyyy_MMddHHmmss.format(time));
			fingers = 0;

			// Any delayed message from skipTo is dropped and this time is queued at once.
			// onValueChangeEnd runs when the handler's looper processes it, not inside this call.
			handler.removeMessages(MSG_GET_THUMBNAIL);
			handler.obtainMessage(MSG_GET_THUMBNAIL, time).sendToTarget();
			invalidate();
			isMove = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// No tracked finger means, for example, that the gesture began while the view was
			// disabled or locked; the move is reported as not handled.
			if (fingers == 0)
				return false;

			// findPointerIndex returns -1 for an id no longer in the event. The last stored
			// position is then used instead, so a missing pointer adds no movement.
			int pid1 = event.findPointerIndex(finger1id);
			float fx1, fy1, fx2, fy2;

			if (pid1 == -1) {
				fx1 = finger1x;
				fy1 = finger1y;
			} else {
				fx1 = event.getX(pid1);
				fy1 = event.getY(pid1);
			}

			int pid2 = event.findPointerIndex(finger2id);
			if (pid2 == -1) {
				fx2 = finger2x;
				fy2 = finger2y;
			} else {
				fx2 = event.getX(pid2);
				fy2 = event.getY(pid2);
			}

			if (fingers == 1) {

				// Finger travel is converted to time at span / width milliseconds per pixel, with
				// the sign flipped so that moving the finger right shows earlier times. Example: a
				// four-hour span, width 1080 and a finger moving 54 px right give rdelta = -54 *
				// 14,400,000 / 1080 = -720,000 ms, twelve minutes back.
				long rdelta = (long) ((finger1x - fx1) * span / width);

				left += rdelta;
				right += rdelta;

				// The centre may not pass the current clock. The window is rebuilt around the
				// clock with the same span, and onArrivedRight fires on every move that
				// overshoots.
				if (left + (right - left) / 2 > System.currentTimeMillis()) {

					left = System.currentTimeMillis() - (long) (span / 2);
					right = System.currentTimeMillis() + (long) (span / 2);

					if (mOnValueChangeListener != null) {
						mOnValueChangeListener.onArrivedRight();
					}
				}
				
				// Likewise, the centre may not fall before the earliest clip once one is known.
				// This check runs after the clock clamp, so if mMinTime were later than the clock,
				// the centre would end at mMinTime.
				if (mMinTime != 0 && (left + (right - left) / 2) < mMinTime) {

					left = mMinTime - (long) (span / 2);
					right = mMinTime + (long) (span / 2);

					if (mOnValueChangeListener != null) {
						mOnValueChangeListener.onArrivedLeft();
					}
				}
				
				// Storing the positions makes the next rdelta relative to this event rather than
				// to the touch-down point.
				finger1x = fx1;
				finger1y = fy1;
				finger2x = fx2;
				finger2y = fy2;
			} else if (fingers == 2) {
				// 到达缩放极限时不再继续缩放
				if (sec_pixels >= 30) {
					// A positive spread means the fingers spread apart since the stored positions. At
					// 30 px or more per second, further spreading is refused.
					float lastGap = Math.abs(finger2x - finger1x);
					float gap = Math.abs(fx2 - fx1);
					int spread = (int) (gap - lastGap);

					// lastGap comes from finger1x and finger2x, which the pinch branch leaves as
					// they were at the second finger's touch-down or the last one-finger move.
					// spread therefore measures the change since then, not since the previous
					// event.
					Log.w(tag, "left=" + left + ", right=" + right + ", (b-a)=" + spread);
					if (spread > 0) {
						return false;
					}
				} else if (day_pixels < .5) {
					// At less than half a pixel per day, pinching further together (negative spread) is
					// refused.
					float lastGap = Math.abs(finger2x - finger1x);
					float gap = Math.abs(fx2 - fx1);
					int spread = (int) (gap - lastGap);

					if (spread < 0) {
						return false;
					}
				}

				// Fingers closer than 10 px horizontally give no zoom, though the event is
				// consumed; isMove is not set and nothing is redrawn.
				if (Math.abs(fx1 - fx2) < 10) {
					return true;
				}

				// If the fingers have swapped sides relative to the stored positions, the event is
				// consumed without zooming.
				if ((finger1x > finger2x) && (fx1 < fx2)) {
					return true;
				} else if ((finger1x < finger2x) && (fx1 > fx2)) {
					return true;
				}

				// distance uses pointer indices 0 and 1 in both x and y, whereas the checks above
				// used only x.
				float distance = distance(event);
				// A spread more than 50 px beyond the reference steps one grade finer, keeps the
				// centre and resets the reference, so each further 50 px steps again. Example:
				// with a 300 px reference and fingers now 360 px apart, grade 8 goes to 9. At
				// width 1080 the scale becomes 7,200,000 / 1080 = 6,666 ms per pixel and the
				// window about two hours.
				if (distance > mDistanceForTwoFinger) {
					Log.i("------", "MotionEvent.ACTION_MOVE,--ZOOMOUT--,distance:");
					if (distance - mDistanceForTwoFinger > 50) {
						mDistanceForTwoFinger = distance;
						mCurrentGrade = enLarger(mCurrentGrade);
						long center = left + (right - left) / 2;
						mCurrentScale = getScaleByGrade(mCurrentGrade, width);
						// Rebuilding both bounds from the integer scale makes span agree with
						// mCurrentScale * width, up to a millisecond lost in the halving, so clips
						// and ticks use the same scale.
						left = center - mCurrentScale * width / 2;
						right = center + mCurrentScale * width / 2;

						span = right - left;
					}
				} else if (distance < mDistanceForTwoFinger) {// 缩小
					Log.i("-------", "MotionEvent.ACTION_MOVE,--ZOOMINT--,distance:");
					if (mDistanceForTwoFinger - distance > 50) {
						mDistanceForTwoFinger = distance;
						mCurrentGrade = reduce(mCurrentGrade);
						long center = left + (right - left) / 2;
						mCurrentScale = getScaleByGrade(mCurrentGrade, width);
						left = center - mCurrentScale * width / 2;
						right = center + mCurrentScale * width / 2;

						span = right - left;
					}
				}

			}
			// Any move that gets this far marks the gesture as moving, even a pinch that changed
			// no grade, and requests a redraw.
			isMove = true;
			invalidate();
			return true;

		// onTouchDown is reported for every extra finger. A third finger is not tracked and falls
		// through to the View's default handling.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (mOnValueChangeListener != null) {
				mOnValueChangeListener.onTouchDown();
			}
			if (fingers == 2)
				break;

			// Pinch mode starts from this finger's position and the current finger distance;
			// finger1's stored position stays as it was.
			fingers = 2;
			finger2id = event.getPointerId(event.getActionIndex());
			finger2x = event.getX(event.getActionIndex());
			finger2y = event.getY(event.getActionIndex());
			// This is the reference distance that every later move is compared with.
			mDistanceForTwoFinger = distance(event);

			Log.d(tag, "2down " + finger2x);
			invalidate();
			return true;

		// onTouchUp is reported here even though another finger is still down. Lifting a pointer
		// that is neither tracked finger returns false and leaves pinch mode on.
		case MotionEvent.ACTION_POINTER_UP: // 2up
			if (mOnValueChangeListener != null) {
				mOnValueChangeListener.onTouchUp();
			}
			int pointerIndex = event.getActionIndex();
			int pointerId = event.getPointerId(pointerIndex);
			// If the first finger lifts, the second takes its slot.
			if (pointerId == finger1id) {
				// finger1id now names the remaining finger, so the next move drags with it.
				finger1id = finger2id;
				fingers = 1;
			} else if (pointerId == finger2id) {
				fingers = 1;
			} else {
				return false;
			}
			// The finger that stays is read where it is now, as a pinch does not store positions, so a
			// one-finger drag continues from it without a jump.
			int stay = event.findPointerIndex(finger1id);
			finger1x = event.getX(stay);
			finger1y = event.getY(stay);
			invalidate();
			return true;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Finger distance at the last grade step, or at the second finger's touch-down; pinch steps
	 * are measured from it.
	 */
	private float mDistanceForTwoFinger;

	/**
	 * Straight-line distance in pixels between the pointers at indices 0 and 1 of the event, so
	 * the event must carry at least two pointers. Example: points (100, 200) and (400, 600) are
	 * 500 px apart.
	 */
	public static float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);

		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Milliseconds per pixel for a grade: the time the grade spans divided by the width in int
	 * arithmetic, truncated. All products fit in int, the largest being 1,209,600,000. At every
	 * grade the major tick step in drawLineAndText is a quarter of that time, so about four major
	 * ticks fit across; at width 1080 they are 270 px apart.
	 */
	private long getScaleByGrade(int grade, int width) {
		long scaleLevel;
		switch (grade) {
		case 1:
			// Grades 1 and 2 divide by a quarter of the width: 14 and 7 days per quarter, so 56
			// and 28 days over the view. At width 1080, grade 1 is 1,209,600,000 / 270 = 4,480,000
			// ms per pixel.
			scaleLevel = 14 * 3600 * 24 * 1000 / (width / 4);
			break;
		case 2:
			scaleLevel = 7 * 3600 * 24 * 1000 / (width / 4);
			break;
		case 3:
			// From grade 3 on, the numerator is the time across the whole width: 12 days, 4 days,
			// 2 days, 1 day, 12 hours, 4 hours, 2 hours, 40 minutes, 20 minutes, 4 minutes and 2
			// minutes for grades 3 to 13.
			scaleLevel = 12 * 3600 * 24 * 1000 / width;
			break;
		case 4:
			scaleLevel = 4 * 3600 * 24 * 1000 / width;
			break;
		case 5:
			scaleLevel = 2 * 3600 * 24 * 1000 / width;
			break;
		case 6:
			scaleLevel = 3600 * 24 * 1000 / width;
			break;
		case 7:
			scaleLevel = 12 * 3600 * 1000 / width;
			break;
		case 8:
			scaleLevel = 4 * 3600 * 1000 / width;
			break;
		case 9:
			scaleLevel = 2 * 3600 * 1000 / width;
			break;
		case 10:
			scaleLevel = 40 * 60 * 1000 / width;
			break;
		case 11:
			scaleLevel = 20 * 60 * 1000 / width;
			break;
		case 12:
			scaleLevel = 4 * 60 * 1000 / width;
			break;
		case 13:
			scaleLevel = 2 * 60 * 1000 / width;
			break;
		default:
			// Grades outside 1 to 13 get 24 ms per pixel; enLarger and reduce never produce such a
			// grade from a valid one.
			scaleLevel = 24;
		}
		return scaleLevel;
	}

	/**
	 * Finds the anchor, a round time at or before the centre chosen by grade, and converts its
	 * distance from the centre into pixels; drawLineAndText then steps ticks out from there.
	 * Example: grade 8, width 1080, centre 10:25:00. The anchor is 09:00:00, 5,100,000 ms earlier;
	 * 5,100,000 / 13,333 = 382 px, so x = 540 - 382 = 158.
	 */
	private void drawScale(Canvas mCanvas, int width, int height) {// 画刻度
		Calendar curDate = Calendar.getInstance();
		curDate.setTimeInMillis(mCurrentTime);
		int curMonth = curDate.get(Calendar.MONTH);
		int curDay = curDate.get(Calendar.DATE);
		int curHour = curDate.get(Calendar.HOUR_OF_DAY);
		int curMin = curDate.get(Calendar.MINUTE);
		int curSec = curDate.get(Calendar.SECOND);
		mPaint.setColor(Color.WHITE);
		// The label text size comes from a dimension resource and is set again on every draw.
		mPaint.setTextSize((int) getResources().getDimension(
				R.dimen.btnTextSize));
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// This previous-hour value is kept by grades 10 and 11, which only zero minutes and
		// seconds below. Calendar is lenient by default, so hour -1 at midnight resolves to 23:00
		// of the day before.
		curDate.set(Calendar.HOUR_OF_DAY, curHour - 1);
		curDate.set(Calendar.MINUTE, 0);
		curDate.set(Calendar.SECOND, 0);
		switch (mCurrentGrade) {
		// Grades 1 to 6 anchor at the midnight that starts the centre's day.
		case 1: // 两周为单位
			curDate.set(Calendar.HOUR_OF_DAY, 0);
			curDate.set(Calendar.MINUTE, 0);
			curDate.set(Calendar.SECOND, 0);
			break;
		case 2: // 一周为单位
			curDate.set(Calendar.HOUR_OF_DAY, 0);
			curDate.set(Calendar.MINUTE, 0);
			curDate.set(Calendar.SECOND, 0);
			break;
		case 3: // 天为单位
			curDate.set(Calendar.HOUR_OF_DAY, 0);
			curDate.set(Calendar.MINUTE, 0);
			curDate.set(Calendar.SECOND, 0);
			break;
		case 4: // 天为单位
			curDate.set(Calendar.HOUR_OF_DAY, 0);
			curDate.set(Calendar.MINUTE, 0);
			curDate.set(Calendar.SECOND, 0);
			break;
		case 5: // 天为单位
			curDate.set(Calendar.HOUR_OF_DAY, 0);
			curDate.set(Calendar.MINUTE, 0);
			curDate.set(Calendar.SECOND, 0);
			break;
		case 6: // 天为单位
			curDate.set(Calendar.HOUR_OF_DAY, 0);
			curDate.set(Calendar.MINUTE, 0);
			curDate.set(Calendar.SECOND, 0);
			break;
		// Grades 7 to 9 anchor at the top of the hour before the centre's hour, e.g. 09:00 for a
		// centre of 10:25.
		case 7: // 三时为单位
			curDate.set(Calendar.HOUR_OF_DAY, curHour - 1);
			curDate.set(Calendar.MINUTE, 0);
			curDate.set(Calendar.SECOND, 0);
			break;
		case 8: // 一时为单位
			curDate.set(Calendar.HOUR_OF_DAY, curHour - 1);
			curDate.set(Calendar.MINUTE, 0);
			curDate.set(Calendar.SECOND, 0);
			break;
		case 9: // 半时为单位
			curDate.set(Calendar.HOUR_OF_DAY, curHour - 1);
			curDate.set(Calendar.MINUTE, 0);
			curDate.set(Calendar.SECOND, 0);
			break;
		case 10: // 十分为单位
			curDate.set(Calendar.MINUTE, 0);
			curDate.set(Calendar.SECOND, 0);
			break;
		case 11: // 五分为单位
			curDate.set(Calendar.MINUTE, 0);
			curDate.set(Calendar.SECOND, 0);
			break;
		// Grades 12 and 13 anchor at the start of the centre's own minute, e.g. 10:25:00 for
		// 10:25:40.
		case 12: // 一分为单位
			curDate.set(Calendar.HOUR_OF_DAY, curHour);
			curDate.set(Calendar.MINUTE, curMin);
			curDate.set(Calendar.SECOND, 0);
			break;
		case 13: // 30秒为单位
			curDate.set(Calendar.HOUR_OF_DAY, curHour);
			curDate.set(Calendar.MINUTE, curMin);
			curDate.set(Calendar.SECOND, 0);
			break;
		default:
			break;
		}
		// The anchor is never after the centre, so offset is zero or positive and x lies at or
		// left of the middle. The long division drops any fraction of a pixel.
		long secLeft = curDate.getTimeInMillis();
		long offset = mCurrentTime - secLeft;
		float x = width / 2 - (int) (offset / mCurrentScale);
		drawLineAndText(mCanvas, (int) x, curDate, width, height);
	}

	/**
	 * Draws the ticks for the current grade from anchor pixel x. Each case runs two loops: one to
	 * the right while the tick is within the width, and one to the left while it is at or past 0,
	 * each stopping after 1000 ticks at most. Every tick gets a long line, a label computed by
	 * arithmetic on the anchor's fields, and mInterCount - 1 short lines after it (right loop) or
	 * before it (left loop).
	 */
	private void drawLineAndText(Canvas mCanvas, int x, Calendar curDate,
			int width, int height) {// 画刻度线
		int year = curDate.get(Calendar.YEAR);
		// Calendar months count from 0, so month is shifted to 1 to 12 for the labels.
		int month = curDate.get(Calendar.MONTH) + 1;
		int day = curDate.get(Calendar.DATE);
		int hour = curDate.get(Calendar.HOUR_OF_DAY);
		int min = curDate.get(Calendar.MINUTE);
		int i = 0;
		float j = 0;
		switch (mCurrentGrade) {
		case 1: // 两周为单位
			int Year = year;
			int Month = month;
			int Day = day;
			i = 0;
			// Grade 1 ticks every two weeks: a day's milliseconds divided by a fourteenth of the
			// scale gives the same pixels as fourteen days divided by the scale. At width 1080,
			// 4,480,000 / 14 = 320,000, so ticks fall 270 px apart.
			j = x + (86400 * 1000) * i / ((mCurrentScale / 14));
			while (i < 1000 && j <= width) {
				mPaint.setColor(Color.WHITE);
				String ihourString = "";
				String ihourString2 = "00";
				// Right of the anchor, each label is Day plus 14 days per tick, and a day past the
				// month's length is moved into the next month by subtracting that length once.
				// Lengths come from a 31-day list, February (29 when the year divides by 4,
				// otherwise 28), and 30 for the rest.
				if ((Month == 1) || (Month == 3) || (Month == 5) || (Month == 7)
						|| (Month == 8) || (Month == 10) || (Month == 12)) {
					ihourString = String.valueOf((Day + 14 * i));
					ihourString2 = String.valueOf((Month));
					// Example: day 25 of January plus 14 gives 39, above 31, so the label becomes
					// month 2, day 8, drawn as 02/08.
					if (Integer.valueOf(ihourString) > 31) {
						// In the 31-day branch, December rolls over to month 1 by adding 1 - 12.
						ihourString2 = String
								.valueOf((Month + ((Month == 12) ? (1 - 12) : 1)));
						ihourString = String.valueOf((Integer
								.valueOf(ihourString) - 31));
					} else {
						ihourString2 = String.valueOf((Month));
						ihourString = String.valueOf((Day + 14 * i));
					}
				} else if (Month == 2) {
					if (Year % 4 == 0) {// 闰年
						ihourString = String.valueOf((Day + 14 * i));
						ihourString2 = String.valueOf((Month));
						if (Integer.valueOf(ihourString) > 29) {
							ihourString2 = String.valueOf((Month + 1));
							ihourString = String.valueOf((Integer
									.valueOf(ihourString) - 29));
						} else {
							ihourString2 = String.valueOf((Month));
							ihourString = String.valueOf((Day + 14 * i));
						}
					} else {// 平年
						ihourString = String.valueOf((Day + 14 * i));
						ihourString2 = String.valueOf((Month));
						if (Integer.valueOf(ihourString) > 28) {
							ihourString2 = String.valueOf((Month + 1));
							ihourString = String.valueOf((Integer
									.valueOf(ihourString) - 28));
						} else {
							ihourString2 = String.valueOf((Month));
							ihourString = String.valueOf((Day + 14 * i));
						}
					}
				} else {
					ihourString = String.valueOf((Day + 14 * i));
					ihourString2 = String.valueOf((Month));
					if (Integer.valueOf(ihourString) > 30) {
						ihourString2 = String.valueOf((Month + 1));
						ihourString = String.valueOf((Integer
								.valueOf(ihourString) - 30));
					} else {
						ihourString2 = String.valueOf((Month));
						ihourString = String.valueOf((Day + 14 * i));
					}
				}
				// Single digits get a leading zero so labels read MM/dd, e.g. 2 and 8 become
				// 02/08.
				if (ihourString2.length() == 1) {
					ihourString2 = "0" + ihourString2;
				}
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}

				ihourString2 = ihourString2 + "/";
				ihourString2 = ihourString2 + ihourString;
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x + (86400 * 1000) * i
						/ (mCurrentScale / 14)), (float) mLineInter1,
						(float) (x + (86400 * 1000) * i
								/ (mCurrentScale / 14)), (float) (height
								- mLineInter1), mPaint);
				// Lines and labels take their colours from resources, switched on the shared
				// mPaint before each kind of stroke.
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString2, (float) (x + mFontWidth
						+ (86400 * 1000) * i / (mCurrentScale / 14)), height
						- mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				// Minor ticks sit at the two-week step in pixels times (k + 1) / mInterCount past
				// tick i. At width 1080 the step is 1,209,600,000 / 4,480,000 = 270, so they land
				// 45, 90, 135, 180 and 225 px after each major tick.
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x + ((1209600 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((86400 * 1000) * i)
									/ (mCurrentScale / 14), mLineInter2, x
									+ ((1209600 * 1000) / mCurrentScale)
									* (k + 1) / mInterCount
									+ ((86400 * 1000) * i)
									/ (mCurrentScale / 14), height
									- mLineInter2, mPaint);
				}
				i++;
				j = x + (86400 * 1000) * i / ((mCurrentScale / 14));
			}
			// The left loop starts again at i = 0, so it draws the anchor tick a second time with
			// the same label.
			i = 0;
			j = x - (86400 * 1000) * i / (mCurrentScale / 14);
			while (i < 1000 && j >= 0) {
				String ihourString2 = "00";
				String ihourString = "";
				mPaint.setColor(Color.WHITE);
				// Walking left, a day of 0 or less borrows a month's length, and the label moves to
				// the month before, with January going back to 12.
				int dayminus = Day - 14 * i;
				ihourString = String.valueOf(dayminus);
				ihourString2 = String.valueOf((Month));
				// Example: day 10 of May, one tick left, gives 10 - 14 = -4; May follows a 30-day
				// month, so the label becomes 04/26.
				if ((Month == 1) || (Month == 3) || (Month == 5) || (Month == 7)
						|| (Month == 8) || (Month == 10) || (Month == 12)) {
					if (dayminus <= 0) {
						if (Month == 8 || Month == 1) {
							dayminus += 31;
						} else if (Month == 3) {
							if (Year % 4 == 0) {// 闰年
								dayminus += 29;
							} else {// 平年
								dayminus += 28;
							}
						} else {
							dayminus += 30;
						}
						ihourString = String.valueOf(dayminus);
						ihourString2 = String.valueOf((Month == 1) ? 12 : (Month - 1));
					}
				} else if (dayminus <= 0) {
					dayminus += 31;
					ihourString = String.valueOf(dayminus);
					ihourString2 = String.valueOf((Month - 1));
				}
				if (ihourString2.length() == 1) {
					ihourString2 = "0" + ihourString2;
				}
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				ihourString2 = ihourString2 + "/";
				ihourString2 = ihourString2 + ihourString;
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x - (86400 * 1000) * i
						/ (mCurrentScale / 14)), (float) mLineInter1,
						(float) (x - (86400 * 1000) * i
								/ (mCurrentScale / 14)), (float) (height
								- mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString2, (float) (x - (86400 * 1000) * i
						/ ((mCurrentScale / 14)) + mFontWidth), height
						- mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							(float) (x - ((1209600 * 1000) / mCurrentScale)
									* (k + 1) / mInterCount - (86400 * 1000) * i
									/ (mCurrentScale / 14)), (float) mLineInter2,
							(float) (x - ((1209600 * 1000) / mCurrentScale)
									* (k + 1) / mInterCount - (86400 * 1000) * i
									/ (mCurrentScale / 14)),
							(float) (height - mLineInter2), mPaint);
				}
				i++;
				j = x - (86400 * 1000) * i / (mCurrentScale / 14);
			}
			break;
		// Weekly ticks from the anchor's midnight, 604,800,000 ms each. At width 1080 the scale is
		// 2,240,000 ms per pixel, so ticks are 270 px apart.
		case 2: // 一周为单位
			// Year, Month and Day were declared in case 1. A switch body is one scope in Java, so
			// they are only reassigned here.
			Year = year;
			Month = month;
			Day = day;
			i = 0;
			j = x + (604800 * 1000) * i / (mCurrentScale);
			while (i < 1000 && j <= width) {
				mPaint.setColor(Color.WHITE);
				String ihourString = "";
				String ihourString2 = "00";
				if ((Month == 1) || (Month == 3) || (Month == 5) || (Month == 7)
						|| (Month == 8) || (Month == 10) || (Month == 12)) {
					// Labels add 7 days per tick: day 28 of June, one tick right, gives 35 - 30 =
					// 5 of the next month, drawn as 07/05.
					ihourString = String.valueOf((Day + 7 * i));
					ihourString2 = String.valueOf((Month));
					if (Integer.valueOf(ihourString) > 31) {
						ihourString2 = String
								.valueOf((Month + ((Month == 12) ? (1 - 12) : 1)));
						ihourString = String.valueOf((Integer
								.valueOf(ihourString) - 31));
					} else {
						ihourString2 = String.valueOf((Month));
						ihourString = String.valueOf((Day + 7 * i));
					}
				} else if (Month == 2) {
					if (Year % 4 == 0) {// 闰年
						ihourString = String.valueOf((Day + 7 * i));
						ihourString2 = String.valueOf((Month));
						if (Integer.valueOf(ihourString) > 29) {
							ihourString2 = String.valueOf((Month + 1));
							ihourString = String.valueOf((Integer
									.valueOf(ihourString) - 29));
						} else {
							ihourString2 = String.valueOf((Month));
							ihourString = String.valueOf((Day + 7 * i));
						}
					} else {// 平年
						ihourString = String.valueOf((Day + 7 * i));
						ihourString2 = String.valueOf((Month));
						if (Integer.valueOf(ihourString) > 28) {
							ihourString2 = String.valueOf((Month + 1));
							ihourString = String.valueOf((Integer
									.valueOf(ihourString) - 28));
						} else {
							ihourString2 = String.valueOf((Month));
							ihourString = String.valueOf((Day + 7 * i));
						}
					}
				} else {
					ihourString = String.valueOf((Day + 7 * i));
					ihourString2 = String.valueOf((Month));
					if (Integer.valueOf(ihourString) > 30) {
						ihourString2 = String.valueOf((Month + 1));
						ihourString = String.valueOf((Integer
								.valueOf(ihourString) - 30));
					} else {
						ihourString2 = String.valueOf((Month));
						ihourString = String.valueOf((Day + 7 * i));
					}
				}
				if (ihourString2.length() == 1) {
					ihourString2 = "0" + ihourString2;
				}
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}

				ihourString2 = ihourString2 + "/";
				ihourString2 = ihourString2 + ihourString;
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine(x + (604800 * 1000) * i / (mCurrentScale),
						mLineInter1,
						x + (604800 * 1000) * i / ((mCurrentScale)),
						height - mLineInter1, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString2, x + mFontWidth + (604800 * 1000)
						* i / (mCurrentScale), height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				// Minor ticks split each week into sixths, 45 px apart at width 1080.
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x + ((604800 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((604800 * 1000) * i)
									/ (mCurrentScale), mLineInter2,
							x + ((604800 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((604800 * 1000) * i)
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x + (604800 * 1000) * i / (mCurrentScale);
			}
			i = 0;
			j = x - (604800 * 1000) * i / (mCurrentScale);
			while (i < 1000 && j >= 0) {
				String ihourString2 = "00";
				String ihourString = "";
				mPaint.setColor(Color.WHITE);
				// Walking left subtracts 7 days per tick: day 3 of March, in a year not divisible
				// by 4, one tick left gives -4 + 28 = 24, labelled 02/24.
				int dayminus = Day - 7 * i;
				ihourString = String.valueOf(dayminus);
				ihourString2 = String.valueOf((Month));
				if ((Month == 1) || (Month == 3) || (Month == 5) || (Month == 7)
						|| (Month == 8) || (Month == 10) || (Month == 12)) {
					if (dayminus <= 0) {
						if (Month == 8 || Month == 1) {
							dayminus += 31;
						} else if (Month == 3) {
							if (Year % 4 == 0) {// 闰年
								dayminus += 29;
							} else {// 平年
								dayminus += 28;
							}
						} else {
							dayminus += 30;
						}
						ihourString = String.valueOf(dayminus);
						ihourString2 = String.valueOf((Month == 1) ? 12 : (Month - 1));
					}
				} else if (dayminus <= 0) {
					dayminus += 31;
					ihourString = String.valueOf(dayminus);
					ihourString2 = String.valueOf((Month - 1));
				}
				if (ihourString2.length() == 1) {
					ihourString2 = "0" + ihourString2;
				}
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				ihourString2 = ihourString2 + "/";
				ihourString2 = ihourString2 + ihourString;
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine(x - (604800 * 1000) * i / (mCurrentScale),
						mLineInter1,
						x - (604800 * 1000) * i / (mCurrentScale), height
								- mLineInter1, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString2, x - (604800 * 1000) * i
						/ (mCurrentScale) + mFontWidth, height - mFontHeight,
						mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x - ((604800 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (604800 * 1000) * i
									/ (mCurrentScale), mLineInter2,
							x - ((604800 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (604800 * 1000) * i
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x - (604800 * 1000) * i / (mCurrentScale);
			}
			break;
		// Ticks every three days, 259,200,000 ms apart. Grade 3 spans 12 days, so at width 1080
		// the scale is 960,000 ms per pixel and ticks again fall 270 px apart.
		case 3: // 三天为单位
			Year = year;
			Month = month;
			Day = day;
			i = 0;
			j = x + (259200 * 1000) * i / mCurrentScale;
			while (i < 1000 && j <= width) {
				mPaint.setColor(Color.WHITE);
				String ihourString = "";
				String ihourString2 = "00";
				if ((Month == 1) || (Month == 3) || (Month == 5) || (Month == 7)
						|| (Month == 8) || (Month == 10) || (Month == 12)) {
					// Labels add 3 days per tick: day 30 of a 31-day month, two ticks right, is
					// 36, which wraps to day 5 of the next month.
					ihourString = String.valueOf((Day + 3 * i));
					ihourString2 = String.valueOf((Month));
					if (Integer.valueOf(ihourString) > 31) {
						ihourString2 = String
								.valueOf((Month + ((Month == 12) ? (1 - 12) : 1)));
						ihourString = String.valueOf((Integer
								.valueOf(ihourString) - 31));
					} else {
						ihourString2 = String.valueOf((Month));
						ihourString = String.valueOf((Day + 3 * i));
					}
				} else if (Month == 2) {
					if (Year % 4 == 0) {// 闰年
						ihourString = String.valueOf((Day + 3 * i));
						ihourString2 = String.valueOf((Month));
						if (Integer.valueOf(ihourString) > 29) {
							ihourString2 = String.valueOf((Month + 1));
							ihourString = String.valueOf((Integer
									.valueOf(ihourString) - 29));
						} else {
							ihourString2 = String.valueOf((Month));
							ihourString = String.valueOf((Day + 3 * i));
						}
					} else {// 平年
						ihourString = String.valueOf((Day + 3 * i));
						ihourString2 = String.valueOf((Month));
						if (Integer.valueOf(ihourString) > 28) {
							ihourString2 = String.valueOf((Month + 1));
							ihourString = String.valueOf((Integer
									.valueOf(ihourString) - 28));
						} else {
							ihourString2 = String.valueOf((Month));
							ihourString = String.valueOf((Day + 3 * i));
						}
					}
				} else {
					ihourString = String.valueOf((Day + 3 * i));
					ihourString2 = String.valueOf((Month));
					if (Integer.valueOf(ihourString) > 30) {
						ihourString2 = String.valueOf((Month + 1));
						ihourString = String.valueOf((Integer
								.valueOf(ihourString) - 30));
					} else {
						ihourString2 = String.valueOf((Month));
						ihourString = String.valueOf((Day + 3 * i));
					}
				}
				if (ihourString2.length() == 1) {
					ihourString2 = "0" + ihourString2;
				}
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}

				ihourString2 = ihourString2 + "/";
				ihourString2 = ihourString2 + ihourString;
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine(x + (259200 * 1000) * i / mCurrentScale,
						mLineInter1,
						x + (259200 * 1000) * i / (mCurrentScale), height
								- mLineInter1, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString2, x + mFontWidth + (259200 * 1000)
						* i / (mCurrentScale), height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x + ((259200 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((259200 * 1000) * i)
									/ (mCurrentScale), mLineInter2,
							x + ((259200 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((259200 * 1000) * i)
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x + (259200 * 1000) * i / (mCurrentScale);
			}
			i = 0;
			j = x - (259200 * 1000) * i / mCurrentScale;
			while (i < 1000 && j >= 0) {
				String ihourString2 = "00";
				String ihourString = "";
				mPaint.setColor(Color.WHITE);
				// Walking left takes 3 days per tick: day 2 of April, one tick left, is -1; adding
				// 31 for March gives 03/30.
				int dayminus = Day - 3 * i;
				ihourString = String.valueOf(dayminus);
				ihourString2 = String.valueOf((Month));
				if ((Month == 1) || (Month == 3) || (Month == 5) || (Month == 7)
						|| (Month == 8) || (Month == 10) || (Month == 12)) {
					if (dayminus <= 0) {
						if (Month == 8 || Month == 1) {
							dayminus += 31;
						} else if (Month == 3) {
							if (Year % 4 == 0) {// 闰年
								dayminus += 29;
							} else {// 平年
								dayminus += 28;
							}
						} else {
							dayminus += 30;
						}
						ihourString = String.valueOf(dayminus);
						ihourString2 = String.valueOf((Month == 1) ? 12 : (Month - 1));
					}
				} else if (dayminus <= 0) {
					dayminus += 31;
					ihourString = String.valueOf(dayminus);
					ihourString2 = String.valueOf((Month - 1));
				}
				if (ihourString2.length() == 1) {
					ihourString2 = "0" + ihourString2;
				}
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				ihourString2 = ihourString2 + "/";
				ihourString2 = ihourString2 + ihourString;
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine(x - (259200 * 1000) * i / mCurrentScale,
						mLineInter1,
						x - (259200 * 1000) * i / (mCurrentScale), height
								- mLineInter1, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString2, x - (259200 * 1000)
						* i / (mCurrentScale) + mFontWidth, height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x - ((259200 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (259200 * 1000) * i
									/ (mCurrentScale), mLineInter2,
							x - ((259200 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (259200 * 1000) * i
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x - (259200 * 1000) * i / (mCurrentScale);
			}
			break;
		// Daily ticks. At width 1080 the scale is 320,000 ms per pixel, and 86,400,000 / 320,000 =
		// 270 px per day.
		case 4: // 一天为单位
			Year = year;
			Month = month;
			Day = day;
			i = 0;
			j = x + (86400 * 1000) * i / mCurrentScale;
			while (i < 1000 && j <= width) {
				mPaint.setColor(Color.WHITE);
				String ihourString = "";
				String ihourString2 = "00";
				if ((Month == 1) || (Month == 3) || (Month == 5) || (Month == 7)
						|| (Month == 8) || (Month == 10) || (Month == 12)) {
					// Day 31 of December plus one tick is 32, which wraps to month 1, day 1, drawn
					// as 01/01.
					ihourString = String.valueOf((Day + i));
					ihourString2 = String.valueOf((Month));
					if (Integer.valueOf(ihourString) > 31) {
						ihourString2 = String
								.valueOf((Month + ((Month == 12) ? (1 - 12) : 1)));
						ihourString = String.valueOf((Integer
								.valueOf(ihourString) - 31));
					} else {
						ihourString2 = String.valueOf((Month));
						ihourString = String.valueOf((Day + i));
					}
				} else if (Month == 2) {
					if (Year % 4 == 0) {// 闰年
						ihourString = String.valueOf((Day + i));
						ihourString2 = String.valueOf((Month));
						if (Integer.valueOf(ihourString) > 29) {
							ihourString2 = String.valueOf((Month + 1));
							ihourString = String.valueOf((Integer
									.valueOf(ihourString) - 29));
						} else {
							ihourString2 = String.valueOf((Month));
							ihourString = String.valueOf((Day + i));
						}
					} else {// 平年
						ihourString = String.valueOf((Day + i));
						ihourString2 = String.valueOf((Month));
						if (Integer.valueOf(ihourString) > 28) {
							ihourString2 = String.valueOf((Month + 1));
							ihourString = String.valueOf((Integer
									.valueOf(ihourString) - 28));
						} else {
							ihourString2 = String.valueOf((Month));
							ihourString = String.valueOf((Day + i));
						}
					}
				} else {
					ihourString = String.valueOf((Day + i));
					ihourString2 = String.valueOf((Month));
					if (Integer.valueOf(ihourString) > 30) {
						ihourString2 = String.valueOf((Month + 1));
						ihourString = String.valueOf((Integer
								.valueOf(ihourString) - 30));
					} else {
						ihourString2 = String.valueOf((Month));
						ihourString = String.valueOf((Day + i));
					}
				}
				if (ihourString2.length() == 1) {
					ihourString2 = "0" + ihourString2;
				}
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}

				ihourString2 = ihourString2 + "/";
				ihourString2 = ihourString2 + ihourString;
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine(x + (86400 * 1000) * i / mCurrentScale,
						mLineInter1,
						x + (86400 * 1000) * i / (mCurrentScale), height
								- mLineInter1, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString2, x + mFontWidth + (86400 * 1000)
						* i / (mCurrentScale), height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x + ((86400 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((86400 * 1000) * i)
									/ (mCurrentScale), mLineInter2,
							x + ((86400 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((86400 * 1000) * i)
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x + (86400 * 1000) * i / (mCurrentScale);
			}
			i = 0;
			j = x - (86400 * 1000) * i / mCurrentScale;
			while (i < 1000 && j >= 0) {
				String ihourString2 = "00";
				String ihourString = "";
				mPaint.setColor(Color.WHITE);
				// Day 1 of March, one tick left, gives 0; adding 29 in a year divisible by 4 gives
				// 02/29.
				int dayminus = Day - i;
				ihourString = String.valueOf(dayminus);
				ihourString2 = String.valueOf((Month));
				if ((Month == 1) || (Month == 3) || (Month == 5) || (Month == 7)
						|| (Month == 8) || (Month == 10) || (Month == 12)) {
					if (dayminus <= 0) {
						if (Month == 8 || Month == 1) {
							dayminus += 31;
						} else if (Month == 3) {
							if (Year % 4 == 0) {// 闰年
								dayminus += 29;
							} else {// 平年
								dayminus += 28;
							}
						} else {
							dayminus += 30;
						}
						ihourString = String.valueOf(dayminus);
						ihourString2 = String.valueOf((Month == 1) ? 12 : (Month - 1));
					}
				} else if (dayminus <= 0) {
					dayminus += 31;
					ihourString = String.valueOf(dayminus);
					ihourString2 = String.valueOf((Month - 1));
				}
				if (ihourString2.length() == 1) {
					ihourString2 = "0" + ihourString2;
				}
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				ihourString2 = ihourString2 + "/";
				ihourString2 = ihourString2 + ihourString;
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine(x - (86400 * 1000) * i / mCurrentScale,
						mLineInter1,
						x - (86400 * 1000) * i / (mCurrentScale), height
								- mLineInter1, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString2, x - (86400 * 1000)
						* i / (mCurrentScale) + mFontWidth, height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x - ((86400 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (86400 * 1000) * i
									/ (mCurrentScale), mLineInter2,
							x - ((86400 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (86400 * 1000) * i
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x - (86400 * 1000) * i / (mCurrentScale);
			}
			break;
		// Half-day ticks from midnight, 43,200,000 ms apart. At width 1080 the scale is 160,000 ms
		// per pixel, so again 270 px.
		case 5: // 半天为单位
			Year = year;
			Month = month;
			Day = day;
			i = 0;
			j = x + (43200 * 1000) * i / mCurrentScale;
			while (i < 1000 && j <= width) {
				mPaint.setColor(Color.WHITE);
				String ihourString = "";
				String ihourString2 = "00";
				if ((Month == 1) || (Month == 3) || (Month == 5) || (Month == 7)
						|| (Month == 8) || (Month == 10) || (Month == 12)) {
					// Two ticks share a day: i / 2 whole days are added, and the time suffix added
					// below tells them apart.
					ihourString = String.valueOf((Day + (i) / 2));
					ihourString2 = String.valueOf((Month));
					if (Integer.valueOf(ihourString) > 31) {
						ihourString2 = String
								.valueOf((Month + ((Month == 12) ? (1 - 12) : 1)));
						ihourString = String.valueOf((Integer
								.valueOf(ihourString) - 31));
					} else {
						ihourString2 = String.valueOf((Month));
						ihourString = String.valueOf((Day + (i) / 2));
					}
				} else if (Month == 2) {
					if (Year % 4 == 0) {// 闰年
						ihourString = String.valueOf((Day + (i) / 2));
						ihourString2 = String.valueOf((Month));
						if (Integer.valueOf(ihourString) > 29) {
							ihourString2 = String.valueOf((Month + 1));
							ihourString = String.valueOf((Integer
									.valueOf(ihourString) - 29));
						} else {
							ihourString2 = String.valueOf((Month));
							ihourString = String.valueOf((Day + (i) / 2));
						}
					} else {// 平年
						ihourString = String.valueOf((Day + (i) / 2));
						ihourString2 = String.valueOf((Month));
						if (Integer.valueOf(ihourString) > 28) {
							ihourString2 = String.valueOf((Month + 1));
							ihourString = String.valueOf((Integer
									.valueOf(ihourString) - 28));
						} else {
							ihourString2 = String.valueOf((Month));
							ihourString = String.valueOf((Day + (i) / 2));
						}
					}
				} else {
					ihourString = String.valueOf((Day + (i) / 2));
					ihourString2 = String.valueOf((Month));
					if (Integer.valueOf(ihourString) > 30) {
						ihourString2 = String.valueOf((Month + 1));
						ihourString = String.valueOf((Integer
								.valueOf(ihourString) - 30));
					} else {
						ihourString2 = String.valueOf((Month));
						ihourString = String.valueOf((Day + (i) / 2));
					}
				}
				if (ihourString2.length() == 1) {
					ihourString2 = "0" + ihourString2;
				}
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}

				ihourString2 = ihourString2 + "/";
				ihourString2 = ihourString2 + ihourString;
				// The anchor is midnight, so even ticks are midnights and odd ones noon; tick 3
				// right of day 10 reads MM/11 12:00.
				if (i % 2 == 0) {
					ihourString2 = ihourString2 + " 00:00";
				} else {
					ihourString2 = ihourString2 + " 12:00";
				}
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine(x + (43200 * 1000) * i / (mCurrentScale),
						mLineInter1,
						x + (43200 * 1000) * i / (mCurrentScale), height
								- mLineInter1, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString2, x + mFontWidth + (43200 * 1000)
						* i / (mCurrentScale), height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x + ((43200 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((43200 * 1000) * i)
									/ (mCurrentScale), mLineInter2,
							x + ((43200 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((43200 * 1000) * i)
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x + (43200 * 1000) * i / (mCurrentScale);
			}
			i = 0;
			j = x - (43200 * 1000) * i / mCurrentScale;
			while (i < 1000 && j >= 0) {
				String ihourString2 = "00";
				String ihourString = "";
				mPaint.setColor(Color.WHITE);
				// An odd step left lands on noon of the previous day, so one extra day is taken
				// off. Day 1 of June with i = 1 gives 1 - 0 - 1 = 0, which becomes 05/31 12:00.
				int dayminus = Day - (i) / 2 - (i % 2 == 1 ? 1 : 0);
				ihourString = String.valueOf(dayminus);
				ihourString2 = String.valueOf((Month));
				if ((Month == 1) || (Month == 3) || (Month == 5) || (Month == 7)
						|| (Month == 8) || (Month == 10) || (Month == 12)) {
					if (dayminus <= 0) {
						if (Month == 8 || Month == 1) {
							dayminus += 31;
						} else if (Month == 3) {
							if (Year % 4 == 0) {// 闰年
								dayminus += 29;
							} else {// 平年
								dayminus += 28;
							}
						} else {
							dayminus += 30;
						}
						ihourString = String.valueOf(dayminus);
						ihourString2 = String.valueOf((Month == 1) ? 12 : (Month - 1));
					}
				} else if (dayminus <= 0) {
					dayminus += 31;
					ihourString = String.valueOf(dayminus);
					ihourString2 = String.valueOf((Month - 1));
				}
				if (ihourString2.length() == 1) {
					ihourString2 = "0" + ihourString2;
				}
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				ihourString2 = ihourString2 + "/";
				ihourString2 = ihourString2 + ihourString;
				if (i % 2 == 0) {
					ihourString2 = ihourString2 + " 00:00";
				} else {
					ihourString2 = ihourString2 + " 12:00";
				}
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine(x - (43200 * 1000) * i / mCurrentScale,
						mLineInter1,
						x - (43200 * 1000) * i / (mCurrentScale), height
								- mLineInter1, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString2, x - (43200 * 1000)
						* i / (mCurrentScale) + mFontWidth, height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x - ((43200 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (43200 * 1000) * i
									/ (mCurrentScale), mLineInter2,
							x - ((43200 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (43200 * 1000) * i
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x - (43200 * 1000) * i / (mCurrentScale);
			}
			break;
		// Six-hour ticks from midnight, so hour is 0 and labels read 00:00, 06:00, 12:00 and
		// 18:00. Grade 6 spans one day, 80,000 ms per pixel at width 1080.
		case 6: // 6时为单位
			i = 0;
			j = x + (21600 * 1000) * i / mCurrentScale;
			while (i < 1000 && j <= width) {
				int hourplus = hour + (i) * 6;
				String ihourString = "";
				// Hours past 23 are brought back by subtracting 24 once, so tick 4, at hour 24,
				// reads 00:00.
				if (hourplus >= 24) {
					hourplus -= 24;
				}
				ihourString = String.valueOf((hourplus));
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				ihourString = ihourString + ":00";
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x + (21600 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x + (21600 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x + mFontWidth + (21600 * 1000) * i
						/ (mCurrentScale), height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x + ((21600 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((21600 * 1000) * i)
									/ (mCurrentScale), mLineInter2,
							x + ((21600 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((21600 * 1000) * i)
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x + (21600 * 1000) * i / mCurrentScale;
			}
			i = 0;
			j = x - (21600 * 1000) * i / (mCurrentScale);
			while (i < 1000 && j >= 0) {
				// Walking left, 24 is added once to a negative hour: one tick left of midnight
				// gives -6 + 24 = 18, labelled 18:00.
				int hourminus = hour - (i) * 6;
				if (hourminus < 0) {
					hourminus += 24;
				}
				String ihourString = "";
				ihourString = String.valueOf((hourminus));
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				ihourString = ihourString + ":00";
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x - (21600 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x - (21600 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x - (21600 * 1000) * i
						/ (mCurrentScale) + mFontWidth, height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x - ((21600 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (21600 * 1000) * i
									/ (mCurrentScale), mLineInter2,
							x - ((21600 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (21600 * 1000) * i
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x - (21600 * 1000) * i / (mCurrentScale);
			}
			break;
		// Three-hour ticks from the top of the hour before the centre. With a centre at 10:25 the
		// anchor is 09:00, so ticks read 09:00, 12:00 and 15:00 to the right and 06:00 to the
		// left. From this grade on, labels show no date.
		case 7: // 3时为单位
			i = 0;
			j = x + (10800 * 1000) * i / mCurrentScale;
			while (i < 1000 && j <= width) {
				mPaint.setColor(Color.WHITE);
				int hourplus = hour + (i) * 3;
				if (hourplus >= 24) {
					hourplus -= 24;
				}
				String ihourString = "";
				ihourString = String.valueOf((hourplus));
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				ihourString = ihourString + ":00";
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x + (10800 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x + (10800 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);

				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x + mFontWidth + (10800 * 1000) * i
						/ (mCurrentScale), height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x + ((10800 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((10800 * 1000) * i)
									/ (mCurrentScale), mLineInter2,
							x + ((10800 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((10800 * 1000) * i)
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x + (10800 * 1000) * i / mCurrentScale;
			}
			i = 0;
			j = x - (10800 * 1000) * i / (mCurrentScale);
			while (i < 1000 && j >= 0) {
				int hourminus = hour - (i) * 3;
				if (hourminus < 0) {
					hourminus += 24;
				}
				String ihourString = "";
				ihourString = String.valueOf((hourminus));
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				ihourString = ihourString + ":00";
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x - (10800 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x - (10800 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x - (10800 * 1000) * i
						/ (mCurrentScale) + mFontWidth, height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x - ((10800 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (10800 * 1000) * i
									/ (mCurrentScale), mLineInter2,
							x - ((10800 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (10800 * 1000) * i
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x - (10800 * 1000) * i / (mCurrentScale);
			}
			break;
		// Hourly ticks. With the anchor at 23:00, the next tick to the right reads 24 - 24 = 00:00
		// and the one after reads 01:00.
		case 8: // 1时为单位
			i = 0;
			j = x + (3600 * 1000) * i / mCurrentScale;
			while (i < 1000 && j <= width) {
				int hourplus = hour + (i);
				if (hourplus >= 24) {
					hourplus -= 24;
				}
				String ihourString = "";
				ihourString = String.valueOf(hourplus);
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				ihourString = ihourString + ":00";
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x + (3600 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x + (3600 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x + mFontWidth + (3600 * 1000) * i
						/ (mCurrentScale), height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x + ((3600 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((3600 * 1000) * i)
									/ (mCurrentScale), mLineInter2,
							x + ((3600 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((3600 * 1000) * i)
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x + (3600 * 1000) * i / mCurrentScale;
			}
			i = 0;
			j = x - (3600 * 1000) * i / (mCurrentScale);
			while (i < 1000 && j >= 0) {
				int hourminus = hour - (i);
				if (hourminus < 0) {
					hourminus += 24;
				}
				String ihourString = "";
				ihourString = String.valueOf((hourminus));
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				ihourString = ihourString + ":00";
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x - (3600 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x - (3600 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x - (3600 * 1000) * i
						/ (mCurrentScale) + mFontWidth, height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x - ((3600 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (3600 * 1000) * i
									/ (mCurrentScale), mLineInter2,
							x - ((3600 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (3600 * 1000) * i
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x - (3600 * 1000) * i / (mCurrentScale);
			}
			break;
		// Half-hour ticks: tick i adds i / 2 hours and alternates :00 and :30, so from 09:00 the
		// ticks read 09:00, 09:30, 10:00.
		case 9: // 1/2时为单位
			i = 0;
			j = x + (1800 * 1000) * i / mCurrentScale;
			while (i < 1000 && j <= width) {
				int hourplus = hour + (i) / 2;
				if (hourplus >= 24) {
					hourplus -= 24;
				}
				String ihourString = "";
				ihourString = String.valueOf(hourplus);
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				if (i % 2 == 0) {
					ihourString = ihourString + ":00";
				} else {
					ihourString = ihourString + ":30";
				}
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x + (1800 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x + (1800 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);

				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x + mFontWidth + (1800 * 1000) * i
						/ (mCurrentScale), height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x + ((1800 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((1800 * 1000) * i)
									/ (mCurrentScale), mLineInter2,
							x + ((1800 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((1800 * 1000) * i)
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x + (1800 * 1000) * i / mCurrentScale;
			}
			i = 0;
			j = x - (1800 * 1000) * i / (mCurrentScale);
			while (i < 1000 && j >= 0) {
				// Odd steps left are half past the hour before: from 09:00, i = 1 gives 08:30 and
				// i = 3 gives 9 - 1 - 1, so 07:30.
				int hourminus = hour - (i) / 2;
				if (i % 2 == 1) {
					hourminus -= 1;
				}
				if (hourminus < 0) {
					hourminus += 24;
				}
				String ihourString = "";
				ihourString = String.valueOf((hourminus));
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				if (i % 2 == 0) {
					ihourString = ihourString + ":00";
				} else {
					ihourString = ihourString + ":30";
				}
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x - (1800 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x - (1800 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x - (1800 * 1000) * i
						/ (mCurrentScale) + mFontWidth, height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x - ((1800 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (1800 * 1000) * i
									/ (mCurrentScale), mLineInter2,
							x - ((1800 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (1800 * 1000) * i
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x - (1800 * 1000) * i / (mCurrentScale);
			}
			break;
		// Ten-minute ticks. The anchor minute min is 0 here, so tick i shows hour + i / 6 and
		// minute 10 * (i % 6); i = 7 from 09:00 reads 10:10.
		case 10: // 10分为单位
			i = 0;
			j = x + (600 * 1000) * i / mCurrentScale;
			while (i < 1000 && j <= width) {
				int hourplus = hour + (i) / 6;
				int minute = (i % 6);
				mPaint.setColor(Color.WHITE);
				if (hourplus >= 24) {
					hourplus -= 24;
				}
				switch (minute) {
				case 1:
					minute = min + 10;

					break;
				case 2:
					minute = min + 20;

					break;
				case 3:
					minute = min + 30;

					break;
				case 4:
					minute = min + 40;

					break;
				case 5:
					minute = min + 50;
					break;
				case 0:
					minute = min;
					break;
				default:
					break;
				}
				String ihourString = "";
				ihourString = String.valueOf(hourplus);
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				if (minute < 10) {
					ihourString = ihourString + ":0" + String.valueOf(minute);
				} else {
					ihourString = ihourString + ":" + String.valueOf(minute);
				}
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));

				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x + (600 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x + (600 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x + mFontWidth + (600 * 1000) * i
						/ (mCurrentScale), height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x + ((600 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((600 * 1000) * i)
									/ (mCurrentScale), mLineInter2,
							x + ((600 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((600 * 1000) * i)
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x + (600 * 1000) * i / mCurrentScale;
			}
			i = 0;
			j = x - (600 * 1000) * i / (mCurrentScale);
			while (i < 1000 && j >= 0) {
				// Walking left, the remainder maps to 50 down to 10 minutes, and any non-zero
				// minute means the hour before. From 09:00, i = 1 reads 08:50, i = 6 reads 08:00
				// and i = 7 reads 07:50.
				int hourminus = hour - (i) / 6;
				int minute = (i % 6);
				switch (minute) {
				case 1:
					minute = 50;

					break;
				case 2:
					minute = 40;

					break;
				case 3:
					minute = 30;

					break;
				case 4:
					minute = 20;

					break;
				case 5:
					minute = 10;
					break;
				case 0:
					minute = 0;
					break;
				default:
					break;
				}
				if (minute != 0) {
					hourminus -= 1;
				}
				if (hourminus < 0) {
					hourminus += 24;
				}
				mPaint.setColor(Color.WHITE);
				String ihourString = "";
				ihourString = String.valueOf((hourminus));
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				if (minute < 10) {
					ihourString = ihourString + ":0" + String.valueOf(minute);
				} else {
					ihourString = ihourString + ":" + String.valueOf(minute);
				}
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x - (600 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x - (600 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x - (600 * 1000) * i
						/ (mCurrentScale) + mFontWidth, height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x - ((600 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (600 * 1000) * i
									/ (mCurrentScale), mLineInter2,
							x - ((600 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (600 * 1000) * i
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x - (600 * 1000) * i / (mCurrentScale);
			}
			break;
		// Five-minute ticks, twelve per hour: tick i shows hour + i / 12 and min plus 5 * (i %
		// 12), so i = 13 from 09:00 reads 10:05.
		case 11: // 5分为单位
			i = 0;
			j = x + (300 * 1000) * i / mCurrentScale;
			while (i < 1000 && j <= width) {
				int hourplus = hour + (i) / 12;
				int minute = (i % 12);
				mPaint.setColor(Color.WHITE);
				if (hourplus >= 24) {
					hourplus -= 24;
				}
				switch (minute) {
				case 1:
					minute = min + 5;

					break;
				case 2:
					minute = min + 10;

					break;
				case 3:
					minute = min + 15;

					break;
				case 4:
					minute = min + 20;

					break;
				case 5:
					minute = min + 25;
					break;
				case 6:
					minute = min + 30;
					break;
				case 7:
					minute = min + 35;
					break;
				case 8:
					minute = min + 40;
					break;
				case 9:
					minute = min + 45;
					break;
				case 10:
					minute = min + 50;
					break;
				case 11:
					minute = min + 55;
					break;
				case 0:
					minute = min;
					break;
				default:
					break;
				}
				String ihourString = "";
				ihourString = String.valueOf(hourplus);
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				if (minute < 10) {
					ihourString = ihourString + ":0" + String.valueOf(minute);
				} else {
					ihourString = ihourString + ":" + String.valueOf(minute);
				}
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));

				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x + (300 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x + (300 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x + mFontWidth + (300 * 1000) * i
						/ (mCurrentScale), height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x + ((300 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((300 * 1000) * i)
									/ (mCurrentScale), mLineInter2,
							x + ((300 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((300 * 1000) * i)
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x + (300 * 1000) * i / mCurrentScale;
			}
			i = 0;
			j = x - (300 * 1000) * i / (mCurrentScale);
			while (i < 1000 && j >= 0) {
				// Left of the anchor, the remainder maps from 55 down to 5, and the hour is
				// reduced whenever the minute is not 0; i = 1 from 09:00 reads 08:55.
				int hourminus = hour - (i) / 12;
				int minute = (i % 12);
				switch (minute) {
				case 1:
					minute = 55;

					break;
				case 2:
					minute = 50;

					break;
				case 3:
					minute = 45;

					break;
				case 4:
					minute = 40;

					break;
				case 5:
					minute = 35;
					break;
				case 6:
					minute = 30;
					break;
				case 7:
					minute = 25;
					break;
				case 8:
					minute = 20;
					break;
				case 9:
					minute = 15;
					break;
				case 10:
					minute = 10;
					break;
				case 11:
					minute = 5;
					break;
				case 0:
					minute = 0;
					break;
				default:
					break;
				}
				if (minute != 0) {
					hourminus -= 1;
				}
				if (hourminus < 0) {
					hourminus += 24;
				}
				mPaint.setColor(Color.WHITE);
				String ihourString = "";
				ihourString = String.valueOf((hourminus));
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				if (minute < 10) {
					ihourString = ihourString + ":0" + String.valueOf(minute);
				} else {
					ihourString = ihourString + ":" + String.valueOf(minute);
				}
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x - (300 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x - (300 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x - (300 * 1000) * i
						/ (mCurrentScale) + mFontWidth, height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x - ((300 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (300 * 1000) * i
									/ (mCurrentScale), mLineInter2,
							x - ((300 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (300 * 1000) * i
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x - (300 * 1000) * i / (mCurrentScale);
			}
			break;
		// One-minute ticks from the start of the centre's minute, so min is the real minute. Tick
		// i adds i minutes and carries whole hours: 10:58 with i = 3 gives 61 minutes, read as
		// 11:01.
		case 12: // 1分为单位
			i = 0;
			j = x + (60 * 1000) * i / mCurrentScale;
			while (i < 1000 && j <= width) {
				int hourplus = hour + (min + i) / 60;
				mPaint.setColor(Color.WHITE);
				if (hourplus >= 24) {
					hourplus -= 24;
				}
				int minute = i + min;
				while (minute >= 60) {
					minute -= 60;
				}
				String ihourString = "";
				ihourString = String.valueOf(hourplus);
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				if (minute < 10) {
					ihourString = ihourString + ":0" + String.valueOf(minute);
				} else {
					ihourString = ihourString + ":" + String.valueOf(minute);
				}
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));

				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x + (60 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x + (60 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x + mFontWidth + (60 * 1000) * i
						/ (mCurrentScale), height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x + ((60 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((60 * 1000) * i)
									/ (mCurrentScale), mLineInter2,
							x + ((60 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((60 * 1000) * i)
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x + (60 * 1000) * i / mCurrentScale;
			}
			i = 0;
			j = x - (60 * 1000) * i / (mCurrentScale);
			while (i < 1000 && j >= 0) {
				int hourminus = hour - (i) / 60;
				// When the minute goes negative, the hour is set to one less than the anchor's
				// hour in place of hour - i / 60, and the minute is raised in steps of 60; 10:02
				// with i = 3 reads 09:59.
				int minute = min - i;
				if (minute < 0) {
					hourminus = hour - 1;
				}
				while (minute < 0) {
					minute += 60;
				}
				if (hourminus < 0) {
					hourminus += 24;
				}
				mPaint.setColor(Color.WHITE);
				String minuteString = String.valueOf(minute);
				String ihourString = "";
				ihourString = String.valueOf((hourminus));
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				if (minuteString.length() == 1) {
					ihourString = ihourString + ":0" + minuteString;
				} else {
					ihourString = ihourString + ":" + minuteString;
				}
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x - (60 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x - (60 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x - (60 * 1000) * i
						/ (mCurrentScale) + mFontWidth, height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x - ((60 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (60 * 1000) * i
									/ (mCurrentScale), mLineInter2,
							x - ((60 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (60 * 1000) * i
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x - (60 * 1000) * i / (mCurrentScale);
			}
			break;
		// Thirty-second ticks. Pairs of ticks share a minute and the label adds :00 or :30, so
		// from 10:25:00 the ticks read 10:25:00, 10:25:30, 10:26:00.
		case 13: // 30秒为单位
			i = 0;
			j = x + (30 * 1000) * i / mCurrentScale;
			while (i < 1000 && j <= width) {
				int minute = i / 2 + min;
				mPaint.setColor(Color.WHITE);
				int hourplus = hour;
				if (minute >= 60) {
					minute -= 60;
					hourplus++;
				}
				if (hourplus >= 24) {
					hourplus -= 24;
				}
				String ihourString = "";
				ihourString = String.valueOf(hourplus);
				String iminuteString = String.valueOf(minute);
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				if (iminuteString.length() == 1) {
					iminuteString = "0" + iminuteString;
				}
				if (i % 2 == 0) {
					ihourString = ihourString + ":" + iminuteString + ":00";
				} else {
					ihourString = ihourString + ":" + iminuteString + ":30";
				}
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));

				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x + (30 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x + (30 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x + mFontWidth + (30 * 1000) * i
						/ (mCurrentScale), height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x + ((30 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((30 * 1000) * i)
									/ (mCurrentScale), mLineInter2,
							x + ((30 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount + ((30 * 1000) * i)
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x + (30 * 1000) * i / mCurrentScale;
			}
			i = 0;
			j = x - (30 * 1000) * i / (mCurrentScale);
			while (i < 1000 && j >= 0) {
				// Odd steps left drop one more minute and read :30; from 10:00:00, i = 1 gives
				// minute -1, which wraps to 09:59:30.
				int minute = min - i / 2;
				int hourminus = hour;
				mPaint.setColor(Color.WHITE);
				if (i % 2 == 1) {
					minute--;
				}
				if (minute < 0) {
					minute += 60;
					hourminus = hour - 1;
				}
				if (hourminus < 0) {
					hourminus += 24;
				}
				String iminuteString = String.valueOf(minute);
				if (iminuteString.length() == 1) {
					iminuteString = "0" + iminuteString;
				}
				String ihourString = "";
				ihourString = String.valueOf((hourminus));
				if (ihourString.length() == 1) {
					ihourString = "0" + ihourString;
				}
				if (i % 2 == 0) {
					ihourString = ihourString + ":" + iminuteString + ":00";
				} else {
					ihourString = ihourString + ":" + iminuteString + ":30";
				}
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				mCanvas.drawLine(j, mLineInter1, j, height - mLineInter1, mPaint);
				mCanvas.drawLine((float) (x - (30 * 1000) * i
						/ (mCurrentScale)), (float) mLineInter1, (float) (x - (30 * 1000) * i
						/ (mCurrentScale)), (float) (height - mLineInter1), mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_font__color));
				mCanvas.drawText(ihourString, x - (30 * 1000) * i
						/ (mCurrentScale) + mFontWidth, height - mFontHeight, mPaint);
				mPaint.setColor(getResources().getColor(
						R.color.is_scale_line__color));
				for (int k = 0; k < mInterCount - 1; ++k) {
					mCanvas.drawLine(
							x - ((30 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (30 * 1000) * i
									/ (mCurrentScale), mLineInter2,
							x - ((30 * 1000) / mCurrentScale) * (k + 1)
									/ mInterCount - (30 * 1000) * i
									/ (mCurrentScale), height - mLineInter2,
							mPaint);
				}
				i++;
				j = x - (30 * 1000) * i / (mCurrentScale);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the clip whose start is strictly after time and closest to it, provided the gap is
	 * under the grade's window from getInterTime. Otherwise, and when there are no clips, it
	 * returns null. Example at grade 8 (a 600,000 ms window) with time 10:00:00: a clip starting
	 * at 10:04 is 240 s away and wins, while one at 10:12 is 720 s away and excluded.
	 */
	public VideoInfo getNearestVideoInfo(long time, boolean isTime2Close) {
		if (calstuff == null) return null;
		long min = 0;
		long interTime = getInterTime(isTime2Close);
		VideoInfo results = null;
		for (int i = 0; i < calstuff.size(); i++) {
			long stime = calstuff.get(i).getStartTime().getTimeInMillis();

			long cha = stime - time;

			if (cha > 0 && cha < interTime) {
				// min stays 0 until the first match and can serve as the not-yet-found marker,
				// because a match always has a positive gap. Among equal gaps, the earlier list
				// entry is kept.
				if (min == 0) {
					min = cha;
					results = calstuff.get(i);
				} else {
					if (cha < min) {
						min = cha;
						results = calstuff.get(i);
					}
				}
			}
		}
		return results;
	}

	/**
	 * The window is one twenty-fourth of the time the grade spans across the view, which is one
	 * minor-tick step. Grade 8 spans 14,400 s and gets 600 s; grade 1 spans 4,838,400 s and gets
	 * 201,600 s. isTime2Close matters only at grades 12 and 13, widening 10 s or 5 s to 13 s. Any
	 * other grade gets 0, so nothing is found.
	 */
	private long getInterTime(boolean isTime2Close) {
		long timeInterval;
		switch (mCurrentGrade) {
		case 1:
			timeInterval = 201600 * 1000;
			break;
		case 2:
			timeInterval = 100800 * 1000;
			break;
		case 3:
			timeInterval = 43200 * 1000;
			break;
		case 4:
			timeInterval = 14400 * 1000;
			break;
		case 5:
			timeInterval = 7200 * 1000;
			break;
		case 6:
			timeInterval = 3600 * 1000;
			break;
		case 7:
			timeInterval = 1800 * 1000;
			break;
		case 8:
			timeInterval = 600 * 1000;
			break;
		case 9:
			timeInterval = 300 * 1000;
			break;
		case 10:
			timeInterval = 100 * 1000;
			break;
		case 11:
			timeInterval = 50 * 1000;
			break;
		case 12:
			timeInterval = isTime2Close ? 13 * 1000 : 10 * 1000;
			break;
		case 13:
			timeInterval = isTime2Close ? 13 * 1000 : 5 * 1000;
			break;
		default:
			timeInterval = 0;
			break;
		}
		return timeInterval;
	}

	/**
	 * Steps to the next finer grade, showing less time across the view, and stops at 13; a
	 * spreading pinch calls it.
	 */
	private int enLarger(int grade) {
		if (grade < 13) {
			grade = grade + 1;
		}
		return grade;
	}

	/**
	 * Steps to the next coarser grade and stops at 1; a closing pinch calls it.
	 */
	private int reduce(int grade) {
		if (grade > 1) {
			grade = grade - 1;
		}
		return grade;
	}

	/**
	 * Built in a field initializer, so it uses the looper of the thread that constructs the view.
	 * Only MSG_GET_THUMBNAIL is acted on, and returning false lets Handler's own handleMessage run
	 * as well.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_THUMBNAIL:
				// Without a listener the message is simply discarded.
				if (mOnValueChangeListener != null) {
					// obj is the long time boxed to Long by obtainMessage, coming from either
					// ACTION_UP or skipTo.
					Long time = (Long) msg.obj;
					acalendar.setTimeInMillis(time);

					Log.i(tag, "MSG_GET_THUMBNAIL Format time="
							+ yyyy_MMddHHmmss.format(time));
					// The listener receives acalendar itself, which the next draw sets back to the
					// window centre, so a listener that keeps it sees its value change.
					mOnValueChangeListener.onValueChangeEnd(acalendar);
				}
				break;
			}
			return false;
		}
	});

	/**
	 * Set through setOnValueChangeListener. Every call site checks for null, so leaving it unset
	 * only silences the callbacks.
	 */
	public interface OnValueChangeListener {
		/**
		 * Called for each touch event while mCanZoomOrDrag is false.
		 */
		public void onCannotMoving();

		/**
		 * Called for each touch event while locked; this class passes mIsExistSdcard, false and an
		 * empty string.
		 */
		public void onLock(boolean isExistSdcard, boolean showLockType, String devId);

		/**
		 * Called through the handler with the settled centre time after the last finger lifts, and
		 * 300 ms after a forward skipTo.
		 */
		public void onValueChangeEnd(Calendar now);

		/**
		 * Called on every draw with the centre as yyyy-MM-dd and HH:mm:ss strings.
		 */
		public void onMiddleTime(String middleDate, String middleTime);

		/**
		 * Called on each drag step that would move the centre before mMinTime; onArrivedRight is
		 * called likewise for steps past the clock.
		 */
		public void onArrivedLeft();

		public void onArrivedRight();

		/**
		 * Called for the first finger and for every later finger that lands. onTouchUp is called
		 * for each finger lifted and for a cancelled gesture.
		 */
		public void onTouchDown();

		public void onTouchUp();
	}
}
