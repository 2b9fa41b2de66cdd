/*
 * Intro screen run at launch. It shows three slides on first run or whenever storage permission is
 * missing, and otherwise goes straight on. Done, Skip and the direct path all call proceedToMain,
 * which on Android 6 and later first requests write-storage permission if needed. The permission
 * result starts Main only when granted and finishes this activity either way.
 */
package com.belveren.enotes.welcome;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.belveren.enotes.EnotesApp;
import com.belveren.enotes.Main;
import com.belveren.enotes.R;
import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntro2Fragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.github.paolorotolo.appintro.model.SliderPagerBuilder;

public final class WelcomeActivity extends AppIntro2 {
    private FirstRunManager manager;

    private final void proceedToMain() {
        // Before API 23 permissions are granted at install, so Main starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestStoragePermission();
        } else {
            this.startActivity(new Intent(this, Main.class));
            this.finish();
        }

    }

    private final void requestStoragePermission() {
        if (!EnotesApp.hasStoragePermission()) {
            // Request code 129 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 129);
        } else {
            this.startActivity(new Intent(this, Main.class));
            this.finish();
        }

    }

    private final void addSlides() {
        // The flag is cleared as soon as the slides are built, so later launches show them again
        // only while storage permission is missing.
        this.manager.markFirstRunDone();

        int bgColor = 0xff657b83;
        SliderPage welcome1 = new SliderPagerBuilder().title(this.getString(R.string.welcome_title_1))
                .description(this.getString(R.string.welcome_text_1)).imageDrawable(R.drawable.ic_launcher)
                .bgColor(bgColor).build();
        SliderPage welcome2 = new SliderPagerBuilder().title(this.getString(R.string.welcome_title_2))
                .description(this.getString(R.string.welcome_text_2)).imageDrawable(R.drawable.ic_launcher)
                .bgColor(bgColor).build();
        SliderPage welcome3 = new SliderPagerBuilder().title(this.getString(R.string.welcome_title_3))
                .description(this.getString(R.string.welcome_text_3)).imageDrawable(R.drawable.ic_launcher)
                .bgColor(bgColor).build();
        // Slides are added, and so shown, in the order 1, 3, 2.
        this.addSlide(AppIntro2Fragment.newInstance(welcome1));
        this.addSlide(AppIntro2Fragment.newInstance(welcome3));
        this.addSlide(AppIntro2Fragment.newInstance(welcome2));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.manager = new FirstRunManager(this);
        this.setFadeAnimation();

        // Either condition shows the slides, so a user who refused permission sees the intro again
        // and is asked once more on Done or Skip.
        if (this.manager.isFirstRun() || !EnotesApp.hasStoragePermission()) {
            this.addSlides();
        } else {
            this.proceedToMain();
        }

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        this.proceedToMain();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 129) {
            // An empty result array, which Android delivers when the request is interrupted,
            // counts as a denial.
            if (!(grantResults.length == 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Access to read/write operations granted!", Toast.LENGTH_LONG).show();
                this.startActivity(new Intent(this, Main.class));
            } else {
                Toast.makeText(this, "The app was denied access to files. \nPlease consider granting it this permission.", Toast.LENGTH_LONG).show();
            }

            // Finishing on denial as well closes the intro without opening Main.
            this.finish();
        }

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        this.proceedToMain();
    }
}
