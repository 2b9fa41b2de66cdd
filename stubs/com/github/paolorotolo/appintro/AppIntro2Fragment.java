// Stand-in for AppIntro's AppIntro2Fragment (com.github.paolorotolo:appintro; the Maven Central
// 4.1.0 lacks newInstance(SliderPage) and is support-library based): one slide showing the title,
// the image and the description on the slide's colour.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.model.SliderPage;

public class AppIntro2Fragment extends Fragment {

    public static AppIntro2Fragment newInstance(SliderPage page) {
        AppIntro2Fragment fragment = new AppIntro2Fragment();
        Bundle args = new Bundle();
        args.putCharSequence("title", page.getTitle());
        args.putCharSequence("desc", page.getDescription());
        args.putInt("drawable", page.getImageDrawable());
        args.putInt("bg_color", page.getBgColor());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(args.getInt("bg_color"));
        TextView title = new TextView(requireContext());
        title.setText(args.getCharSequence("title"));
        title.setTextSize(24);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(requireContext());
        image.setImageResource(args.getInt("drawable"));
        TextView description = new TextView(requireContext());
        description.setText(args.getCharSequence("desc"));
        description.setTextSize(16);
        description.setTextColor(Color.WHITE);
        description.setGravity(Gravity.CENTER);
        layout.addView(title);
        layout.addView(image);
        layout.addView(description);
        return layout;
    }
}
