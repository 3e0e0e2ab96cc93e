/*
 * Lets the user assign an emoji to each password slot and saves each choice as an integer
 * preference named "set_emoji_code_" plus the slot index. On create, set_Prefs seeds any slot that
 * is still unset, and then set_Emojis draws the stored choices. Tapping a slot records its
 * preference key and view in fields. It then opens a grid dialog, and that dialog's item click
 * writes the chosen position under the recorded key. Done moves on to PasswordEmojiActivity.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.adapter.EmojiSelAdapter;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

public class DesignEmojiPasswordActivity extends AppCompatActivity {

    private ImageView imgBack, imgEmojiDone;
    /**
     * Written by onEmojiClick and read later by the dialog's item listener, so it always refers to
     * the most recently tapped slot.
     */
    ImageView selectedEmojiView;
    /**
     * Only the ten ids matched in onEmojiClick assign this. Any other view leaves the previous
     * value, or null.
     */
    String prefKey=null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-right animation after the activity starts closing.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_emoji_password);

        // A failure while wiring the two buttons is swallowed, and set_Prefs and set_Emojis still
        // run.
        try {
            imgBack = (ImageView) findViewById(R.id.imgBack);
            imgEmojiDone = (ImageView) findViewById(R.id.imgEmojiDone);
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            imgEmojiDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), PasswordEmojiActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    // Finishing here means going back from the password screen does not return to
                    // this one.
                    finish();
                }
            });
        } catch (Exception e) {
        }

        set_Prefs();
        set_Emojis();
    }

    /**
     * Reading with a default of 20 detects keys that have never been written, and only those keys
     * are set. For example, on first launch slot 3 gets code 3, while a slot the user already
     * changed keeps its value.
     */
    private void set_Prefs(){
        for(int i=0;i<AppConst.arrImgEmoji.length;i++)
        if(Utils.getPref(getApplicationContext(), "set_emoji_code_" + i, 20)==20)
            Utils.setPref(getApplicationContext(), "set_emoji_code_" + i, i);
    }

    private void set_Emojis(){
        for(int i=0;i<AppConst.arrImgEmoji.length;i++) {
            ImageView imageView = (ImageView) findViewById(AppConst.arrImgEmoji[i]);
            // A value of 20 leaves the layout's own image in place. Otherwise the drawable is
            // looked up by name, so a stored code of 7 resolves to "btn_emo_7".
            if(Utils.getPref(getApplicationContext(), "set_emoji_code_" + i,20) != 20)
            imageView.setImageResource(getResources().getIdentifier(("drawable/btn_emo_"+Utils.getPref(getApplicationContext(), "set_emoji_code_" + i, 0)), null, getPackageName()));
        }
    }
    /**
     * The view is cast to ImageView, so only image views can be passed here. The switch maps each
     * of the ten slot ids to its preference key before the picker opens.
     */
    public void onEmojiClick(View v){
        selectedEmojiView = (ImageView) v;
            switch (v.getId()){
                case R.id.img_code_em_0 : prefKey="set_emoji_code_0";
                    break;
                case R.id.img_code_em_1 : prefKey="set_emoji_code_1";
                    break;
                case R.id.img_code_em_2 : prefKey="set_emoji_code_2";
                    break;
                case R.id.img_code_em_3 : prefKey="set_emoji_code_3";
                    break;
                case R.id.img_code_em_4 : prefKey="set_emoji_code_4";
                    break;
                case R.id.img_code_em_5 : prefKey="set_emoji_code_5";
                    break;
                case R.id.img_code_em_6 : prefKey="set_emoji_code_6";
                    break;
                case R.id.img_code_em_7 : prefKey="set_emoji_code_7";
                    break;
                case R.id.img_code_em_8 : prefKey="set_emoji_code_8";
                    break;
                case R.id.img_code_em_9 : prefKey="set_emoji_code_9";
                    break;
            }
        dlg_Set_Shape();
    }

    /**
     * A new picker dialog is built on every tap. Its grid shows AppConst.arrEmoji, and exceptions
     * during setup are swallowed.
     */
    private void dlg_Set_Shape() {
        try {
            final Dialog dialog = new Dialog(DesignEmojiPasswordActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dlg_sel_emoji);

            GridView gv = (GridView) dialog.findViewById(R.id.gv_emoji);
            EmojiSelAdapter adapter = new EmojiSelAdapter(this, AppConst.arrEmoji);
            gv.setAdapter(adapter);

            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Saves the grid position rather than a resource id, which is the same number
                    // set_Emojis later turns into a drawable name.
                    Utils.setPref(getApplicationContext(), prefKey, position);
                    selectedEmojiView.setImageResource(AppConst.arrEmoji[position]);
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
        }

    }
}
