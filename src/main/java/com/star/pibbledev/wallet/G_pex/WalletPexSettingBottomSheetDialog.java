/*
 * Shows a bottom sheet where the user picks a slippage tolerance, either one of three presets or a
 * typed custom value, plus a transaction deadline, and on OK writes both into the static fields of
 * Constants. onCreateView wires the views, loads the current Constants values and highlights the
 * matching preset. setSlippage restyles the presets and resets the custom field. The two text
 * watchers reformat typed input and set the isSlippage and isDeadline flags, which setOkButton
 * combines to enable OK. Each watcher is attached only while its field has focus, through
 * onFocusChange.
 */
package com.star.pibbledev.wallet.G_pex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.utils.Utils;

import java.math.BigDecimal;

/**
 * The dialog is its own click and focus listener, so onClick and onFocusChange tell the views
 * apart by reference comparison.
 */
public class WalletPexSettingBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener, View.OnFocusChangeListener {
	public static final String TAG = "pbbWalletPexSettingBottomSheetDialog";

	/**
	 * Used for every color and drawable lookup, so it must be set before onCreateView: either by
	 * the one-argument constructor or by onAttach.
	 */
	Context mContext;
	Button btn_01, btn_05, btn_1, btn_setting_ok;
	EditText edt_slippage, edt_deadline;
	LinearLayout linear_edt_slippage;
	ImageButton img_slippage, img_deadline;
	TextView txt_slippage_warning;
	/**
	 * The pending slippage that OK copies into Constants.slippage: a preset string, or the custom
	 * text reformatted by SlippageTextWatcher.
	 */
	String slippage;

	TextWatcher tt_slippage, tt_deadline;
	boolean isFocus;
	/**
	 * Both flags start true because the sheet opens with values taken from Constants, and OK is
	 * enabled only while both stay true.
	 */
	boolean isSlippage = true;
	boolean isDeadline = true;

	SettingListener mSettingClickListener;

	public WalletPexSettingBottomSheetDialog(Context context) {
		mContext = context;
	}

