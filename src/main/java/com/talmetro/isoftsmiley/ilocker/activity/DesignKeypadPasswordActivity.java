/*
 * Lets the user pick a background shape for the ten digit keys and preview it on those keys. A
 * horizontal list shows every drawable in AppConst.arrPatternShapeOri, and tapping one saves its
 * resource id under the "set_keypad_shape" preference and repaints all digits through set_Txt_Bg.
 * onCreate reads that same preference, so the last saved shape is shown when the screen reopens.
 * Two icons switch between the shape list and the edit layout. The done icon opens
 * PasswordKeypadActivity and closes this screen.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

/**
 * The digit keys only preview the chosen shape; their clicks reach the empty onClick below.
 */
public class DesignKeypadPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mOneButton, mTwoButton, mThreeButton, mFourButton, mFiveButton, mSixButton;
    private TextView mSevenButton, mEightButton, mNineButton, mZeroButton;
    private ImageView imgBack, imgKeypadDone, imgKeypadEdit, imgKeypadShapeDone;
    /**
     * Only one of these is visible at a time: the edit icon shows shapeLayout and hides
     * editLayout, and the shape-done icon does the reverse.
     */
    RelativeLayout shapeLayout, editLayout;
    private RecyclerView rv_shapes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_keypad_password);
        try {
            mOneButton = (TextView) findViewById(R.id.keypad_one_button);
            mTwoButton = (TextView) findViewById(R.id.keypad_two_button);
            mThreeButton = (TextView) findViewById(R.id.keypad_three_button);
            mFourButton = (TextView) findViewById(R.id.keypad_four_button);
            mFiveButton = (TextView) findViewById(R.id.keypad_five_button);
            mSixButton = (TextView) findViewById(R.id.keypad_six_button);
            mSevenButton = (TextView) findViewById(R.id.keypad_seven_button);
            mEightButton = (TextView) findViewById(R.id.keypad_eight_button);
            mNineButton = (TextView) findViewById(R.id.keypad_nine_button);
            mZeroButton = (TextView) findViewById(R.id.keypad_zero_button);
            imgBack = (ImageView) findViewById(R.id.imgBack);
            imgKeypadDone = (ImageView) findViewById(R.id.imgKeypadDone);
            rv_shapes = (RecyclerView) findViewById(R.id.rcyviewKeypadShape);
            imgKeypadEdit = (ImageView) findViewById(R.id.imgKeypadEdit);
            imgKeypadShapeDone = (ImageView) findViewById(R.id.imgKeypadShapeDone);
            shapeLayout = (RelativeLayout) findViewById(R.id.relViewKeypadShape);
            editLayout = (RelativeLayout) findViewById(R.id.relViewKeypadEdit);
            rv_shapes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // The activity is passed twice, once as the target for set_Txt_Bg callbacks and once
            // as the Context used for inflating rows. The item count comes from the array given
            // here, while binding reads AppConst.arrPatternShapeOri directly, so both refer to the
            // same array.
            ShapesAdapter adapter = new ShapesAdapter(this, this, AppConst.arrPatternShapeOri);
            rv_shapes.setAdapter(adapter);
            imgKeypadShapeDone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shapeLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.VISIBLE);
                }
            });
            imgKeypadEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shapeLayout.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.GONE);
                }
            });
            imgBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            imgKeypadDone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), PasswordKeypadActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    // Finishing removes this screen from the back stack, so backing out of
                    // PasswordKeypadActivity does not return here.
                    finish();
                }
            });
            mOneButton.setOnClickListener(this);
            mTwoButton.setOnClickListener(this);
            mThreeButton.setOnClickListener(this);
            mFourButton.setOnClickListener(this);
            mFiveButton.setOnClickListener(this);
            mSixButton.setOnClickListener(this);
            mSevenButton.setOnClickListener(this);
            mEightButton.setOnClickListener(this);
            mNineButton.setOnClickListener(this);
            mZeroButton.setOnClickListener(this);
            // This must run after every digit view has been looked up, because set_Txt_Bg calls
            // each one directly. If no shape was ever saved, shape_pattern_1_ori is used as the
            // fallback.
            set_Txt_Bg(Utils.getPref(getApplicationContext(), "set_keypad_shape", R.drawable.shape_pattern_1_ori));
        } catch (Exception e) {
        }
    }

    /**
     * Gives all ten digit keys the same drawable resource id so they always match. It runs once at
     * startup with the stored value and again on each tap in the shape list.
     */
    private void set_Txt_Bg(int shape_bg) {
        mOneButton.setBackgroundResource(shape_bg);
        mTwoButton.setBackgroundResource(shape_bg);
        mThreeButton.setBackgroundResource(shape_bg);
        mFourButton.setBackgroundResource(shape_bg);
        mFiveButton.setBackgroundResource(shape_bg);
        mSixButton.setBackgroundResource(shape_bg);
        mSevenButton.setBackgroundResource(shape_bg);
        mEightButton.setBackgroundResource(shape_bg);
        mNineButton.setBackgroundResource(shape_bg);
        mZeroButton.setBackgroundResource(shape_bg);
    }

    /**
     * This body is empty, so tapping a digit on this screen does nothing beyond the normal touch
     * feedback.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is called after super.onBackPressed() so that the right-push animation replaces the
        // default closing transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Each row of this adapter shows one shape drawable, and tapping a row both saves it and
     * applies it to the host activity's keys.
     */
    public class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {
        final DesignKeypadPasswordActivity activity;
        private Context mContext;
        private Integer[] mDataSet;

        public ShapesAdapter(DesignKeypadPasswordActivity activity, Context mContext, Integer[] arrShapes) {
            this.activity = activity;
            this.mContext = mContext;
            mDataSet = arrShapes;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgView;

            public ViewHolder(View v) {
                super(v);
                imgView = (ImageView) v.findViewById(R.id.imgViewPatternShape);
            }
        }

        @Override
        public ShapesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.row_pattern_shape_recycleview, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ShapesAdapter.ViewHolder holder, final int position) {
            // The position indexes straight into the shape array, so row 0 shows
            // arrPatternShapeOri[0].
            holder.imgView.setImageResource(AppConst.arrPatternShapeOri[position]);
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.setPref(mContext, "set_keypad_shape", AppConst.arrPatternShapeOri[position]);
                    activity.set_Txt_Bg(AppConst.arrPatternShapeOri[position]);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.length;
        }
    }
}
