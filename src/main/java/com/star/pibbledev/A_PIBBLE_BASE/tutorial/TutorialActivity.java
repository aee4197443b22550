/*
 * Shows a four-page swipeable tutorial. An inner FragmentStateAdapter builds each page from the
 * title, detail text and background image at the same index of three parallel arrays. A row of
 * four dot images is repainted on every page selection, so the dot at the current index is filled
 * and the others are rings. The dots are added to imageViews in layout order, so each list index
 * matches a page position.
 */
package com.star.pibbledev.A_PIBBLE_BASE.tutorial;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;

import java.util.ArrayList;

public class TutorialActivity extends BaseActivity {
  ViewPager2 viewPager;
  ImageView img_dot1;
  ImageView img_dot2;
  ImageView img_dot3;
  ImageView img_dot4;

  /**
   * Index i of imgResource, titles and details together describes page i, so all three must keep
   * the same length as getItemCount.
   */
  int[] imgResource = new int[]{
      R.drawable.icon_bg_tutorial1,
      R.drawable.icon_bg_tutorial2,
      R.drawable.icon_bg_tutorial3,
      R.drawable.icon_bg_tutorial4,
  };
  int[] titles = new int[]{
      R.string.intro_share,
      R.string.intro_getpaid,
      R.string.intro_playsocial,
      R.string.intro_blockchain_social
  };

  int[] details = new int[]{
      R.string.intro_share_detail,
      R.string.intro_getpaid_detail,
      R.string.intro_playsocial_detail,
      R.string.intro_blockchain_social_detail
  };

  /**
   * The order in which dots are added here decides which dot stands for which page.
   */
  ArrayList<ImageView> imageViews = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tutorial);
    setLightStatusBar();

    viewPager = findViewById(R.id.viewPager);
    img_dot1 = findViewById(R.id.img_dot1);
    imageViews.add(img_dot1);
    img_dot2 = findViewById(R.id.img_dot2);
    imageViews.add(img_dot2);
    img_dot3 = findViewById(R.id.img_dot3);
    imageViews.add(img_dot3);
    img_dot4 = findViewById(R.id.img_dot4);
    imageViews.add(img_dot4);

    // Every page change, from a swipe or set from code, repaints the dots through indicator.
    viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        indicator(position);

      }

    });

    viewPager.setAdapter(new MyPagerAdapter(this));

    // Paints the dots for page 0 so the row shows a state as soon as the screen opens.
    indicator(0);
  }

  /**
   * Draws a filled oval on the dot at position and a ring on the rest; a position outside 0..3
   * leaves all four as rings.
   */
  private void indicator(int position) {
    for (int i = 0; i < imageViews.size(); i++) {
      ImageView imageView = imageViews.get(i);
      if (i == position) {
        imageView
            .setImageDrawable(AppCompatResources.getDrawable(TutorialActivity.this, R.drawable.linear_oval_colormain));
      } else {
        imageView.setImageDrawable(
            AppCompatResources.getDrawable(TutorialActivity.this, R.drawable.linear_ring_colormain_2));
      }
    }
  }

  private class MyPagerAdapter extends FragmentStateAdapter {
    MyPagerAdapter(FragmentActivity fa) {
      super(fa);
    }

    @Override
    public Fragment createFragment(int position) {

      // Only position 3 passes true, which shows that page's start row; any position other than 1,
      // 2 or 3 falls to default and gets page 0's content.
      switch (position) {
        case 1:
          return TutorialFragmentViewPager.newInstance(titles[1], details[1], imgResource[1], false);
        case 2:
          return TutorialFragmentViewPager.newInstance(titles[2], details[2], imgResource[2], false);
        case 3:
          return TutorialFragmentViewPager.newInstance(titles[3], details[3], imgResource[3], true);
        default:
          return TutorialFragmentViewPager.newInstance(titles[0], details[0], imgResource[0], false);
      }


    }

    @Override
    public int getItemCount() {
      // Fixed at four, which matches the length of the three resource arrays and the dot list.
      return 4;
    }
  }
}
