/*
 * A list row that shows one scheduled live program: its start time, its name, a status hint and a
 * booking icon. setData first resets every child view and then fills them from a ScheduleWrapper,
 * so a reused row never keeps the colors or hint of an earlier program. The booking icon is shown
 * only when no hint is visible, which means the program is neither played nor playing. Tapping the
 * icon flips the booking flag in this view and in the wrapper, shows a toast, and reports the new
 * state and the stored position to the IBookingListener.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.fragment.DetailLiveProgramFragment.ScheduleWrapper;
import com.nornezo.hdvideo.utils.ShowMessage;

public class DetailLiveProgramItem extends RelativeLayout implements View.OnClickListener {

    public DetailLiveProgramItem(Context context) {
        super(context);
        initLayout(context);
    }

    public DetailLiveProgramItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public DetailLiveProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }


    private TextView mTimeTV;

    private TextView mNameTV;

    private TextView mHintTV;

    private ImageView mBookingImgV;

    private ScheduleWrapper mWrapper;

    private int mPosition;

    /**
     * Inflates the row layout into this view and caches its children; the booking icon stays
     * hidden until setData decides the program can be booked.
     */
    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_detail_live_program_item, this, true);
        mTimeTV = (TextView) findViewById(R.id.detail_live_program_time_tv);
        mNameTV = (TextView) findViewById(R.id.detail_live_program_name_tv);
        mHintTV = (TextView) findViewById(R.id.detail_live_program_hint_tv);
        mBookingImgV = (ImageView) findViewById(R.id.detail_live_program_booking_imgV);
        mBookingImgV.setOnClickListener(this);
        mBookingImgV.setVisibility(View.GONE);
    }

    /**
     * Local copy of the wrapper's booking flag; updateBooking inverts it and writes it back to
     * mWrapper.
     */
    private boolean mIsBooking = false;

    /**
     * Returns every child to its default text, color and visibility, so that each setData call
     * starts from a blank row.
     */
    private void reset() {
        mIsBooking = false;
        mPosition = 0;

        mHintTV.setText("");
        mHintTV.setTextColor(getResources().getColor(R.color.detail_live_played_tx_color));
        mHintTV.setVisibility(View.GONE);

        mBookingImgV.setVisibility(View.GONE);

        mTimeTV.setText("");
        mTimeTV.setTextColor(getResources().getColor(R.color.variety_series_text_color));

        mNameTV.setText("");
        mNameTV.setTextColor(getResources().getColor(R.color.variety_series_text_color));
    }

    public void setData(ScheduleWrapper wrapper, int position) {
        reset();
        if (wrapper != null) {
            mWrapper = wrapper;
            mPosition = position;

            // The time is the hour and minute joined by a colon, with whatever formatting getHour
            // and getMinute return; for example "20" and "30" give "20:30".
            mTimeTV.setText(wrapper.getHour() + ":" + wrapper.getMinute());

            mNameTV.setText(wrapper.mName);

            if (wrapper.isPlayed) {
                mTimeTV.setTextColor(getResources().getColor(R.color.detail_live_played_tx_color));
                mNameTV.setTextColor(getResources().getColor(R.color.detail_live_played_tx_color));
                mHintTV.setTextColor(getResources().getColor(R.color.detail_live_played_tx_color));
                mHintTV.setText("已播放");
                mHintTV.setVisibility(View.VISIBLE);
            }
            // Checked after isPlayed, so if both flags are set, the playing colors and hint
            // replace the played ones.
            if (wrapper.isPlaying) {
                mTimeTV.setTextColor(getResources().getColor(R.color.variety_text_color_selected));
                mNameTV.setTextColor(getResources().getColor(R.color.variety_text_color_selected));
                mHintTV.setTextColor(getResources().getColor(R.color.variety_text_color_selected));
                mHintTV.setText("直播中");
                mHintTV.setVisibility(View.VISIBLE);
            }
            // While the program is booked the icon is booking_no, and otherwise booking_yes;
            // updateBooking swaps the icons using the same mapping.
            if (wrapper.isBooking) {
                mIsBooking = true;
                mBookingImgV.setImageResource(R.drawable.detail_live_booking_no);
            }
            else {
                mIsBooking = false;
                mBookingImgV.setImageResource(R.drawable.detail_live_booking_yes);
            }

            // reset hid the icon, so played or playing programs get no booking control.
            if (mHintTV.getVisibility() != View.VISIBLE) {
                mBookingImgV.setVisibility(View.VISIBLE);
            }
        }
    }


    private IBookingListener mBookingListener;

    public void setBookingListener(IBookingListener listener) {
        mBookingListener = listener;
    }

    /**
     * The icon and toast text are chosen from the state before the flip, while the listener
     * receives the state after it.
     */
    private void updateBooking() {
        String toastHint = null;
        if (mIsBooking) {  // 不预约
            mBookingImgV.setImageResource(R.drawable.detail_live_booking_yes);
            toastHint = "已取消预约提醒";
        }
        else {  // 预约
            mBookingImgV.setImageResource(R.drawable.detail_live_booking_no);
            toastHint = "预约成功，将在节目开播时提醒您，您可以在个人中心我的预约查看";
        }

        ShowMessage.TostMsg(toastHint);

        mIsBooking = !mIsBooking;
        // Writing the flag into the wrapper lets a later setData with the same wrapper show the
        // new booking state.
        mWrapper.isBooking = mIsBooking;
        if (mBookingListener != null) {
            mBookingListener.booking(mIsBooking, mWrapper, mPosition);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.detail_live_program_booking_imgV:
                updateBooking();
                break;
        }
    }


    /**
     * Called after each tap with the new booking state, the bound wrapper and the position last
     * passed to setData.
     */
    public interface IBookingListener {
        public void booking(boolean isBooking, ScheduleWrapper wrapper, int item_position);
    }
}
