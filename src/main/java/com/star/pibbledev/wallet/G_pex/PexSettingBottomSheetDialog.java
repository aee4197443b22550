/*
 * Shows a bottom sheet where the user picks a slippage tolerance and a transaction deadline, then
 * saves both to a SQLite table through DbOpenHelper. Slippage is either one of three preset
 * buttons or a custom percentage typed into a field. Both are stored as strings in hundredths of a
 * percent, so a typed 1.25 is saved as "125". The constructor runs create(), which wires the
 * views, loads the last saved row and preselects the matching control by calling onClick itself.
 * The preset flags and input_slippage are shared by the click handler, the text watcher and the
 * save step, and they decide which value sqLite_Update writes.
 */
package com.star.pibbledev.wallet.G_pex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.customview.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.G_pex.sqlite.DbOpenHelper;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PexSettingBottomSheetDialog extends BottomSheetDialog implements View.OnClickListener, RequestListener {
    private final Context context;
    View bottomSheetView;

    LinearLayout linear_dialog_setting, linear_edt_slippage;
    Button btn_01, btn_05, btn_1, btn_setting_ok;
    EditText edt_slippage, edt_deadline;
    TextView txt_slippage_warning;

    ImageButton imgbtn_q_slippage, imgbtn_q_deadline;

    /**
     * In preset mode this holds the stored value ("10", "50" or "100"); a custom entry sets it to
     * "" and the watcher then overwrites it with a double string such as "125.0". That double
     * string is never saved, because custom saves read the field text instead.
     */
    String input_slippage;
    /**
     * Parsed copy of the custom field, used only to pick the warning range in the watcher.
     */
    Float input_slippage_ing;
    /**
     * Kept as a BigDecimal so the watcher can check the typed scale (number of decimal places)
     * exactly, which a float cannot do.
     */
    BigDecimal before_dialog_slippage;
    TextWatcher tt_slippage;
    /**
     * At most one flag is true at a time: boolean_setting sets exactly one or none, and typing a
     * custom value clears all three.
     */
    Boolean isClicked_btn01 = false, isClicked_btn05 = false, isClicked_btn1 = false;

    DbOpenHelper dbHelper;
    /**
     * Filled by get_SQLite from the last row the cursor returns; earlier rows are overwritten.
     */
    int id;
    String slippages, deadlines;


    public PexSettingBottomSheetDialog(Context context) {
        super(context);
        this.context = context;
        create();
    }

    @Override
    public void create() {
        bottomSheetView = getLayoutInflater().inflate(R.layout.dialog_setting_custom, null);
        setContentView(bottomSheetView);

        linear_dialog_setting = bottomSheetView.findViewById(R.id.linear_dialog_setting);
        linear_edt_slippage = bottomSheetView.findViewById(R.id.linear_edt_slippage);

        btn_01 = bottomSheetView.findViewById(R.id.btn_01);
        btn_01.setOnClickListener(this);
        btn_05 = bottomSheetView.findViewById(R.id.btn_05);
        btn_05.setOnClickListener(this);
        btn_1 = bottomSheetView.findViewById(R.id.btn_1);
        btn_1.setOnClickListener(this);
        btn_setting_ok = bottomSheetView.findViewById(R.id.btn_setting_ok);
        btn_setting_ok.setOnClickListener(this);

        edt_slippage = bottomSheetView.findViewById(R.id.edt_slippage);
        edt_slippage.setOnClickListener(this);
        edt_slippage.setSelection(edt_slippage.length());

        edt_deadline = bottomSheetView.findViewById(R.id.edt_deadline);
        edt_deadline.setSelection(edt_deadline.length());

        imgbtn_q_slippage = bottomSheetView.findViewById(R.id.imgbtn_q_slippage);
        imgbtn_q_slippage.setOnClickListener(this);
        imgbtn_q_deadline = bottomSheetView.findViewById(R.id.imgbtn_q_deadline);
        imgbtn_q_deadline.setOnClickListener(this);

        txt_slippage_warning = bottomSheetView.findViewById(R.id.txt_slippage_warning);

        // The inflated root is fetched from the dialog after setContentView, so the sheet's
        // measured height is only known once layout has run.
        LinearLayout linearLayout = findViewById(R.id.linear_dialog_setting);
        if (linearLayout != null) {
            linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the peek height be set once, not on every
                    // later layout pass.
                    linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The parent of the inflated view is the sheet container that
                    // BottomSheetBehavior is attached to, so the whole content shows without
                    // dragging.
                    BottomSheetBehavior.from((View) bottomSheetView.getParent()).setPeekHeight(linearLayout.getMeasuredHeight()); // 높이 동적 설정
                }
            });
        }

        dbHelper = new DbOpenHelper(context);

        // Loading runs before the input filters and the slippage watcher are attached, so the
        // saved value is put into the fields without triggering validation or the range warnings.
        get_SQLite();

        edt_slippage.setFilters(new InputFilter[]{new DigitsKeyListener(Locale.US, false, true) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The check joins the whole current text with the new input, so it matches only
                // when the field becomes exactly "." or "00". Typing "." into an empty field
                // yields "0.", and typing "0" after a lone "0" is rejected. Everything else falls
                // through to DigitsKeyListener with no sign and one decimal point allowed.
                String text = edt_slippage.getText() + source.toString();

                if (text.equals(".")) return "0.";
                else if (text.equals("00")) return "";

                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});
        // Same rules as the slippage field, applied to the deadline.
        edt_deadline.setFilters(new InputFilter[]{new DigitsKeyListener(Locale.US, false, true) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = edt_deadline.getText() + source.toString();

                if (text.equals(".")) return "0.";
                else if (text.equals("00")) return "";

                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});


        tt_slippage = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText("") below fires this watcher again, and this length check makes that
                // second call a no-op. Deleting the zero of "0." leaves a lone ".", which is
                // skipped too.
                if (s.length() > 0 && !s.toString().equals(".")) {
                    // Typing a custom value cancels any preset, so sqLite_Update takes the custom
                    // branch.
                    isClicked_btn01 = isClicked_btn05 = isClicked_btn1 = false;
                    before_dialog_slippage = new BigDecimal(s.toString());
                    input_slippage = String.valueOf((Double.parseDouble(s.toString()) * 100));
                    input_slippage_ing = Float.parseFloat(s.toString());

                    // Only up to two decimal places are accepted, because the value is later saved
                    // as percent times 100. For example, 1.25 is accepted, while 1.234 shows the
                    // toast and clears the field.
                    if (before_dialog_slippage.scale() <= 2) {
                        // All three presets go grey and the custom box is highlighted, whatever
                        // range the value falls in.
                        btn_setting(R.drawable.linear_square_white_5_grey_808080_05, R.color.black,
                                R.drawable.linear_square_white_5_grey_808080_05, R.color.black,
                                R.drawable.linear_square_white_5_grey_808080_05, R.color.black,
                                R.drawable.linear_square_white_5_colormain_1);

                        // Ranges: above 0 and below 0.5 gives an orange warning; 20 up to below 50
                        // gives orange; 50 or more gives red and empties the field. Values from
                        // 0.5 up to below 20 clear the warning.
                        if (0 < input_slippage_ing && input_slippage_ing < 0.5) {
                            txt_slippage_warning.setText(R.string.slippage_warning_3);
                            txt_slippage_warning.setTextColor(ContextCompat.getColor(context, R.color.dark_orange));
                        } else if (20 <= input_slippage_ing && input_slippage_ing < 50) {
                            txt_slippage_warning.setText(R.string.slippage_warning_1);
                            txt_slippage_warning.setTextColor(ContextCompat.getColor(context, R.color.dark_orange));
                        } else if (50 <= input_slippage_ing) {
                            txt_slippage_warning.setText(R.string.slippage_warning_2);
                            txt_slippage_warning.setTextColor(ContextCompat.getColor(context, R.color.red));

                            // Because the flags were already cleared, an empty field here makes
                            // the OK check fail until a new value or a preset is chosen. The red
                            // warning stays visible after clearing.
                            edt_slippage.setText("");
                            edt_slippage.setHint("2");
                        } else if ((input_slippage_ing <= 0) || (input_slippage == null)) {
                            txt_slippage_warning.setText("");
                        } else
                            txt_slippage_warning.setText("");
                    } else {
                        Toast.makeText(getContext(), context.getString(R.string.slippage_warning_4), Toast.LENGTH_SHORT).show();

                        edt_slippage.setText("");
                        edt_slippage.setHint("2");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        edt_slippage.addTextChangedListener(tt_slippage);
    }

    /**
     * The cursor is closed and the helper released before set_default runs, so set_default only
     * sees the copied fields.
     */
    public void get_SQLite() {
        dbHelper.open_Read();
        Cursor cursor = dbHelper.getAllColumns();

        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
            slippages = cursor.getString(1);
            deadlines = cursor.getString(2);
        }

        cursor.close();
        dbHelper.close();

        set_default();
    }

    public void set_default() {
        // Presets are matched on the exact stored strings. Any other value is treated as custom
        // and shown in percent: "250" becomes 2.50 after movePointLeft(2), and stripTrailingZeros
        // turns that into "2.5".
        switch (slippages) {
            case "10":
                onClick(btn_01);
                break;
            case "50":
                onClick(btn_05);
                break;
            case "100":
                onClick(btn_1);
                break;
            default: {
                // Clicking the field first puts the dialog into custom mode, which clears it. The
                // loaded text is set only after that.
                onClick(edt_slippage);
                edt_slippage.setText(new BigDecimal(slippages).movePointLeft(2).stripTrailingZeros().toPlainString());
                break;
            }
        }

        edt_deadline.setText(deadlines);
    }

    public void sqLite_Update(int id) {
        dbHelper.open_Write();

        // A preset saves its stored string directly. A custom value is scaled back to hundredths:
        // "0.5" moved two places right gives 50, saved as "50". The watcher's two-decimal limit
        // keeps toBigInteger from dropping digits.
        if (isClicked_btn01 || isClicked_btn05 || isClicked_btn1) {
            dbHelper.updateColumn(id, input_slippage, edt_deadline.getText().toString());
        } else {
            dbHelper.updateColumn(id, new BigDecimal(edt_slippage.getText().toString()).movePointRight(2).toBigInteger().toString(), edt_deadline.getText().toString());
        }

        dbHelper.close();
    }


    /**
     * Resets the custom field to an empty field with hint "2". That setText triggers the watcher
     * with an empty string, which it ignores. cursorVi hides the cursor while a preset is active.
     */
    public void boolean_setting(boolean b1, boolean b5, boolean b10, String islip, boolean cursorVi) {
        isClicked_btn01 = b1;
        isClicked_btn05 = b5;
        isClicked_btn1 = b10;

        input_slippage = islip;

        edt_slippage.setText("");
        edt_slippage.setHint("2");
        txt_slippage_warning.setText("");
        edt_slippage.setCursorVisible(cursorVi);
    }

    /**
     * Each button takes a background drawable and a text colour resource, and slip_background
     * styles the custom input box.
     */
    public void btn_setting(int btn_01_d, int btn_01_t, int btn_05_d, int btn_05_t, int btn_1_d, int btn_1_t, int slip_background) {
        btn_01.setBackground(ContextCompat.getDrawable(context, btn_01_d));
        btn_01.setTextColor(ContextCompat.getColor(context, btn_01_t));
        btn_05.setBackground(ContextCompat.getDrawable(context, btn_05_d));
        btn_05.setTextColor(ContextCompat.getColor(context, btn_05_t));
        btn_1.setBackground(ContextCompat.getDrawable(context, btn_1_d));
        btn_1.setTextColor(ContextCompat.getColor(context, btn_1_t));

        linear_edt_slippage.setBackground(ContextCompat.getDrawable(context, slip_background));
    }

    /**
     * Plain informational popup whose single button only closes it.
     */
    public void alertDialog_str(String title, String str) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(str).setNegativeButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_setting_ok) {
            // Slippage passes if the field is non-empty, parses to non-zero and is not "0", or if
            // any preset is selected. The deadline must also be non-empty and non-zero.
            if (((!edt_slippage.getText().toString().equals("") && (Utils.tryParseDouble0(edt_slippage.getText().toString()) != 0) && !(edt_slippage.getText().toString().equals("0"))) || isClicked_btn01 || isClicked_btn05 || isClicked_btn1)
                    && !edt_deadline.getText().toString().equals("") && (Utils.tryParseDouble0(edt_deadline.getText().toString()) != 0) && !(edt_slippage.getText().toString().equals("0"))) {
                AlertHorizontalDialog alertHorizontalDialog = new AlertHorizontalDialog(context, null,
                        context.getString(R.string.setting_OK), context.getString(R.string.cancel), context.getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int which) {
                        // Button 1 saves the settings to the row id loaded at startup, raises the
                        // shared Constants flag, closes the confirmation and cancels this sheet.
                        // Button 0 closes the confirmation only.
                        if (which == 1) {
                            sqLite_Update(PexSettingBottomSheetDialog.this.id);
                            Constants.isTransactionSettingBtn_Clicked = true;

                            dismiss();
                            // The explicit outer this makes the cancel reach this sheet rather
                            // than the anonymous confirmation dialog.
                            PexSettingBottomSheetDialog.this.cancel();
                        } else if (which == 0)
                            dismiss();
                    }
                };

                // A transparent window background lets only the confirmation's own layout show,
                // without the default window frame.
                alertHorizontalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertHorizontalDialog.show();

            } else
                alertDialog_str(context.getString(R.string.null_message_title), context.getString(R.string.null_message));

        } else if (v == edt_slippage) {
            // Selecting the field switches to custom mode: flags cleared, field emptied, cursor
            // shown, custom box highlighted.
            boolean_setting(false, false, false, "", true);
            btn_setting(R.drawable.linear_square_white_5_grey_808080_05, R.color.black,
                    R.drawable.linear_square_white_5_grey_808080_05, R.color.black,
                    R.drawable.linear_square_white_5_grey_808080_05, R.color.black,
                    R.drawable.linear_square_white_5_colormain_1);

        } else if (v == btn_01) {
            // Preset values use the same hundredths scale as custom ones, so "10" corresponds to
            // typing 0.1 in the field.
            boolean_setting(true, false, false, "10", false);
            btn_setting(R.drawable.linear_square_colormain_5, R.color.white,
                    R.drawable.linear_square_white_5_grey_808080_05, R.color.black,
                    R.drawable.linear_square_white_5_grey_808080_05, R.color.black,
                    R.drawable.linear_square_white_5_grey_808080_05);

        } else if (v == btn_05) {
            boolean_setting(false, true, false, "50", false);
            btn_setting(R.drawable.linear_square_white_5_grey_808080_05, R.color.black,
                    R.drawable.linear_square_colormain_5, R.color.white,
                    R.drawable.linear_square_white_5_grey_808080_05, R.color.black,
                    R.drawable.linear_square_white_5_grey_808080_05);

        } else if (v == btn_1) {
            boolean_setting(false, false, true, "100", false);
            btn_setting(R.drawable.linear_square_white_5_grey_808080_05, R.color.black,
                    R.drawable.linear_square_white_5_grey_808080_05, R.color.black,
                    R.drawable.linear_square_colormain_5, R.color.white,
                    R.drawable.linear_square_white_5_grey_808080_05);

        } else if (v == imgbtn_q_slippage) {
            alertDialog_str(context.getString(R.string.slippage_tolerance), context.getString(R.string.slippage_tolerance_ex));

        } else if (v == imgbtn_q_deadline) {
            alertDialog_str(context.getString(R.string.transaction_deadline), context.getString(R.string.transaction_deadline_ex));
        }

    }

    /**
     * The class sends no request in its own code, so these RequestListener callbacks have no work
     * to do.
     */
    @Override
    public void succeeded(JSONObject json) {

    }

    @Override
    public void succeedGetArray(JSONArray jsonArray) {

    }

    @Override
    public void failed(String msg, int code) {

    }
}