	/**
	 * The framework recreates fragments through this no-argument constructor, and onAttach then
	 * supplies the context.
	 */
	public WalletPexSettingBottomSheetDialog() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		// Recreated by the system, the sheet reports OK to its host screen.
		if (mSettingClickListener == null && context instanceof SettingListener)
			mSettingClickListener = (SettingListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View bottomSheetView = inflater.inflate(R.layout.dialog_pex_setting_bottomsheet, container, false);
		final LinearLayout linear_content = bottomSheetView.findViewById(R.id.linear_content);
		if (linear_content != null) {
			// The listener removes itself so it runs once, after linear_content is measured, and
			// sets the sheet's peek height to that height so the whole content shows when the
			// sheet opens.
			linear_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					linear_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					BottomSheetBehavior.from(((View) bottomSheetView.getParent())).setPeekHeight(linear_content.getMeasuredHeight());
				}
			});
		}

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
		edt_slippage.setOnFocusChangeListener(this);
		// Slippage accepts a decimal point, while the deadline keyboard allows whole numbers only.
		edt_slippage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edt_deadline = bottomSheetView.findViewById(R.id.edt_deadline);
		edt_deadline.setOnFocusChangeListener(this);
		edt_deadline.setInputType(InputType.TYPE_CLASS_NUMBER);
		img_slippage = bottomSheetView.findViewById(R.id.img_slippage);
		img_slippage.setOnClickListener(this);
		img_deadline = bottomSheetView.findViewById(R.id.img_deadline);
		img_deadline.setOnClickListener(this);

		txt_slippage_warning = bottomSheetView.findViewById(R.id.txt_slippage_warning);

		// The watchers are created here but only attached when a field gains focus.
		tt_slippage = new SlippageTextWatcher();
		tt_deadline = new DeadlineTextWatcher();

		slippage = Constants.slippage;
		edt_deadline.setText(Constants.deadline);
		// A stored value other than the three presets takes the default branch: no preset is
		// highlighted and the custom field is outlined, but it stays empty, showing only its hint,
		// while slippage keeps the stored value.
		switch (Constants.slippage) {
			case "0.1":
				setSlippage(true, false, false);
				break;
			case "0.5":
				setSlippage(false, true, false);
				break;
			case "1":
				setSlippage(false, false, true);
				break;
			default:
				setSlippage(false, false, false);
				break;
		}

		return bottomSheetView;
	}

	/**
	 * The first true flag wins. A preset branch sets slippage, clears the warning, empties the
	 * custom field, marks slippage valid, refreshes OK and highlights only its own button. The
	 * all-false branch only restyles, leaving slippage and the validity flags untouched.
	 */
	private void setSlippage(final boolean slippage_01, final boolean slippage_05, final boolean slippage_1) {
		if (slippage_01) {
			slippage = "0.1";
			txt_slippage_warning.setText("");
			isFocus = false;
			// Emptied first: while the custom field has focus its watcher marks an empty field invalid.
			edt_slippage.setText("");
			isSlippage = true;
			setOkButton();
			btn_01.setTextColor(mContext.getColor(R.color.app_text_main));
			btn_01.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
			btn_05.setTextColor(mContext.getColor(R.color.app_text_main));
			btn_05.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub1_05));
			btn_1.setTextColor(mContext.getColor(R.color.app_text_main));
			btn_1.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub1_05));
			edt_slippage.setHint("2");
			// Clearing focus fires onFocusChange with hasFocus false, which detaches the field's
			// watcher.
			edt_slippage.clearFocus();
			edt_deadline.clearFocus();
			linear_edt_slippage.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub1_05));
		} else if (slippage_05) {
			slippage = "0.5";
			txt_slippage_warning.setText("");
			isFocus = false;
			// Emptied first: while the custom field has focus its watcher marks an empty field invalid.
			edt_slippage.setText("");
			isSlippage = true;
			setOkButton();
			btn_01.setTextColor(mContext.getColor(R.color.app_text_main));
			btn_01.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub1_05));
			btn_05.setTextColor(mContext.getColor(R.color.app_text_main));
			btn_05.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
			btn_1.setTextColor(mContext.getColor(R.color.app_text_main));
			btn_1.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub1_05));
			edt_slippage.setHint("2");
			edt_slippage.clearFocus();
			edt_deadline.clearFocus();
			linear_edt_slippage.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub1_05));
		} else if (slippage_1) {
			slippage = "1";
			txt_slippage_warning.setText("");
			isFocus = false;
			// Emptied first: while the custom field has focus its watcher marks an empty field invalid.
			edt_slippage.setText("");
			isSlippage = true;
			setOkButton();
			btn_01.setTextColor(mContext.getColor(R.color.app_text_main));
			btn_01.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub1_05));
			btn_05.setTextColor(mContext.getColor(R.color.app_text_main));
			btn_05.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub1_05));
			btn_1.setTextColor(mContext.getColor(R.color.app_text_main));
			btn_1.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
			edt_slippage.setHint("2");
			edt_slippage.clearFocus();
			edt_deadline.clearFocus();
			linear_edt_slippage.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub1_05));
		} else {
			btn_01.setTextColor(mContext.getColor(R.color.app_text_main));
			btn_01.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub1_05));
			btn_05.setTextColor(mContext.getColor(R.color.app_text_main));
			btn_05.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub1_05));
			btn_1.setTextColor(mContext.getColor(R.color.app_text_main));
			btn_1.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub1_05));
			linear_edt_slippage.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_colormain_1));
			edt_deadline.clearFocus();
		}
	}

	/**
	 * OK is enabled only when both slippage and deadline are valid, and its background switches to
	 * match.
	 */
	private void setOkButton() {
		if (isSlippage && isDeadline) {
			btn_setting_ok.setEnabled(true);
			btn_setting_ok.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_10));
		} else {
			btn_setting_ok.setEnabled(false);
			btn_setting_ok.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appbacksub1_10));
		}
	}

	@Override
	public void onClick(View view) {
		if (view == btn_01) {
			setSlippage(true, false, false);
		} else if (view == btn_05) {
			setSlippage(false, true, false);
		} else if (view == btn_1) {
			setSlippage(false, false, true);
		} else if (view == btn_setting_ok) {
			// Only values already validated reach here, since OK is disabled otherwise. The
			// listener comes from setOnSettingClickListener or from a host implementing
			// SettingListener in onAttach.
			Constants.slippage = slippage;
			Constants.deadline = edt_deadline.getText().toString().trim();
			mSettingClickListener.onClickOk();
			dismiss();
		} else if (view == img_slippage) {
			// Shows an explanation of slippage tolerance with a single OK button; the window
			// background is made transparent so only the dialog's own layout is drawn.
			AlertVerticalDialog dialog = new AlertVerticalDialog(mContext, getString(R.string.slippage_tolerance), getString(R.string.slippage_tolerance_ex), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
				@Override
				public void onClickButton(int type) {
					dismiss();
				}
			};
			if (dialog.getWindow() != null) {
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			dialog.show();
		} else if (view == img_deadline) {
			AlertVerticalDialog dialog = new AlertVerticalDialog(mContext, getString(R.string.transaction_deadline), getString(R.string.transaction_deadline_ex), null, getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
				@Override
				public void onClickButton(int type) {
					dismiss();
				}
			};
			if (dialog.getWindow() != null) {
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			dialog.show();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A fresh SlippageTextWatcher on each focus starts with an empty amount, so the first
		// change is always reformatted. Focusing the field also calls setSlippage with all flags
		// false to unhighlight the presets.
		if (v == edt_slippage) {
			if (hasFocus) {
				tt_slippage = new SlippageTextWatcher();
				edt_slippage.addTextChangedListener(tt_slippage);
				setSlippage(false, false, false);
			} else {
				edt_slippage.removeTextChangedListener(tt_slippage);
			}
		} else if (v == edt_deadline) {
			if (hasFocus) {
				// The deadline watcher is reused across focus changes, so its remembered amount
				// carries over.
				edt_deadline.addTextChangedListener(tt_deadline);
			} else {
				edt_deadline.removeTextChangedListener(tt_deadline);
			}
		}
	}

	public void setOnSettingClickListener(SettingListener settingClickListener) {
		mSettingClickListener = settingClickListener;
	}

	public interface SettingListener {
		void onClickOk();
	}

	/**
	 * Normalizes typed slippage text. amount holds the last text this watcher wrote back, so the
	 * onTextChanged call caused by its own setText matches amount and is skipped.
	 */
	private class SlippageTextWatcher implements TextWatcher {
		String amount = "";

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!TextUtils.isEmpty(edt_slippage.getText().toString()) && !edt_slippage.getText().toString().equals(amount)) {
				// A lone "." becomes "0.", which the zero check further down then treats as
				// invalid.
				if (edt_slippage.getText().toString().equals(".")) {
					amount = "0.";
				} else {
					if (s.toString().contains(".")) {
						// split drops trailing empty strings, so "5." yields one part and is
						// rebuilt as the formatted "5" plus "."; for ".5" the empty integer part
						// is replaced by "0". The digits after the point are appended unchanged.
						String[] strings = s.toString().split("\\.");
						if (strings.length == 1) {
							amount = StringFormatter.formatBigDecimal(new BigDecimal(strings[0]), "0") + ".";
						} else {
							amount = StringFormatter.formatBigDecimal(new BigDecimal(strings[0].isEmpty() ? "0" : strings[0]), "0") + "." + strings[1];
						}
					} else {
						amount = StringFormatter.formatBigDecimal(new BigDecimal(s.toString()), "0");
					}

					float slippage = Utils.tryParseFloat0(amount);
					isSlippage = slippage > 0;
					// Below 0.5 or from 20 up to 50 shows an orange warning but stays valid; 50 or
					// more shows a red warning and is invalid. For example, 0.3 is warned but
					// allowed, 60 disables OK, and 5 shows no warning.
					if (0 < slippage && slippage < 0.5) {
						txt_slippage_warning.setText(R.string.slippage_warning_3);
						txt_slippage_warning.setTextColor(mContext.getColor(R.color.dark_orange));
					} else if (20 <= slippage && slippage < 50) {
						txt_slippage_warning.setText(R.string.slippage_warning_1);
						txt_slippage_warning.setTextColor(mContext.getColor(R.color.dark_orange));
					} else if (50 <= slippage) {
						isSlippage = false;
						txt_slippage_warning.setText(R.string.slippage_warning_2);
						txt_slippage_warning.setTextColor(mContext.getColor(R.color.red));
					} else {
						txt_slippage_warning.setText("");
					}
				}

				// The saved value is reformatted from amount with the pattern "0.##", separately
				// from the text shown in the field.
				WalletPexSettingBottomSheetDialog.this.slippage = StringFormatter.formatDoubleDown(Utils.tryParseDouble0(amount), "0.##");

				// Writing the text back re-enters this method with text equal to amount, which
				// does nothing; the cursor is then moved to the end.
				edt_slippage.setText(amount);
				Selection.setSelection(edt_slippage.getText(), amount.length());
				// A value that parses to zero, such as "0.", keeps OK disabled even when no
				// warning applies.
				isSlippage = isSlippage && Utils.tryParseFloat0(amount) != 0;
				setOkButton();
			} else if (TextUtils.isEmpty(edt_slippage.getText().toString())) {
				amount = "";
				isSlippage = false;
				setOkButton();
			}
		}
	}

	private class DeadlineTextWatcher implements TextWatcher {
		String amount = "";

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals(amount)) {
				// A lone "." is cleared. That setText("") re-enters with empty text and falls to
				// the empty branch, which marks the deadline invalid.
				if (edt_deadline.getText().toString().equals(".")) {
					amount = "";
					edt_deadline.setText(amount);
					return;
				} else {
					// The deadline is reformatted with the pattern "#", and it must parse to more
					// than zero to be valid.
					amount = StringFormatter.formatBigDecimalDown(new BigDecimal(s.toString()), "#");
				}
				isDeadline = Utils.tryParseInt0(amount) > 0;
				setOkButton();
				edt_deadline.setText(amount);
				Selection.setSelection(edt_deadline.getText(), amount.length());
			} else if (TextUtils.isEmpty(edt_deadline.getText().toString())) {
				isDeadline = false;
				setOkButton();
			}
		}
	}
}
