/*
 * One tutorial page. newInstance stores the resource ids and a last-page flag in the arguments
 * Bundle, and onCreateView reads them back to fill the layout and to decide whether the start row
 * is shown. Its start button opens AuthSignMainActivity with a fade.
 */
package com.star.pibbledev.A_PIBBLE_BASE.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.star.pibbledev.R;
import com.star.pibbledev.auth.AuthSignMainActivity;

public class TutorialFragmentViewPager extends Fragment {

  /**
   * An empty public constructor lets the framework recreate the fragment, so all page state must
   * live in the arguments.
   */
  public TutorialFragmentViewPager() {
  }

  public static TutorialFragmentViewPager newInstance(int title, int detail, int image, boolean lastItem) {
    TutorialFragmentViewPager fragment = new TutorialFragmentViewPager();
    // The keys "title", "detail", "image" and "action" must match the reads in onCreateView.
    Bundle args = new Bundle();
    args.putInt("title", title);
    args.putInt("detail", detail);
    args.putInt("image", image);
    args.putBoolean("action", lastItem);
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
    ImageView img_bg = view.findViewById(R.id.img_bg);
    TextView txt_title = view.findViewById(R.id.txt_title);
    TextView txt_detail = view.findViewById(R.id.txt_detail);
    LinearLayout linear_action = view.findViewById(R.id.linear_action);
    Button btn = view.findViewById(R.id.btn_start);
    // requireArguments throws IllegalStateException if the fragment was built without arguments,
    // for example without newInstance.
    txt_title.setText(requireArguments().getInt("title"));
    txt_detail.setText(requireArguments().getInt("detail"));
    img_bg.setBackgroundResource(requireArguments().getInt("image"));

    if (requireArguments().getBoolean("action")) {
      linear_action.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE keeps the row's space, so the other views sit in the same place on every page.
      linear_action.setVisibility(View.INVISIBLE);
    }

    // finishAffinity after startActivity closes this activity and those below it in the same task
    // affinity, so back does not return to the tutorial.
    btn.setOnClickListener(view1 -> {
      startActivity(new Intent(getActivity(), AuthSignMainActivity.class));
      getActivity().finishAffinity();
      getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    });
    return view;
  }
}
