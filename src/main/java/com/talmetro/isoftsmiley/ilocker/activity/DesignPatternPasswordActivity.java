/*
 * Lets the user pick the shape used by the pattern lock view. A horizontal list shows every entry
 * of AppConst.arrPatternShapeOri. Tapping an entry passes that id, and the id at the same index of
 * AppConst.arrPatternShapeHover, to Utils.setPref, then calls refreshPattern on lockView. The
 * shape panel and the edit panel swap visibility through their two buttons. Done opens
 * PasswordPatternActivity and finishes this screen, while back slides out to the right.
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

import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Lock9View;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

public class DesignPatternPasswordActivity extends AppCompatActivity {

    Lock9View lockView;
    private RecyclerView rv_shapes;
    private ImageView imgPatternEdit, imgPatternShapeDone, imgBack, imgPatternDone;
    RelativeLayout shapeLayout;
    RelativeLayout editLayout;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed, so the slide-right pair replaces the default animation
        // of the finishing screen.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_pattern_password);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgPatternDone = (ImageView) findViewById(R.id.imgPatternDone);

        lockView = (Lock9View) findViewById(R.id.lock_9_view);

        rv_shapes = (RecyclerView) findViewById(R.id.rcyviewPatternShape);
        imgPatternEdit = (ImageView) findViewById(R.id.imgPatternEdit);
        imgPatternShapeDone = (ImageView) findViewById(R.id.imgPatternShapeDone);
        shapeLayout = (RelativeLayout) findViewById(R.id.relViewPatternShape);
        editLayout = (RelativeLayout) findViewById(R.id.relViewPatternEdit);

        // Horizontal and not reversed, so the first shape sits at the left edge.
        rv_shapes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The item count comes from the array passed here, but onBindViewHolder reads
        // AppConst.arrPatternShapeOri and arrPatternShapeHover directly by position. The hover
        // array must therefore be at least as long, with matching indexes.
        ShapesAdapter adapter = new ShapesAdapter(this, AppConst.arrPatternShapeOri);
        rv_shapes.setAdapter(adapter);
        // This listener and the next one are mirror images, so after either tap exactly one of the
        // shape panel and the edit panel is visible.
        imgPatternShapeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shapeLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            }
        });
        imgPatternEdit.setOnClickListener(new View.OnClickListener() {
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

        imgPatternDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(getApplicationContext(), PasswordPatternActivity.class);
                startActivity(homeIntent);
                // The animation is set after startActivity and before finish, so this screen
                // leaves the back stack and slides left as it goes.
                DesignPatternPasswordActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                finish();
            }
        });
    }

    /**
     * An inner, non-static class, so that its click handler can reach the activity's lockView and
     * getApplicationContext.
     */
    public class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {
        private Context mContext;
        private Integer[] mDataSet;


        public ShapesAdapter(Context context, Integer[] dataSet) {
            mContext = context;
            mDataSet = dataSet;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_pattern_shape_recycleview, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return mDataSet.length;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int pos) {
            viewHolder.imgView.setImageResource(AppConst.arrPatternShapeOri[pos]);
            viewHolder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both keys are written for the same index before refreshPattern is called.
                    // For example, tapping position 2 stores arrPatternShapeOri[2] and
                    // arrPatternShapeHover[2] as a pair.
                    Utils.setPref(getApplicationContext(), "set_shape_ori", AppConst.arrPatternShapeOri[pos]);
                    Utils.setPref(getApplicationContext(), "set_shape_hover", AppConst.arrPatternShapeHover[pos]);
                    lockView.refreshPattern();
                }
            });
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgView;

            public ViewHolder(View view) {
                super(view);
                imgView = (ImageView) view.findViewById(R.id.imgViewPatternShape);
            }
        }
    }
}
